/*
 * Shared executors: an unbounded cached pool for background work, a two-thread fixed pool used by
 * playSound in this package, and an executor that posts each task to the main thread's message
 * queue.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPools {
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    public static final Executor mainExecutor = new MainThreadExecutor();
    static final Executor fixedExecutor = Executors.newFixedThreadPool(2);

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
