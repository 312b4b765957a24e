/*
 * Runs Tasks on a shared scheduled thread pool and serializes Tasks that share a tag. A Task with
 * a name or tag is kept in pendingTasks while it waits or runs. If another started Task with the
 * same tag is still listed, execute only lists the new one. When the running one finishes,
 * finishAndReschedule submits the first listed Task with that tag. Both paths lock
 * TaskExecutor.class, and unnamed, untagged Tasks are just submitted.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskExecutor {
    public static abstract class Task implements Runnable {
        private Future<?> future;
        /**
         * Makes each Task instance run at most once, even if submitted twice.
         */
        private AtomicBoolean running = new AtomicBoolean();
        private boolean started;

        private String name;
        private String tag;

        private long delayMillis;
        private long scheduledTime;

        public abstract void runTask();

        public Task(String taskName, String tagName) {
            if (!"".equals(taskName)) {
                name = taskName;
            }

            if (delayMillis > 0) {
                this.delayMillis = 0;
                scheduledTime = System.currentTimeMillis() + delayMillis;
            }

            if (!"".equals(tagName)) {
                tag = tagName;
            }
        }

        /**
         * Example: A and B are both tagged "x". A starts, and B is listed but not submitted. When
         * A ends it delists itself, takes B off the list and calls execute, which finds no started
         * "x" task, submits B and lists it again.
         */
        private void finishAndReschedule() {
            if (name != null || tag != null) {
                currentTag.set(null);

                synchronized (TaskExecutor.class) {
                    // Remove ourselves from the pending list
                    pendingTasks.remove(this);

                    if (tag != null) {
                        Task newTask = null;
                        // Find tasks with our same tag and run
                        final int size = pendingTasks.size();
                        for (int i = 0; i < size; i++) {
                            final Task t = pendingTasks.get(i);
                            if (tag.equals(t.tag)) {
                                // Removing inside the loop is fine because the loop breaks right
                                // after.
                                newTask = pendingTasks.remove(i);
                                break;
                            }
                        }
                        if (newTask != null) {
                            if (newTask.delayMillis != 0) {
                                newTask.delayMillis = Math.max(0, scheduledTime - System.currentTimeMillis());
                            }
                            TaskExecutor.execute(newTask);
                        }
                    }
                }
            }
        }

        public void run() {
            if (running.getAndSet(true)) {
                // already run
                return;
            }
            try {
                // Exposes the tag to code running inside runTask on this thread.
                currentTag.set(tag);
                runTask();
            } finally {
                finishAndReschedule();
            }
        }
    }

    /**
     * The pool has twice as many threads as processors, and as a ScheduledExecutorService it
     * supports delayed tasks.
     */
    public static final Executor executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private static Executor currentExecutor = executor;
    private static final List<Task> pendingTasks = new ArrayList<>();
    private static final ThreadLocal<String> currentTag = new ThreadLocal<>();

    private TaskExecutor() {
        // prevent instantiation
    }

    public static synchronized void execute(Task task) {
        boolean hasDupe = false;
        Future<?> future = null;
        if (task.tag != null) {
            final String tagId = task.tag;
            for (Task current : pendingTasks) {
                // Only started tasks block; a listed task still waiting for its turn does not.
                if (current.started && tagId.equals(current.tag)) {
                    hasDupe = true;
                    break;
                }
            }
        }
        // A task that is already running is not listed again.
        final boolean track = (task.name != null || task.tag != null) && !task.running.get();
        if (track) {
            pendingTasks.add(task);
        }
        if (!hasDupe) {
            task.started = true;
            final long delay = task.delayMillis;
            if (delay > 0) {
                if (currentExecutor instanceof ScheduledExecutorService) {
                    future = ((ScheduledExecutorService) currentExecutor).schedule(task, delay, TimeUnit.MILLISECONDS);
                } else {
                    // Delayed tasks need a scheduling executor.
                    throw new IllegalArgumentException("The executor set does not support scheduling");
                }
            } else if (currentExecutor instanceof ExecutorService) {
                future = ((ExecutorService) currentExecutor).submit(task);
            } else {
                currentExecutor.execute(task);
            }
        }
        if (task.name != null || task.tag != null) {
            // Only tasks that had not begun running were queued above, before submission. This
            // lets later tasks with the same tag see them.
            if (track) {
                task.future = future;
            }
        }
    }
}
