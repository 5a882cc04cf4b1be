/*
 * Wraps doInBackground in a FutureTask run by the given executor; when it finishes, done posts the
 * result to the main thread, where onPostExecute runs. The volatile cancelled flag is checked both
 * before posting and again on the main thread, so a cancel arriving in between still suppresses
 * onPostExecute.
 */
package com.mivevo.iosdialpad.async_task_thread_pool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * A background task in the style of AsyncTask, run on a caller-given executor: doInBackground on a
 * worker thread, onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private FutureTask<Result> future;

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before executeOnExecutor there is no future, so this only sets the flag and reports
        // true.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    final void executeOnExecutor(Executor executor, Params... params) {
        future = new FutureTask<Result>(() -> doInBackground(params)) {
            @Override
            protected void done() {
                // Here isCancelled is FutureTask's own method, while the second check reads this
                // task's flag.
                if (isCancelled() || AsyncTaskEx.this.cancelled) return;
                try {
                    Result result = get();
                    MAIN.post(() -> {
                        if (!AsyncTaskEx.this.cancelled) onPostExecute(result);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(future);
    }
}
