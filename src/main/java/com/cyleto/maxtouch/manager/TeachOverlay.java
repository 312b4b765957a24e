/*
 * Shows a full-screen, non-focusable overlay window that teaches gestures step by step, pairing a
 * still image with a looping Lottie animation loaded from assets. getInstance creates one shared
 * instance, and callers show it, call showStep for each step, then dismiss it. The skip button
 * records all five guide keys as shown through SettingsStore and removes the overlay. Adding and
 * removing the window swallow any exception, and both check attachment first, so repeated calls do
 * nothing.
 */
package com.cyleto.maxtouch.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

public final class TeachOverlay {
    /**
     * Created on the first getInstance call and then reused, so later calls keep the first
     * Context.
     */
    private static TeachOverlay instance;
    final String leftAnimation = "left.json";
    final String downAnimation = "down.json";
    final String pressAnimation = "press.json";
    final String upAnimation = "up.json";
    /**
     * Assets folder from which Lottie loads the images an animation refers to.
     */
    final String imageFolder = "Images/Teach";
    private final View rootView;
    Context context;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView teachImage;
    LottieAnimationView animationView;
    private ImageView skipButton;

    private TeachOverlay(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();

        this.rootView = inflater.inflate(R.layout.activity_teach, null, false);
        this.teachImage = (ImageView) this.rootView.findViewById(R.id.show_teach);
        this.animationView = (LottieAnimationView) this.rootView.findViewById(R.id.lottieview);
        this.skipButton = (ImageView) this.rootView.findViewById(R.id.skip_all);
        // Set once here, so every animation started by playAnimation loops until another replaces
        // it.
        this.animationView.loop(true);

        // Skipping marks every guide step as done and closes the overlay
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingsStore.setGuideShown(TeachOverlay.this.context, "KEY_DO_BACK");
                SettingsStore.setGuideShown(TeachOverlay.this.context, "KEY_DO_DOWN");
                SettingsStore.setGuideShown(TeachOverlay.this.context, "KEY_DO_UP");
                SettingsStore.setGuideShown(TeachOverlay.this.context, "KEY_DO_PRESS");
                SettingsStore.setGuideShown(TeachOverlay.this.context, "KEY_DO_CLICK");
                TeachOverlay.this.dismiss();
            }
        });

    }

    public static TeachOverlay getInstance(Context context) {
        if (instance == null) {
            instance = new TeachOverlay(context);
        }
        return instance;
    }
    private void playAnimation(String fileName) {
        // Loads the composition asynchronously. The running animation is cancelled only when the
        // new one arrives, so the old one keeps playing in the meantime.
        LottieComposition.Factory.fromAssetFileName(this.context, fileName, new OnCompositionLoadedListener() {
            @Override
            public final void onCompositionLoaded(LottieComposition comp) {
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                }

                animationView.setImageAssetsFolder(imageFolder);
                animationView.setComposition(comp);
                animationView.playAnimation();
            }
        });
    }

    public final void show() {
        if (!this.rootView.isAttachedToWindow()) {
            // Not focusable, so key input and focus stay with whatever is underneath, while
            // touches outside the window are still reported to it.
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            this.layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.format = PixelFormat.TRANSLUCENT;
            // The window type comes from PermissionChecker.getToastWindowType.
            this.layoutParams.type = PermissionChecker.getToastWindowType();

            try {
                // If adding the window throws, the exception is ignored and the overlay simply
                // stays hidden.
                this.windowManager.addView(this.rootView, this.layoutParams);

            } catch (Exception ignored) {

            }
        }
    }

    public final void showStep(int step) {
        // Steps 1 to 4 each set a picture and an animation, and steps 2 and 4 share press.json.
        // Step 0 plays the left animation but keeps whatever picture is already showing. Other
        // values change nothing.
        if (step == 1) {
            this.teachImage.setImageResource(R.mipmap.teach_down);
            playAnimation(this.downAnimation);
        } else if (step == 2) {
            this.teachImage.setImageResource(R.mipmap.teach_long);
            playAnimation(this.pressAnimation);
        } else if (step == 3) {
            this.teachImage.setImageResource(R.mipmap.teach_home);
            playAnimation(this.upAnimation);
        } else if (step == 0) {
            playAnimation(this.leftAnimation);
        } else if (step == 4) {
            this.teachImage.setImageResource(R.mipmap.ic_click_single);
            playAnimation(this.pressAnimation);
        }
    }

    public final void dismiss() {
        try {
            // Checked first, so dismissing an overlay that was never shown, or was already
            // removed, does nothing.
            if (this.rootView.isAttachedToWindow()) {
                this.windowManager.removeViewImmediate(this.rootView);
            }

        } catch (Exception ignored) {

        }
    }

}
