/*
 * Shows the splash screen, then sends the user to the guide, the permission screen or the home
 * page. navigateNext makes that choice and can be reached four ways: the skip button, a 2-second
 * timer, a 1-second timer posted when the activity is restarted, or one posted when it resumes
 * after a pause with no stop. userSkipped cancels the first timer once the user skips or the
 * activity pauses. onCreate also fades in the text, shows the skip button on first launch and
 * counts launches.
 */
package com.cyleto.maxtouch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

public class SplashActivity extends Activity implements View.OnClickListener {
    private Button jumpButton;
    private String animationFile = "splash_welcome.json";
    private LottieAnimationView welcomeAnimation;
    private View contentView;
    private View largeImage;
    /**
     * Set by a skip tap and by onPause, onStop and onDestroy; the 2-second timer navigates only
     * while it is still false, so navigation is not repeated.
     */
    boolean userSkipped = false;
    /** Set by onPause and cleared by onStop, so onResume knows no onRestart follows. */
    boolean pausedOnly = false;
    final String imageDir = "Images/Splash";

    public final void navigateNext() {
        Intent intent;
        // The guide check applies only while the "guide" counter is below 5. Example: guide 3 with
        // "key_recorder_2" not yet shown opens GuideActivity; with all five keys shown, or with
        // guide at 5 or more, the choice falls through to the permission check.
        if (SettingsStore.getIntPref(this.getApplicationContext(), "guide") < 5) {
            final Context applicationContext = this.getApplicationContext();
            final boolean guideShown = SettingsStore.isGuideShown(applicationContext, "key_shot_1");
            boolean b = true;
            if (!(guideShown && SettingsStore.isGuideShown(applicationContext, "key_shot_2") && SettingsStore.isGuideShown(applicationContext, "key_recorder_1") && SettingsStore.isGuideShown(applicationContext, "key_recorder_2") && SettingsStore.isGuideShown(applicationContext, "key_gesture_1"))) {
                b = false;
            }
            if (!b) {
                intent = new Intent(this, GuideActivity.class);
                this.startActivity(intent);
                this.finish();
                return;
            }
        }
        // Any missing permission leads to PermissionActivity; otherwise the user goes straight to
        // HomePageActivity. The splash screen finishes in every branch.
        if (!PermissionChecker.isFullyEnabled(this.getApplicationContext())) {
            intent = new Intent(this, PermissionActivity.class);
        }
        else {
            intent = new Intent(this, HomePageActivity.class);
        }
        this.startActivity(intent);
        this.finish();
    }
    @Override
    public void onClick(final View view) {
        this.userSkipped = true;
        this.navigateNext();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        jumpButton = (Button)this.findViewById(R.id.jump_btn);

        welcomeAnimation = (LottieAnimationView)this.findViewById(R.id.welcome_lottieview);
        contentView = this.findViewById(R.id.content_tv);
        largeImage = this.findViewById(R.id.large_img);
        welcomeAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
                SplashActivity.this.largeImage.setVisibility(View.GONE);
            }
        });
        // Automatic navigation after 2 seconds, skipped if the user tapped skip or the activity
        // paused first.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (!SplashActivity.this.userSkipped) {
                    SplashActivity.this.navigateNext();
                }
            }
        }, 2000L);
        // Fades the text view from transparent to opaque over 1500 ms, at the same time as the
        // timer.
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0.0f, 1.0f});
        ofFloat.setDuration(1500L);
        ofFloat.start();
        // The skip button is made visible only on first launch; its click listener is attached
        // either way.
        final boolean firstLaunch = SettingsStore.isFirstLaunch((Context) this);
        jumpButton.setOnClickListener(this);
            if (firstLaunch) {
                this.jumpButton.setVisibility(View.VISIBLE);
            }
        // Counts launches. Example: a stored 4 becomes 5, and on that launch "rateus" is set to
        // false; no other launch writes it.
        final int intPref = SettingsStore.getIntPref((Context)this, "launch_time");
        SettingsStore.saveIntPref((Context)this, "launch_time", 1 + intPref);
        if (intPref + 1 == 5) {
            SettingsStore.saveBooleanPref((Context)this, "rateus", false);
        }
    }
    @Override
    protected void onDestroy() {
        this.userSkipped = true;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Marks a pause so onResume can tell whether the user came back without a stop.
        this.userSkipped = true;
        this.pausedOnly = true;
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a pause without a stop: onRestart does not run, so navigation is posted here.
        if (this.pausedOnly) {
            this.pausedOnly = false;
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    if (!SplashActivity.this.isFinishing()) {
                        SplashActivity.this.navigateNext();
                    }
                }
            }, 1000L);
        }
    }
    @Override
    protected void onRestart() {
        // After a stop and restart, the 2-second timer has already been cancelled, so navigation
        // is posted again with a 1-second delay; onStop cleared pausedOnly, so onResume does not
        // post a second one.
        super.onRestart();
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                SplashActivity.this.navigateNext();
            }
        }, 1000L);
    }
    @Override
    protected void onStop() {
        this.userSkipped = true;
        this.pausedOnly = false;
        super.onStop();
    }
}
