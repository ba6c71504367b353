/*
 * Computes screen positions for the 24 points of a three-ring board and hands out the Stone
 * objects that hold them. BoardView draws its lines between these points, and callers place,
 * remove or hint pieces at a point by index. The constructor runs the layout at once from the
 * root's current size, so it must be built after the root has been laid out. Points are numbered
 * row by row, top to bottom and left to right: 0–2 outer top, 3–5 middle top, 6–8 inner top, 9–11
 * and 12–14 the left and right halves of the centre row, then 15–23 mirroring the top rows. The
 * panel views and their slot lists are filled only by initBoardViews.
 */
package app.board;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ads.AdManager;
import com.dalnovia.selrivio.R;
import app.util.AppUtils;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.Stone;
import app.ads.manager.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GameBoardApi with gameVariant fixed at 2, which is the case where BoardView adds the
 * four diagonal lines.
 */
public class BoardLayout implements GameBoardApi {

    private ViewGroup root, topPanel, bottomPanel;
    /**
     * Keyed by point index 0–23, and only layoutStones puts entries, so no other index has a
     * Stone.
     */
    private SparseArray stones;
    /**
     * Each list receives 12 slot views from initBoardViews, nine col3 rows first and then three
     * col4 rows; both stay empty until that call.
     */
    private List topSlots, bottomSlots;
    private Activity activity;

    public BoardLayout(Activity context, ViewGroup root) {
        stones = new SparseArray(24);
        topSlots = new ArrayList();
        bottomSlots = new ArrayList();
        this.activity = context;
        this.root = root;
        // Runs during construction, so root.getWidth() and the header and play bar heights must
        // already be measured; before layout they read 0 and every point collapses toward the
        // offsets.
        layoutStones();
    }

    private void layoutStones() {
        int screenHeight = AppUtils.getScreenHeight();
        int boardTop = root.findViewById(R.id.header).getHeight()
                + activity.getResources().getDimensionPixelSize(R.dimen.header_margin);
        // The board is square and as wide as the root, so its height is taken from the width plus
        // the board_top margin.
        int boardHeight = root.getWidth()
                + activity.getResources().getDimensionPixelSize(R.dimen.board_top);
        int bottomBarHeight = root.findViewById(R.id.play_bar).getHeight();
        int adHeight;
        // No banner height is reserved once the remove-ads purchase is recorded.
        if (Settings.INSTANCE.isRemoveAdsPurchased()) {
            adHeight = 0;
        } else {
            adHeight = AdManager.Companion.getAdaptiveBannerHeight(activity, (ViewGroup) root.findViewById(R.id.ad_layout), true);
        }
        // Example: header 200 plus margin 20 gives boardTop 220, width 1080 plus board_top 60
        // gives 1140, and play bar 150 makes 1510; with a 150 px banner the total is 1660, under a
        // 1920 px screen, so the header stays visible.
        int requiredHeight = boardTop + boardHeight + bottomBarHeight;
        // hide the header when the board does not fit on the screen
        if (screenHeight <= adHeight + requiredHeight) {
            // The point coordinates below do not use boardTop, so hiding the header does not move
            // any point.
            root.findViewById(R.id.header).setVisibility(View.GONE);
        }
        float xOffset = activity.getResources().getDimensionPixelSize(R.dimen.board_x_offset);
        // Coordinates are relative to the root: the grid starts one xOffset in from the left, and
        // board_top plus xOffset down from the top.
        float yOffset = activity.getResources().getDimensionPixelSize(R.dimen.board_top) + xOffset;
        // Worked case: width 1080 and xOffset 40 give boardWidth 1000, centerX 540 and right 1040;
        // with board_top 60, yOffset is 100, centerY 600 and bottom 1100.
        float boardWidth = root.getWidth() - xOffset * 2;
        float halfBoardWidth = boardWidth / 2;
        float centerX = xOffset + halfBoardWidth;
        float right = xOffset + boardWidth;
        float centerY = halfBoardWidth + yOffset;
        float bottom = yOffset + boardWidth;
        // outer ring
        stones.put(0, new Stone(xOffset, yOffset));
        stones.put(1, new Stone(centerX, yOffset));
        stones.put(2, new Stone(right, yOffset));
        stones.put(14, new Stone(right, centerY));
        stones.put(23, new Stone(right, bottom));
        stones.put(22, new Stone(centerX, bottom));
        stones.put(21, new Stone(xOffset, bottom));
        stones.put(9, new Stone(xOffset, centerY));
        // middle ring, inset by a sixth of the board
        float middleInset = boardWidth / 6.0F;
        float middleLeft = middleInset + xOffset;
        // With boardWidth 1000 and the offsets above, the middle ring spans 206.67 to 873.33
        // across and 266.67 to 933.33 down.
        float middleFar = boardWidth * 5.0F / 6.0F;
        float middleRight = middleFar + xOffset;
        float middleTop = middleInset + yOffset;
        float middleBottom = middleFar + yOffset;
        stones.put(3, new Stone(middleLeft, middleTop));
        stones.put(4, new Stone(centerX, middleTop));
        stones.put(5, new Stone(middleRight, middleTop));
        stones.put(13, new Stone(middleRight, centerY));
        stones.put(20, new Stone(middleRight, middleBottom));
        stones.put(19, new Stone(centerX, middleBottom));
        stones.put(18, new Stone(middleLeft, middleBottom));
        stones.put(10, new Stone(middleLeft, centerY));
        // inner ring, inset by a third of the board
        float innerWidth = right - xOffset;
        float innerLeft = innerWidth / 3.0F + xOffset;
        float innerRight = innerWidth * 4.0F / 6.0F + xOffset;
        float innerHeight = bottom - yOffset;
        float innerTop = innerHeight / 3.0F + yOffset;
        float innerBottom = innerHeight * 4.0F / 6.0F + yOffset;
        stones.put(6, new Stone(innerLeft, innerTop));
        stones.put(7, new Stone(centerX, innerTop));
        stones.put(8, new Stone(innerRight, innerTop));
        stones.put(12, new Stone(innerRight, centerY));
        stones.put(17, new Stone(innerRight, innerBottom));
        stones.put(16, new Stone(centerX, innerBottom));
        stones.put(15, new Stone(innerLeft, innerBottom));
        stones.put(11, new Stone(innerLeft, centerY));

    }


    public int getPlayerTwoRemaining() {
        return 0;
    }

    @Override
    public void onStart() {

    }

    @Override
    public View createView(ViewGroup parent) {
        return null;
    }

    @Override
    public int getPlayerOneRemaining() {
        return 0;
    }

    @Override
    public int getPlayerTwoScore() {
        return 0;
    }

    @Override
    public GameResult getResult() {
        return null;
    }

    @Override
    public void recordScore() {

    }

    @Override
    public void quitGame() {

    }

    @Override
    public boolean isLegalMove(Move move) {
        return false;
    }

    @Override
    public void applyMove(Move move) {

    }

    @Override
    public void logMove(Move move) {

    }

    @Override
    public boolean isMoveAllowed(Move move) {
        return false;
    }

    @Override
    public int getCurrentMover() {
        return 0;
    }

    @Override
    public int getPlayerOneScore() {
        return 0;
    }

    @Override
    public Stone getStone(int position) {
        // SparseArray.get returns null for a key with no entry, so the methods below that call
        // into the returned Stone need a point in 0–23.
        return (Stone) stones.get(position);
    }

    @Override
    public int getMoveNumber() {
        return 0;
    }

    @Override
    public void saveForReview(MoveData move) {

    }

    @Override
    public MoveData getPreviousMove() {
        return null;
    }

    @Override
    public void startGame() {

    }

    @Override
    public int gameVariant() {
        // BoardView draws the diagonal corner lines only when this value is 2.
        return 2;
    }

    @Override
    public MoveData getNextMove() {
        return null;
    }

    @Override
    public void undoMove(MoveData move) {

    }

    @Override
    public void showNextHints(int mover) {

    }

    @Override
    public void saveGame() {

    }

    @Override
    public int getLegalMoveCount() {
        return 0;
    }

    @Override
    public void redoMove(MoveData move) {

    }

    public void showCaptureHint(int capture) {
        // The hint view goes into game_layout, the same container used by placeStone, removeStone,
        // clearAllStones and clearHints.
        this.getStone(capture).addCaptureHint(this.activity, (ViewGroup) this.root.findViewById(R.id.game_layout));
    }

    @Override
    public void showCaptureHints() {

    }

    @Override
    public int getCurrentPlayer() {
        return 0;
    }

    @Override
    public void removeStone(int stone) {
        this.getStone(stone).removeStone((ViewGroup) this.root.findViewById(R.id.game_layout));
    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    public boolean isOccupied(int position) {
        return false;
    }

    @Override
    public void removeSelection() {

    }

    @Override
    public int findNearestPosition(float xCord, float yCord) {
        return 0;
    }

    @Override
    public View getStoneView(int stone) {
        return this.getStone(stone).stone();
    }

    @Override
    public View getHandView(int stone) {
        return null;
    }

    @Override
    public View createStoneView(ViewGroup parent,int stoneColor) {
        // Colour 0 picks the first stone layout and every other value the second; attachToRoot is
        // false, so the view is not yet in parent, and placeStone is the method here that hands
        // such a view to a Stone.
        return stoneColor == 0 ? this.activity.getLayoutInflater().inflate(R.layout.ui_stone_one, parent, false) : this.activity.getLayoutInflater().inflate(R.layout.ui_stone_two, parent, false);
    }

    @Override
    public int[] getLastMoveLocation() {
        return new int[0];
    }

    @Override
    public boolean canMoveFromTo(int fromZone, int toZone) {
        return false;
    }

    @Override
    public void placeStone(int stone, View stoneView) {
        this.getStone(stone).addStone(this.activity, (ViewGroup) this.root.findViewById(R.id.game_layout), stoneView);
    }

    @Override
    public void resetBoard() {

    }

    @Override
    public void showSelection(int selection) {

    }

    public ViewGroup getTopPanel() {
        return this.topPanel;
    }

    public ViewGroup getBottomPanel() {
        return this.bottomPanel;
    }

    @Override
    public void initBoardViews() {
        // Each panel is inflated with attachToRoot false and then added explicitly; a repeated
        // call adds another panel to each container and appends twelve more slots to each list.
        this.topPanel = (ViewGroup) this.activity.getLayoutInflater().inflate(R.layout.ui_top_panel, (LinearLayout) this.root.findViewById(R.id.top_panel), false);
        ((LinearLayout) this.root.findViewById(R.id.top_panel)).addView(this.topPanel);
        this.bottomPanel = (ViewGroup) this.activity.getLayoutInflater().inflate(R.layout.ui_bottom_panel, (LinearLayout) this.root.findViewById(R.id.bottom_panel), false);
        ((LinearLayout) this.root.findViewById(R.id.bottom_panel)).addView(this.bottomPanel);
        // The slot ids repeat in both panels, so each lookup runs inside its own panel; list order
        // is col3r1–col3r9 at indices 0–8, then col4r1–col4r3 at 9–11.
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r1));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r2));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r3));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r4));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r5));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r6));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r7));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r8));
        this.topSlots.add(this.topPanel.findViewById(R.id.col3r9));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r1));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r2));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r3));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r4));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r5));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r6));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r7));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r8));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col3r9));
        this.topSlots.add(this.topPanel.findViewById(R.id.col4r1));
        this.topSlots.add(this.topPanel.findViewById(R.id.col4r2));
        this.topSlots.add(this.topPanel.findViewById(R.id.col4r3));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col4r1));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col4r2));
        this.bottomSlots.add(this.bottomPanel.findViewById(R.id.col4r3));
    }

    public void clearAllStones() {
        // Walks every point 0–23, the same keys that layoutStones puts.
        for (int i = 0; i <= 23; ++i) {
            this.getStone(i).removeStone((ViewGroup) this.root.findViewById(R.id.game_layout));
        }
    }

    @Override
    public void clearHints() {
        // Same range as clearAllStones, but it removes only the hint views and leaves the stones
        // in place.
        for (int i = 0; i <= 23; ++i) {
            this.getStone(i).removeHint((ViewGroup) this.root.findViewById(R.id.game_layout));
        }
    }

    // The tutorial board is only shown: nothing is picked up and no move is recorded.
    @Override
    public boolean canPlaceStone(int position) {
        return false;
    }

    @Override
    public int getMoveCount() {
        return 0;
    }
}
