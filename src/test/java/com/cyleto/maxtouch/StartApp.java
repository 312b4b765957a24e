package com.cyleto.maxtouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.SplashActivity;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.service.keepalivenotificationService;
import com.cyleto.maxtouch.translate.SupportLanguage;
import com.cyleto.maxtouch.translate.TranslateTestSupport;
import com.cyleto.maxtouch.utils.DataManager;
import com.cyleto.maxtouch.utils.LockScreen;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.HttpsStandIn;
import standin.SkinStoreStandIn;
import standin.StandInServer;
import standin.StatsStandIn;
import standin.TranslateStandIn;

/**
 * The start: Robolectric creates ArcherTouchApplication (the manifest's application), then the
 * launcher SplashActivity is launched and routes on by itself after its 2 s delay; the screen it
 * lands on is saved as target/start-screen.png and named on stdout.
 * -Dstart.install=done starts an install whose guide was gone through and whose four permissions
 * were granted (that lands on the home screen); by default it is a new install (the guide).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The skin, statistics and translation servers the app names, played by stand-ins. The test
     * starts them: Robolectric sets up its TLS provider per test, so a server made before fails.
     */
    public static void startServers() {
        SkinStoreStandIn.start();
        StatsStandIn.start();
        TranslateStandIn.start();
    }

    @AfterClass
    public static void stopServers() {
        StandInServer.stop();
        HttpsStandIn.stop();
    }

    @Test
    public void start() throws Exception {
        startServers();
        Context app = RuntimeEnvironment.getApplication();
        if ("done".equals(System.getProperty("start.install"))) {
            finishGuideAndGrantPermissions(app);
        }
        Activity landed = launch(app);
        TranslateTestSupport.finishWork(); // home's language fetch is answered and cached
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        saveScreenshot(landed.getWindow().getDecorView(), png);
        System.out.println("START application: " + app.getClass().getName());
        System.out.println("START shows: " + landed.getClass().getName() + " (screenshot " + png.getPath() + ")");
    }

    /** Launches SplashActivity and follows each activity it starts until one stays. */
    public static Activity launch(Context app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        for (int hops = 0; hops < 5; hops++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            controller = Robolectric.buildActivity(activityClass(next), next).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a user does once: the guide's keys the splash checks, and the four permissions. */
    public static void finishGuideAndGrantPermissions(Context app) {
        app.getSharedPreferences("pre_guide_data", 0).edit()
                .putBoolean("key_shot_1", true).putBoolean("key_shot_2", true)
                .putBoolean("key_recorder_1", true).putBoolean("key_recorder_2", true)
                .putBoolean("key_gesture_1", true).putBoolean("key_first_launch", false).commit();
        grantPermissions(app);
    }

    /** A language list fetched before, so home does not fetch it again. */
    public static void cacheLanguages(Context app) {
        SupportLanguage.Language english = new SupportLanguage.Language();
        english.language = "en";
        english.name = "English";
        DataManager.getInstance(app).saveLanguages(Collections.singletonList(english));
    }

    public static void grantPermissions(Context app) {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, TouchAccessibilityService.class).flattenToString());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, keepalivenotificationService.class).flattenToString());
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, LockScreen.class));
    }

    /**
     * Draws the laid-out view tree into a PNG with Java's own imaging (so it works on any host):
     * each shown view's background colour, its text, images as grey boxes, checked states.
     */
    public static void saveScreenshot(View root, File png) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        draw(g, root, 0, 0);
        g.dispose();
        png.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
    }

    private static void draw(Graphics2D g, View view, int left, int top) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        int x = left + view.getLeft() - view.getScrollX();
        int y = top + view.getTop() - view.getScrollY();
        int w = view.getWidth();
        int h = view.getHeight();
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            g.setColor(new Color(0xBDBDBD));
            g.fillRect(x + 2, y + 2, Math.max(w - 4, 1), Math.max(h - 4, 1));
        }
        if (view instanceof Checkable) {
            g.setColor(((Checkable) view).isChecked() ? new Color(0x4CAF50) : new Color(0x9E9E9E));
            g.fillRoundRect(x, y + h / 4, Math.max(w, 1), Math.max(h / 2, 1), h / 2, h / 2);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            try {
                g.setFont(g.getFont().deriveFont(Math.max(text.getTextSize(), 8f)));
                String line = text.getText().toString();
                int textX = x + text.getPaddingLeft();
                if ((text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    textX = x + (w - g.getFontMetrics().stringWidth(line)) / 2;
                }
                g.drawString(line, textX, y + (h + g.getFontMetrics().getAscent()) / 2);
            } catch (Throwable noFonts) {
                // a host without fonts gets the boxes only
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(g, group.getChildAt(i), x, y);
            }
        }
    }
}
