package me.pinv.pin.app.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask-shaped task that runs doInBackground on a thread pool shared by all tasks, then
 * delivers the result to onPostExecute on the main looper.
 *
 * execute is meant to be called on the main thread: onPreExecute runs right there, before the
 * background work is queued. An exception thrown by doInBackground is rethrown on the main
 * looper, as a crash, like android.os.AsyncTask does.
 */
public abstract class PoolAsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = 5;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "PoolAsyncTask #" + mCount.getAndIncrement());
                    // Daemon threads don't keep the process (or a test JVM) alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the calling (main) thread before doInBackground.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with the value doInBackground returned.
     */
    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final PoolAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (final Throwable t) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException("An error occurred while executing doInBackground()", t);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
