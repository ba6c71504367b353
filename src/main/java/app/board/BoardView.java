/*
 * Draws the board lines on a canvas from the point coordinates supplied by a GameBoardApi, and
 * passes touches on to the hosting game activity. Each segment is found by looking up two points
 * with getStone and drawing between them, so the drawing follows whatever layout the board object
 * computed. Diagonal corner lines come first, and only for board variant 2. Then come the cross
 * lines, the inner square, the middle square and the outer square, each a bitmap stretched into a
 * rectangle, with later draws covering earlier ones where they overlap.
 */
package app.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovia.selrivio.R;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.dalnovia.selrivio.view.activities.GameBoardActivity;

public class BoardView extends View {

    /**
     * Source of all coordinates; all 24 points must be laid out before the first draw, or the
     * frame stops at the first missing point.
     */
    private GameBoardApi board;
    private Paint paint;
    private Context context;

    public BoardView(GameBoardApi board, Context context) {
        super(context);
        this.context = context;
        this.board = board;
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // The same hor_8 drawable backs all three squares; each also gets a copy rotated 90
            // degrees, which is drawn into tall, narrow rectangles for the vertical segments.
            Bitmap outerLine = ((BitmapDrawable) getResources().getDrawable(R.drawable.hor_8))
                    .getBitmap();
            Bitmap outerLineRotated = AppUtils.rotateBitmap(outerLine, 90.0F);
            Bitmap innerLine = ((BitmapDrawable) getResources().getDrawable(R.drawable.hor_8))
                    .getBitmap();
            Bitmap innerLineRotated = AppUtils.rotateBitmap(innerLine, 90.0F);
            Bitmap middleLine = ((BitmapDrawable) getResources().getDrawable(R.drawable.hor_8))
                    .getBitmap();
            Bitmap middleLineRotated = AppUtils.rotateBitmap(middleLine, 90.0F);
            // Half of board_size, line_width and stack_width sets how far the outer, middle and
            // inner rectangles reach out from each point; line_width is also the diagonal stroke.
            float boardSize = getResources().getDimension(R.dimen.board_size);
            float bodyWidth = getResources().getDimension(R.dimen.line_width);
            float bodyHeight = getResources().getDimension(R.dimen.stack_width);
            // Diagonals join outer corners 0, 2, 21 and 23 to inner corners 6, 8, 15 and 17, and
            // they are drawn under everything that follows.
            if (board.gameVariant() == 2) {
                paint.setColor(getResources().getColor(R.color.lite_yellow));
                paint.setStrokeWidth(bodyWidth);
                // The 0–6 and 17–23 lines run half a stroke past the inner corner; the 8–2 and
                // 15–21 lines end exactly on their points.
                canvas.drawLine(board.getStone(0).x,
                        board.getStone(0).y, board.getStone(6).x
                                + bodyWidth / 2, board.getStone(6).y + bodyWidth / 2,
                        paint);
                canvas.drawLine(board.getStone(8).x,
                        board.getStone(8).y, board.getStone(2).x,
                        board.getStone(2).y, paint);
                canvas.drawLine(board.getStone(17).x - bodyWidth / 2,
                        board.getStone(17).y - bodyWidth / 2,
                        board.getStone(23).x,
                        board.getStone(23).y, paint);
                canvas.drawLine(board.getStone(15).x,
                        board.getStone(15).y,
                        board.getStone(21).x,
                        board.getStone(21).y, paint);
            }
            // Cross lines and inner square
            float indent = bodyHeight / 2;
            // Top arm from point 1 down to point 7, passing 4; the rectangle is 2*indent wide and
            // centred on x. Example: stack_width 10 gives indent 5, so at x 540 it covers 535 to
            // 545.
            canvas.drawBitmap(
                    innerLineRotated,
                    null,
                    new RectF(board.getStone(1).x - indent,
                            board.getStone(1).y,
                            board.getStone(7).x + indent,
                            board.getStone(7).y), paint);
            // Right arm from inner point 12 out to outer point 14; the left arm further down runs
            // from outer 9 in to inner 11.
            canvas.drawBitmap(
                    innerLine,
                    null,
                    new RectF(board.getStone(12).x,
                            board.getStone(12).y - indent,
                            board.getStone(14).x,
                            board.getStone(14).y + indent), paint);
            canvas.drawBitmap(
                    innerLineRotated,
                    null,
                    new RectF(board.getStone(16).x - indent,
                            board.getStone(16).y,
                            board.getStone(22).x + indent,
                            board.getStone(22).y), paint);
            canvas.drawBitmap(
                    innerLine,
                    null,
                    new RectF(board.getStone(9).x,
                            board.getStone(9).y - indent,
                            board.getStone(11).x,
                            board.getStone(11).y + indent), paint);
            // Inner square sides are left 6–15, right 8–17, top 6–8 and bottom 15–17, each
            // rectangle grown by indent on every side so the corners overlap and close.
            canvas.drawBitmap(
                    innerLineRotated,
                    null,
                    new RectF(board.getStone(6).x - indent,
                            board.getStone(6).y - indent,
                            board.getStone(15).x + indent,
                            board.getStone(15).y + indent), paint);
            canvas.drawBitmap(
                    innerLineRotated,
                    null,
                    new RectF(board.getStone(8).x - indent,
                            board.getStone(8).y - indent,
                            board.getStone(17).x + indent,
                            board.getStone(17).y + indent), paint);
            canvas.drawBitmap(
                    innerLine,
                    null,
                    new RectF(board.getStone(6).x - indent,
                            board.getStone(6).y - indent,
                            board.getStone(8).x + indent,
                            board.getStone(8).y + indent), paint);
            canvas.drawBitmap(
                    innerLine,
                    null,
                    new RectF(board.getStone(15).x - indent,
                            board.getStone(15).y - indent,
                            board.getStone(17).x + indent,
                            board.getStone(17).y + indent), paint);
            // Middle square
            indent = bodyWidth / 2;
            // Sides are left 3–18, right 5–20, top 3–5 and bottom 18–20, using the same half of
            // line_width as the diagonal stroke.
            canvas.drawBitmap(
                    middleLineRotated,
                    null,
                    new RectF(board.getStone(3).x - indent,
                            board.getStone(3).y - indent,
                            board.getStone(18).x + indent,
                            board.getStone(18).y + indent), paint);
            canvas.drawBitmap(
                    middleLineRotated,
                    null,
                    new RectF(board.getStone(5).x - indent,
                            board.getStone(5).y - indent,
                            board.getStone(20).x + indent,
                            board.getStone(20).y + indent), paint);
            canvas.drawBitmap(
                    middleLine,
                    null,
                    new RectF(board.getStone(3).x - indent,
                            board.getStone(3).y - indent,
                            board.getStone(5).x + indent,
                            board.getStone(5).y + indent), paint);
            canvas.drawBitmap(
                    middleLine,
                    null,
                    new RectF(board.getStone(18).x - indent,
                            board.getStone(18).y - indent,
                            board.getStone(20).x + indent,
                            board.getStone(20).y + indent), paint);
            // Outer square
            indent = boardSize / 2;
            // Sides are right 2–23, left 0–21, bottom 21–23 and top 0–2, drawn last so they lie
            // over the outer ends of the cross arms at 1, 14, 22 and 9.
            canvas.drawBitmap(
                    outerLineRotated,
                    null,
                    new RectF(board.getStone(2).x - indent,
                            board.getStone(2).y - indent,
                            board.getStone(23).x + indent,
                            board.getStone(23).y + indent), paint);
            canvas.drawBitmap(
                    outerLineRotated,
                    null,
                    new RectF(board.getStone(0).x - indent,
                            board.getStone(0).y - indent,
                            board.getStone(21).x + indent,
                            board.getStone(21).y + indent), paint);
            canvas.drawBitmap(
                    outerLine,
                    null,
                    new RectF(board.getStone(21).x - indent,
                            board.getStone(21).y - indent,
                            board.getStone(23).x + indent,
                            board.getStone(23).y + indent), paint);
            canvas.drawBitmap(
                    outerLine,
                    null,
                    new RectF(board.getStone(0).x - indent,
                            board.getStone(0).y - indent,
                            board.getStone(2).x + indent,
                            board.getStone(2).y + indent), paint);
        } catch (Exception ex) {
            // Any exception, such as a missing point, is recorded and the rest of this frame is
            // skipped instead of ending the draw pass with a crash.
            CrashReporter.recordException(BoardView.class.getSimpleName(), ex);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GameBoardActivity.onTouchBoard decides whether the event is consumed; under any other
        // context the event is consumed and ignored.
        if (context instanceof GameBoardActivity) {
            return ((GameBoardActivity) context).onTouchBoard(event);
        } else {
            return true;
        }
    }
}
