/*
 * Keeps per-level statistics in three parallel slots, e, m and h. Each slot has a win count, a
 * loss count, a rating and an unlock flag, and the record also holds a level id, a game mode, a
 * modification time and a pending-sync flag. Mode-indexed accessors send mode 1 to the e fields,
 * mode 2 to the m fields and any other value to the h fields, alongside direct per-field getters
 * and setters. The two-argument constructor merges a remote and a local record field by field.
 */
package com.dalnovia.selrivio.dto;

public class UserLevelScore {


    private int levelId;
    /**
     * Only a stored value. The mode-indexed accessors take their own gameMode argument, which
     * shadows this field, so they never read it.
     */
    private int gameMode;
    private int eWCnt;
    private int mWCnt;
    private int hWCnt;
    private int eLCnt;
    private int mLCnt;
    private int hLCnt;
    private int eRating;
    private int mRating;
    private int hRating;
    private boolean eUnlock;
    private boolean mUnlock;
    private boolean hUnlock;
    /**
     * Neither of these is set by the merge constructor, so a merged record starts with time 0 and
     * the flag false until a caller sets them.
     */
    private long lastModificationTime;
    private boolean upSyncPending;


    /**
     * Every count and rating starts at 0 and every flag starts at false.
     */
    public UserLevelScore() {
    }


    public int getGameMode() {
        return gameMode;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * Mode 1 selects eLCnt and mode 2 selects mLCnt. Any other value, including 0, 3 or a negative
     * number, falls through to hLCnt, and the other mode-indexed methods use the same dispatch.
     */
    public int getLoseCount(int gameMode) {
        if (gameMode == 1) {
            return eLCnt;
        } else if (gameMode == 2) {
            return mLCnt;
        } else {
            return hLCnt;
        }
    }

    public int getRating(int gameMode) {
        if (gameMode == 1) {
            return eRating;
        } else if (gameMode == 2) {
            return mRating;
        } else {
            return hRating;
        }
    }

    public int getWinCount(int gameMode) {
        if (gameMode == 1) {
            return eWCnt;
        } else if (gameMode == 2) {
            return mWCnt;
        } else {
            return hWCnt;
        }
    }

    public int geteLCnt() {
        return eLCnt;
    }

    public int geteRating() {
        return eRating;
    }

    public int geteWCnt() {
        return eWCnt;
    }

    public int gethLCnt() {
        return hLCnt;
    }

    public int gethRating() {
        return hRating;
    }

    public int gethWCnt() {
        return hWCnt;
    }

    public int getmLCnt() {
        return mLCnt;
    }

    public int getmRating() {
        return mRating;
    }

    public int getmWCnt() {
        return mWCnt;
    }

    public boolean isUnlocked(int gameMode) {
        if (gameMode == 1) {
            return eUnlock;
        } else if (gameMode == 2) {
            return mUnlock;
        } else {
            return hUnlock;
        }
    }

    public boolean isUpSyncPending() {
        return upSyncPending;
    }

    public boolean iseUnlock() {
        return eUnlock;
    }

    public boolean ishUnlock() {
        return hUnlock;
    }

    public boolean ismUnlock() {
        return mUnlock;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setLastModificationTime(long lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    /**
     * This uses the same dispatch as the getters, so a write with an unexpected mode such as 0
     * silently overwrites the h field.
     */
    public void setLoseCount(int gameMode, int loseCount) {
        if (gameMode == 1) {
            this.eLCnt = loseCount;
        } else if (gameMode == 2) {
            this.mLCnt = loseCount;
        } else {
            this.hLCnt = loseCount;
        }
    }

    public void setRating(int gameMode, int rating) {

        if (gameMode == 1) {
            this.eRating = rating;
        } else if (gameMode == 2) {
            this.mRating = rating;
        } else {
            this.hRating = rating;
        }

    }

    public void setUnlocked(int gameMode, boolean unlocked) {

        if (gameMode == 1) {
            this.eUnlock = unlocked;
        } else if (gameMode == 2) {
            this.mUnlock = unlocked;
        } else {
            this.hUnlock = unlocked;
        }

    }

    public void setUpSyncPending(boolean upSyncPending) {
        this.upSyncPending = upSyncPending;
    }

    public void setWinCount(int gameMode, int winCount) {

        if (gameMode == 1) {
            this.eWCnt = winCount;
        } else if (gameMode == 2) {
            this.mWCnt = winCount;
        } else {
            this.hWCnt = winCount;
        }

    }

    public void seteLCnt(int eLCnt) {
        this.eLCnt = eLCnt;
    }

    public void seteRating(int eRating) {
        this.eRating = eRating;
    }

    public void seteUnlock(boolean eUnlock) {
        this.eUnlock = eUnlock;
    }

    public void seteWCnt(int eWCnt) {
        this.eWCnt = eWCnt;
    }

    public void sethLCnt(int hLCnt) {
        this.hLCnt = hLCnt;
    }

    public void sethRating(int hRating) {
        this.hRating = hRating;
    }

    public void sethUnlock(boolean hUnlock) {
        this.hUnlock = hUnlock;
    }

    public void sethWCnt(int hWCnt) {
        this.hWCnt = hWCnt;
    }

    public void setmLCnt(int mLCnt) {
        this.mLCnt = mLCnt;
    }

    public void setmRating(int mRating) {
        this.mRating = mRating;
    }

    public void setmUnlock(boolean mUnlock) {
        this.mUnlock = mUnlock;
    }

    public void setmWCnt(int mWCnt) {
        this.mWCnt = mWCnt;
    }

    /**
     * Level id and game mode come from remote, while each unlock flag is the OR of both sides and
     * each count and rating is the larger of the two. remoteLevelScore must not be null, because
     * it is dereferenced unconditionally.
     */
    public UserLevelScore(UserLevelScore remoteLevelScore, UserLevelScore localLevelScore) {
        // Substituting remote makes every comparison below pit remote against itself, so a null
        // local yields a field-by-field copy of remote.
        if (localLevelScore == null) {
            localLevelScore = remoteLevelScore;
        }
        this.levelId = remoteLevelScore.getLevelId();
        this.gameMode = remoteLevelScore.getGameMode();
        // OR means a merge can set an unlock flag but never clear it once either side holds it.
        this.eUnlock = remoteLevelScore.eUnlock || localLevelScore.eUnlock;
        this.mUnlock = remoteLevelScore.mUnlock || localLevelScore.mUnlock;
        this.hUnlock = remoteLevelScore.hUnlock || localLevelScore.hUnlock;
        // Example: remote eWCnt 4 and local 7 gives 7. On a tie the comparison is false and local
        // is taken, which is the same value.
        this.eWCnt = remoteLevelScore.eWCnt > localLevelScore.eWCnt ? remoteLevelScore.eWCnt : localLevelScore.eWCnt;
        this.mWCnt = remoteLevelScore.mWCnt > localLevelScore.mWCnt ? remoteLevelScore.mWCnt : localLevelScore.mWCnt;
        this.hWCnt = remoteLevelScore.hWCnt > localLevelScore.hWCnt ? remoteLevelScore.hWCnt : localLevelScore.hWCnt;
        this.eLCnt = remoteLevelScore.eLCnt > localLevelScore.eLCnt ? remoteLevelScore.eLCnt : localLevelScore.eLCnt;
        this.mLCnt = remoteLevelScore.mLCnt > localLevelScore.mLCnt ? remoteLevelScore.mLCnt : localLevelScore.mLCnt;
        this.hLCnt = remoteLevelScore.hLCnt > localLevelScore.hLCnt ? remoteLevelScore.hLCnt : localLevelScore.hLCnt;
        // Ratings are maximised independently of the counts, so the result can pair remote's
        // rating with local's win count for the same slot.
        this.eRating = remoteLevelScore.eRating > localLevelScore.eRating ? remoteLevelScore.eRating : localLevelScore.eRating;
        this.mRating = remoteLevelScore.mRating > localLevelScore.mRating ? remoteLevelScore.mRating : localLevelScore.mRating;
        this.hRating = remoteLevelScore.hRating > localLevelScore.hRating ? remoteLevelScore.hRating : localLevelScore.hRating;
    }

}
