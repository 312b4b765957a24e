package com.cyleto.maxtouch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.FloatItem;
import com.cyleto.maxtouch.capture.ScreenCaptureManager;
import com.cyleto.maxtouch.longscreen.LongScreenCaptureActivity;
import com.cyleto.maxtouch.longscreen.LongScreenCutWindow;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RecorderTestSupport;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.translate.CameraActivity;
import com.cyleto.maxtouch.utils.AppLaunchRanking;
import com.cyleto.maxtouch.utils.DataManager;
import com.norlerex.bigbang.copy.PinchImageView;
import com.norlerex.bigbang.service.FloatWindowsService;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.norlerex.bigbang.view.MarkSizeView;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenDevice;
import standin.ScreenDeviceShadows;

/**
 * The expand menu of the running overlay service, its region screenshot slot and its long
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandFloatMenuTest {
    private static final String NOTES = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ArcherTouchService> service;
    private final List<TouchFloatView> buttons = new ArrayList<>();

    @Before
    public void installApps() {
        // Singletons outlive a test; each test starts from a fresh app.
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LongScreenCutWindow.class, "instance", null);
        ScreenCaptureManager.instance = null;
        ReflectionHelpers.setStaticField(FloatWindowsService.class, "instance", null);
        // Eight launcher apps besides this one: the menu's nine app slots.
        for (int i = 1; i <= 8; i++) {
            String pkg = i == 8 ? NOTES : "com.example.app" + i;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = i == 8 ? "Notes" : "App " + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // The Application reads the launcher list at boot, before the test installed its apps.
        ArcherTouchApplication.launchableActivities = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
    }

    @After
    public void stopButtonThreads() {
        // The float buttons' worker loopers outlive the service, and Robolectric's reset waits on
        // them.
        for (TouchFloatView button : buttons) {
            if (button.workerThread == null) {
                continue;
            }
            // Quit on its own thread, which then drops its looper: the pool runs the next
            // service's worker on the same thread.
            new Handler(workerLooper(button)).post(() -> {
                Looper.myLooper().quit();
                ReflectionHelpers.<ThreadLocal<Looper>>getStaticField(Looper.class, "sThreadLocal").remove();
                ReflectionHelpers.<ThreadLocal<?>>getStaticField(Choreographer.class, "sThreadInstance").remove();
            });
        }
    }

    /**
     * The button's worker starts on the app's own 1.5 s timer and publishes its looper under its
     * monitor.
     */
    private static Looper workerLooper(TouchFloatView button) {
        synchronized (button.workerThread) {
            while (button.workerThread.looper == null) {
                try {
                    button.workerThread.wait();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return button.workerThread.looper;
        }
    }

    private ExpandFloatMenuView startServiceAndOpenMenu() {
        startService();
        // What the float button's long press calls: the menu on the left edge.
        onButtonThread(() -> service.get().onItemAction(400));
        ExpandFloatMenuView menu = ReflectionHelpers.getField(service.get(), "menuView");
        assertEquals(View.VISIBLE, menu.getVisibility());
        return menu;
    }

    private void startService() {
        RecorderTestSupport.growWorkerPool();
        service = Robolectric.buildService(ArcherTouchService.class).create().startCommand(0, 1);
        idle();
        TouchFloatView button = ((ArcherTouchApplication) app).leftPanel;
        buttons.add(button);
        buttons.add(((ArcherTouchApplication) app).rightPanel);
        // The worker sets its handler before it loops, so once its looper idles the handler is set.
        shadowOf(workerLooper(button)).idle();
        onButtonThread(() -> { });
    }

    /**
     * The float button, the menu and the app list are windows of the button's own UI thread.
     */
    private void onButtonThread(Runnable action) {
        TouchFloatView.WorkerThread thread = ((ArcherTouchApplication) app).leftPanel.workerThread;
        thread.handler.post(action);
        shadowOf(thread.looper).idle();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View overlayWith(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.isAttachedToWindow() && v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private static int slotOf(ExpandFloatMenuView menu, String packageOrAction) {
        for (int i = 0; i < menu.items.size(); i++) {
            FloatItem item = menu.items.get(i);
            if (packageOrAction.equals(item.actionKey != null ? item.actionKey : item.packageName)) {
                return i;
            }
        }
        throw new AssertionError(packageOrAction + " has no slot");
    }

    /**
     * Hovers the slot as a drag over the menu does, then releases the button; returns the name
     * the menu showed for the slot.
     */
    private String hoverAndRelease(ExpandFloatMenuView menu, int slot) {
        onButtonThread(() -> menu.onTouchAt(-1, -1));
        Rect bounds = menu.items.get(slot).bounds;
        onButtonThread(() -> menu.onTouchAt(bounds.centerX(), bounds.centerY()));
        assertEquals(slot, menu.selectedIndex);
        String shown = menu.detailName.getText().toString();
        onButtonThread(() -> service.get().onRelease());
        return shown;
    }

    @Test
    public void launchesAppFromSlotAndRanksItByLaunches() {
        List<String> before = AppLaunchRanking.getRankedPackages(app);
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        int slot = slotOf(menu, NOTES);

        assertEquals("Notes", hoverAndRelease(menu, slot));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(NOTES, launched.getComponent().getPackageName());

        onButtonThread(() -> service.get().onItemAction(400));
        hoverAndRelease(menu, slotOf(menu, NOTES));
        // The launch counts when the accessibility service sees the app's window come up.
        AccessibilityEvent shown = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        shown.setPackageName(NOTES);
        Robolectric.setupService(TouchAccessibilityService.class).onAccessibilityEvent(shown);
        List<String> after = AppLaunchRanking.getRankedPackages(app);
        assertEquals(NOTES, after.get(0));
        assertTrue(after.indexOf(NOTES) < before.indexOf(NOTES));
    }

    @Test
    public void editedSlotSurvivesServiceRestart() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        int slot = slotOf(menu, "com.example.app2");
        onButtonThread(() -> menu.findViewById(R.id.edit_position_img).performClick());
        assertTrue(menu.isEditMode);
        EditAppListView picker = ReflectionHelpers.getField(service.get(), "editAppView");
        ListView list = picker.findViewById(R.id.editAppListView);
        // The apps load on the picker's own thread, however long that takes.
        while (list.getAdapter() == null) {
            Thread.yield();
            onButtonThread(() -> { });
        }
        for (View icon : menu.menuManager.views) {
            if ((Integer) icon.getTag() == slot) {
                onButtonThread(icon::performClick);
            }
        }
        assertEquals(View.VISIBLE, picker.getVisibility());
        onButtonThread(() -> ((EditText) picker.findViewById(R.id.search_edit_text)).setText("note"));
        assertEquals(1, list.getAdapter().getCount());
        onButtonThread(() -> list.performItemClick(null, 0, 0));
        assertEquals(View.GONE, picker.getVisibility());
        // The pick hands the back key to the menu again.
        onButtonThread(() -> menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, menu.getVisibility());

        service.destroy();
        startService();
        FloatItem restored = ReflectionHelpers.<ExpandFloatMenuView>getField(service.get(), "menuView").items.get(slot);
        assertEquals(NOTES, restored.packageName);
        assertTrue(restored.enabled);
    }

    @Test
    public void screenshotSlotOpensRegionOverlayAndHandsTheCaptureOn() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        hoverAndRelease(menu, slotOf(menu, "action_screen_shortcut"));
        View overlay = overlayWith(R.id.mark_size);
        assertNotNull(overlay);
        assertTrue(overlay.findViewById(R.id.mark_size) instanceof MarkSizeView);
        for (int id : new int[]{R.id.capture_tips, R.id.capture_all, R.id.mark_type}) {
            assertEquals(View.VISIBLE, overlay.findViewById(id).getVisibility());
        }

        overlay.findViewById(R.id.recf_copy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(!overlay.isAttachedToWindow());
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(LongScreenCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(-1, capture.getIntExtra("type", 0));
        Rect area = capture.getParcelableExtra("markedArea");
        assertTrue(area.width() > 0 && area.height() > 0);
    }

    @Test
    public void translateSlotOpensTheCameraTranslateScreen() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        hoverAndRelease(menu, slotOf(menu, "action_translate"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markedShapeGoesToTheRunningCaptureService() {
        Robolectric.buildService(FloatWindowsService.class).create();
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        hoverAndRelease(menu, slotOf(menu, "action_screen_shortcut"));
        View overlay = overlayWith(R.id.mark_size);
        overlay.findViewById(R.id.circle_copy).performClick();
        overlay.findViewById(R.id.circle_heart).performClick();
        View mark = overlay.findViewById(R.id.mark_size);
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 500, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 500, 0));

        Intent request = lastBroadcast("StartCaptureBroadcastReceiver");
        assertEquals(-1, request.getIntExtra("type", 0));
        assertEquals(4, request.getIntExtra("cutStatus", 0));
        Rect area = request.getParcelableExtra("markedArea");
        assertEquals(200, area.width());
        assertEquals(300, area.height());
        idle();
        assertTrue(!overlay.isAttachedToWindow());
    }

    @Test
    public void backKeyClosesTheRegionOverlay() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        hoverAndRelease(menu, slotOf(menu, "action_screen_shortcut"));
        View overlay = overlayWith(R.id.mark_size);
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(!overlay.isAttachedToWindow());
        assertNotNull(lastBroadcast("VIEW_TO_VISIBLE"));
    }

    @Test
    public void refusedLongScreenConsentBringsTheButtonBackAndTheMenuOpensItAgain() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        onButtonThread(() -> menu.findViewById(R.id.img_long_screen).performClick());
        LongScreenCutWindow window = LongScreenCutWindow.getInstance(app);
        window.selectView.draw(new Canvas());
        window.startButton.performClick();
        idle();
        onButtonThread(() -> { });
        assertEquals(View.GONE, ((ArcherTouchApplication) app).leftPanel.hideView.getVisibility());
        Intent consent = shadowOf(app).getNextStartedActivity();
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(LongScreenCaptureActivity.class, consent).setup().get());
        idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        onButtonThread(() -> { });
        assertEquals(View.VISIBLE, ((ArcherTouchApplication) app).leftPanel.hideView.getVisibility());
        assertTrue(!window.startButton.isAttachedToWindow());

        onButtonThread(() -> service.get().onItemAction(400));
        onButtonThread(() -> menu.findViewById(R.id.img_long_screen).performClick());
        assertEquals(View.VISIBLE, window.startButton.getVisibility());
        assertTrue(window.startButton.isAttachedToWindow());
    }

    @Test
    public void recorderSlotWithAKeptConsentRecordsFullScreen() {
        // the consent kept from an earlier recording, whose controller was left on a region
        RegionScreenRecorder recorder = RegionScreenRecorder.getInstance(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        recorder.init();
        recorder.setProjectionResult(ScreenDevice.resultCode(), ScreenDevice.consent());
        idle();
        FloatingProgressWindow.getInstance(app).fullScreen = false;
        app.sendBroadcast(new Intent("com.cyleto.maxtouch.release_source"));
        idle();
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        hoverAndRelease(menu, slotOf(menu, "action_screen_recorder"));
        idle();
        assertTrue(FloatingProgressWindow.getInstance(app).fullScreen);
        assertNotNull(overlayWith(R.id.record_start));
    }

    /**
     * Takes one segment with the long-screen window's start button; the first goes through the
     * consent screen, which starts the capture service.
     */
    private void captureSegment(LongScreenCutWindow window) {
        window.startButton.performClick();
        if (FloatWindowsService.getInstance() == null) {
            Intent consent = shadowOf(app).getNextStartedActivity();
            ActivityController<LongScreenCaptureActivity> activity =
                    Robolectric.buildActivity(LongScreenCaptureActivity.class, consent).setup();
            idle();
            ShadowActivity shadow = shadowOf(activity.get());
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, ScreenDevice.resultCode(),
                    ScreenDevice.consent());
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (FloatWindowsService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(FloatWindowsService.class, started).create().startCommand(0, 1);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Planes.class})
    public void threeLongScreenSegmentsMakeOneImage() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        onButtonThread(() -> menu.findViewById(R.id.img_long_screen).performClick());
        LongScreenCutWindow window = LongScreenCutWindow.getInstance(app);
        // The screen draws the mask once, which sets its selection.
        window.selectView.draw(new Canvas());
        File image = new File(app.getFilesDir(), "MaxTouch_LongImage_" + LangPrefUtil.getInt(app, "LONG_SCREEN_IMAGE", 0));

        captureSegment(window);
        Bitmap first = BitmapFactory.decodeFile(image.getPath());
        captureSegment(window);
        captureSegment(window);
        Bitmap merged = BitmapFactory.decodeFile(image.getPath());
        assertEquals(first.getWidth(), merged.getWidth());
        assertEquals(3 * first.getHeight(), merged.getHeight());
        // the automatic mode stays chosen for the next long screenshot
        assertTrue(LangPrefUtil.getBoolean(app, "AUTO_SCREEN_WINDOW", true));

        // The thumbnail, then the full preview of the long image.
        ImageView thumbnail = window.longImageRootView.findViewById(R.id.screen_longimage);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(merged.getHeight() / 2, shown.getHeight());
        thumbnail.performClick();
        idle();
        PinchImageView preview = ReflectionHelpers.getField(window, "pinchImageView");
        assertTrue(preview.isAttachedToWindow());
        assertEquals(shown, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        window.closeButton.performClick();
        Intent result = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("CAPTURERESULTACTIVITY".equals(next.getAction())) {
                result = next;
            }
        }
        assertEquals(image.getPath(), result.getStringExtra("temp_file"));
        assertTrue(result.getBooleanExtra("isLong", false));
    }

    @Test
    public void theShapeButtonTappedTwiceKeepsOneShapeMenu() {
        ExpandFloatMenuView menu = startServiceAndOpenMenu();
        onButtonThread(() -> menu.findViewById(R.id.img_long_screen).performClick());
        LongScreenCutWindow window = LongScreenCutWindow.getInstance(app);
        window.squareButton.performClick();
        idle();
        window.squareButton.performClick();
        idle();
        assertNotNull(overlayWith(R.id.type_square));
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }
}
