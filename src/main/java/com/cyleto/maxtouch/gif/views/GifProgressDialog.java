/*
 * Shows a centered, untitled, transparent dialog whose image spins until the last step and then
 * gives way to a progress bar that counts down. The constructor fixes the window and the step
 * count max. onCreate builds the views and wires the cancel and hide buttons to the listener, and
 * updateProgress drives the display from then on. The listener must therefore be set before show,
 * and updateProgress called only after onCreate has run.
 */
package com.cyleto.maxtouch.gif.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

public final class GifProgressDialog extends Dialog {
    private Context context;
    private int max;
    public ProgressActionListener listener;

    public GifProgressDialog(Context context, int max) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        this.context = context;
        this.max = max;
    }

    private ProgressBar progressBar;
    private View progressImage;
    private TextView progressText;

    public interface ProgressActionListener {
        public void onCancel();

        public void onHidden();
    }

    /**
     * At progress max - 1 the spinner is stopped and removed and the bar is shown. The bar always
     * receives max - progress: with max 10, progress 3 sets 7 on the still hidden bar, and
     * progress 9 shows it at 1.
     */
    public final void updateProgress(int progress) {
        if (progress == max - 1) {
            progressImage.clearAnimation();
            progressImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(max - progress);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gif_progress);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        // The hide button gets a handler only if listener is already set when onCreate runs; a
        // listener assigned later is not attached to it.
        if (listener != null) {
            findViewById(R.id.hidden_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onHidden();
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(max);
        progressBar.setProgress(0);
        // Turns the image twice about its own center every 1200 ms, at a steady speed and without
        // end, until updateProgress clears it.
        RotateAnimation animation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        progressImage = findViewById(R.id.progress_img);
        progressImage.setAnimation(animation);
        progressText = (TextView) findViewById(R.id.progress_tv);
    }
}
