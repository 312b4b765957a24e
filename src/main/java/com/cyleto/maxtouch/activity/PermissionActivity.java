/*
 * Walks the user through four permissions: drawing over other apps, the accessibility service,
 * notification listener access and device admin for screen locking. Each permission has a row with
 * a switch, an expandable description, an arrow icon and a blinking "shine" view. The refresh
 * methods read PermissionChecker, set each switch to the real state and move the blinking
 * highlight to the first missing permission in that order. Tapping a switch opens the matching
 * system screen and puts the switch back to the real state, so the visible change only comes from
 * a later refresh (onResume, or onActivityResult for the overlay screen). Unless the screen was
 * opened from the home page, it moves on to HomePageActivity by itself once every permission is
 * on.
 */
package com.cyleto.maxtouch.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.cyleto.maxtouch.dialog.PermissionWarningDialog2;
import com.cyleto.maxtouch.manager.TeachOverlay;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.utils.LockScreen;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.ServiceLauncher;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

public class PermissionActivity extends BaseActivity {
    /**
     * Created on the first showExitDialog call and reused after that, so its OK listener is
     * attached only once.
     */
    PermissionWarningDialog2 exitDialog;
    private boolean accessExpanded;
    /**
     * Overlay result from the latest refreshOverlayState call. The accessibility, notification and
     * lock refreshers read it to decide whether their own highlight may show, so it has to be set
     * before they run.
     */
    private boolean canOverlay;
    /**
     * Set in onDestroy. The delayed overlay recheck posted from onActivityResult reads it and
     * skips touching the views once the activity is gone.
     */
    private boolean destroyed = false;
    /**
     * Read from the "fromHomePage" intent extra in onCreate. It decides whether the screen moves
     * on to the home page by itself, whether back shows the warning dialog, and what the dialog's
     * OK button does.
     */
    private boolean fromHomePage;
    /**
     * Expanded state of the overlay row. It starts true, so the first tap on that row hides its
     * content and shows the down arrow, while the other three rows start collapsed.
     */
    private boolean floatExpanded = true;
    private boolean lockExpanded;
    private boolean notifyExpanded;
    private RelativeLayout accessLayout;
    private SwitchButton accessSwitch;
    private ImageView accessCheckImg;
    private FrameLayout backLayout;
    /**
     * One animation shared by all four shine views: the refresh methods start it on the
     * highlighted row and clear it from the rows they hide.
     */
    private AlphaAnimation shineAnimation;
    private View shineAccess;
    private LinearLayout gestureList;
    private View shineFloat;
    private RelativeLayout floatLayout;
    private SwitchButton floatingSwitch;
    private ImageView floatCheckImg;
    private View floatContent;
    private View floatContainer;
    private Button jumpButton;
    private RelativeLayout lockScreenLayout;
    private SwitchButton lockScreenSwitch;
    private ImageView lockImg;
    private LinearLayout lockContent;
    private RelativeLayout notifyLayout;
    private SwitchButton notifySwitch;
    private ImageView notifyCheckImg;
    private View notifyContent;
    private View shineNotify;
    private View shineDevice;

    /**
     * delay 为 true 时表示从悬浮窗权限页返回后延迟再次检查
     */
    private void refreshPermissionState(boolean delay) {
        // Only the delayed recheck after the overlay settings screen (API 26 and up) passes true
        // and uses the compat check; onResume passes false.
        if (delay) {
            // Whenever overlay is granted, the touch service is started and the jump button
            // enabled, so after any refresh the button's enabled state follows the overlay
            // permission alone.
            if (PermissionChecker.canDrawOverlaysCompat(getApplicationContext())) {
                startTouchService();
                jumpButton.setEnabled(true);
            } else {
                jumpButton.setEnabled(false);
            }
        } else {
            if (PermissionChecker.canDrawOverlays(getApplicationContext())) {
                startTouchService();
                jumpButton.setEnabled(true);
            } else {
                jumpButton.setEnabled(false);
            }
        }
        /**
         * 如果不是从主页跳转而来的，权限全部开启后直接跳转到主页
         */
        if (!fromHomePage) {
            if (PermissionChecker.isFullyEnabled(getApplicationContext())) {
                Intent jump = new Intent(getApplicationContext(), HomePageActivity.class);
                startActivity(jump);
                finish();
                // The transition is overridden right after finish so that leaving uses the slide
                // animations.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        }
    }
    private void refreshOverlayState(boolean delay){
        // Below API 23 the overlay row is hidden, but the check below still runs so canOverlay is
        // set on every call.
        if (Build.VERSION.SDK_INT < 23) {
            floatContainer.setVisibility(View.GONE);
        }
        if(delay){
            canOverlay = PermissionChecker.canDrawOverlaysCompat(getApplicationContext());
        }else{
            canOverlay = PermissionChecker.canDrawOverlays(getApplicationContext());
        }

        // Overlay comes first in the order, so when it is missing it takes the highlight and
        // clears the other three, whatever their state.
        if (canOverlay) {
            shineFloat.clearAnimation();
            shineFloat.setVisibility(View.GONE);
        } else {
            shineFloat.setVisibility(View.VISIBLE);
            shineFloat.startAnimation(shineAnimation);
            shineAccess.clearAnimation();
            shineAccess.setVisibility(View.GONE);
            shineNotify.clearAnimation();
            shineNotify.setVisibility(View.GONE);
            shineDevice.clearAnimation();
            shineDevice.setVisibility(View.GONE);
        }
        floatingSwitch.setCheckedImmediately(canOverlay);
    }
    private void showExitDialog(){
        // The listener reads fromHomePage when OK is tapped: from the home page it simply finishes
        // with the slide animation; otherwise it opens HomePageActivity and then finishes.
        if (exitDialog == null) {
            exitDialog = new PermissionWarningDialog2(this);
            exitDialog.okListener = new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    PermissionActivity.this.exitDialog.dismiss();
                    if (fromHomePage) {
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    } else {
                        startActivity(new Intent(PermissionActivity.this, HomePageActivity.class));
                        finish();
                    }
                }
            };
        }
        final PermissionWarningDialog2 dialog = exitDialog;
        // The message text is refreshed only once the dialog's view exists.
        if (dialog.contentText != null) {
            dialog.contentText.setText(dialog.buildWarningText());
        }
        exitDialog.show();
    }
    private void refreshAccessState() {
        // When accessibility is granted, only its own shine is cleared and the method returns; the
        // other highlights stay as the earlier refreshes left them.
        final boolean enabled = com.cyleto.maxtouch.utils.PermissionChecker.isAccessibilityServiceEnabled(this.getApplicationContext());
        if (enabled) {
            this.accessSwitch.setCheckedImmediately(true);
            this.shineAccess.clearAnimation();
            this.shineAccess.setVisibility(View.GONE);
            return;
        }
        this.accessSwitch.setCheckedImmediately(false);
        // The accessibility highlight shows only when the earlier step (overlay) is done. Example:
        // overlay granted and accessibility off makes shineAccess blink and clears the float,
        // notify and device shines; with overlay missing, the overlay highlight is left alone.
        if (canOverlay) {
            this.shineAccess.setVisibility(View.VISIBLE);
            this.shineAccess.startAnimation(this.shineAnimation);
            this.shineFloat.clearAnimation();
            this.shineFloat.setVisibility(View.GONE);
            this.shineNotify.clearAnimation();
            this.shineNotify.setVisibility(View.GONE);
            this.shineDevice.clearAnimation();
            this.shineDevice.setVisibility(View.GONE);
        }
    }
    private void refreshNotifyState() {
        final boolean enabled = com.cyleto.maxtouch.utils.PermissionChecker.isNotificationListenerEnabled(this.getApplicationContext());
        if (enabled) {
            this.notifySwitch.setCheckedImmediately(true);
            this.shineNotify.clearAnimation();
            this.shineNotify.setVisibility(View.GONE);
            return;
        }
        this.notifySwitch.setCheckedImmediately(false);
        // The notification highlight needs both earlier steps, overlay and accessibility, to be
        // granted.
        if (canOverlay && PermissionChecker.isAccessibilityServiceEnabled(getApplicationContext())) {
            this.shineNotify.setVisibility(View.VISIBLE);
            this.shineNotify.startAnimation(this.shineAnimation);
            this.shineFloat.clearAnimation();
            this.shineFloat.setVisibility(View.GONE);
            this.shineAccess.clearAnimation();
            this.shineAccess.setVisibility(View.GONE);
            this.shineDevice.clearAnimation();
            this.shineDevice.setVisibility(View.GONE);
        }
    }
    private void refreshLockScreenState() {
        if (com.cyleto.maxtouch.utils.PermissionChecker.isDeviceAdminActive(this.getApplicationContext())) {
            this.lockScreenSwitch.setCheckedImmediately(true);
            this.shineDevice.clearAnimation();
            this.shineDevice.setVisibility(View.GONE);
            return;
        }
        this.lockScreenSwitch.setCheckedImmediately(false);
        // The device-admin highlight needs all three earlier permissions. Example: overlay and
        // accessibility on but notification access off makes this condition false, so the
        // highlight set by refreshNotifyState stays.
        if (canOverlay && com.cyleto.maxtouch.utils.PermissionChecker.isAccessibilityServiceEnabled(this.getApplicationContext()) && com.cyleto.maxtouch.utils.PermissionChecker.isNotificationListenerEnabled(this.getApplicationContext())) {
            this.shineDevice.setVisibility(View.VISIBLE);
            this.shineDevice.startAnimation(this.shineAnimation);
            this.shineFloat.clearAnimation();
            this.shineFloat.setVisibility(View.GONE);
            this.shineAccess.clearAnimation();
            this.shineAccess.setVisibility(View.GONE);
            this.shineNotify.clearAnimation();
            this.shineNotify.setVisibility(View.GONE);
        }
    }
    /**
     * Called on every refresh that sees overlay granted; calling startService for an already
     * running service does not create a second instance, it only delivers another start command.
     */
    private void startTouchService() {
        Intent service = new Intent(this, ArcherTouchService.class);
        this.startService(service);
    }
    @Override
    public final void initLayout() {
        // All findViewById lookups in initTitle depend on this layout having been set first.
        this.setContentView(R.layout.activity_permission);
    }
    @Override
    public final void initTitle() {
        this.backLayout = (FrameLayout)this.findViewById(R.id.back_fl);
        this.floatingSwitch = (SwitchButton)this.findViewById(R.id.floating_permisstion_switch);
        this.accessSwitch = (SwitchButton)this.findViewById(R.id.access_permisstion_switch);
        this.notifySwitch = (SwitchButton)this.findViewById(R.id.notifi_permisstion_switch);
        this.lockScreenSwitch = (SwitchButton)this.findViewById(R.id.lock_screen_switch);
        this.floatLayout = (RelativeLayout)this.findViewById(R.id.float_rl);
        this.accessLayout = (RelativeLayout)this.findViewById(R.id.access_rl);
        this.notifyLayout = (RelativeLayout)this.findViewById(R.id.notifi_rl);
        this.lockScreenLayout = (RelativeLayout)this.findViewById(R.id.lockscreen_rl);
        this.floatCheckImg = (ImageView)findViewById(R.id.floating_check_img);
        this.accessCheckImg = (ImageView)findViewById(R.id.access_check_img);
        this.notifyCheckImg = (ImageView)findViewById(R.id.notifi_check_img);
        this.lockImg = (ImageView)findViewById(R.id.lock_img);
        this.floatContent = this.findViewById(R.id.float_ll);
        this.gestureList = (LinearLayout)this.findViewById(R.id.gest_list);
        this.notifyContent = this.findViewById(R.id.notifi_ll);
        this.lockContent = (LinearLayout)this.findViewById(R.id.lock_ll);
        this.floatContainer = this.findViewById(R.id.float_container_ll);
        final TextView titleTv = (TextView)this.findViewById(R.id.title_tv);
        titleTv.setText(R.string.permission_title);
        final TextView floatTv = (TextView)this.findViewById(R.id.float_permssion_tv);
        final TextView accessTv = (TextView)this.findViewById(R.id.access_permssion_tv);
        final TextView notifiTv = (TextView)this.findViewById(R.id.notifi_permssion_tv);
        final TextView lockTv = (TextView)this.findViewById(R.id.lock_screen_tv);
        floatTv.setText((CharSequence)Html.fromHtml(this.getString(R.string.permission)));
        accessTv.setText((CharSequence)Html.fromHtml(this.getString(R.string.access_title)));
        notifiTv.setText((CharSequence)Html.fromHtml(this.getString(R.string.used_to_dis)));
        lockTv.setText((CharSequence)Html.fromHtml(this.getString(R.string.lock_used_to_dis)));
        (this.jumpButton = (Button)this.findViewById(R.id.jump_btn)).setOnClickListener((View.OnClickListener)this);
        // At first the button needs both overlay and accessibility, while later
        // refreshPermissionState enables or disables it from the overlay check alone.
        if (PermissionChecker.hasOverlayAndAccessibility(getApplicationContext())) {
            this.jumpButton.setEnabled(true);
        }
        (this.shineAnimation = new AlphaAnimation(1.0f, 0.0f)).setDuration(1500L);
        this.shineAnimation.setRepeatMode(2);
        this.shineAnimation.setRepeatCount(-1);
        // The shine views have to be found before the refresh calls below, which show, hide and
        // animate them.
        this.shineFloat = this.findViewById(R.id.shine_view);
        this.shineAccess = this.findViewById(R.id.shine_view_access);
        this.shineNotify = this.findViewById(R.id.shine_view_notify);
        this.shineDevice = this.findViewById(R.id.shine_view_device);
        // The order matters: refreshOverlayState sets canOverlay, and the three calls after it
        // read that value.
        refreshOverlayState(false);
        refreshAccessState();
        refreshNotifyState();
        refreshLockScreenState();
    }
    @Override
    public final void initData() {

    }
    @Override
    public final void bindListeners() {
        this.floatingSwitch.setOnClickListener((View.OnClickListener)this);
        this.accessSwitch.setOnClickListener((View.OnClickListener)this);
        this.notifySwitch.setOnClickListener((View.OnClickListener)this);
        this.lockScreenSwitch.setOnClickListener((View.OnClickListener)this);
        this.floatLayout.setOnClickListener((View.OnClickListener)this);
        this.accessLayout.setOnClickListener((View.OnClickListener)this);
        this.notifyLayout.setOnClickListener((View.OnClickListener)this);
        this.lockScreenLayout.setOnClickListener((View.OnClickListener)this);
    }
    @Override
    public final void initViews() {
        // One description per gesture row, added to gestureList below in this order.
        final int[] descriptionIds = {
                R.string.gesture_back,
                R.string.gesture_home,
                R.string.gesture_recent_list,
                R.string.gesture_open_last,
                R.string.gesture_paste,
                R.string.gesture_usage,
                R.string.gesture_hide_list,
                R.string.gesture_app_switcher,
                R.string.gesture_auto,
                R.string.gesture_select,
                R.string.gesture_auto_chara
        };
        // The hard-coded bound of 11 must equal the length of descriptionIds: a twelfth id would
        // be skipped, and removing one would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 11; ++i) {
            int id = descriptionIds[i];
            // Each row is inflated fresh without a parent and then added with MATCH_PARENT width
            // (-1) and a height of 28 dp converted by DisplayUtils.dp2px.
            final TextView contentTv = (TextView)LayoutInflater.from((Context)this).inflate(R.layout.permissition_tv, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dp2px(this, 28.0f));
            contentTv.setText(id);
            this.gestureList.addView((View)contentTv, layoutParams);
        }
    }
    @Override
    public final void setupBackButton() {
        this.backLayout.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code the overlay switch uses when it opens the overlay settings
        // screen.
        if (requestCode == 1001) {
            // onActivityResult runs before onResume, so on API 26 and up onResume refreshes first
            // and the compat recheck follows 500 ms later. Below 26 only the overlay row is
            // refreshed here at once, and onResume covers the rest.
            if (Build.VERSION.SDK_INT >= 26) {
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        if (!PermissionActivity.this.destroyed) {
                            refreshOverlayState(true);
                            refreshPermissionState(true);
                        }
                    }
                }, 500L);
            }else{
                refreshOverlayState(false);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Leaving from the home page with any permission still missing asks for confirmation
        // first; every other case finishes straight away with the slide animation.
        if (fromHomePage && !PermissionChecker.isFullyEnabled(getApplicationContext())) {
            showExitDialog();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }
    @Override
    public void onClick(final View view) {
        // The remove-window broadcast goes out on every click, including unknown ids, before the
        // click is dispatched.
        this.sendBroadcast(new Intent("com.cyleto.maxtouch.remove_window"));
        switch (view.getId()) {
            default: {
                break;
            }
            case R.id.jump_btn: {
                if (!PermissionChecker.isFullyEnabled(getApplicationContext())) {
                    showExitDialog();
                    break;
                }
                break;
            }
            case R.id.lockscreen_rl: {
                // Each row-header tap flips its expanded flag, shows or hides that row's content
                // and swaps the arrow: up when expanded, down when collapsed.
                final boolean b = !this.lockExpanded;
                this.lockExpanded = b;
                this.lockContent.setVisibility(b ? View.VISIBLE : View.GONE);
                this.lockImg.setImageResource(this.lockExpanded ? R.drawable.common_up : R.drawable.common_down);
                break;
            }
            case R.id.notifi_rl: {
                final boolean b2 = !this.notifyExpanded;
                this.notifyExpanded = b2;
                this.notifyContent.setVisibility(b2 ? View.VISIBLE : View.GONE);
                this.notifyCheckImg.setImageResource(this.notifyExpanded ? R.drawable.common_up : R.drawable.common_down);
                break;
            }
            case R.id.access_rl: {
                final boolean b3 = !this.accessExpanded;
                this.accessExpanded = b3;
                this.gestureList.setVisibility(b3 ? View.VISIBLE : View.GONE);
                this.accessCheckImg.setImageResource(this.accessExpanded ? R.drawable.common_up : R.drawable.common_down);
                break;
            }
            case R.id.float_rl: {
                final boolean b4 = !this.floatExpanded;
                this.floatExpanded = b4;
                this.floatContent.setVisibility(b4 ? View.VISIBLE : View.GONE);
                this.floatCheckImg.setImageResource(this.floatExpanded ? R.drawable.common_up : R.drawable.common_down);
                break;
            }
            case R.id.lock_screen_switch: {
                // The tap has already flipped the switch visually, so it is reset to the real
                // admin state. If admin is not active, the system add-admin screen is opened for
                // the LockScreen component with an explanation text, and onResume shows the
                // outcome.
                final boolean deviceAdminActive = PermissionChecker.isDeviceAdminActive((Context) this);
                lockScreenSwitch.setCheckedImmediately(deviceAdminActive);
                if (!deviceAdminActive) {
                    Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    intent.putExtra("android.app.extra.DEVICE_ADMIN", new ComponentName((Context)this, LockScreen.class));
                    intent.putExtra("android.app.extra.ADD_EXPLANATION", this.getString(R.string.text_onekey_lock));
                    this.startActivity(intent);
                    break;
                }
                // If admin is already active, the tap removes it instead, so this switch works as
                // an on/off toggle; "device_policy" is the DevicePolicyManager service name.
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.getApplicationContext().getSystemService("device_policy");
                ComponentName componentName = new ComponentName((Context)this, LockScreen.class);
                if (devicePolicyManager.isAdminActive(componentName)) {
                    devicePolicyManager.removeActiveAdmin(componentName);
                    lockScreenSwitch.setCheckedImmediately(false);
                }
                break;
            }
            case R.id.notifi_permisstion_switch: {
                // The state is read before the settings screen opens and the switch is put back to
                // it; any change is shown by refreshNotifyState in onResume.
                final boolean notificationListenerEnabled2 = PermissionChecker.isNotificationListenerEnabled((Context)this);
                this.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                ServiceLauncher.requestNotificationAccess((Context)this);
                this.notifySwitch.setCheckedImmediately(notificationListenerEnabled2);
                break;
            }
            case R.id.access_permisstion_switch: {
                final boolean accessibilityServiceEnabled2 = PermissionChecker.isAccessibilityServiceEnabled(this.getApplicationContext());
                ServiceLauncher.requestAccessibility(this.getApplicationContext());
                // The switch goes back to the state read before the request; refreshAccessState in
                // onResume shows any change.
                this.accessSwitch.setCheckedImmediately(accessibilityServiceEnabled2);
                break;
            }
            case R.id.floating_permisstion_switch: {
                // The overlay settings screen for this package is opened even when the permission
                // is already granted, and the result comes back through onActivityResult with code
                // 1001.
                final boolean canDrawOverlays2 = PermissionChecker.canDrawOverlays(getApplicationContext());
                this.floatingSwitch.setCheckedImmediately(canDrawOverlays2);

                final Context context = (Context)this.getApplicationContext();
                final Intent intent2 = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent2.setData(Uri.parse("package:" + context.getPackageName()));
                PermissionActivity.this.startActivityForResult(intent2, 1001);
                break;
            }
            case R.id.back_fl:
                this.onBackPressed();
                break;
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fromHomePage = this.getIntent().getBooleanExtra("fromHomePage", false);
        // jumpButton must already be assigned here, so initTitle has to have run during
        // super.onCreate.
        if (this.fromHomePage) {
            this.jumpButton.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed overlay recheck from touching the views after destruction.
        this.destroyed = true;
        // If the "KEY_DO_BACK" guide has not been seen yet, leaving this screen starts the teach
        // overlay at step 0.
        if (!SettingsStore.isGuideShown(this.getApplicationContext(), "KEY_DO_BACK")) {
            TeachOverlay.getInstance(this.getApplicationContext()).show();
            TeachOverlay.getInstance(this.getApplicationContext()).showStep(0);
        }
    }
    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        final boolean guideShown = SettingsStore.isGuideShown(this.getApplicationContext(), "KEY_DO_BACK");
        switch (n) {
            default: {
                return super.onKeyDown(n, keyEvent);
            }
            // Key code 82 is MENU and 3 is HOME: both start the same teach overlay when the guide
            // is unseen, then fall through to default key handling.
            case 82: {
                if (!guideShown) {
                    TeachOverlay.getInstance(this.getApplicationContext()).show();
                    TeachOverlay.getInstance(this.getApplicationContext()).showStep(0);
                }
                return super.onKeyDown(n, keyEvent);
            }
            case 3: {
                if (!guideShown) {
                    TeachOverlay.getInstance(this.getApplicationContext()).show();
                    TeachOverlay.getInstance(this.getApplicationContext()).showStep(0);
                }
                return super.onKeyDown(n, keyEvent);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Unlike initTitle, this does not call refreshOverlayState, so the three refreshers after
        // it use canOverlay from the last overlay refresh.
        this.refreshPermissionState(false);
        this.refreshAccessState();
        this.refreshNotifyState();
        this.refreshLockScreenState();
    }
}
