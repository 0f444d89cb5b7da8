package me.pinv.pin.modules.take.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small cancelable AsyncTask for loading local images: doInBackground runs on a pool shared by
 * all these tasks, and onPostExecute gets the result on the main looper unless the task was
 * cancelled first (as with android.os.AsyncTask).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = 3;

    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LoaderAsyncTask #" + mCount.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    private volatile Future<?> mFuture;

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the result, only if the task was not cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        mFuture = THREAD_POOL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    return;
                }
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled so onPostExecute won't run; a task not started yet is dropped, and
     * a running one is interrupted when mayInterruptIfRunning is true. Returns false if it was
     * already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mCancelled.getAndSet(true)) {
            return false;
        }
        Future<?> future = mFuture;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }
}
