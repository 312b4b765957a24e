package com.cyleto.maxtouch.translate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyleto.maxtouch.utils.DataManager;
import com.net.http.HttpClient;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;

/** Waiting on the app's background work (AsyncTasks, HTTP calls), and a fresh language cache per test. */
public final class TranslateTestSupport {
    private static PausedExecutorService tasks;

    /** The app's AsyncTasks queue here and run when a test waits. */
    public static void holdTasks() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the queued AsyncTasks and HTTP calls to their end, and what they post to the main thread. */
    public static void finishWork() throws InterruptedException {
        Dispatcher http = HttpClient.getInstance().getOkHttpClient().dispatcher();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (tasks != null) {
                tasks.runAll();
            }
            CountDownLatch idle = new CountDownLatch(1);
            http.setIdleCallback(idle::countDown);
            if (http.runningCallsCount() + http.queuedCallsCount() > 0) {
                idle.await();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while ((tasks != null && tasks.hasQueuedTasks()) || http.runningCallsCount() > 0);
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        finishWork();
        assertTrue(done.call());
    }

    /** One process holds one DataManager; drop the one a previous test's application opened. */
    public static void freshLanguageCache() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
