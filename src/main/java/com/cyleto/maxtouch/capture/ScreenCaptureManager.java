package com.cyleto.maxtouch.capture;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.maxtouch.longscreen.LongScreenCaptureActivity;
import com.norlerex.bigbang.service.FloatWindowsService;
import com.norlerex.bigbang.view.MarkSizeView;
import com.zeroapp.maxtouch.R;

/**
 * The region screenshot overlay: ScreenCaptureActivity as a WindowManager window. The marked
 * rectangle, free path or shape is handed to FloatWindowsService (type -1, CaptureProcessor).
 * ScreenCaptureOverlayTask builds the window and wires the listeners, the nested classes below.
 */
public class ScreenCaptureManager {
    public static ScreenCaptureManager instance;

    public Context context;
    public LayoutInflater inflater;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;

    public MarkSizeView markSizeView;
    public TextView captureTips;
    public Button captureAllButton;
    public Button markTypeButton;
    public ImageView rectCopyButton;
    public ImageView circleCopyButton;
    public ImageView selectPaintCopyButton;
    public ImageView selectRectCopyButton;
    public ImageView squareButton;
    public ImageView roundButton;
    public ImageView triangleButton;
    public ImageView pentagramButton;
    public ImageView heartButton;
    public ImageView paintButton;
    public ImageView closeButton;

    public MarkSizeView.GraphicPath selection;
    public Rect captureRect;
    /**
     * MarkSizeView numbering: 0 free, 1 square, 2 round, 3 pentagram, 4 heart.
     */
    public int captureMode = 1;
    public boolean shapeMenuExpanded = false;
    public boolean rectMode = true;

    public ScreenCaptureManager(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
    }

    private int dip(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Removes the overlay and brings the float button back.
     */
    public void dismiss() {
        if (rootView != null && rootView.isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }
        Intent intent = new Intent();
        intent.setAction("VIEW_TO_VISIBLE");
        context.sendBroadcast(intent);
    }

    /**
     * Hands the marked area to FloatWindowsService. Without a running service the consent screen
     * is asked first and passes the same extras on.
     */
    public void startCapture() {
        if (rootView != null && rootView.isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }
        Intent hide = new Intent();
        hide.setAction("VIEW_TO_GONE");
        context.sendBroadcast(hide);
        if (FloatWindowsService.getInstance() != null) {
            Intent intent = new Intent();
            intent.setAction("StartCaptureBroadcastReceiver");
            putCaptureExtras(intent);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(context, LongScreenCaptureActivity.class);
            putCaptureExtras(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Intent click = new Intent();
            click.setAction("SCREEN_START_CLICK");
            context.sendBroadcast(click);
        }
    }

    private void putCaptureExtras(Intent intent) {
        intent.putExtra("left", captureRect.left);
        intent.putExtra("top", captureRect.top);
        intent.putExtra("right", captureRect.right);
        intent.putExtra("bottom", captureRect.bottom);
        intent.putExtra("type", -1);
        intent.putExtra("markedArea", captureRect);
        intent.putExtra("mGraphicPath", selection);
        intent.putExtra("cutStatus", captureMode);
    }

    private static void slide(View v, String property, float from, float to) {
        ObjectAnimator.ofFloat(v, property, from, to).setDuration(500).start();
    }

    public void expandShapeMenu() {
        slide(paintButton, "translationY", 0, -dip(75));
        slide(squareButton, "translationX", 0, dip(52));
        slide(squareButton, "translationY", 0, -dip(52));
        slide(roundButton, "translationX", 0, dip(75));
        slide(pentagramButton, "translationX", 0, dip(52));
        slide(pentagramButton, "translationY", 0, dip(52));
        slide(heartButton, "translationY", 0, dip(75));
        shapeMenuExpanded = true;
    }

    public void collapseShapeMenu() {
        slide(paintButton, "translationY", -dip(75), 0);
        slide(squareButton, "translationX", dip(52), 0);
        slide(squareButton, "translationY", -dip(52), 0);
        slide(roundButton, "translationX", dip(75), 0);
        slide(pentagramButton, "translationX", dip(52), 0);
        slide(pentagramButton, "translationY", dip(52), 0);
        slide(heartButton, "translationY", dip(75), 0);
        shapeMenuExpanded = false;
    }

    /**
     * Shared by the shape buttons' listeners FreeShapeClickListener to HeartShapeClickListener.
     */
    public void selectShape(int mode, int iconRes) {
        collapseShapeMenu();
        captureMode = mode;
        markSizeView.setCutStatus(captureMode);
        circleCopyButton.setImageResource(iconRes);
    }

    /**
     * Shared by the full screen listeners RectCopyClickListener and CaptureAllClickListener: the
     * preset full screen captureRect is taken.
     */
    public void captureFullScreen() {
        markSizeView.setUnmarkedColor(context.getResources().getColor(com.zeroapp.maxtouch.R.color.transparent));
        captureTips.setVisibility(View.GONE);
        captureAllButton.setVisibility(View.GONE);
        markTypeButton.setVisibility(View.GONE);
        rectCopyButton.setVisibility(View.GONE);
        circleCopyButton.setVisibility(View.GONE);
        rectCopyButton.postDelayed(this::startCapture, 200);
    }

    /**
     * Shared by MarkCaptureListener once a rectangle or a path is marked.
     */
    public void onMarked() {
        markSizeView.reset();
        markSizeView.setUnmarkedColor(context.getResources().getColor(com.zeroapp.maxtouch.R.color.transparent));
        markSizeView.setEnabled(false);
        startCapture();
    }

    public void hideTips() {
        captureTips.setVisibility(View.GONE);
        captureAllButton.setVisibility(View.GONE);
        markTypeButton.setVisibility(View.GONE);
    }

    /**
     * Back key on the overlay closes it.
     */
    public static final class BackKeyListener implements View.OnKeyListener {
        final ScreenCaptureManager manager;

        public BackKeyListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    manager.dismiss();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Shape menu: free drawing.
     */
    public static final class FreeShapeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public FreeShapeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.selectShape(0, R.mipmap.screen_any);
        }
    }

    /**
     * Shape menu: square.
     */
    public static final class SquareShapeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public SquareShapeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.selectShape(1, R.mipmap.screen_square);
        }
    }

    /**
     * Shape menu: round.
     */
    public static final class RoundShapeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public RoundShapeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.selectShape(2, R.mipmap.screen_round);
        }
    }

    /**
     * Shape menu: pentagram.
     */
    public static final class PentagramShapeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public PentagramShapeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.selectShape(3, R.mipmap.screen_pentagram);
        }
    }

    /**
     * Shape menu: heart.
     */
    public static final class HeartShapeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public HeartShapeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.selectShape(4, R.mipmap.screen_heart);
        }
    }

    /**
     * Captures the whole screen.
     */
    public static final class RectCopyClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public RectCopyClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.captureFullScreen();
        }
    }

    /**
     * Close button of the overlay.
     */
    public static final class CloseClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public CloseClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.dismiss();
        }
    }

    /**
     * Fans the shape buttons out, or back in.
     */
    public static final class ShapeMenuClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public ShapeMenuClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            if (manager.shapeMenuExpanded) {
                manager.collapseShapeMenu();
            } else {
                manager.expandShapeMenu();
            }
        }
    }

    /**
     * Marks by a free path.
     */
    public static final class FreeMarkClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public FreeMarkClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.markSizeView.setIsMarkRect(false);
            manager.rectCopyButton.setImageResource(R.mipmap.ic_any);
        }
    }

    /**
     * Marks by a rectangle.
     */
    public static final class RectMarkClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public RectMarkClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.markSizeView.setIsMarkRect(true);
            manager.rectCopyButton.setImageResource(R.mipmap.ic_square);
        }
    }

    /**
     * Switches between rectangle and free marking.
     */
    public static final class MarkTypeClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public MarkTypeClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.rectMode = !manager.rectMode;
            manager.markSizeView.setIsMarkRect(manager.rectMode);
            manager.markTypeButton.setText(manager.rectMode ? R.string.capture_type_rect : R.string.capture_type_free);
        }
    }

    /**
     * A marked rectangle or path starts the capture.
     */
    public static final class MarkCaptureListener implements MarkSizeView.MarkSizeListener {
        final ScreenCaptureManager manager;

        public MarkCaptureListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onRectMarked(Rect rect) {
            manager.captureRect = new Rect(rect);
            manager.onMarked();
        }

        @Override
        public void onPathMarked(MarkSizeView.GraphicPath path) {
            manager.selection = path;
            manager.onMarked();
        }

        @Override
        public void onMarkStarted() {
            manager.hideTips();
        }

        @Override
        public void onMarkReset() {
            manager.hideTips();
        }
    }

    /**
     * Captures the whole screen.
     */
    public static final class CaptureAllClickListener implements View.OnClickListener {
        final ScreenCaptureManager manager;

        public CaptureAllClickListener(ScreenCaptureManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(View v) {
            manager.captureFullScreen();
        }
    }
}
