package com.cyleto.maxtouch.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.content.Context;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.screenrecorder.RecorderTestSupport;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.utils.SettingsStore;

import com.net.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

/** Starts the overlay as the app does (boot receiver, then the service) and drives its buttons. */
final class OverlayTestSupport {
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    static ArcherTouchApplication app() {
        return (ArcherTouchApplication) RuntimeEnvironment.getApplication();
    }

    /** All gesture guides done, as after the tutorial. */
    static void finishGuides() {
        for (String key : new String[] {"KEY_DO_BACK", "KEY_DO_DOWN", "KEY_DO_UP", "KEY_DO_PRESS", "KEY_DO_CLICK"}) {
            SettingsStore.setGuideShown(app(), key);
        }
    }

    /** Connects the accessibility service and marks it enabled in the settings. */
    static TouchAccessibilityService enableAccessibility() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + TouchAccessibilityService.class.getName());
        // A fresh process: no nodes from an earlier test.
        TouchAccessibilityService.nodesCollected = false;
        TouchAccessibilityService.collectedNodes = new java.util.ArrayList<>();
        TouchAccessibilityService service = Robolectric.setupService(TouchAccessibilityService.class);
        try {
            java.lang.reflect.Method connected = TouchAccessibilityService.class.getDeclaredMethod("onServiceConnected");
            connected.setAccessible(true);
            connected.invoke(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return service;
    }

    /** Eight launcher apps besides this one fill the menu's app slots. */
    static void installApps() {
        for (int i = 1; i <= 8; i++) {
            String pkg = "com.example.app" + i;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app().getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        ArcherTouchApplication.launchableActivities = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
    }

    /** BOOT_COMPLETED reaches the app's boot receiver, which starts the overlay service. */
    static ArcherTouchService startOverlay() throws Exception {
        installApps();
        RecorderTestSupport.growWorkerPool();
        // AsyncTasks run on one test thread, so settle can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedService();
        ArcherTouchService service = Robolectric.buildService(ArcherTouchService.class, started).create()
                .startCommand(0, 1).get();
        waitForWorker(app().leftPanel);
        return service;
    }

    /** Ends the buttons' worker loops, which otherwise hold their pool threads for good. */
    static void stopOverlay() {
        for (TouchFloatView button : new TouchFloatView[] {app().leftPanel, app().rightPanel}) {
            if (button != null && button.workerThread != null && button.workerThread.looper != null) {
                button.workerThread.looper.quitSafely();
            }
        }
    }

    /** Waits until the worker, started 1.5 s after startWorker by a Timer, loops with its window added. */
    static void waitForWorker(TouchFloatView button) throws Exception {
        TouchFloatView.WorkerThread worker = button.workerThread;
        synchronized (worker) {
            if (worker.looper == null) {
                worker.wait(TimeUnit.MINUTES.toMillis(2));
            }
        }
        if (worker.looper == null) {
            throw new AssertionError("worker did not start");
        }
        CountDownLatch looping = new CountDownLatch(1);
        new Handler(worker.looper).post(looping::countDown);
        if (!looping.await(2, TimeUnit.MINUTES)) {
            throw new AssertionError("worker does not loop");
        }
        // Past the double-tap window measured from event time 0.
        pass(button, 300);
    }

    /** Runs on the button's worker thread, which owns its windows, and waits for it. */
    static void onWorker(TouchFloatView button, final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        button.workerThread.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.countDown();
            }
        });
        if (!done.await(2, TimeUnit.MINUTES)) {
            throw new AssertionError("worker did not run the task");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void touch(final TouchFloatView button, final int action, final float x, final float y) throws Exception {
        onWorker(button, new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                // The listener reads raw screen points and the offset of the finger in the button.
                event.offsetLocation(-button.layoutParams.x, -button.layoutParams.y);
                button.dispatchTouchEvent(event);
                event.recycle();
            }
        });
    }

    /** A press and release without moving. */
    static void tap(TouchFloatView button, float x, float y) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
    }

    /** Presses at the button's centre, moves by (dx, dy) in steps and releases there. */
    static void swipe(TouchFloatView button, float dx, float dy) throws Exception {
        // A press within 300 ms (event time) after the last one would count as a double tap.
        pass(button, 320);
        float x = button.layoutParams.x + button.getWidth() / 2f;
        float y = button.layoutParams.y + button.getHeight() / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(button, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(button, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The overlay window of the given type, if one is added. */
    static <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** The view with this id in an added overlay window, if there is one. */
    static View inWindow(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    /** The class of the next activity the app started, or null. */
    static String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Lets the clock run in steps until the condition holds, waiting for background work between steps. */
    static void passUntil(TouchFloatView button, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int step = 0; step < 2000; step++) {
            settle();
            if (condition.call()) {
                return;
            }
            pass(button, 10);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for the background work started so far: downloads, then AsyncTasks, then their results. */
    static void settle() throws Exception {
        Dispatcher http = HttpClient.getInstance().getOkHttpClient().dispatcher();
        CountDownLatch idle = new CountDownLatch(1);
        http.setIdleCallback(idle::countDown);
        if (http.runningCallsCount() > 0 && !idle.await(2, TimeUnit.MINUTES)) {
            throw new AssertionError("downloads do not end");
        }
        BACKGROUND.submit(() -> { }).get(2, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the clock run, so delayed messages and animations on every looper get their turn. */
    static void pass(TouchFloatView button, long millis) throws Exception {
        for (long t = 0; t < millis; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            onWorker(button, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
