package com.cyleto.maxtouch.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.utils.TaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/** Starts the overlay service over a few launcher apps (its menu's slots) and finds its windows. */
public final class RecorderTestSupport {

    /**
     * Each button's worker loops on a pool thread for good, so earlier tests in this JVM may hold
     * them all: let the shared pool grow so this test's workers get a thread.
     */
    public static void growWorkerPool() {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(TaskExecutor.getInstance(), "executor");
        pool.setMaximumPoolSize(256);
        pool.setCorePoolSize(256);
    }

    public static ArcherTouchService startOverlay() {
        growWorkerPool();
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 8; i++) {
            String pkg = "com.example.app" + i;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        ArcherTouchApplication.launchableActivities = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        ServiceController<ArcherTouchService> service = Robolectric.buildService(ArcherTouchService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // the button's thread starts on a timer; once it loops, its handler is set
        Object worker = ((ArcherTouchApplication) app).leftPanel.workerThread;
        Looper looper;
        synchronized (worker) {
            while ((looper = ReflectionHelpers.getField(worker, "looper")) == null) {
                try {
                    worker.wait();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(looper).idle();
        return service.get();
    }

    /** The float button, its menu and their windows belong to the button's own UI thread. */
    public static void onButtonThread(Runnable action) {
        Handler handler = ((ArcherTouchApplication) RuntimeEnvironment.getApplication()).leftPanel.workerThread.handler;
        handler.post(action);
        shadowOf(handler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** The overlay window holding a view with this id, or of this type when id is 0. */
    public static View window(int id, Class<?> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if (id != 0 ? v.findViewById(id) != null : type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }
}
