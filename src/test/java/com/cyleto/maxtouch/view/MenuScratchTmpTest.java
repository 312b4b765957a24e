package com.cyleto.maxtouch.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.*;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.FloatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuScratchTmpTest {
    @Test
    public void scratch() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 8; i++) {
            String pkg = "com.example.app" + i;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        ArcherTouchApplication.launchableActivities = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        System.out.println("SCR launchables=" + ArcherTouchApplication.launchableActivities.size());
        ExpandFloatMenuView menu = new ExpandFloatMenuView(app);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.RGBA_8888);
        wm.addView(menu, p);
        ((ArcherTouchApplication) app).panelHeight = 400;
        menu.switchLayout(400);
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        menu.onTouchAt(-1, -1);
        for (int i = 0; i < menu.items.size(); i++) {
            FloatItem it = menu.items.get(i);
            System.out.println("SCR item " + i + " " + it.packageName + " " + it.actionKey + " " + it.bounds);
        }
        for (View v : menu.menuManager.views) {
            System.out.println("SCR view " + v.getTag() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " parent " + ((View) v.getParent()).getWidth() + "x" + ((View) v.getParent()).getHeight());
        }
        System.out.println("SCR menu " + menu.getWidth() + "x" + menu.getHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View c = menu.getChildAt(i);
            System.out.println("SCR child " + i + " " + c.getClass().getSimpleName() + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight());
        }
    }
}
