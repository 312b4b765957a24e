/*
 * Runs the app's home screen: every button and drawer row routes to one click handler, which opens
 * other screens, starts store, share or uninstall intents, or shows a remove-ads subscription
 * picker. When the network is available, onCreate also builds the billing helper and binds it to
 * the store's billing service, and it fetches the translation language list if none is cached. A
 * full-screen Lottie view is added to the window manager when remove-ads is tapped and removed
 * when its animation ends or the activity stops. The destroyed flag set in onDestroy tells the
 * language callback not to save a late response.
 */
package com.cyleto.maxtouch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.NetworkUtil;
import com.cyleto.inappbilling.RemoveAdDialog;
import com.cyleto.inappbilling.RemoveAdsManager;
import com.cyleto.inappbilling.RemoveAdsManager$1;
import com.cyleto.inappbilling.removeadutil.BillingResult;
import com.cyleto.inappbilling.removeadutil.IabHelper;
import com.cyleto.inappbilling.removeadutil.IabHelper$1;
import com.cyleto.maxtouch.PrivacyPolicyActivity;
import com.cyleto.maxtouch.manager.TeachOverlay;
import com.cyleto.maxtouch.shop.SkinShopActivity;
import com.cyleto.maxtouch.translate.SupportLanguage;
import com.cyleto.maxtouch.translate.TranslateClient;
import com.cyleto.maxtouch.utils.DataManager;
import com.cyleto.maxtouch.utils.LockScreen;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.PackageVersion;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.rater.AppRater;
import com.zeroapp.maxtouch.R;
import com.google.gson.Gson;
import com.net.http.callback.StringCallback;
import com.net.http.model.Response;

import java.util.List;

public class HomePageActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onDestroy and read by the language list callback, so a response arriving after
     * teardown is not saved.
     */
    public boolean destroyed = false;
    LottieAnimationView animationView;
    private DrawerLayout drawerLayout;
    private RemoveAdsManager billingHelper;
    /**
     * Asset loaded into the overlay animation each time the remove-ads row is clicked.
     */
    private String animationFile = "remove_ads_colorful.json";
    /**
     * Built once in onCreate and reused for every addView of the overlay animation.
     */
    private WindowManager.LayoutParams overlayParams;
    private WindowManager windowManager;

    /**
     * The attachment check makes this a no-op when the overlay was never added or is already gone:
     * both onAnimationEnd and onStop call it, and whichever runs second finds the view detached
     * and skips removeView.
     */
    final void removeAnimationView() {
        if (animationView.isAttachedToWindow()) {
            animationView.cancelAnimation();
            windowManager.removeView(animationView);
        }
    }

    @Override
    public void onBackPressed() {
        // The rater is shown only while "rateus" is false and all five guide steps are marked
        // shown, and the flag is then saved as true. That first back press shows the rater instead
        // of leaving; later presses finish the activity normally.
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean rateus = false;
        if (appSharedPrefs != null) {
            rateus = appSharedPrefs.getBoolean("rateus", false);
        }
        if (!rateus &&
                SettingsStore.isGuideShown(this, "KEY_DO_BACK") &&
                SettingsStore.isGuideShown(this, "KEY_DO_DOWN") &&
                SettingsStore.isGuideShown(this, "KEY_DO_UP") &&
                SettingsStore.isGuideShown(this, "KEY_DO_PRESS") &&
                SettingsStore.isGuideShown(this, "KEY_DO_CLICK")
                ) {
            AppRater.showRater(this);
            SettingsStore.saveBooleanPref(this, "rateus", true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each screen launch here uses the same slide-in-right, slide-out-left transition.
            case R.id.guide_tv:
                Intent i = new Intent(this, GuideActivity.class);
                i.putExtra("guidefromHomePage", true);
                startActivity(i);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.permission_tv:
                String logMessage = "permission_tv...";
                logMessage = logMessage.toString();
                if (logMessage != null) {
                    logMessage = logMessage.toString();
                }
                Intent mIntent = new Intent(this, PermissionActivity.class);
                mIntent.putExtra("fromHomePage", true);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.appbilling_tv:
                Intent in = new Intent(this, SkinShopActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.setting_tv:
                Intent s = new Intent(this, TotalSettingActivity.class);
                startActivity(s);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                break;

            case R.id.slide_img:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            // drawer
            case R.id.privacy_policy_ll:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.rate_us_ll:
                try {
                    // Opens the store listing for this package through the market scheme; if no
                    // app handles it, the exception is caught and the click does nothing.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; nothing to open.
                }
                break;
            case R.id.uninstall_app_ll:
                // An active device admin cannot be uninstalled, so the admin for LockScreen is
                // removed first when active, and then the system uninstall screen is started for
                // this package.
                DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName componentName = new ComponentName(this, LockScreen.class);
                if (policyManager.isAdminActive(componentName)) {
                    policyManager.removeActiveAdmin(componentName);
                }
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
                break;
            case R.id.share_ll:
                // The share text is the localized message followed by the store web address for
                // this package, sent as plain text through ACTION_SEND.
                String str = getString(R.string.share_content) + "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, str);
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case R.id.common_problem_ll:
                startActivity(new Intent(this, CommonProblemActivity.class));
                // This is the only row that closes the drawer after starting its screen.
                drawerLayout.closeDrawers();
                break;
            case R.id.remove_ad_ll:
                // Offline, this row shows the services alert instead, with no overlay and no
                // dialog; onCreate uses the same check before building billingHelper.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The overlay is added before the composition finishes loading, and the
                    // animation starts in the load callback.
                    windowManager.addView(animationView, overlayParams);
                    LottieComposition.Factory.fromAssetFileName(this, animationFile, new OnCompositionLoadedListener() {
                        @Override
                        public final void onCompositionLoaded(LottieComposition composition) {
                            // Cancels any animation still running before its composition is
                            // replaced.
                            if (animationView.isAnimating()) {
                                animationView.cancelAnimation();
                            }
                            animationView.setComposition(composition);
                            animationView.playAnimation();
                            // When playback ends, the listener takes the overlay off the window
                            // through removeAnimationView.
                            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    removeAnimationView();
                                }
                            });
                        }
                    });
                    RemoveAdsManager manager = billingHelper;
                    IabHelper helper = manager.helper;
                    // checkState runs before subscriptionsSupported is read; without subscription
                    // support an alert is shown and the case ends without a dialog.
                    helper.checkState();
                    if (!helper.subscriptionsSupported) {
                        manager.showAlert("Subscriptions not supported on your device yet. Sorry!");
                        break;
                    }
                    Toast.makeText(manager.context, "\u9700\u8981\u8d2d\u4e70" + manager.subscribed + "----" + manager.autoRenewing, Toast.LENGTH_SHORT);
                    // Offer only the other period when an auto-renewing subscription is already active
                    CharSequence[] options;
                    // An auto-renewing subscriber is offered only the other period, and
                    // the option-1 SKU is left empty. For example, currentSku "remove_ads_monthly"
                    // gives the options ["yearly"] with the option-0 SKU "remove_ads_yearly".
                    // Everyone else gets both periods, monthly first.
                    if (manager.subscribed && manager.autoRenewing) {
                        options = new CharSequence[1];
                        if (manager.currentSku.equals("remove_ads_monthly")) {
                            options[0] = manager.context.getString(R.string.subscription_period_yearly);
                            manager.monthlySku = "remove_ads_yearly";
                        } else {
                            options[0] = manager.context.getString(R.string.subscription_period_monthly);
                            manager.monthlySku = "remove_ads_monthly";
                        }
                        manager.yearlySku = "";
                    } else {
                        options = new CharSequence[]{manager.context.getString(R.string.subscription_period_monthly),
                                manager.context.getString(R.string.subscription_period_yearly)};
                        manager.monthlySku = "remove_ads_monthly";
                        manager.yearlySku = "remove_ads_yearly";
                    }
                    // Picks the dialog title: not subscribed gives the period prompt, subscribed
                    // but not auto-renewing gives the re-signup prompt, and subscribed and
                    // auto-renewing gives the update prompt.
                    int titleResId = !manager.subscribed ? R.string.subscription_period_prompt
                            : !manager.autoRenewing ? R.string.subscription_resignup_prompt
                            : R.string.subscription_update_prompt;
                    if (options.length == 0) {
                        manager.showAlert("not support");
                        break;
                    }
                    // The dialog shows the options built above together with the manager's monthly
                    // and yearly prices, and the manager's planSelectListener receives the chosen
                    // plan.
                    RemoveAdDialog dialog = new RemoveAdDialog(manager.context, options, titleResId, manager.monthlyPrice, manager.yearlyPrice);
                    dialog.listener = manager.planSelectListener;
                    dialog.show();
                } else {
                    DialogUtil.showAlert(getString(R.string.check_you_google_services), this);
                }

                break;
            case R.id.current_version_ll:
                // Toasts the localized version label, then ":V", then the version name read for
                // this package.
                MiscUtils.showToast(this, this.getString(R.string.about_current_version) + ":V" + PackageVersion.getVersionName(this, getPackageName()));
                break;
            case R.id.about_ll:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_new);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        findViewById(R.id.guide_tv).setOnClickListener(this);
        findViewById(R.id.permission_tv).setOnClickListener(this);
        findViewById(R.id.appbilling_tv).setOnClickListener(this);
        findViewById(R.id.setting_tv).setOnClickListener(this);
        findViewById(R.id.slide_img).setOnClickListener(this);

        // Every LinearLayout child of event_container_ll gets this activity as its click listener;
        // these are the drawer rows handled in onClick, and children of other types get no
        // listener.
        ViewGroup group = findViewById(R.id.event_container_ll);
        for (int i = 0; i < group.getChildCount(); ++i) {
            if (group.getChildAt(i) instanceof LinearLayout) {
                group.getChildAt(i).setOnClickListener(this);
            }
        }
        // Inflated with no parent because it is added directly to the window manager as its own
        // window, not into this layout.
        animationView = (LottieAnimationView) LayoutInflater.from(this).inflate(R.layout.home_anim, null);
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.type = PermissionChecker.getOverlayWindowType();
        overlayParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input away from the overlay, and NOT_TOUCH_MODAL lets touches
        // outside its bounds pass to the windows behind it.
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        overlayParams.gravity = Gravity.TOP | Gravity.CENTER;
        overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.windowAnimations = R.style.top;
        // Taken from the application context; addView and removeView in this class both go through
        // this one instance.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Billing is set up only when the network is available at creation.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            billingHelper = new RemoveAdsManager(this);
            RemoveAdsManager manager = billingHelper;
            // Creates a new IabHelper for the manager from its context, and debug logging is
            // switched on once checkState has passed.
            manager.helper = new IabHelper(manager.context, "YOUR_BASE64_PUBLIC_KEY");
            IabHelper helper = manager.helper;
            helper.checkState();
            helper.debugLogging = true;
            IabHelper setupHelper = manager.helper;
            IabHelper.OnIabSetupFinishedListener setupListener = new RemoveAdsManager$1(manager);
            setupHelper.checkState();
            // A helper may be set up only once; a second setup throws instead of binding again.
            if (setupHelper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            // The connection is built around setupListener, and setup reports its result to that
            // listener through it.
            setupHelper.serviceConnection = new IabHelper$1(setupHelper, setupListener);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Looks for billing services matching the bind action, limited to the store package.
            // If there are any, the service is bound with auto-create and the returned flag is
            // stored; if not, the listener is told at once with result code 3, and no bind is
            // tried.
            List<ResolveInfo> services = setupHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (services != null && !services.isEmpty()) {
                setupHelper.serviceBound = setupHelper.context.bindService(serviceIntent, setupHelper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                setupListener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            }
        }
        List<SupportLanguage.Language> languages = DataManager.getInstance(this).getLanguages();
        // The list is requested only when the cache is null or empty and the network is up, so a
        // cached list skips the request entirely.
        if ((languages == null || languages.size() <= 0) && NetworkUtil.isNetworkAvailable(this)) {
            languageRequest = new TranslateClient();
            languageRequest.listLanguages(new StringCallback() {
                @Override
                public final void onSuccess(Response<String> response) {
                    try {
                        // The body is parsed with Gson; any exception here, such as malformed JSON
                        // or a missing data field, is printed, and nothing is saved.
                        SupportLanguage languageResponse = new Gson().fromJson(response.body.toString(), SupportLanguage.class);
                        if (!destroyed) {
                            DataManager.getInstance(HomePageActivity.this).saveLanguages(languageResponse.data.languages);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private TranslateClient languageRequest;

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any language response that comes in later sees it and is
        // dropped.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read once per key event. MENU and HOME both restart the teaching overlay at step 0 until
        // the back step is shown, and super always runs, so the key is still handled normally.
        boolean backGuideShown = SettingsStore.isGuideShown(this, "KEY_DO_BACK");
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (!backGuideShown) {
                    TeachOverlay.getInstance(getApplicationContext()).dismiss();
                    // Dismissing first means showStep starts again from step 0 rather than showing
                    // over a step already on screen.
                    TeachOverlay.getInstance(getApplicationContext()).showStep(0);
                }
                break;
            case KeyEvent.KEYCODE_HOME:
                if (!backGuideShown) {
                    TeachOverlay.getInstance(getApplicationContext()).dismiss();
                    TeachOverlay.getInstance(getApplicationContext()).showStep(0);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving this screen before the back step has been shown likewise dismisses the teaching
        // overlay and reopens it at step 0.
        if (!SettingsStore.isGuideShown(this, "KEY_DO_BACK")) {
            TeachOverlay.getInstance(getApplicationContext()).dismiss();
            TeachOverlay.getInstance(getApplicationContext()).showStep(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the overlay so a remove-ads animation still playing does not stay on screen
        // after the activity is hidden.
        removeAnimationView();
    }

}
