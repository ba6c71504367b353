/*
 * Keeps the on-screen board for one game. It computes screen points for the 24 board positions and
 * holds a BoardState engine that decides legality and piece counts. Every applied move goes into
 * moveHistory, with historyIndex as a replay cursor. The screen methods (hints, selection, stones,
 * hand stones) turn engine answers into views inside board_container and the two hand containers,
 * while getNextMove/getPreviousMove paired with redoMove/undoMove step the engine through the
 * history one move at a time. Subclasses supply the game mode, the opponent name and the interface
 * methods left open here, such as applyMove, recordScore and quitGame. The constructor lays out
 * points from rootView's current size, and initBoardViews must run before any hand-stone method.
 */
package app.board;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrivio.sdk.SelriVioSDK;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dalnovia.selrivio.model.GameData;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.LoggingData;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.SavedGame;
import com.dalnovia.selrivio.model.Stone;

import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import selrivio.search.BoardState;
import app.res.BoolIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ads.manager.Settings;
import app.storage.GameStore;
import app.util.AppUtils;
import app.util.DateUtils;
import com.dalnovia.selrivio.view.util.SelectionView;

public abstract class GameBoard implements GameBoardApi {

    /**
     * Screen point for each board index 0 to 23, filled by layoutBoard. Keys follow rows: 0-2 on
     * the top outer edge, 3-5 and 6-8 on the next rings inward, 9-14 across the middle row from
     * left outer to right outer, then 15-17, 18-20 and 21-23 mirroring the top rows.
     */
    private final SparseArray stones = new SparseArray(24);
    private final ViewGroup rootView;
    private final int variant;
    Activity activity;
    boolean online;
    BoardState engine;
    /**
     * NONE until startGame sets IN_PROCESS; subclasses set the final result.
     */
    GameResult gameResult = GameResult.NONE;
    /**
     * MoveData entries in play order; restoreGame replaces the whole list.
     */
    ArrayList moveHistory = new ArrayList();
    /**
     * Hand stone views per player in slot order, rebuilt by initBoardViews, which can hide the
     * slots at and beyond the hand count.
     */
    private List playerOneViews = new ArrayList();
    private List playerTwoViews = new ArrayList();
    /**
     * Number of history entries currently applied to the engine during replay: undoMove and
     * redoMove move it by one, restoreGame sets it to the history length and resetBoard sets it to
     * 0.
     */
    private int historyIndex = 0;
    /**
     * The single selection marker on the board, or null.
     */
    private View selectionView;

    /**
     * layoutBoard runs first and reads view sizes only. The engine is created afterwards with turn
     * as its first argument, and resetBoard later passes the first history entry's mover in that
     * slot.
     */
    public GameBoard(int variant, boolean onlineGame, int turn, Activity activity, ViewGroup root) {
        this.variant = variant;
        this.activity = activity;
        this.rootView = root;
        this.online = onlineGame;
        layoutBoard();
        engine = new BoardState(turn, variant, onlineGame);
    }

    /**
     * Builds a save name from variant, mode, outcome and time; e.g. variant 1, mode 3 and a game
     * player one won give "9M_BT_" plus the won text, "_" and the formatted date. Any variant
     * other than 1 is named "12M", and an outcome that is neither a draw nor a player-one win uses
     * the lost text.
     */
    private String buildGameName(long date) {
        String name = "12M";
        if (variant == 1) {
            name = "9M";
        }
        String result = activity.getResources().getString(StringIds.result_lost);
        if (gameResult.isDraw()) {
            result = activity.getResources().getString(StringIds.result_draw);
        } else if (gameResult.playerOneWon()) {
            result = activity.getResources().getString(StringIds.result_won);
        }
        // game modes: 2 local, 0 computer, 3 bluetooth, anything else online
        if (getGameMode() == 2) {
            name = name + "_LM" + result + "_" + DateUtils.formatTimestamp(date);
        } else if (getGameMode() == 0) {
            name = name + "_CP_" + result + "_" + DateUtils.formatTimestamp(date);
        } else if (getGameMode() == 3) {
            name = name + "_BT_" + result + "_" + DateUtils.formatTimestamp(date);
        } else {
            name = name + "_OM_" + result + "_" + DateUtils.formatTimestamp(date);
        }
        return name;
    }

    abstract int getGameMode();

    private void layoutBoard() {
        int screenHeight = AppUtils.getScreenHeight();
        int boardViewHeight = ((int) activity.getResources().getDimensionPixelSize(BoolIds.header_margin) + rootView.findViewById(DrawableIds.header).getHeight());
        int buttonY = rootView.getWidth() + ((int) activity.getResources().getDimensionPixelSize(BoolIds.board_margin));
        int buttonHeight = ((int) activity.getResources().getDimensionPixelSize(BoolIds.controls_margin) / 2) + rootView.findViewById(DrawableIds.controls).getHeight();
        int adHeight = Settings.INSTANCE.isRemoveAdsPurchased() ? 0 : AdManager.Companion.getAdaptiveBannerHeight(activity, (ViewGroup) rootView.findViewById(DrawableIds.ad_container), true);
        // The board's height is taken as the root width plus board_margin. The ad is hidden first,
        // and the header only if header, board and controls still do not fit without the ad.
        if (screenHeight <= boardViewHeight + buttonY + buttonHeight + adHeight) {
            rootView.findViewById(DrawableIds.ad_container).setVisibility(View.GONE);
            if (screenHeight <= boardViewHeight + buttonY + buttonHeight) {
                rootView.findViewById(DrawableIds.header).setVisibility(View.GONE);
            }
        }

        // The squares are laid out within the width left after padding on both sides. The outer
        // square spans 0 to width, the middle one 1/6 to 5/6 and the inner one 1/3 to 2/3, shifted
        // by padding horizontally and by top vertically; e.g. width 600 with padding 20 gives x
        // columns 20, 120, 220, 320, 420, 520 and 620.
        float padding = (float) (int) activity.getResources().getDimensionPixelSize(BoolIds.board_padding);
        float top = padding + (float) (int) activity.getResources().getDimensionPixelSize(BoolIds.board_margin);
        float width = (float) rootView.getWidth() - 2f * padding;
        float centerX1 = padding + width / 2f;
        float rightX1 = padding + width;
        float centerY1 = top + width / 2f;
        float bottomY1 = top + width;

        stones.put(0, new Stone(padding, top));
        stones.put(1, new Stone(centerX1, top));
        stones.put(2, new Stone(rightX1, top));
        stones.put(14, new Stone(rightX1, centerY1));
        stones.put(23, new Stone(rightX1, bottomY1));
        stones.put(22, new Stone(centerX1, bottomY1));
        stones.put(21, new Stone(padding, bottomY1));
        stones.put(9, new Stone(padding, centerY1));


        float centerX2 = padding + width / 6f;
        float rightX2 = padding + 5f * width / 6f;
        float bottomY2 = top + width / 6f;
        float topY2 = top + 5f * width / 6f;

        stones.put(3, new Stone(centerX2, bottomY2));
        stones.put(4, new Stone(centerX1, bottomY2));
        stones.put(5, new Stone(rightX2, bottomY2));
        stones.put(13, new Stone(rightX2, centerY1));
        stones.put(20, new Stone(rightX2, topY2));
        stones.put(19, new Stone(centerX1, topY2));
        stones.put(18, new Stone(centerX2, topY2));
        stones.put(10, new Stone(centerX2, centerY1));

        float centerX3 = padding + (rightX1 - padding) / 3f;
        float rightX3 = padding + 4f * (rightX1 - padding) / 6f;
        float bottomY3 = top + (bottomY1 - top) / 3f;
        float topY3 = top + 4f * (bottomY1 - top) / 6f;

        stones.put(6, new Stone(centerX3, bottomY3));
        stones.put(7, new Stone(centerX1, bottomY3));
        stones.put(8, new Stone(rightX3, bottomY3));
        stones.put(12, new Stone(rightX3, centerY1));
        stones.put(17, new Stone(rightX3, topY3));
        stones.put(16, new Stone(centerX1, topY3));
        stones.put(15, new Stone(centerX3, topY3));
        stones.put(11, new Stone(centerX3, centerY1));
    }

    /**
     * Pieces per player minus engine.getCapturedBy(1), e.g. 9 - 2 = 7; getPlayerTwoScore uses
     * index 0 instead.
     */
    @Override
    public int getPlayerOneScore() {
        return engine.getPiecesPerPlayer() - engine.getCapturedBy(1);
    }


    @Override    
    public int getMoveCount() {
        return moveHistory.size();
    }

    @Override
    public int getMoveNumber() {
        return historyIndex;
    }

    /**
     * One server time value serves as both the name's date and the stored time. The id is passed
     * as 0 and the full history and result go into the GameData; afterwards the client is asked to
     * refresh its server time.
     */
    @Override    
    public void saveGame() {
        long serverTime = SelriVioSDK.getInstance().serverTime();
        SavedGame game = new SavedGame(0, buildGameName(serverTime), gameVariant(), online, getGameMode(), new GameData(moveHistory, gameResult), serverTime, getOpponentName());
        GameStore.INSTANCE.save(null, game);
        SelriVioSDK.getInstance().userClient(activity).updateServerTime();
    }

    abstract String getOpponentName();

    @Override    
    public boolean canPlaceStone(int position) {
        return engine.canMoveFrom(position);
    }

    /**
     * A log entry is pushed as a new child of crash_logs_v2 only when engine.getHandCount() is 0.
     * It carries the mode, variant, online flag, history and this move.
     */
    @Override    
    public void logMove(Move move) {
        if (engine.getHandCount() == 0) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("crash_logs_v2").push();
            LoggingData logData = new LoggingData(getGameMode(), variant, online, moveHistory);
            logData.setMove(move);
            reference.setValue(logData);
        }
    }

    @Override    
    public void resetBoard() {
        // the stones go; the drawn board (BoardView, in the same container) stays
        ViewGroup container = rootView.findViewById(DrawableIds.board_container);
        // Walks backwards so that removing a child does not shift the indexes still to visit.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (!(container.getChildAt(i) instanceof BoardView)) {
                container.removeViewAt(i);
            }
        }
        ((LinearLayout) rootView.findViewById(DrawableIds.player_one_hand)).removeAllViews();
        ((LinearLayout) rootView.findViewById(DrawableIds.player_two_hand)).removeAllViews();

        // Rebuilds the points and hand stones, then builds a fresh engine that starts with the
        // first recorded mover and sets the cursor to 0, ready for redoMove. The history must hold
        // at least one move. initBoardViews runs while the old engine is still in place, so any
        // hand-stone hiding uses the old counts.
        layoutBoard();
        initBoardViews();
        engine = new BoardState(((MoveData) moveHistory.get(0)).getMover(), variant, online);
        historyIndex = 0;
    }

    @Override    
    public GameResult getResult() {
        return gameResult;
    }

    /**
     * Picks the closest point that lies within touch_radius on both axes, comparing squared
     * distances, and returns -1 when no point is that close. E.g. radius 40 and a touch at (125,
     * 118) near a point at (120, 120): dx 5, dy -2, squared distance 29. Ties keep the lower index
     * because the comparison is strict.
     */
    @Override    
    public int findNearestPosition(float x, float y) {
        float squareSize = activity.getResources().getDimension(BoolIds.touch_radius);
        int squarePos = -1;
        float distance = 300000f;
        for (int i = 0; i <= 23; i++) {
            if (Math.abs(((Stone) stones.get(i)).x - x) <= squareSize && Math.abs(((Stone) stones.get(i)).y - y) <= squareSize
                    && (((Stone) stones.get(i)).x - x) * (((Stone) stones.get(i)).x - x) + (((Stone) stones.get(i)).y - y) * (((Stone) stones.get(i)).y - y) < distance) {
                distance = (((Stone) stones.get(i)).x - x) * (((Stone) stones.get(i)).x - x) + (((Stone) stones.get(i)).y - y) * (((Stone) stones.get(i)).y - y);
                squarePos = i;
            }
        }

        return squarePos;
    }

    @Override    
    public boolean canMoveFromTo(int from, int to) {
        // a mill takes a piece only when the opponent has one that may be taken
        return engine.formsMill(from, to, getCurrentPlayer()) && !engine.removablePositions().isEmpty();
    }

    /**
     * Entry the next redoMove would apply, or null at the end of the history.
     */
    @Override    
    public MoveData getNextMove() {
        if (historyIndex < moveHistory.size()) {
            return (MoveData) moveHistory.get(historyIndex);
        }
        return null;
    }

    /**
     * Entry just before the cursor, which the next undoMove would revert, or null at the start.
     */
    @Override    
    public MoveData getPreviousMove() {
        if (historyIndex > 0) {
            return (MoveData) moveHistory.get(historyIndex - 1);
        }
        return null;
    }

    @Override    
    public void clearHints() {
        // Clears all 24 points, whether or not they hold a hint.
        for (int i = 0; i <= 23; i++) {
            getStone(i).removeHint((ViewGroup) rootView.findViewById(DrawableIds.board_container));
        }
    }

    @Override    
    public boolean isLegalMove(Move move) {
        return engine.isValidMove(move);
    }

    @Override
    public void showCaptureHints() {
        clearHints();
        // Earlier hints are cleared, then only the points the engine reports as removable get a
        // capture hint.
        List validPositions = engine.removablePositions();
        if (validPositions.size() > 0) {
            for (Integer position : (List<Integer>) validPositions) {
                getStone(position).addCaptureHint(activity, (ViewGroup) rootView.findViewById(DrawableIds.board_container));
            }
        }
    }

    @Override
    public void showSelection(int position) {
        // Any earlier marker is removed first, so at most one exists. The new one has a radius of
        // half selection_size and is centred on the stone's screen point.
        removeSelection();
        int selectionRadius = (int) (activity.getResources().getDimension(BoolIds.selection_size) / 2f);
        selectionView = new SelectionView(activity, activity.getResources().getColor(ColorIds.selection),
                selectionRadius, new Point((int) getStone(position).x, (int) getStone(position).y));
        selectionView.draw(new Canvas());
        selectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) rootView.findViewById(DrawableIds.board_container)).addView(selectionView);


    }

    @Override
    public void removeSelection() {
        // With no marker present nothing happens, so this can be called at any time.
        if (selectionView != null) {
            ((ViewGroup) rootView.findViewById(DrawableIds.board_container)).removeView(selectionView);
            selectionView = null;
        }
    }

    @Override

    public View getStoneView(int position) {
        return getStone(position).stone();
    }

    @Override
    public void placeStone(int position, View stoneView) {
        getStone(position).addStone(activity, (ViewGroup) rootView.findViewById(DrawableIds.board_container), stoneView);
    }

    /**
     * Takes slot getHandCount() - 1 of the current player's hand, hides it and returns its screen
     * position; e.g. with 9 in hand, slot 8. The engine's hand count must be above 0.
     */
    @Override
    public int[] getLastMoveLocation() {
        View handView;
        if (getCurrentPlayer() == 0) {
            handView = (View) playerOneViews.get(engine.getHandCount() - 1);
        } else {
            handView = (View) playerTwoViews.get(engine.getHandCount() - 1);
        }
        int[] location = {0, 0};
        handView.getLocationOnScreen(location);
        handView.setVisibility(View.INVISIBLE);
        return location;
    }

    /**
     * undoMove and redoMove expect the entry from getPreviousMove or getNextMove; any other entry
     * leaves the engine and historyIndex out of step.
     */
    @Override
    public void undoMove(MoveData moveData) {
        engine.undoMove(moveData.buildMove());
        historyIndex--;
    }

    @Override
    public boolean isCapturing() {
        return engine.canFlyNow();
    }

    @Override
    public int getCurrentPlayer() {
        return engine.getTurn();
    }

    /**
     * Clamps the cursor to the history. Before the start it returns the first mover, past the end
     * the last one, and otherwise the mover of the entry at historyIndex. The history must not be
     * empty.
     */
    @Override
    public int getCurrentMover() {
        if (historyIndex < 0) {
            return ((MoveData) moveHistory.get(0)).getMover();
        } else if (historyIndex >= moveHistory.size()) {
            return ((MoveData) moveHistory.get(moveHistory.size() - 1)).getMover();
        }
        return ((MoveData) moveHistory.get(historyIndex)).getMover();
    }

    @Override    
    public void redoMove(MoveData moveData) {
        engine.doMove(moveData.buildMove());
        historyIndex++;
    }

    /**
     * Same value as getPlayerOneScore.
     */
    @Override
    public int getPlayerOneRemaining() {
        return engine.getPiecesPerPlayer() - engine.getCapturedBy(1);
    }

    @Override
    public void removeStone(int position) {
        getStone(position).removeStone((ViewGroup) rootView.findViewById(DrawableIds.board_container));
    }

    /**
     * Uses getCapturedBy(0), mirroring getPlayerOneScore.
     */
    @Override    
    public int getPlayerTwoScore() {
        return engine.getPiecesPerPlayer() - engine.getCapturedBy(0);
    }

    @Override
    public void saveForReview(MoveData moveData) {
        // Stored as a Gson JSON string, whereas logMove sets the object itself; both push under
        // crash_logs_v2.
        LoggingData logData = new LoggingData(getGameMode(), variant, online, moveHistory);
        logData.setReviewMode(true);
        ArrayList stones = new ArrayList();

        // One flag per position in index order, true when that point currently holds a stone view.
        for (int i = 0; i < this.stones.size(); i++) {
            stones.add(getStone(i).stone() != null);
        }
        logData.setStones(stones);
        logData.setCurrentReviewMoveNum(historyIndex);
        logData.setMoveData(moveData);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("crash_logs_v2").push();
        String data = new Gson().toJson(logData);
        reference.setValue(data);
    }

    @Override
    public void showNextHints(int chosenFrom) {
        clearHints();
        // Hints go on the empty targets the engine lists for the chosen source point.
        List hints = engine.emptyTargets(chosenFrom);
        if (hints.size() > 0) {
            for (Integer targetStone : (List<Integer>) hints) {
                getStone(targetStone).addNextHint(activity, (ViewGroup) rootView.findViewById(DrawableIds.board_container));
            }
        }
    }

    @Override    
    public int gameVariant() {
        return variant;
    }

    @Override    
    public void initBoardViews() {
        // Inflating with attachToRoot false and then calling addView gives the view layout
        // parameters from the hand container. Variant 1 picks the nine-stone layouts and any other
        // variant the twelve-stone ones.
        ViewGroup boardLayoutOne = (ViewGroup) activity.getLayoutInflater().inflate(variant == 1 ? LayoutIds.hand_one_nine
                : LayoutIds.hand_one_twelve, (LinearLayout) rootView.findViewById(DrawableIds.player_one_hand), false);
        ((LinearLayout) rootView.findViewById(DrawableIds.player_one_hand)).addView(boardLayoutOne);
        ViewGroup boardLayoutTwo = (ViewGroup) activity.getLayoutInflater().inflate(variant == 1 ? LayoutIds.hand_two_nine
                : LayoutIds.hand_two_twelve, (LinearLayout) rootView.findViewById(DrawableIds.player_two_hand), false);
        ((LinearLayout) rootView.findViewById(DrawableIds.player_two_hand)).addView(boardLayoutTwo);
        playerOneViews = new ArrayList();

        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_1));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_2));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_3));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_4));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_5));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_6));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_7));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_8));
        playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_9));
        playerTwoViews = new ArrayList();
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_1));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_2));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_3));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_4));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_5));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_6));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_7));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_8));
        playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_9));
        // Only variant 2 adds slots 10 to 12, giving 12 views per player.
        if (variant == 2) {
            playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_10));
            playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_11));
            playerOneViews.add(boardLayoutOne.findViewById(DrawableIds.hand_stone_12));
            playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_10));
            playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_11));
            playerTwoViews.add(boardLayoutTwo.findViewById(DrawableIds.hand_stone_12));

        }

        // For an unfinished game with history, the slots at and beyond each player's hand count
        // are hidden; e.g. 5 stones left in a twelve-stone hand hides slots 5 to 11.
        if (!gameResult.isGameFinished() && moveHistory.size() > 0) {
            for (int i = engine.getHandCountFor(0); i < playerOneViews.size(); i++) {
                ((View) playerOneViews.get(i)).setVisibility(View.INVISIBLE);
            }
            for (int i = engine.getHandCountFor(1); i < playerTwoViews.size(); i++) {
                ((View) playerTwoViews.get(i)).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the game as running; the end paths in BluetoothGameBoard record results only from NONE
     * or IN_PROCESS.
     */
    @Override    
    public void startGame() {
        gameResult = GameResult.IN_PROCESS;
    }

    @Override    
    public Stone getStone(int stonePos) {
        return (Stone) stones.get(stonePos);
    }

    /**
     * Replays every move into the current engine, which must still be at its starting position,
     * then puts the cursor at the end. Engine piece 1 becomes a player-one stone view, 2 a
     * player-two view, and any other value stays empty.
     */
    public void restoreGame(GameData gameData) {
        moveHistory = gameData.getMoveHistory();
        for (MoveData moveData : (List<MoveData>) moveHistory) {
            engine.doMove(moveData.buildMove());
        }
        historyIndex = moveHistory.size();
        for (int i = 0; i < 24; i++) {
            if (engine.getPiece(i) == 1) {
                placeStone(i, createStoneView((ViewGroup) rootView.findViewById(DrawableIds.board_container), 0));
            } else if (engine.getPiece(i) == 2) {
                placeStone(i, createStoneView((ViewGroup) rootView.findViewById(DrawableIds.board_container), 1));
            }
        }
    }

    /**
     * Returns the engine's hand count for the player to move.
     */
    @Override    
    public int getLegalMoveCount() {
        return engine.getHandCountFor(getCurrentPlayer());
    }

    @Override    
    public boolean isMoveAllowed(Move move) {
        return engine.isValidMove(move);
    }

    @Override
    public View createView(ViewGroup movingStoneContainer) {
        return createStoneView(movingStoneContainer, getCurrentPlayer());
    }

    /**
     * Returns the slot at the player's hand count, the first one past the stones still in hand;
     * e.g. 7 in hand gives slot 7.
     */
    @Override
    public View getHandView(int currentPlayer) {
        if (currentPlayer == 0) {
            return (View) playerOneViews.get(engine.getHandCountFor(currentPlayer));
        }
        return (View) playerTwoViews.get(engine.getHandCountFor(currentPlayer));
    }

    @Override    
    public View createStoneView(ViewGroup stoneContainer, int currentTurn) {
        // Turn 0 gets the player-one stone layout; any other value gets the player-two layout.
        if (currentTurn == 0) {
            return activity.getLayoutInflater().inflate(LayoutIds.stone_player_one, stoneContainer, false);
        }
        return activity.getLayoutInflater().inflate(LayoutIds.stone_player_two, stoneContainer, false);
    }

}
