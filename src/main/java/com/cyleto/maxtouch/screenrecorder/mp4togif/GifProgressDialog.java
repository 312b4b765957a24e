/*
 * Progress overlay shown while a GIF is being made. The constructor inflates the dialog layout
 * into this RelativeLayout and starts it hidden. It also builds WindowManager layout params for a
 * centered, wrap-content overlay window, which getmParams hands out. Cancel (button or back key)
 * and hide both hide the view and call DialogCallback, which must be set with setSaveCallBack
 * before the user can press them. setMaxProgress must come before setVideoToGifProgress, since the
 * percentage divides by maxProgress.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

public final class GifProgressDialog extends RelativeLayout {
    public ProgressBar progressBar;
    public TextView progressText;
    public View progressImage;
    private View contentView;
    public DialogCallback callback;
    private int maxProgress;
    private Context context;
    private WindowManager.LayoutParams windowParams;

    /**
     * Swaps the image for the bar and text on each update. Example: max 200 and progress 50 give
     * 50/200*100 = 25, shown as "25%".
     */
    public final void setVideoToGifProgress(int currentProgress) {
        this.progressImage.clearAnimation();
        this.progressImage.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(currentProgress);
        this.progressText.setVisibility(View.VISIBLE);
        this.progressText.setText(
                String.valueOf(Math.round((float) currentProgress / this.maxProgress * 100.0F)) + "%");
    }

    /**
     * Also sets the bar's max, so the bar and the percentage text share one scale.
     */
    public final void setMaxProgress(int MaxProgress) {
        this.maxProgress = MaxProgress;
        this.progressBar.setMax(maxProgress);
    }

    public final WindowManager.LayoutParams getmParams() {
        return windowParams;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, but cancel fires only on down, so one press
        // cancels once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                setVisibility(View.GONE);
                callback.onCancel();
            }
            return true;
        } else {
            return false;
        }
    }

    public final void setSaveCallBack(DialogCallback callBack) {
        this.callback = callBack;
    }

    public GifProgressDialog(Context conxt) {
        super(conxt);
        this.context = conxt;
        this.windowParams = new WindowManager.LayoutParams();
        // The window type comes from PermissionChecker's overlay type.
        this.windowParams.type = PermissionChecker.getOverlayWindowType();
        this.windowParams.format = PixelFormat.RGBA_8888;
        this.windowParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.windowParams.gravity = Gravity.CENTER;
        this.windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Inflated without attaching, then added explicitly with addView below.
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_gif_progress,
                this, false);
        View view = contentView.findViewById(R.id.cancel_tv);
        View hidden = contentView.findViewById(R.id.hidden_tv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setVisibility(View.GONE);
                callback.onCancel();
            }
        });
        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setVisibility(View.GONE);
                callback.onHide();
            }
        });
        this.progressBar = this.contentView.findViewById(R.id.progressbar);
        this.progressBar.setProgress(0);
        this.progressText = this.contentView.findViewById(R.id.progress_tv);
        this.progressImage = this.contentView.findViewById(R.id.progress_img);
        this.addView(this.contentView);
        // Starts hidden until something sets it visible.
        this.setVisibility(View.GONE);
    }

    public interface DialogCallback{
        void onCancel();
        void onHide();
    }
}
