/*
 * Keeps floating touch buttons on screen as a started Service and connects them to an expandable
 * menu, an app-list editor, a stop button and a GIF progress overlay, all added as WindowManager
 * overlays. onCreate builds the views, lays out the main button and, depending on the saved float
 * mode, the secondary one, then registers three receivers; onAttached later adds the full-screen
 * menu and the app-list editor. The service is itself the listener for button clicks, menu
 * gestures (onMove, onPress, onRelease), mode changes and app picks, so control comes back here
 * from the views and is sent on to posted tasks, launched apps or activities. Broadcasts change
 * mode, position, padding and the recorder stop button, while the hidden-app list and the app
 * reported in front decide when a visibility broadcast goes out. onDestroy tries to remove each
 * overlay, unregisters the receivers, interrupts the button workers and starts the service again.
 */
package com.cyleto.maxtouch.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.norlerex.bigbang.GifSaveResultActivity;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.FloatItem;
import com.cyleto.maxtouch.bean.FloatMenuConfig;
import com.cyleto.maxtouch.clipboard.ClipboardWindow;
import com.cyleto.maxtouch.manager.TeachOverlay;
import com.cyleto.maxtouch.screenrecorder.RecorderResultActivity;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.ScreenOrientationListener;
import com.cyleto.maxtouch.screenrecorder.mp4togif.GifProgressDialog;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.cyleto.maxtouch.view.EditAppListView;
import com.cyleto.maxtouch.view.ExpandFloatMenuView;
import com.cyleto.maxtouch.view.ClipboardClearTask;
import com.cyleto.maxtouch.view.ScreenCaptureOverlayTask;
import com.cyleto.maxtouch.view.RegionRecordTask;
import com.cyleto.maxtouch.view.CameraTranslateTask;
import com.cyleto.maxtouch.view.AnimationEndListener;
import com.cyleto.maxtouch.view.FloatStopButton;
import com.cyleto.maxtouch.view.RequestPermissionView;
import com.cyleto.maxtouch.view.TouchFloatView;
import com.zeroapp.maxtouch.R;

import java.util.List;

public class ArcherTouchService extends Service implements View.OnClickListener, GifProgressDialog.DialogCallback, EditAppListView.AppSelectListener,
        ExpandFloatMenuView.ChangeModeListener, ExpandFloatMenuView.EditViewListener, TouchFloatView.HideListener, TouchFloatView.TouchCallback {
    /**
     * Main button, created with 0; setupFloatingButton sets its listeners in onCreate, and the
     * application keeps it as leftPanel.
     */
    TouchFloatView floatingButton;
    /**
     * Second button, created with 1; only setupSecondaryLayout configures it, so the code checks
     * isAttachedToWindow before treating it as live.
     */
    TouchFloatView secondaryButton;
    /**
     * Full-screen menu; it is set to GONE after creation and is added to a window only in
     * onAttached.
     */
    ExpandFloatMenuView menuView;
    private BroadcastReceiver actionReceiver;
    private WindowManager windowManager;
    private FloatStopButton edgeView;
    /**
     * The same object as the application's leftLayoutParams; setupMainLayout edits it in place, so
     * the application sees every change.
     */
    private WindowManager.LayoutParams mainParams;
    /**
     * The same object as the application's rightLayoutParams, edited in place by
     * setupSecondaryLayout.
     */
    private WindowManager.LayoutParams secondaryParams;
    private WindowManager.LayoutParams fullScreenParams;
    /**
     * Created in onAttached; it is null until then, which onAppSelected checks.
     */
    private EditAppListView editAppView;
    // the float icon settings' hidden apps, and the app the accessibility service saw in front
    private List<String> hiddenApps;
    private String frontApp;
    /**
     * Last state sent by applyHiddenList, true after VIEW_TO_GONE. It starts false, so the first
     * listed app seen in front sends a broadcast.
     */
    private boolean hiddenForApp;
    /**
     * Set in onCreate so the static onAppInFront can reach the running service.
     */
    private static ArcherTouchService instance;
    /**
     * Shows step 0 of the teach overlay when the system closes its dialogs because of the home key
     * or the recent-apps key, but only while the KEY_DO_BACK guide is not yet marked shown. Other
     * reasons and other actions do nothing.
     */
    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isGuiderShow = SettingsStore.isGuideShown(getApplicationContext(), "KEY_DO_BACK");
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    if (!isGuiderShow) {
                        TeachOverlay.getInstance(getApplicationContext()).show();
                        TeachOverlay.getInstance(getApplicationContext()).showStep(0);
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    //表示长按home键,显示最近使用的程序列表
                    if (!isGuiderShow) {
                        TeachOverlay.getInstance(getApplicationContext()).show();
                        TeachOverlay.getInstance(getApplicationContext()).showStep(0);
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Each floating button has this service as its click listener (see setupFloatingButton),
        // so a tap opens the clipboard window. Posting to the main looper makes the show run on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ClipboardWindow.getInstance(getApplication()).show();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the views are built, so onAppInFront can reach this instance from here
        // on.
        instance = this;
        floatingButton = new TouchFloatView(getApplicationContext(), 0);
        secondaryButton = new TouchFloatView(getApplicationContext(), 1);
        menuView = new ExpandFloatMenuView(getApplicationContext());
        // Only the main button is set up here; the second one gets the same setup inside
        // setupSecondaryLayout, and only in modes that use it.
        setupFloatingButton(floatingButton);
        ArcherTouchApplication application = (ArcherTouchApplication) getApplicationContext();
        application.leftPanel = floatingButton;
        application.rightPanel = secondaryButton;
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Must be read before setupSecondaryLayout, which writes into this object.
        secondaryParams = ((ArcherTouchApplication) getApplicationContext()).rightLayoutParams;
        // Modes 400 and 401 use the main button alone; any other saved mode also sets up the
        // second button.
        if (SettingsStore.getSettingFloatMode(getApplicationContext()) == 400
                || SettingsStore.getSettingFloatMode(getApplicationContext()) == 401) {
            setupMainLayout();
        } else {
            setupMainLayout();
            setupSecondaryLayout();
        }
        menuView.setVisibility(View.GONE);
        menuView.setOnEventInvokeListener(menuEventListener);
        // A tap on the menu background leaves edit mode and hides the menu.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.isEditMode = false;
                menuView.hide();
            }
        });
        menuView.setChangeModeListener(this);
        // The menu layout follows the mode read through getFloatMode, which is read separately
        // from getSettingFloatMode above.
        int layout = SettingsStore.getFloatMode(this);
        menuView.switchLayout(layout);
        menuView.setMshowEditViewListener(this);
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyleto.maxtouch.change.floating.poi");
        filter.addAction("com.cyleto.maxtouch.change.floating.mode");
        filter.addAction("com.noah.maxtpuch.hidetoedge");
        filter.addAction("com.cyleto.maxtouch.change.hide.float.view");
        filter.addAction("com.cyleto.maxtouch.change.view.padding");
        filter.addAction("com.cyleto.maxtouch.change_to_recorder_stop");
        filter.addAction("com.cyleto.maxtouch.remove_window");
        filter.addAction("com.cyleto.maxtouch.stop.record");
        filter.addAction("update_hidden_list");
        // Loaded before actionReceiver is registered, so an update_hidden_list broadcast always
        // finds a list to replace.
        hiddenApps = SettingsStore.getHiddenList(this);
        registerAppReceiver(actionReceiver, filter);
        edgeView = new FloatStopButton(getApplicationContext());
        // On ACTION_DOWN, when both buttons are on screen, the touched one shows its full icon and
        // the other one is restored. Returning false leaves the event to the button's own touch
        // handling, so dragging and clicks still work.
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (secondaryButton.isAttachedToWindow()) {
                        secondaryButton.restoreIcon();
                        floatingButton.showFullIcon();
                    }
                }
                return false;
            }
        });

        // Mirror of the main button's listener with the roles swapped.
        secondaryButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (secondaryButton.isAttachedToWindow()) {
                        floatingButton.restoreIcon();
                        secondaryButton.showFullIcon();
                    }
                }
                return false;
            }
        });

        WindowManager.LayoutParams params = edgeView.getmParams();
        // A failed add is only logged, and the service keeps running without the stop overlay.
        try {
            windowManager.addView(edgeView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before gifReceiver is registered below, because that receiver uses it on every
        // broadcast it gets.
        gifProgressView = new GifProgressDialog(getApplicationContext());
        try {
            windowManager.addView(gifProgressView, gifProgressView.getmParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerAppReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        IntentFilter filter1 = new IntentFilter(" com.cyleto.maxtouch.gifmaker.action.MAKE_GIF");
        filter1.addAction("get_gif_path");
        registerAppReceiver(gifReceiver, filter1);
        new ScreenOrientationListener(this);

    }

    /**
     * From API 33 on, receivers registered at runtime must say whether they are exported;
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions have no such flag
     * and use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Applies the application's shared size and alpha to the button's hideView and makes this
     * service its click, hide and HL click listener. panelPosition sets both width and height, so
     * the icon is square, and requestLayout applies the new size.
     */
    private void setupFloatingButton(final TouchFloatView button) {
        final int floatSize = ((ArcherTouchApplication) getApplicationContext()).panelPosition;
        final float alpha = ((ArcherTouchApplication) getApplicationContext()).bubbleAlpha;
        button.hideView.setAlpha(alpha);

        button.setOnClickListener(this);
        button.setHideToNotificationListener(this);
        button.setmHLClickListener(this);
        button.hideView.getLayoutParams().height = floatSize;
        button.hideView.getLayoutParams().width = floatSize;
        button.requestLayout();
        // On a padding change the menu is pointed at the button's screen position plus half the
        // padding: a button at (100, 300) with padding 40 gives onTouchAt(120, 320).
        button.setOnHaloBtnPositionChangeListener(new TouchFloatView.HaloPositionListener() {
            @Override
            public void onPaddingChanged(int padding) {
                int xy[] = new int[2];
                button.getLocationOnScreen(xy);
                menuView.onTouchAt(xy[0] + padding/2, xy[1] + padding/2);
            }
        });
    }

    /**
     * The flags let touches outside the button and all key input pass to the windows behind it. x
     * and y come from the application's navBarHeight and statusBarHeight, and startWorker is
     * called only once the params are complete.
     */
    private void setupMainLayout() {
        mainParams = ((ArcherTouchApplication) getApplicationContext()).leftLayoutParams;
        mainParams.type = PermissionChecker.getAlertWindowType();
        mainParams.format = PixelFormat.RGBA_8888;
        mainParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mainParams.gravity = Gravity.LEFT | Gravity.TOP;
        mainParams.x = ((ArcherTouchApplication) getApplicationContext()).navBarHeight;
        mainParams.y = ((ArcherTouchApplication) getApplicationContext()).statusBarHeight;
        mainParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mainParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingButton.startWorker();
    }

    /**
     * Places the second button at the x opposite the main one: when navBarHeight, which the main
     * button takes as its x, is 0, this one goes to the screen width, otherwise to 0. On a
     * 1080-pixel-wide screen with the main button at x 0, the second button sits at x 1080. Both
     * buttons use statusBarHeight as y.
     */
    private void setupSecondaryLayout() {
        setupFloatingButton(secondaryButton);
        secondaryParams.type = PermissionChecker.getOverlayWindowType();
        secondaryParams.format = PixelFormat.RGBA_8888;
        secondaryParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        secondaryParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (((ArcherTouchApplication) getApplicationContext()).navBarHeight == 0) {
            secondaryParams.x = DisplayUtils.getScreenWidth(getApplicationContext());
        } else {
            secondaryParams.x = 0;
        }
        secondaryParams.y = ((ArcherTouchApplication) getApplicationContext()).statusBarHeight;
        secondaryParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        secondaryParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        secondaryButton.startWorker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            windowManager.removeView(floatingButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeSecondaryButton();
        removeOverlay(edgeView);
        removeOverlay(gifProgressView);
        removeOverlay(menuView);
        removeOverlay(editAppView);
        // These receivers are unregistered here.
        unregisterReceiver(actionReceiver);
        unregisterReceiver(gifReceiver);
        unregisterReceiver(systemDialogReceiver);
        floatingButton.thread.interrupt();
        // The secondary worker is interrupted whenever it has been started.
        if (secondaryButton.thread != null) {
            secondaryButton.thread.interrupt();
        }

        // Starting this service from its own onDestroy makes the system create a new instance,
        // which runs onCreate and rebuilds every overlay.
        Intent localIntent = new Intent(this, ArcherTouchService.class);
        startService(localIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_FLAG_RETRY, startId);
    }

    /**
     * Hides the GIF progress overlay but leaves it attached, so gifReceiver can make it visible
     * again for a later GIF.
     */
    @Override

    public void onHide() {
        if (gifProgressView.isAttachedToWindow()) {
            gifProgressView.setVisibility(View.GONE);
        }
    }

    // Runs the action of the selected menu item, then hides the menu
    @Override
    public void onRelease() {
        ExpandFloatMenuView menu = menuView;
        menu.hide();
        menu.menuManager.highlightSelected(-1);
        // Each of the four known action keys posts its task to the main looper. An item with no
        // action key launches its packageName instead, and an action key not listed here does
        // nothing. selectedItem is cleared afterwards in every case, so a later release with
        // nothing selected only hides the menu.
        if (menu.selectedItem != null) {
            if (menu.selectedItem.actionKey != null) {
                if ("action_open_setting".equals(menu.selectedItem.actionKey)) {
                    new Handler(Looper.getMainLooper()).post(new ClipboardClearTask(menu));
                } else if ("action_screen_shortcut".equals(menu.selectedItem.actionKey)) {
                    new Handler(Looper.getMainLooper()).post(new ScreenCaptureOverlayTask(menu));
                } else if ("action_screen_recorder".equals(menu.selectedItem.actionKey)) {
                    new Handler(Looper.getMainLooper()).post(new RegionRecordTask(menu));
                } else if ("action_translate".equals(menu.selectedItem.actionKey)) {
                    new Handler(Looper.getMainLooper()).post(new CameraTranslateTask(menu));
                }
            } else {
                AppUtils.launchApp(menu.selectedItem.packageName, menu.context);
            }
        }
        menu.selectedItem = null;
        menu.detailView.setVisibility(View.GONE);
        menu.hide();
        menuView.hide();
    }

    // Shows the name and icon of the menu function under the touch point
    @Override
    public void onMove(float x, float y) {
        ExpandFloatMenuView menu = menuView;
        // Children are tested in order, and the loop stops at the first one whose visible screen
        // rectangle holds the point, so where children overlap the earlier one wins. Coordinates
        // are truncated: (120.9, 40.2) is tested as (120, 40). When no child matches, detailView
        // keeps its state; a matching child whose id is not listed below shows detailView with the
        // previous name and icon.
        for (int i = 0; i < menu.functionContainer.getChildCount(); i++) {
            View child = menu.functionContainer.getChildAt(i);
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            if (!rect.contains((int) x, (int) y)) {
                continue;
            }
            menu.detailView.setVisibility(View.VISIBLE);
            switch (child.getId()) {
                case R.id.edit_position_img:
                    menu.detailName.setText(R.string.function_edit_app);
                    menu.detailIcon.setImageResource(R.drawable.function_fixed);
                    break;
                case R.id.img_change_location:
                    menu.detailName.setText(R.string.function_change_poi);
                    menu.detailIcon.setImageResource(R.drawable.funtion_move);
                    break;
                case R.id.img_change_style:
                    menu.detailName.setText(R.string.change_skin);
                    menu.detailIcon.setImageResource(R.drawable.change_skin);
                    break;
                case R.id.img_long_screen:
                    menu.detailName.setText(R.string.function_long_screenshot);
                    menu.detailIcon.setImageResource(R.mipmap.ic_long_shots);
                    break;
                case R.id.img_part_area_location:
                    menu.detailName.setText(R.string.region_recording);
                    menu.detailIcon.setImageResource(R.drawable.record_region);
                    break;
                default:
                    break;
            }
            break;
        }
    }

    // Clicks the menu function under the touch point
    @Override
    public void onPress(float x, float y) {
        ExpandFloatMenuView menu = menuView;
        // Unlike onMove this does not stop at the first hit: every child whose visible rectangle
        // holds the point gets performClick.
        for (int i = 0; i < menu.functionContainer.getChildCount(); i++) {
            View child = menu.functionContainer.getChildAt(i);
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            if (rect.contains((int) x, (int) y)) {
                child.performClick();
            }
        }
        for (int i = 0; i < menu.items.size(); i++) {
        }
    }

    /**
     * Exceptions from removeView, such as for a view that is not attached, are logged and
     * swallowed, so onDestroy can pass any overlay here.
     */
    private void removeOverlay(View view) {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on a change to mode 400 or 401 and in onDestroy; removing a second button that was
     * never added is only logged.
     */
    public void removeSecondaryButton() {
        try {
            windowManager.removeView(secondaryButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSideChanged(int side) {
        if (side == 0) {
            if (secondaryButton != null) {
                if (secondaryButton.isAttachedToWindow()) {
                    secondaryButton.restoreIcon();
                }
            }
        } else {
            floatingButton.restoreIcon();
        }
    }

    @Override
    public void onDismiss() {
        menuView.setBackState(0);
    }

    @Override
    public void onAttached(WindowManager wm) {
        fullScreenParams = new WindowManager.LayoutParams();
        fullScreenParams.type = PermissionChecker.getOverlayWindowType();
        fullScreenParams.format = PixelFormat.RGBA_8888;
        // MATCH_PARENT together with FLAG_LAYOUT_IN_SCREEN and FLAG_FULLSCREEN lets the menu cover
        // the whole display, status bar area included.
        fullScreenParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        fullScreenParams.gravity = Gravity.LEFT | Gravity.TOP;
        fullScreenParams.x = 0;
        fullScreenParams.y = 0;
        fullScreenParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        fullScreenParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wm.addView(menuView, fullScreenParams);
        editAppView = new EditAppListView(getApplicationContext());
        WindowManager.LayoutParams params = editAppView.getEditAppParams();
        windowManager.addView(editAppView, params);
        editAppView.setmSendEditAppListener(this);

    }
    @Override
    public void onAppSelected(String packageName) {

        // Does nothing until onAttached has created editAppView.
        if (editAppView != null) {
            editAppView.setVisibility(View.VISIBLE);
            editAppView.setCurrentPackageName(packageName);
            menuView.setBackState(-1);
        }
    }

    private ExpandFloatMenuView.EventInvokeListener menuEventListener = new ExpandFloatMenuView.EventInvokeListener() {
    };
    @Override
    public void onCancel() {
        // The overlay is only hidden, not removed, so gifReceiver can show it again later; the
        // stop broadcast goes out whether or not the overlay was attached.
        if (gifProgressView.isAttachedToWindow()) {
            gifProgressView.setVisibility(View.GONE);
        }
        sendBroadcast(new Intent("com.cyleto.maxtouch.gifmaker.stop_making_gif"));
    }

    private GifProgressDialog gifProgressView;


    /**
     * One body handles both registered actions: get_gif_path also stores gifPath, and every
     * broadcast then sets the maximum from total and the progress from current, both 0 when
     * missing. With total 50 and current 20 the maximum becomes 50 and the progress 20; with total
     * 0 only the maximum is set, to 0, and the progress is left alone.
     */
    private BroadcastReceiver gifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("get_gif_path".equals(intent.getAction())) {
                gifPath = intent.getStringExtra("gifPath");
            }
            int total = intent.getIntExtra("total", 0);
            int current = intent.getIntExtra("current", 0);
            gifProgressView.setMaxProgress(total);
            gifProgressView.setSaveCallBack(ArcherTouchService.this);
            startPath = intent.getStringExtra("start");
            // A non-empty start extra turns the dialog into a spinner: the progress bar and the
            // cancel row are hidden, and progressImage turns 720 degrees every 1200 ms at an even
            // speed, restarting without end.
            if (!TextUtils.isEmpty(startPath)) {
                gifProgressView.setVisibility(View.VISIBLE);
                GifProgressDialog dialog = gifProgressView;
                dialog.progressBar.setVisibility(View.GONE);
                ((View) dialog.findViewById(R.id.cancel_tv).getParent()).setVisibility(View.GONE);
                Animation animation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1200);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                dialog.progressImage.setVisibility(View.VISIBLE);
                dialog.progressImage.setAnimation(animation);
            }
            if (total != 0) {
                gifProgressView.setVideoToGifProgress(current);
            }
            boolean isSuccess = intent.getBooleanExtra("success", false);
            // On success the file extra followed by "success" is toasted. gifPath keeps the last
            // value received, so the result screen can open for a path that came with an earlier
            // get_gif_path broadcast.
            if (isSuccess) {
                ToastUtils.showToast(intent.getStringExtra("file") + "success");
                if (gifProgressView.isAttachedToWindow()) {
                    gifProgressView.setVisibility(View.GONE);
                }
                if (gifPath != null) {
                    gotoGifResult();
                }
            } else if (intent.hasExtra("success") && gifProgressView.isAttachedToWindow()) {
                // A failed make also ends the spinner.
                gifProgressView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Last path received with get_gif_path; gotoGifResult passes it on.
     */
    String gifPath;

    /**
     * Reads the class of the top activity in the newest task; from API 21 on getRunningTasks
     * reports only the app's own tasks, which is enough to see whether RecorderResultActivity is
     * on top. If it is, the path goes to it by the to_gif_result broadcast. Otherwise, including
     * an empty list where the name stays "", GifSaveResultActivity is started, and it needs
     * FLAG_ACTIVITY_NEW_TASK because a Service has no task of its own.
     */
    private void gotoGifResult() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        String shortClassName = "";
        if (!runningTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            shortClassName = runningTaskInfo.topActivity.getClassName();
        }
        if (shortClassName.equals(RecorderResultActivity.class.getName())) {
            Intent intent = new Intent();
            intent.setAction("to_gif_result");
            intent.putExtra("gifPath", gifPath);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, GifSaveResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gifPath", gifPath);
            startActivity(intent);
        }
    }

    /**
     * Set from the start extra on every gifReceiver broadcast; only whether it is empty is
     * checked.
     */
    private String startPath;

    // Assigns the chosen app to the item being edited and saves the item list
    @Override
    public void onAppSelected2(String packageName) {
        ExpandFloatMenuView menu = menuView;
        // lastClickedPosition must be a valid index into items, and every view in config.views
        // must carry an Integer tag, or the get or the cast throws. If the app icon cannot be
        // loaded the old image stays, but the new packageName is still saved.
        FloatItem item = menu.items.get(menu.lastClickedPosition);
        item.packageName = packageName;
        item.enabled = true;
        FloatMenuConfig config = menu.menuManager;
        int editIndex = menu.lastClickedPosition;
        // Icons are matched by their Integer tag against editIndex. icon is left pointing
        // at the last icon in the list.
        for (int i = 0; i < config.views.size(); i++) {
            config.icon = (ImageView) config.views.get(i);
            if (((Integer) config.icon.getTag()).intValue() == editIndex) {
                try {
                    Drawable icon = config.context.getPackageManager().getApplicationIcon(item.packageName);
                    config.icon.setImageDrawable(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        Context context = menu.context;
        List<FloatItem> items = menu.items;
        if (context != null && items != null) {
            // The whole list is saved as JSON under key_float_app, and commit writes
            // synchronously, so the list is stored before edit mode ends. If toJson2 returns null
            // nothing is saved, yet the item in memory keeps the change.
            String serialized = MiscUtils.toJson2(items);
            if (serialized != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("key_float_app_path", Context.MODE_PRIVATE).edit();
                editor.putString("key_float_app", serialized);
                editor.commit();
            }
        }
        menu.isEditMode = false;
    }

    @Override
    public void onItemAction(int item) {
        if (item != 100) {
            ((ArcherTouchApplication) getApplicationContext()).panelHeight = item;
            menuView.setVisibility(View.VISIBLE);
            menuView.resetAlpha();
            menuView.show();
            menuView.refreshIcons();
            // On first run item 1 is preselected and highlighted before the layout switch, which
            // needs at least two items.
            if (SettingsStore.isFirstApp(getApplicationContext())) {
                ExpandFloatMenuView menu = menuView;
                menu.selectedItem = menu.items.get(1);
                menu.selectedIndex = 1;
                menu.showDetail(menu.selectedItem);
                menu.menuManager.highlightSelected(1);
                menu.itemHit = true;
            }
            menuView.switchLayout(item);
            menuView.updateAnchor();
        } else {
            menuView.setVisibility(View.VISIBLE);
            menuView.resetAlpha();
            menuView.show();
            menuView.refreshIcons();
        }
    }

    @Override
    public void onChangeLocation() {
        floatingButton.mHLClickListener.onRelease();
        floatingButton.pendingModeChange = true;
    }

    // Fades out the floating button icon
    @Override
    public void onCollapsed() {
        TouchFloatView button = floatingButton;
        // The button is made visible first so the 400 ms fade of hideView from opaque to clear can
        // be seen; AnimationEndListener gets the button for when the fade ends.
        button.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new AnimationEndListener(button));
        button.hideView.startAnimation(animation);
    }

    @Override
    public void onActionCode(int actionCode) {
        // Passes the code to RequestPermissionView as gestureType; NEW_TASK is needed to start an
        // activity from a Service, and NO_ANIMATION turns off the transition.
        Intent intent = new Intent(getApplicationContext(), RequestPermissionView.class);
        intent.putExtra("gestureType", actionCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Called by the accessibility service with the app in front: the buttons are hidden while it
     * is on the hidden app list.
     */
    public static void onAppInFront(String packageName) {
        // A call made before onCreate has set instance is dropped, and the package is not kept for
        // later.
        if (instance != null) {
            instance.frontApp = packageName;
            instance.applyHiddenList();
        }
    }

    /**
     * Broadcasts only when the hidden state changes: going from a listed app to an unlisted one
     * sends VIEW_TO_VISIBLE once, and another unlisted app after it sends nothing.
     */
    private void applyHiddenList() {
        boolean hide = hiddenApps.contains(frontApp);
        if (hide != hiddenForApp) {
            hiddenForApp = hide;
            sendBroadcast(new Intent(hide ? "VIEW_TO_GONE" : "VIEW_TO_VISIBLE"));
        }
    }

    /**
     * Dispatches on the action string: one branch runs for each broadcast, and unknown actions
     * have no effect.
     */
    private final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            if ("com.cyleto.maxtouch.change.floating.poi".equals(intent.getAction())) {
                menuView.updateAnchor();
            } else if ("com.cyleto.maxtouch.change.floating.mode".equals(intent.getAction())) {
                // A missing floatmode counts as 400 and a missing canRemove as true. 400 and 401
                // remove the second button and set navBarHeight to 0 or to the screen width before
                // snapToEdge. 402 sets up the second button only when it is not attached, so
                // repeated 402 broadcasts do not set it up twice.
                int mode = intent.getIntExtra("floatmode", 400);
                if (mode == 400) {
                    if (intent.getBooleanExtra("canRemove", true)) {
                        removeSecondaryButton();
                    }
                    ArcherTouchApplication.getInstance().navBarHeight = 0;
                    floatingButton.snapToEdge();
                } else if (mode == 401) {
                    if (intent.getBooleanExtra("canRemove", true)) {
                        removeSecondaryButton();
                    }
                    ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils.getScreenWidth(getApplicationContext());
                    floatingButton.snapToEdge();
                } else if (mode == 402) {
                    if (!secondaryButton.isAttachedToWindow()) {
                        setupSecondaryLayout();
                    }
                }
            } else if ("com.noah.maxtpuch.hidetoedge".equals(intent.getAction())) {
                // Restores the main icon, and the second one too while it is attached.
                floatingButton.restoreIcon();
                if (secondaryButton != null) {
                    if (secondaryButton.isAttachedToWindow()) {
                        secondaryButton.restoreIcon();
                    }
                }

            } else if ("com.cyleto.maxtouch.change.hide.float.view".equals(intent.getAction())) {
                intent.getIntExtra("currenthideview", 400);
                intent.getIntExtra("hideshowflag", 0);

            } else if ("com.cyleto.maxtouch.change.view.padding".equals(intent.getAction())) {
                // The application's dimAlpha is used as the padding ratio for the main button, and
                // for the second one while it is attached.
                float padd = ((ArcherTouchApplication) context.getApplicationContext()).dimAlpha;
                floatingButton.postPaddingRatio(padd);
                if (secondaryButton.isAttachedToWindow()) {
                    secondaryButton.postPaddingRatio(padd);
                }
            } else if ("com.cyleto.maxtouch.change_to_recorder_stop".equals(intent.getAction())) {
                // Shows the stop overlay that onCreate added; the stop.record branch below hides
                // it again.
                edgeView.setVisibility(View.VISIBLE);
            } else if ("com.cyleto.maxtouch.remove_window".equals(intent.getAction())) {
                // The copy panel belongs to the button's worker thread.
                floatingButton.workerThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        floatingButton.hideCopyView();
                    }
                });
            } else if ("com.cyleto.maxtouch.stop.record".equals(intent.getAction())) {
                edgeView.setVisibility(View.GONE);
            } else if ("update_hidden_list".equals(intent.getAction())) {
                // Reloads the list from SettingsStore and checks it against the app already in
                // front, which can send a visibility broadcast at once.
                hiddenApps = SettingsStore.getHiddenList(context);
                applyHiddenList();
            }
        }

    }

}
