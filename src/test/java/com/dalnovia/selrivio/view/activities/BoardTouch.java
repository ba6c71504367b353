package com.dalnovia.selrivio.view.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.board.BoardView;
import app.res.DrawableIds;
import com.dalnovia.selrivio.model.Stone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: drives a board screen as a finger would, through the BoardView's touch events. */
public final class BoardTouch {
    private BoardTouch() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the computer's worker thread run until the condition holds. */
    static void waitUntil(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the board");
            }
            Thread.sleep(20);
            idle(100);
        }
    }

    static BoardView boardView(GameBoardActivity activity) {
        ViewGroup container = activity.findViewById(DrawableIds.board_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BoardView) {
                return (BoardView) child;
            }
        }
        throw new AssertionError("no BoardView on the screen");
    }

    private static void send(BoardView view, int action, Stone at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on a point: down and up. */
    public static void tap(GameBoardActivity activity, int point) {
        Stone at = activity.gameLogic.getStone(point);
        BoardView view = boardView(activity);
        send(view, MotionEvent.ACTION_DOWN, at);
        send(view, MotionEvent.ACTION_UP, at);
        idle(1500);
    }

    /** A drag from one point to another. */
    static void drag(GameBoardActivity activity, int from, int to) {
        BoardView view = boardView(activity);
        send(view, MotionEvent.ACTION_DOWN, activity.gameLogic.getStone(from));
        send(view, MotionEvent.ACTION_MOVE, activity.gameLogic.getStone(to));
        send(view, MotionEvent.ACTION_UP, activity.gameLogic.getStone(to));
        idle(1500);
    }
}
