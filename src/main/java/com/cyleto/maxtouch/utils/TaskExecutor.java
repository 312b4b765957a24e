/*
 * A singleton that dispatches FutureTasks through the shared taskQueue. Callers such as
 * ReenqueueTask put tasks into the queue, and a worker loop running on the pool takes each one and
 * hands it to a ThreadPoolExecutor. When the pool rejects a runnable, the rejection handler wraps
 * it in a new FutureTask and puts it back on taskQueue, so the worker loop retries it later
 * instead of dropping it.
 */
package com.cyleto.maxtouch.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    /**
     * Created when the class loads, and its constructor starts the worker loop right away.
     */
    private static TaskExecutor INSTANCE = new TaskExecutor();
    public LinkedBlockingQueue<Future<?>> taskQueue = new LinkedBlockingQueue<Future<?>>();
    private Runnable workerTask = new Runnable() {
        @Override
        public final void run() {
            // This loop never exits, so it holds one pool thread for as long as it runs, leaving
            // at most nine threads for queued tasks.
            while (true) {
                FutureTask<?> task = null;
                try {
                    new StringBuilder("service size ").append(taskQueue.size());
                    // take blocks until a task arrives; the cast assumes every queued Future is a
                    // FutureTask.
                    task = (FutureTask<?>) taskQueue.take();
                    new StringBuilder("池  ").append(executor.getPoolSize());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // task is still null only when take was interrupted.
                if (task != null) {
                    executor.execute(task);
                }
            }
        }
    };
    private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                // Wrapping the rejected runnable lets it travel through the same queue; running
                // the wrapper calls r.run.
                taskQueue.put(new FutureTask<Void>(r, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    private ThreadPoolExecutor executor;


    private TaskExecutor() {
        // Up to 4 threads run tasks, then up to 4 tasks wait in the bounded queue, then threads
        // grow to 10; an eleventh concurrent submission past that is rejected. Threads above the
        // core 4 end after 10 seconds idle.
        executor = new ThreadPoolExecutor(4, 10, 10, TimeUnit.SECONDS, new ArrayBlockingQueue(4), rejectionHandler);
        // The worker is submitted before anything else, so it takes one of the core threads.
        executor.execute(workerTask);
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }
}
