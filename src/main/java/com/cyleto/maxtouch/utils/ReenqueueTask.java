/*
 * A TimerTask that, when its Timer fires, puts a FutureTask back on TaskExecutor's shared queue,
 * where the executor's worker loop takes it and runs it on the pool.
 */
package com.cyleto.maxtouch.utils;

import java.util.TimerTask;
import java.util.concurrent.FutureTask;

public final class ReenqueueTask extends TimerTask {
    final TaskExecutor taskExecutor;
    final FutureTask task;

    public ReenqueueTask(TaskExecutor taskExecutor, FutureTask task) {
        this.taskExecutor = taskExecutor;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            taskExecutor.taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
