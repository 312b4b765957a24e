/*
 * Shows and runs a set of overlay windows for choosing a screen region for a long screenshot: a
 * full-screen selection view, a draggable center handle, four edge strips, start and close
 * buttons, a shape-type menu, a mode dialog and a zoomable preview of the last long image. One
 * instance is created lazily by getInstance. Its constructor inflates every view, reads the screen
 * size and calls initRect, which sets the selection to the whole screen and wires the edge
 * listeners. The rect fields are shared state: the edge listeners and the center-handle drag write
 * them, and updateHandlePositions reads them on each finger lift to realign all four strips. The
 * start button sends the rect out by broadcast or activity launch and hides the views; dismiss
 * removes the windows and, during a capture, opens the result screen for the saved long image.
 */
package com.cyleto.maxtouch.longscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.norlerex.bigbang.copy.PinchImageView;
import com.norlerex.bigbang.service.FloatWindowsService;
import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.longscreen.view.LongScreenSelectView;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

import java.io.File;

/**
 * Acts as the touch listener of the center handle only; each of the four edge strips gets its own
 * inner listener class in initRect.
 */
public final class LongScreenCutWindow
        implements View.OnTouchListener {
    private final LayoutInflater inflater;
    /**
     * Posted by hideCutTypeMenu with a delay of animDuration, so the menu window is removed only
     * after its slide-in animations finish; the squareButton click cancels a pending one.
     */
    private static final int MESSAGE_HIDE = 1001;
    public Context context;
    /**
     * initRect sets centerX and centerY to the screen center, but moveCenterButton later stores
     * the handle's top-left corner in them.
     */
    public float centerX;
    public float screenHeight;
    public float centerY;
    public float screenWidth;
    /**
     * Holds -1 only until the constructor runs; every y conversion between raw screen and window
     * coordinates in this class adds or subtracts it.
     */
    public int topOffset = -1;
    /**
     * Filled by the smartButton click each time, just before dialogView is added.
     */
    WindowManager.LayoutParams dialogLayoutParams;
    public WindowManager windowManager;
    /**
     * Shared by two windows: the full-screen preview in showLongImage and the cut-type menu in the
     * squareButton click, so each writer resets the fields it needs before adding.
     */
    public WindowManager.LayoutParams pinchLayoutParams;
    /**
     * This class writes only x and y here, through moveCenterButton.
     */
    public WindowManager.LayoutParams centerLayoutParams;
    /**
     * For the four strip params below, this class writes only position and length (height for left
     * and right, width for top and bottom), in the edge listeners and updateHandlePositions.
     */
    public WindowManager.LayoutParams leftLineLayoutParams;
    public WindowManager.LayoutParams topLineLayoutParams;
    public WindowManager.LayoutParams rightLineLayoutParams;
    public WindowManager.LayoutParams bottomLineLayoutParams;
    public WindowManager.LayoutParams toolLayoutParams;
    /**
     * Window of selectView, the full-screen mask (filled in by ExpandFloatMenuView).
     */
    public WindowManager.LayoutParams maskParams;
    /**
     * Cleared when the menu starts a new session.
     */
    public boolean isFinished;
    public final View centerControlView;
    private ImageView longImageView;

    /**
     * Edges of the selection in window coordinates; the edge listeners keep rectRight - rectLeft
     * at least minRectWidth and rectBottom - rectTop at least minRectHeight.
     */
    float rectLeft;
    float rectTop;
    float rectRight;
    float rectBottom;
    /**
     * Minimum selection size in raw pixels, not dp, so it covers a different share of the screen
     * on each density.
     */
    float minRectWidth = 300;
    float minRectHeight = 150;
    /**
     * Used both as the animator length and as the hide-message delay, which keeps the removal of
     * the menu after its animation.
     */
    private int animDuration = 300;
    /**
     * Root of the shape menu; it holds the five shape items and the collapse icon.
     */
    final View cutTypeView;
    public final View longImageRootView;
    public final LongScreenSelectView selectView;
    public final ImageView startButton;
    final PinchImageView pinchImageView;
    public final View leftLine;
    public final View topLine;
    public final View rightLine;
    public final View bottomLine;
    public int handleWidth;
    public int handleHeight;
    public final ImageView closeButton;
    public final ImageView squareButton;
    public final ImageView smartButton;
    View squareType;
    View circleType;
    View triangleType;
    View pentagramType;
    View heartType;
    private ImageView cutTypeIcon;
    private CheckBox automaticCheck;
    private CheckBox manualCheck;
    private CheckBox longPressCheck;
    private View automaticItem;
    private View manualItem;
    private View longPressItem;
    private TextView cancelText;
    private TextView okText;
    /**
     * Kept for the life of the process; the Context given on the first getInstance call is the one
     * used for every later call.
     */
    private static LongScreenCutWindow instance = null;
    final View dialogView;
    /**
     * Built with the no-Looper Handler constructor, so it binds to the Looper of the thread that
     * constructs the singleton; that thread must have one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HIDE:
                    try {
                        // removeViewImmediate throws when the view is not attached, for example
                        // after dismiss has already removed the menu; the catch absorbs that case.
                        windowManager.removeViewImmediate(cutTypeView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for this message.
            return false;
        }
    });
    /**
     * Pixels, not dp: the right and bottom strips are placed this far inside the right and bottom
     * edges of the rect.
     */
    public int handleOffset = 100;
    /**
     * Set by show and cleared by dismiss; dismiss reads it to decide whether to launch the result
     * screen.
     */
    public boolean isLongCapturing = false;

    /**
     * Half-resolution copy of the saved long image, decoded in show; recycled in dismiss and after
     * the start click.
     */
    Bitmap longBitmap;

    /**
     * Not synchronized, so it must be called from one thread; later Context arguments are ignored
     * once the instance exists.
     */
    public static LongScreenCutWindow getInstance(Context context) {

        if (instance == null) {
            instance = new LongScreenCutWindow(context);
        }
        return instance;

    }

    /**
     * Animates from offset x back to 0, returning the view to its layout position; hideCutTypeMenu
     * uses it to fold menu items in.
     */
    private void slideInX(View view, float x) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", x, 0);
        animator.setDuration(animDuration).start();

    }

    private void slideInY(View view, float y) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", y, 0);
        animator.setDuration(animDuration).start();

    }

    /**
     * Removes all overlay windows; when a capture was started by show, it first launches the
     * result screen for the long image file.
     */
    public final void dismiss() {
        if (isLongCapturing) {//分离是否调用了长截图的dismiss
            Intent intent = new Intent();
            intent.setAction("CAPTURERESULTACTIVITY");
            // The name must match the one built in show(): both append the "LONG_SCREEN_IMAGE"
            // preference counter, so a counter of 3 gives "MaxTouch_LongImage_3" in the app files
            // directory.
            String LONG_IMAGE_NAME = "MaxTouch_LongImage_" + LangPrefUtil.getInt(context, "LONG_SCREEN_IMAGE", 0);
            intent.putExtra("temp_file",
                    new File(context.getFilesDir(), LONG_IMAGE_NAME).getAbsolutePath());
            intent.putExtra("isLong", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The flag is cleared before any removal, so a second dismiss call does not launch the
        // result screen again.
        try {
            isLongCapturing = false;
            if (cutTypeView.isAttachedToWindow())
                windowManager.removeViewImmediate(cutTypeView);
            if (dialogView.isAttachedToWindow())
                windowManager.removeViewImmediate(dialogView);
            // These unconditional removals need their views attached; an exception here ends the
            // block, and the empty catch skips the rest, including the recycle.
            windowManager.removeViewImmediate(startButton);
            windowManager.removeViewImmediate(selectView);
            windowManager.removeViewImmediate(centerControlView);

            windowManager.removeViewImmediate(leftLine);
            windowManager.removeViewImmediate(topLine);
            windowManager.removeViewImmediate(rightLine);
            windowManager.removeViewImmediate(bottomLine);
            windowManager.removeViewImmediate(longImageRootView);
            // Guarded because the cut-type buttons, the preview and the close button may never
            // have been added.
            if (squareButton.isAttachedToWindow())
                windowManager.removeViewImmediate(squareButton);
            if (smartButton.isAttachedToWindow())
                windowManager.removeViewImmediate(smartButton);
            if (pinchImageView.isAttachedToWindow())
                windowManager.removeViewImmediate(pinchImageView);
            if (closeButton.isAttachedToWindow())
                windowManager.removeViewImmediate(closeButton);
            // Recycled last, after the windows that show it are gone.
            longBitmap.recycle();
        } catch (Exception e) {

        }


    }

    /**
     * Takes the wanted handle center in raw screen coordinates and places the handle window so its
     * center lands there; with handleWidth 120px and x 540, params.x becomes 480.
     */
    public final void moveCenterButton(float x, float y) {

        // handleWidth / 2 is integer division, so an odd handle size shifts the handle half a
        // pixel left.
        centerX = ((int) x - handleWidth / 2);
        centerY = ((int) y - handleHeight / 2 - topOffset);
        this.centerLayoutParams.y = ((int) y - handleHeight / 2 - topOffset);
        this.centerLayoutParams.x = ((int) x - handleWidth / 2);
        windowManager.updateViewLayout(centerControlView, centerLayoutParams);


    }

    /**
     * Opens the zoomable full-screen preview; pinchImageView must not be attached yet, or addView
     * throws. The back key, a tap and dismiss each remove it.
     */
    public final void showLongImage(Bitmap bitmap) {

        // FLAG_NOT_FOCUSABLE is left out here, unlike the menu path, so the window can take key
        // focus and back presses reach the key listener below.
        pinchLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        pinchLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        pinchLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        pinchLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        pinchLayoutParams.dimAmount = 0.5f;
        pinchLayoutParams.x = 0;
        pinchLayoutParams.y = 0;
        pinchLayoutParams.type = PermissionChecker.getOverlayWindowType();

        // The view is added before its background and bitmap are set; the updateViewLayout call at
        // the end applies the same params again.
        windowManager.addView(pinchImageView, pinchLayoutParams);

        pinchImageView.setBackgroundColor(context.getResources().getColor(R.color.image_bg));
        pinchImageView.setImageBitmap(bitmap);

        pinchImageView.setFocusableInTouchMode(true);
        pinchImageView.requestFocus();
        pinchImageView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Both the down and up of back or settings are consumed, but the window is removed
                // only on ACTION_UP, so the removal happens once per press.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        windowManager.removeView(pinchImageView);
                    return true;
                }
                return false;
            }
        });

        windowManager.updateViewLayout(pinchImageView, pinchLayoutParams);
    }

    /**
     * Moves the view from its layout position out to offset x; the squareButton click uses it to
     * fan the shape items out.
     */
    public final void slideOutX(final View view, float x) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, x);
        animator.setDuration(animDuration).start();

    }

    /**
     * Only changes visibility and reloads the image, so the windows must already be attached; it
     * also marks a capture as running, so close then opens the result screen.
     */
    public final void show() {

        isLongCapturing = true;
        this.centerControlView.setVisibility(View.VISIBLE);
        this.selectView.setVisibility(View.VISIBLE);
        this.leftLine.setVisibility(View.VISIBLE);
        this.topLine.setVisibility(View.VISIBLE);
        this.rightLine.setVisibility(View.VISIBLE);
        this.bottomLine.setVisibility(View.VISIBLE);
        this.rightLine.setVisibility(View.VISIBLE);

        this.closeButton.setVisibility(View.VISIBLE);
        this.startButton.setVisibility(View.VISIBLE);
        longImageRootView.setVisibility(View.VISIBLE);

        if (longImageView == null)
            longImageView = longImageRootView.findViewById(R.id.screen_longimage);
        String LONG_IMAGE_NAME = "MaxTouch_LongImage_" + LangPrefUtil.getInt(context, "LONG_SCREEN_IMAGE", 0);
        String longImagePath = new File(context.getFilesDir(), LONG_IMAGE_NAME).getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves both sides: a 1080x6000 file decodes to 540x3000. decodeFile
        // returns null if the file is missing, and the thumbnail click then skips the preview.
        options.inSampleSize = 2;
        longBitmap = BitmapFactory.decodeFile(longImagePath, options);
        longImageView.setImageBitmap(longBitmap);
        // The close button shows a confirm icon while a capture runs, but its click still calls
        // dismiss.
        closeButton.setImageResource(R.drawable.ic_yes);
    }

    /**
     * Recenters the rect on (rectCx, rectCy) and keeps its size: width 600, height 400 and center
     * (540, 900) give left 240, top 700, right 840, bottom 1100 when topOffset is 0.
     */
    public final void updateSelectRect(float rectCx, float rectCy) {
        rectLeft = rectCx - rectWidth / 2;
        rectTop = rectCy - rectHeight / 2 - topOffset;
        rectRight = rectCx + rectWidth / 2;
        rectBottom = rectCy + rectHeight / 2 - topOffset;
        selectView.setBounds(rectCx, rectCy, rectLeft, rectTop, rectRight, rectBottom);
    }

    public final void slideOutY(final View view, float y) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, y);
        animator.setDuration(animDuration).start();


    }

    /**
     * Cached selection size; the edge listeners recompute it from the dragged edge and the center
     * drag uses it for clamping and recentering.
     */
    public float rectWidth, rectHeight;
    private float leftHalfWidth;
    private float topHalfHeight;
    private float rightHalfWidth;
    private float bottomHalfHeight;

    /**
     * The half sizes cancel out, so the rect covers the whole screen: on 1080x2340 it is left 0,
     * top 0, right 1080, bottom 2340. Each call attaches new listener objects to the strips,
     * replacing the old ones.
     */
    public final void initRect() {
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        leftHalfWidth = screenWidth / 2;
        rectLeft = screenWidth / 2 - leftHalfWidth;
        topHalfHeight = screenHeight / 2;
        rectTop = screenHeight / 2 - topHalfHeight;
        rightHalfWidth = screenWidth / 2;
        rectRight = screenWidth / 2 + rightHalfWidth;
        bottomHalfHeight = screenHeight / 2;
        rectBottom = screenHeight / 2 + bottomHalfHeight;
        rectHeight = rectBottom - rectTop;
        rectWidth = screenWidth;

        leftLine.setOnTouchListener(new LeftHandleTouchListener());
        topLine.setOnTouchListener(new TopHandleTouchListener());
        rightLine.setOnTouchListener(new RightHandleTouchListener());
        bottomLine.setOnTouchListener(new BottomHandleTouchListener());
    }

    /**
     * Drags the left edge to the finger's raw X while the right edge stays fixed; a move that
     * would make the rect narrower than minRectWidth is ignored.
     */
    private final class LeftHandleTouchListener
            implements View.OnTouchListener {
        LeftHandleTouchListener() {
        }

        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    updateHandlePositions();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // rectWidth is set from the finger first; if it is too small it is restored
                    // from the stored edges, so it stays equal to rectRight - rectLeft. With
                    // rectRight 1000, a finger at 800 gives 200 and is rejected; a finger at 600
                    // gives 400 and rectLeft becomes 600.
                    rectWidth = rectRight - event.getRawX();
                    //判断截取框的最小范围。
                    if (rectWidth < minRectWidth) {
                        rectWidth = rectRight - rectLeft;
                        break;
                    }
                    rectLeft = event.getRawX();
                    // Only the dragged strip moves during the drag; the top and bottom strips keep
                    // their old x and width until ACTION_UP calls updateHandlePositions.
                    leftLineLayoutParams.x = ((int) rectLeft);
                    leftLineLayoutParams.y = ((int) rectTop);
                    leftLineLayoutParams.height = ((int) rectHeight);
                    windowManager.updateViewLayout(leftLine, leftLineLayoutParams);//移动截取框左边的界线
                    selectView.setBounds(rectLeft + rectWidth / 2, rectTop + rectHeight / 2, rectLeft, rectTop, rectRight, rectBottom);//更新被截取的框的边界
                    // topOffset is added back here because moveCenterButton subtracts it.
                    moveCenterButton(rectLeft + rectWidth / 2, rectTop + rectHeight / 2 + topOffset);//更新中心区域
                    break;
            }
            return false;
        }
    }

    /**
     * Drags the top edge to the finger's raw Y while the bottom stays fixed; with rectBottom 1000,
     * a finger at 900 gives height 100, below 150, and is ignored.
     */
    private final class TopHandleTouchListener
            implements View.OnTouchListener {
        TopHandleTouchListener() {
        }

        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    updateHandlePositions();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Same pattern as the left edge: a tentative height, restored from the stored
                    // edges when below the minimum.
                    rectHeight = rectBottom - event.getRawY();
                    //判断截取框的最小范围。
                    if (rectHeight < minRectHeight) {
                        rectHeight = rectBottom - rectTop;
                        break;
                    }
                    rectTop = event.getRawY();
                    topLineLayoutParams.x = ((int) rectLeft);
                    topLineLayoutParams.y = ((int) rectTop);
                    topLineLayoutParams.width = ((int) rectWidth);
                    windowManager.updateViewLayout(topLine, topLineLayoutParams);
                    selectView.setBounds(rectLeft + rectWidth / 2, rectTop + rectHeight / 2, rectLeft, rectTop, rectRight, rectBottom);
                    moveCenterButton(rectLeft + rectWidth / 2, rectTop + rectHeight / 2 + topOffset);
                    break;
            }
            return false;
        }
    }

    /**
     * Drags the right edge to the finger's raw X while the left stays fixed, with the same
     * minimum-width rule as the left edge.
     */
    private final class RightHandleTouchListener
            implements View.OnTouchListener {
        RightHandleTouchListener() {
        }


        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    updateHandlePositions();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rectWidth = event.getRawX() - rectLeft;
                    if (rectWidth < minRectWidth) {
                        rectWidth = rectRight - rectLeft;
                        break;
                    }
                    rectRight = event.getRawX();
                    // The strip sits handleOffset inside the edge: rectRight 1000 puts the strip
                    // window at x 900.
                    rightLineLayoutParams.x = ((int) rectRight - handleOffset);
                    rightLineLayoutParams.y = ((int) rectTop);
                    rightLineLayoutParams.height = ((int) rectHeight);
                    windowManager.updateViewLayout(rightLine, rightLineLayoutParams);
                    selectView.setBounds(rectLeft + rectWidth / 2, rectTop + rectHeight / 2, rectLeft, rectTop, rectRight, rectBottom);
                    moveCenterButton(rectLeft + rectWidth / 2, rectTop + rectHeight / 2 + topOffset);
                    break;
            }
            return false;
        }

    }

    /**
     * Drags the bottom edge to the finger's raw Y while the top stays fixed, with the same
     * minimum-height rule as the top edge.
     */
    private final class BottomHandleTouchListener
            implements View.OnTouchListener {
        BottomHandleTouchListener() {
        }

        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    updateHandlePositions();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rectHeight = event.getRawY() - rectTop;
                    if (rectHeight < minRectHeight) {
                        rectHeight = rectBottom - rectTop;
                        break;
                    }
                    rectBottom = event.getRawY();
                    bottomLineLayoutParams.x = ((int) rectLeft);
                    // As with the right strip, the bottom strip sits handleOffset above the edge:
                    // rectBottom 2000 puts it at y 1900.
                    bottomLineLayoutParams.y = ((int) rectBottom - handleOffset);
                    bottomLineLayoutParams.width = ((int) rectWidth);
                    windowManager.updateViewLayout(bottomLine, bottomLineLayoutParams);
                    selectView.setBounds(rectLeft + rectWidth / 2, rectTop + rectHeight / 2, rectLeft, rectTop, rectRight, rectBottom);
                    moveCenterButton(rectLeft + rectWidth / 2, rectTop + rectHeight / 2 + topOffset);
                    break;
            }
            return false;
        }
    }

    /**
     * Rebuilds all four strips from the shared rect fields, so strips that did not move during a
     * drag catch up; called on each ACTION_UP. All four strips must be attached, since
     * updateViewLayout throws for a view that is not.
     */
    public final void updateHandlePositions() {
        leftLineLayoutParams.x = ((int) rectLeft);
        leftLineLayoutParams.y = ((int) rectTop);
        leftLineLayoutParams.height = ((int) rectHeight);
        windowManager.updateViewLayout(leftLine, leftLineLayoutParams);
        topLineLayoutParams.x = ((int) rectLeft);
        topLineLayoutParams.y = ((int) rectTop);
        topLineLayoutParams.width = ((int) rectWidth);
        windowManager.updateViewLayout(topLine, topLineLayoutParams);
        bottomLineLayoutParams.x = ((int) rectLeft);
        bottomLineLayoutParams.y = ((int) rectBottom - handleOffset);
        bottomLineLayoutParams.width = ((int) rectWidth);
        windowManager.updateViewLayout(bottomLine, bottomLineLayoutParams);
        rightLineLayoutParams.x = ((int) rectRight - handleOffset);
        rightLineLayoutParams.y = ((int) rectTop);
        rightLineLayoutParams.height = ((int) rectHeight);
        windowManager.updateViewLayout(rightLine, rightLineLayoutParams);
    }

    /**
     * Plays the reverse of the squareButton fan-out with the same dp offsets, then removes the
     * menu window after animDuration through MESSAGE_HIDE. The circle and pentagram items move on
     * both axes, so each gets two animators.
     */
    public final void hideCutTypeMenu() {
        slideInY(squareType, -DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
        slideInX(circleType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
        slideInY(circleType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
        slideInX(triangleType, -DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
        slideInX(pentagramType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
        slideInY(pentagramType, DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
        slideInY(heartType, DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
        // If the menu is reopened before this message fires, the squareButton click removes the
        // message so the reopened menu stays.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE, animDuration);
    }

    /**
     * Inflates and configures every view once but adds none of the selection windows; the screen
     * size is read only here, so later rotation is not reflected.
     */
    private LongScreenCutWindow(Context context) {

        this.context = context;
        inflater = LayoutInflater.from(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        pinchLayoutParams = new WindowManager.LayoutParams();
        centerLayoutParams = new WindowManager.LayoutParams();
        leftLineLayoutParams = new WindowManager.LayoutParams();
        topLineLayoutParams = new WindowManager.LayoutParams();
        rightLineLayoutParams = new WindowManager.LayoutParams();
        bottomLineLayoutParams = new WindowManager.LayoutParams();
        toolLayoutParams = new WindowManager.LayoutParams();
        maskParams = new WindowManager.LayoutParams();
        dialogLayoutParams = new WindowManager.LayoutParams();
        this.centerControlView = inflater.inflate(R.layout.layout_centercontrol, null, false);
        centerControlView.setOnTouchListener(this);
        View longImageRootView = inflater.inflate(R.layout.layout_longimage, null, false);
        longImageView = longImageRootView.findViewById(R.id.screen_longimage);
        this.longImageRootView = longImageRootView;
        selectView = new LongScreenSelectView(this.context);
        this.startButton = new ImageView(this.context);
        this.startButton.setImageResource(R.mipmap.ic_start_screen);
        this.startButton.setBackgroundResource(R.drawable.circle_black_bg);
        this.pinchImageView = new PinchImageView(this.context);
        this.leftLine = new View(this.context);
        topLine = new View(this.context);
        this.rightLine = new View(this.context);
        this.bottomLine = new View(this.context);
        // The center handle is a 40dp square; moveCenterButton uses these sizes to center the
        // handle window on the finger.
        this.handleWidth = DensityUtil.dpToPx(40, this.context);
        this.handleHeight = DensityUtil.dpToPx(40, this.context);
        topOffset = DisplayUtils.getStatusBarHeight(this.context);
        screenHeight = DisplayUtils.getScreenHeight(this.context);
        screenWidth = DisplayUtils.getScreenWidth(this.context);

        // The status bar offset is not applied
        topOffset = 0;

        this.closeButton = new ImageView(this.context);
        this.squareButton = new ImageView(this.context);
        this.smartButton = new ImageView(this.context);
        final View cutTypeView = inflater.inflate(R.layout.layout_select_cut_type, null, false);
        this.squareType = cutTypeView.findViewById(R.id.type_square);
        this.circleType = cutTypeView.findViewById(R.id.type_circle);
        this.triangleType = cutTypeView.findViewById(R.id.type_triangle);
        this.pentagramType = cutTypeView.findViewById(R.id.type_pentagram);
        this.heartType = cutTypeView.findViewById(R.id.type_heart);
        this.cutTypeIcon = cutTypeView.findViewById(R.id.click_square);
        this.cutTypeView = cutTypeView;

        final View dialogView = inflater.inflate(R.layout.layout_screen_dialog, null, false);
        this.automaticCheck = dialogView.findViewById(R.id.automatic_check);
        this.manualCheck = dialogView.findViewById(R.id.manual_check);
        this.longPressCheck = dialogView.findViewById(R.id.check_long_press);
        this.automaticItem = dialogView.findViewById(R.id.automatic);
        this.manualItem = dialogView.findViewById(R.id.manual);
        this.longPressItem = dialogView.findViewById(R.id.linear_long_press);
        this.cancelText = dialogView.findViewById(R.id.screen_cancle);
        this.okText = dialogView.findViewById(R.id.screen_ok);
        this.dialogView = dialogView;

        // Must run after the screen size is read and the strips are created, since initRect reads
        // screenWidth and screenHeight and sets listeners on the strips.
        initRect();

        this.startButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Hides the tool through a "VIEW_TO_GONE" broadcast, sends the selected rect on, then
        // hides the selection windows.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent toolIntent = new Intent();
                toolIntent.setAction("VIEW_TO_GONE");
                LongScreenCutWindow.this.context.sendBroadcast(toolIntent);
                // When the service is running, the rect is delivered by broadcast. Otherwise
                // LongScreenCaptureActivity is launched with the same extras, so both receivers must
                // read the same keys.
                if (FloatWindowsService.getInstance() != null) {
                    Intent intent = new Intent();
                    intent.setAction("StartCaptureBroadcastReceiver");
                    // top and bottom get topOffset added to return to raw screen coordinates, and
                    // bottom is one pixel less: a rect from 0 to 2340 is sent as top 0, bottom
                    // 2339.
                    intent.putExtra("top", (int) selectView.getRectf().top + topOffset);
                    intent.putExtra("left", (int) selectView.getRectf().left);
                    intent.putExtra("right", (int) selectView.getRectf().right);
                    intent.putExtra("bottom", (int) selectView.getRectf().bottom + topOffset - 1);
                    // The shape index set by the shape menu: 0 square, 1 circle, 2 triangle, 3
                    // pentagram, 4 heart.
                    intent.putExtra("type", selectView.cutStatus);
                    LongScreenCutWindow.this.context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(LongScreenCutWindow.this.context, LongScreenCaptureActivity.class);
                    intent.putExtra("top", (int) selectView.getRectf().top + topOffset);
                    intent.putExtra("left", (int) selectView.getRectf().left);
                    intent.putExtra("right", (int) selectView.getRectf().right);
                    intent.putExtra("bottom", (int) selectView.getRectf().bottom + topOffset - 1);
                    intent.putExtra("type", selectView.cutStatus);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LongScreenCutWindow.this.context.startActivity(intent);
                }

                // Views are hidden, not removed, so they stay attached and show() can reveal them
                // again; isLongCapturing stays true. The recycle comes last so a null bitmap,
                // caught below, cannot stop the hiding.
                try {
                    centerControlView.setVisibility(View.GONE);
                    leftLine.setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                    rightLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    selectView.setVisibility(View.GONE);
                    if (longImageRootView.isAttachedToWindow())
                        longImageRootView.setVisibility(View.GONE);
                    if (squareButton.isAttachedToWindow())
                        squareButton.setVisibility(View.GONE);
                    if (smartButton.isAttachedToWindow())
                        smartButton.setVisibility(View.GONE);
                    if (pinchImageView.isAttachedToWindow())
                        pinchImageView.setVisibility(View.GONE);
                    if (closeButton.isAttachedToWindow())
                        closeButton.setVisibility(View.GONE);
                    longBitmap.recycle();
                } catch (Exception e) {

                }
            }
        });

        // Opens the preview from the thumbnail; skipped when the decode in show() returned null.
        longImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (longBitmap != null)
                    showLongImage(longBitmap);
            }
        });

        // A tap anywhere on the preview closes it; the back key path in showLongImage closes it as
        // well.
        this.pinchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowManager.removeViewImmediate(pinchImageView);
            }
        });


        this.closeButton.setImageResource(R.mipmap.close);
        this.closeButton.setBackground(this.context.getResources().getDrawable(R.drawable.circle_black_bg));
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        this.squareButton.setImageResource(R.mipmap.ic_square);
        this.squareButton.setBackground(this.context.getResources().getDrawable(R.drawable.black_bg_circle));
        this.squareButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        this.smartButton.setImageResource(R.mipmap.ic_intelligent);
        this.smartButton.setBackground(this.context.getResources().getDrawable(R.drawable.black_bg_circle));
        this.smartButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This reuses pinchLayoutParams, the same object showLongImage fills. The format set here
        // carries over into showLongImage, which never sets format.
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu window of 100x140dp, placed left of center near the bottom: on a 1080x2340
                // screen at density 3, x is 540 - 531 = 9 and y is 2340 - 477 = 1863.
                LongScreenCutWindow.this.pinchLayoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                LongScreenCutWindow.this.pinchLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                LongScreenCutWindow.this.pinchLayoutParams.width = DensityUtil.dpToPx(100, LongScreenCutWindow.this.context);
                LongScreenCutWindow.this.pinchLayoutParams.height = DensityUtil.dpToPx(140, LongScreenCutWindow.this.context);
                LongScreenCutWindow.this.pinchLayoutParams.format = PixelFormat.TRANSLUCENT;
                LongScreenCutWindow.this.pinchLayoutParams.x = DisplayUtils.getScreenWidth(LongScreenCutWindow.this.context) / 2 - DensityUtil.dpToPx(177, LongScreenCutWindow.this.context);
                LongScreenCutWindow.this.pinchLayoutParams.y = DisplayUtils.getScreenHeight(LongScreenCutWindow.this.context) - DensityUtil.dpToPx(159, LongScreenCutWindow.this.context) - topOffset;
                LongScreenCutWindow.this.pinchLayoutParams.type = PermissionChecker.getOverlayWindowType();
                // Drops a pending hide from an earlier hideCutTypeMenu, so a menu reopened within
                // animDuration is not removed by the old message.
                handler.removeMessages(MESSAGE_HIDE);
                // Added only once; later taps while it is shown just replay the fan-out
                // animations.
                if (!cutTypeView.isAttachedToWindow())
                    windowManager.addView(cutTypeView, pinchLayoutParams);
                // These offsets must match the ones in hideCutTypeMenu, or the items will not
                // return to their layout positions.
                slideOutY(squareType, -DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
                slideOutX(circleType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
                slideOutY(circleType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
                slideOutX(triangleType, -DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
                slideOutX(pentagramType, -DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
                slideOutY(pentagramType, DensityUtil.dpToPx(38, FacebookSdk.getApplicationContext()));
                slideOutY(heartType, DensityUtil.dpToPx(50, FacebookSdk.getApplicationContext()));
            }
        });

        smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not focusable, so the dialog gets no key focus, but it still takes touches on
                // its own area.
                LongScreenCutWindow.this.dialogLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                LongScreenCutWindow.this.dialogLayoutParams.gravity = Gravity.CENTER;
                LongScreenCutWindow.this.dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                LongScreenCutWindow.this.dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                LongScreenCutWindow.this.dialogLayoutParams.format = PixelFormat.TRANSLUCENT;
                dialogLayoutParams.type = PermissionChecker.getOverlayWindowType();
                // Guarded so repeated taps do not add the dialog twice, which would throw.
                if (!dialogView.isAttachedToWindow())
                    windowManager.addView(dialogView, dialogLayoutParams);
            }
        });

        cutTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCutTypeMenu();
            }
        });


        // Each shape item sets both icons to its shape, folds the menu in and stores its index in
        // the select view, which the start button later sends as "type".
        squareType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LongScreenCutWindow.this.squareButton.setImageResource(R.drawable.ic_square);
                cutTypeIcon.setImageResource(R.drawable.ic_square);
                hideCutTypeMenu();
                selectView.setCutStatus(0);
            }
        });

        circleType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LongScreenCutWindow.this.squareButton.setImageResource(R.drawable.ic_round);
                cutTypeIcon.setImageResource(R.drawable.ic_round);
                hideCutTypeMenu();
                selectView.setCutStatus(1);
            }
        });
        triangleType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LongScreenCutWindow.this.squareButton.setImageResource(R.drawable.cut_triangle);
                cutTypeIcon.setImageResource(R.drawable.cut_triangle);
                hideCutTypeMenu();
                selectView.setCutStatus(2);
            }
        });
        pentagramType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LongScreenCutWindow.this.squareButton.setImageResource(R.drawable.cut_pentagram);
                cutTypeIcon.setImageResource(R.drawable.cut_pentagram);
                hideCutTypeMenu();
                selectView.setCutStatus(3);
            }
        });
        heartType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LongScreenCutWindow.this.squareButton.setImageResource(R.drawable.cut_heart);
                cutTypeIcon.setImageResource(R.drawable.cut_heart);
                hideCutTypeMenu();
                selectView.setCutStatus(4);
            }
        });

        // Automatic and manual act as a radio pair, and each tap saves right away, storing under
        // "AUTO_SCREEN_WINDOW" whether automatic is checked.
        this.automaticItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automaticCheck.setChecked(true);
                manualCheck.setChecked(false);
                LangPrefUtil.putBoolean(LongScreenCutWindow.this.context, "AUTO_SCREEN_WINDOW", automaticCheck.isChecked());
            }
        });
        this.manualItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automaticCheck.setChecked(false);
                manualCheck.setChecked(true);
                LangPrefUtil.putBoolean(LongScreenCutWindow.this.context, "AUTO_SCREEN_WINDOW", automaticCheck.isChecked());
            }
        });

        // dialog 取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; a choice already made by tapping an item was saved at
                // that time and is not reverted.
                windowManager.removeViewImmediate(dialogView);
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current choice again before closing, so the stored value matches the
                // checkboxes even if no item was tapped.
                LangPrefUtil.putBoolean(LongScreenCutWindow.this.context, "AUTO_SCREEN_WINDOW", automaticCheck.isChecked());
                windowManager.removeViewImmediate(dialogView);
            }
        });

    }


    /**
     * Drags the whole selection by its center using raw coordinates, so the movement follows the
     * finger wherever the handle window is.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        event.getAction();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                updateHandlePositions();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the center so the whole rect stays on screen: with screenWidth 1080 and
                // rectWidth 600, touchX is held between 300 and 780.
                touchX = event.getRawX();
                touchY = event.getRawY();
                //保证一部分矩形框永远不会出现到屏幕之外去。
                if (touchX < rectWidth / 2)
                    touchX = rectWidth / 2;
                if (touchY < rectHeight / 2 + topOffset)
                    touchY = rectHeight / 2 + topOffset;
                if (touchX + rectWidth / 2 > screenWidth)
                    touchX = screenWidth - rectWidth / 2;
                if (touchY + rectHeight / 2 > screenHeight)
                    touchY = screenHeight - rectHeight / 2;
                moveCenterButton(touchX, touchY);//移动中心控制区域
                selectView.setCenter(touchX, touchY);//更新被选区域的中心位置。
                // Recomputes the edges from the clamped center, so later edge drags start from the
                // rect the user sees.
                updateSelectRect(touchX, touchY);//更新被选区域的边界
                break;
        }
        // Returning false leaves the event to the view's own handling after the drag logic has
        // run.
        return false;

    }

    /**
     * Finger positions of the center drag: the down position in view coordinates and the last
     * clamped move position in raw coordinates.
     */
    float touchDownX = 0;
    float touchDownY = 0;
    float touchX = 0;
    float touchY = 0;

}
