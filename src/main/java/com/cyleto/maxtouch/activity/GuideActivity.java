/*
 * Runs an interactive guide of seven steps in three groups: screenshot, recorder and gesture.
 * Tapping a step row sets guideRunning, plays its Lottie animation in an overlay, sets the
 * description and detail texts, records the step through SettingsStore.setGuideShown and redraws
 * the step icons. Three of the steps also start a timed Handler loop that cycles the detail text.
 * guideRunning is the shared switch: the animation callback, the Handler and the back key all
 * check it, and closing the overlay clears it. The skip and jump actions go through a confirmation
 * dialog, then either finish or open the permission or home screen.
 */
package com.cyleto.maxtouch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cyleto.maxtouch.dialog.PermissionWarningDialog;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ImageView shotImage1;
    private ImageView shotImage2;
    private ImageView shotImage3;
    private ImageView recorderImage1;
    private ImageView recorderImage2;
    private ImageView gestureImage1;
    private ImageView gestureImage2;
    private ImageView shotCompleteImage;
    private ImageView recorderCompleteImage;
    private ImageView gestureCompleteImage;
    private ImageView gestureClickImage;

    private View screenShotL1;
    private View screenShotL2;
    private View screenShotL3;
    private View recorderL1;
    private View recorderL2;
    private View gestureL1;
    private View gestureL2;

    /**
     * Detail texts indexed by Handler message code 0 to 7; indexes 0 and 2 hold the same string.
     * onCreate fills the list before any delayed message can be handled.
     */
    private List<String> stepTexts;

    private Button jumpButton;
    private Button closeButton;

    private LottieAnimationView lottieView;
    private View lottieContainer;

    private Context context;
    /**
     * True when started with the "guidefromHomePage" extra; skipping then just finishes back to
     * the caller, and the skip-all link is hidden.
     */
    private boolean fromHomePage = false;
    private TextView describeText;
    private TextView detailText;
    private TextView skipAllText;
    private PermissionWarningDialog jumpDialog;

    /**
     * Per-step completion flags, loaded from SettingsStore in onCreate and set when a step is
     * tapped; refreshStepIcons draws them.
     */
    private boolean shot1Done, shot2Done, shot3Done, recorder1Done, recorder2Done,
            gesture1Done, gesture2Done;
    
    /**
     * Assets folder the Lottie view loads animation images from; the JSON names below are asset
     * file names passed to playGuideAnimation.
     */
    final String imageFolder = "Images/Guide";
    final String selectAnimFile = "guide_select.json";
    final String ocrAnimFile = "guide_ocr.json";
    final String appSwitchAnimFile = "guide_appswitch.json";
    final String screenshotAnimFile = "guide_screenshot.json";
    final String oneHandAnimFile = "guide_onehand.json";
    final String clickingAnimFile = "guide_clicking.json";
    final String moveAnimFile = "guide_move.json";
    
    /**
     * True while a step's animation overlay is meant to be shown; cleared by hideGuideAnimation,
     * the close button, the back key and a tap on the overlay.
     */
    private boolean guideRunning = false;

    /**
     * Stops the animation and hides the overlay; queued Handler messages stay queued but end their
     * loop when they find guideRunning false.
     */
    private void hideGuideAnimation() {
        guideRunning = false;
        lottieView.cancelAnimation();
        lottieContainer.setVisibility(View.GONE);
    }

    private void playGuideAnimation(final String file) {
        // Clears every pending text-cycle message, so opening a new step stops the previous loop.
        // A caller must schedule its own first message after this call, as onClick does, or that
        // message would be removed too.
        messageHandler.removeCallbacksAndMessages(null);
        LottieComposition.Factory.fromAssetFileName(this, file, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // The composition is shown only if a guide is still running when it is loaded, so
                // a closed overlay does not reappear.
                if (!guideRunning) {
                    return;
                }
                if (lottieView.isAnimating()) {
                    lottieView.cancelAnimation();
                }

                lottieView.setImageAssetsFolder(imageFolder);
                lottieView.setComposition(composition);
                lottieView.playAnimation();
                lottieContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void refreshStepIcons() {
        shotImage1.setImageResource(
                shot1Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        shotImage2.setImageResource(
                shot2Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        shotImage3.setImageResource(
                shot3Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        recorderImage1.setImageResource(
                recorder1Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        recorderImage2.setImageResource(
                recorder2Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        gestureImage1.setImageResource(
                gesture1Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);
        gestureImage2.setImageResource(
                gesture2Done ? R.drawable.guide_yes : R.drawable.guide_anim_play);

        // The screenshot mark needs only the first two shot steps; the third has no effect on it.
        // The recorder mark needs both recorder steps, and each gesture mark follows a single
        // step.
        if (shot1Done && shot2Done) {
            shotCompleteImage.setVisibility(View.VISIBLE);
        } else {
            shotCompleteImage.setVisibility(View.GONE);
        }

        if (recorder1Done && recorder2Done) {
            recorderCompleteImage.setVisibility(View.VISIBLE);
        } else {
            recorderCompleteImage.setVisibility(View.GONE);
        }

        if (gesture1Done) {
            gestureCompleteImage.setVisibility(View.VISIBLE);
        } else {
            gestureCompleteImage.setVisibility(View.GONE);
        }

        if (gesture2Done) {
            gestureClickImage.setVisibility(View.VISIBLE);
        } else {
            gestureClickImage.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes a running step animation; only when none is running does it leave the
     * screen with the slide transition.
     */
    @Override
    public void onBackPressed() {
        if (guideRunning) {
            hideGuideAnimation();
            guideRunning = false;
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_close:
            hideGuideAnimation();
            guideRunning = false;
            break;

        case R.id.skip_all_tv:
            // The dialog's OK listener is replaced on every tap, so the dialog runs whichever
            // action was chosen last. This one marks all seven steps as shown before navigating.
            jumpDialog.onOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpDialog.dismiss();

                    SettingsStore.setGuideShown(context, "key_shot_1");
                    SettingsStore.setGuideShown(context, "key_shot_2");
                    SettingsStore.setGuideShown(context, "key_shot_3");
                    SettingsStore.setGuideShown(context, "key_recorder_1");
                    SettingsStore.setGuideShown(context, "key_recorder_2");
                    SettingsStore.setGuideShown(context, "key_gesture_1");
                    SettingsStore.setGuideShown(context, "key_gesture_2");

                    // From the home page the guide just closes. Otherwise it opens the permission
                    // screen while PermissionChecker.isFullyEnabled returns false, or the home
                    // page once it returns true, and then finishes.
                    if (fromHomePage) {
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                    } else {
                        if (!PermissionChecker.isFullyEnabled(getApplicationContext())) {
                            startActivity(new Intent(context, PermissionActivity.class));
                        } else {
                            startActivity(new Intent(context, HomePageActivity.class));
                        }
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        finish();
                    }
                }
            };
            jumpDialog.show();
            break;

        case R.id.jump_btn:
            // Same navigation as skip-all, but no step is marked shown, so unvisited steps stay
            // open on the next visit.
            jumpDialog.onOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpDialog.dismiss();
                    if (fromHomePage) {
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                    } else {
                        if (!PermissionChecker.isFullyEnabled(getApplicationContext())) {
                            startActivity(new Intent(context, PermissionActivity.class));
                        } else {
                            startActivity(new Intent(context, HomePageActivity.class));
                        }
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        finish();
                    }
                }
            };
            jumpDialog.show();
            break;

        // Each step case sets guideRunning, its texts and done flag, plays its animation, persists
        // the step and refreshes the icons. Only this step, screen_shot_l2 and gesture_l1 schedule
        // a text loop, each after playGuideAnimation has cleared the old messages.
        case R.id.screen_shot_l1:
            guideRunning = true;
            shot1Done = true;
            describeText.setText(R.string.guide_screen_1);
            playGuideAnimation(selectAnimFile);
            SettingsStore.setGuideShown(context, "key_shot_1");
            detailText.setText(getString(R.string.guide_screen_shot));
            // Starts the loop of codes 1 and 0: text index 1 shows at 3 s, index 0 at 7.5 s, index
            // 1 again at 10.5 s, alternating waits of 4.5 s and 3 s.
            messageHandler.sendEmptyMessageDelayed(0x01, 3000);
            refreshStepIcons();
            break;

        case R.id.screen_shot_l2:
            guideRunning = true;
            describeText.setText(R.string.guide_screen_2);
            playGuideAnimation(ocrAnimFile);
            shot2Done = true;
            SettingsStore.setGuideShown(context, "key_shot_2");
            detailText.setText(getString(R.string.guide_screen_shot));
            // Starts the loop 3, 4, 2, 3, with a new text every 3 s.
            messageHandler.sendEmptyMessageDelayed(0x03, 3000);
            refreshStepIcons();
            break;

        // Steps without a loop keep a fixed detail text, because playGuideAnimation has already
        // cleared any earlier loop.
        case R.id.screen_shot_l3:
            guideRunning = true;
            describeText.setText(R.string.guide_screen_3);
            playGuideAnimation(moveAnimFile);
            shot3Done = true;
            SettingsStore.setGuideShown(context, "key_shot_3");
            detailText.setText(getString(R.string.guide_across));
            refreshStepIcons();
            break;

        case R.id.recorder_l1:
            describeText.setText(R.string.guide_recorder_1);
            guideRunning = true;
            playGuideAnimation(appSwitchAnimFile);
            recorder1Done = true;
            SettingsStore.setGuideShown(context, "key_recorder_1");
            detailText.setText(getString(R.string.guide_long_press_1));
            refreshStepIcons();
            break;

        case R.id.recorder_l2:
            guideRunning = true;
            describeText.setText(R.string.guide_recorder_2);
            playGuideAnimation(screenshotAnimFile);
            recorder2Done = true;
            SettingsStore.setGuideShown(context, "key_recorder_2");
            detailText.setText(getString(R.string.guide_long_press_2));
            refreshStepIcons();
            break;

        case R.id.gesture_l1:
            guideRunning = true;
            describeText.setText(R.string.guide_gesture_1);
            playGuideAnimation(oneHandAnimFile);
            gesture1Done = true;
            SettingsStore.setGuideShown(context, "key_gesture_1");
            detailText.setText(getString(R.string.guide_swipe_right));
            // Starts the loop 6, 7, 5, 6; text 7 stays for 7.5 s and the others for 3 s.
            messageHandler.sendEmptyMessageDelayed(0x06, 3000);
            refreshStepIcons();
            break;

        case R.id.gesture_l2:
            guideRunning = true;
            describeText.setText(R.string.guide_gesture_2);
            playGuideAnimation(clickingAnimFile);
            gesture2Done = true;
            SettingsStore.setGuideShown(context, "key_gesture_2");
            detailText.setText(getString(R.string.guide_double_click));
            refreshStepIcons();
            break;

        // Tapping the overlay hides it and clears guideRunning, which ends any text loop at its
        // next message.
        case R.id.lottieview_container:
            guideRunning = false;
            lottieContainer.setVisibility(View.GONE);
            break;

        }
    }
    
    // cycles the detail text through the steps of the running guide
    Handler messageHandler = new Handler() {
        // Each message shows stepTexts at its code and queues the next code of its loop; the codes
        // form three cycles: 1 and 0, then 3, 4, 2, then 6, 7, 5.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Pending messages are cleared when a step opens; otherwise this check ends a loop,
            // after destroy or when the guide is closed.
            if (destroyed || !guideRunning) {
                return;
            }

            // msg.what is used directly as the list index, so the codes must stay within 0 to 7
            // and follow the order in which onCreate fills stepTexts.
            String s = stepTexts.get(msg.what);
            detailText.setText(s);
            if (msg.what == 0x00) {
                messageHandler.sendEmptyMessageDelayed(0x01, 3000);
            }
            if (msg.what == 0x01) {
                messageHandler.sendEmptyMessageDelayed(0x00, 4500);
            }
            if (msg.what == 0x03) {
                messageHandler.sendEmptyMessageDelayed(0x04, 3000);
            }
            if (msg.what == 0x04) {
                messageHandler.sendEmptyMessageDelayed(0x02, 3000);
            }
            if (msg.what == 0x02) {
                messageHandler.sendEmptyMessageDelayed(0x03, 3000);
            }
            if (msg.what == 0x06) {
                messageHandler.sendEmptyMessageDelayed(0x07, 3000);
            }
            if (msg.what == 0x07) {
                messageHandler.sendEmptyMessageDelayed(0x05, 7500);
            }
            if (msg.what == 0x05) {
                messageHandler.sendEmptyMessageDelayed(0x06, 3000);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        context = this;
        // screen shot
        screenShotL1 = findViewById(R.id.screen_shot_l1);
        screenShotL2 = findViewById(R.id.screen_shot_l2);
        screenShotL3 = findViewById(R.id.screen_shot_l3);

        // recorder
        recorderL1 = findViewById(R.id.recorder_l1);
        recorderL2 = findViewById(R.id.recorder_l2);

        // gesture
        gestureL1 = findViewById(R.id.gesture_l1);
        gestureL2 = findViewById(R.id.gesture_l2);

        screenShotL1.setOnClickListener(this);
        screenShotL2.setOnClickListener(this);
        screenShotL3.setOnClickListener(this);

        recorderL1.setOnClickListener(this);
        recorderL2.setOnClickListener(this);

        gestureL1.setOnClickListener(this);
        gestureL2.setOnClickListener(this);

        jumpButton = (Button) findViewById(R.id.jump_btn);
        jumpButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        shotImage1 = (ImageView) findViewById(R.id.shot_img1);
        shotImage2 = (ImageView) findViewById(R.id.shot_img2);
        shotImage3 = (ImageView) findViewById(R.id.shot_img3);
        recorderImage1 = (ImageView) findViewById(R.id.recorder_img1);
        recorderImage2 = (ImageView) findViewById(R.id.recorder_img2);
        gestureImage1 = (ImageView) findViewById(R.id.gesture_img1);
        gestureImage2 = (ImageView) findViewById(R.id.gesture_img2);

        shotCompleteImage = (ImageView) findViewById(R.id.shot_complete_img);
        recorderCompleteImage = (ImageView) findViewById(R.id.recorder_complete_img);
        gestureCompleteImage = (ImageView) findViewById(R.id.gesture_complete_img);
        gestureClickImage = (ImageView) findViewById(R.id.gesture_click_img);

        describeText = (TextView) findViewById(R.id.anim_describe_tv);
        detailText = (TextView) findViewById(R.id.guide_gesture_detail);
        skipAllText = (TextView) findViewById(R.id.skip_all_tv);

        Intent intent = getIntent();
        fromHomePage = intent.getBooleanExtra("guidefromHomePage", false);

        // Entered from the home page, the skip-all link is hidden; it still receives the listener
        // below.
        if (fromHomePage) {
            skipAllText.setVisibility(View.GONE);
        }
        skipAllText.setOnClickListener(this);

        // One dialog serves both skip actions; onClick only swaps its OK listener.
        jumpDialog = new PermissionWarningDialog(this);

        // Step state comes from persisted flags, so steps finished on an earlier visit show as
        // complete.
        shot1Done = SettingsStore.isGuideShown(this, "key_shot_1");
        shot2Done = SettingsStore.isGuideShown(this, "key_shot_2");
        shot3Done = SettingsStore.isGuideShown(this, "key_shot_3");
        recorder1Done = SettingsStore.isGuideShown(this, "key_recorder_1");
        recorder2Done = SettingsStore.isGuideShown(this, "key_recorder_2");
        gesture1Done = SettingsStore.isGuideShown(this, "key_gesture_1");
        gesture2Done = SettingsStore.isGuideShown(this, "key_gesture_2");

        refreshStepIcons();

        // On the first launch the first screenshot step starts by itself, as if screen_shot_l1
        // were tapped: key_first_launch is set false in the "pre_guide_data" preferences with a
        // synchronous commit, the step is marked done and its text loop is started.
        if (SettingsStore.isFirstLaunch(this)) {
            playGuideAnimation(selectAnimFile);
            if (this != null) {
                SharedPreferences.Editor editor = getSharedPreferences("pre_guide_data", 0).edit();
                editor.putBoolean("key_first_launch", false);
                editor.commit();
            }
            describeText.setText(R.string.guide_screen_1);
            detailText.setText(getString(R.string.guide_screen_shot));
            guideRunning = true;
            messageHandler.sendEmptyMessageDelayed(0x01, 3000);
            shot1Done = true;
            SettingsStore.setGuideShown(context, "key_shot_1");
            refreshStepIcons();
        }

        stepTexts = new ArrayList<String>();
        stepTexts.add(getString(R.string.guide_screen_shot));
        stepTexts.add(getString(R.string.guide_screen_shot_2));
        stepTexts.add(getString(R.string.guide_screen_shot));
        stepTexts.add(getString(R.string.guide_screen_shot_3));
        stepTexts.add(getString(R.string.guide_screen_shot_4));
        stepTexts.add(getString(R.string.guide_swipe_right));
        stepTexts.add(getString(R.string.guide_swipe_down));
        stepTexts.add(getString(R.string.guide_swipe_up));

        // The overlay starts hidden; playGuideAnimation makes it visible once a composition has
        // loaded.
        lottieContainer = findViewById(R.id.lottieview_container);
        lottieContainer.setVisibility(View.GONE);
        lottieContainer.setOnClickListener(this);

        lottieView = (LottieAnimationView) findViewById(R.id.lottieview);
        // Looping keeps the step animation playing until the overlay is closed.
        lottieView.loop(true);

        // Counts how many times this screen has been created: a stored 2 is saved back as 3.
        int count = SettingsStore.getIntPref(this, "guide");
        SettingsStore.saveIntPref(this, "guide", ++count);
    }

    /**
     * Set in onDestroy so that Handler messages arriving after the activity is gone do nothing.
     */
    boolean destroyed = false;
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
