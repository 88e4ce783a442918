/*
 * Runs each task on a new plain thread and posts the outcome back through a Handler on the main
 * looper. state becomes RUNNING when execute is called and FINISHED after the final callback has
 * run. Only RuntimeException from doInBackground is caught, because its signature declares no
 * checked exceptions.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

/**
 * Runs doInBackground on its own thread between onPreExecute and onPostExecute, which run on the
 * main thread. A task that throws ends in onCancelled instead.
 */
public abstract class BackgroundTask {
    public enum TaskState { PENDING, RUNNING, FINISHED }

    public volatile TaskState state = TaskState.PENDING;

    /**
     * onPreExecute runs synchronously on the calling thread before the worker starts. Nothing here
     * stops a second call from starting another thread.
     */
    public final void execute() {
        state = TaskState.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Object result = doInBackground();
                main.post(() -> {
                    onPostExecute(result);
                    state = TaskState.FINISHED;
                });
            } catch (RuntimeException ex) {
                ErrorLogger.log(ex);
                main.post(() -> {
                    onCancelled();
                    state = TaskState.FINISHED;
                });
            }
        }).start();
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
