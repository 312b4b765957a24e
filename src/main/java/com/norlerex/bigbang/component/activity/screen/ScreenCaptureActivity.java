/*
 * Lets the user pick an area of the screen and then starts a screen grab of it. The area comes
 * from markView's rectangle or path callbacks, from the full-screen button, or from intent extras,
 * and is kept in captureRect or graphicPath, with the chosen shape in cutStatus. Each route ends
 * in startCapture, which shows the system MediaProjection prompt and broadcasts VIEW_TO_GONE and
 * SCREEN_START_CLICK. onActivityResult either closes with a VIEW_TO_VISIBLE broadcast or starts a
 * CaptureProcessor with the stored area, and onDestroy releases that processor. A round button
 * fans the shape buttons out and back with 500 ms translation animations.
 */
package com.norlerex.bigbang.component.activity.screen;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlerex.bigbang.R;
import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.view.MarkSizeView;

public class ScreenCaptureActivity extends Activity {
    private static final String TAG = "ScreenCaptureActivity";
    private int resultCode = 0;

    private Intent resultIntent = null;

    /**
     * Used both to launch the capture prompt and to recognise its result in onActivityResult.
     */
    private int requestCode = 1;

    /**
     * Starts true and flips on each markTypeButton click; the new value goes to markView and also
     * picks the button label.
     */
    private boolean rectMode = true;

    private MarkSizeView markView;
    private TextView tipsView;
    private Button captureAllButton;
    private Button markTypeButton;
    private ImageView rectCopyView;
    private ImageView circleCopyView;
    private ImageView paintCopyView;
    private ImageView selectRectCopyView;
    private ImageView roundButton;//圆形
    private ImageView squareButton;//方形
    private ImageView triangleButton;//三角形
    private ImageView pentagramButton;//五角星
    private ImageView heartButton;//心形
    private ImageView paintButton;//手绘

    private Rect captureRect;
    private MarkSizeView.GraphicPath graphicPath;

    private CaptureProcessor captureTask;
    private MediaProjectionManager projectionManager;
    private View rootView;

    /**
     * Whether the shape buttons are fanned out; the circleCopyView click toggles it and
     * collapseMenu clears it.
     */
    boolean expanded = false;

    // 0 freehand, 1 square, 2 round, 3 pentagram, 4 heart
    private int cutStatus = 1;

    /**
     * Animates translationX from 0 to space over 500 ms; a negative space moves the view left.
     */
    public static void expandX(View v, float space) {

        ObjectAnimator anim = ObjectAnimator
                .ofFloat(v, "translationX", 0, space);

        anim.setDuration(500).start();

    }

    /**
     * Works like expandX on translationY; a negative space moves the view up.
     */
    public static void expandY(View v, float space) {

        ObjectAnimator anim = ObjectAnimator
                .ofFloat(v, "translationY", 0, space);

        anim.setDuration(500).start();

    }

    /**
     * Animates from space back to 0, so it must be given the same space the matching expand call
     * used.
     */
    private static void collapseX(View V, float space) {
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(V, "translationX", space, 0);

        anim.setDuration(500).start();
    }

    private static void collapseY(View v, float space) {

        ObjectAnimator anim = ObjectAnimator
                .ofFloat(v, "translationY", space, 0);

        anim.setDuration(500).start();

    }

    /**
     * Each call mirrors one expand call in the circleCopyView listener with the same dip2px
     * distance. For example, paintButton's translationY goes from minus the 75 value back to 0.
     */
    public void collapseMenu(){
        collapseY(paintButton, -DensityUtil.dip2px(75, getApplicationContext()));
        collapseX(squareButton, DensityUtil.dip2px(52, getApplicationContext()));
        collapseY(squareButton, -DensityUtil.dip2px(52, getApplicationContext()));
        collapseX(roundButton, DensityUtil.dip2px(75, getApplicationContext()));
        collapseX(pentagramButton, DensityUtil.dip2px(52, getApplicationContext()));
        collapseY(pentagramButton, DensityUtil.dip2px(52, getApplicationContext()));
        collapseY(heartButton, DensityUtil.dip2px(75, getApplicationContext()));
        expanded = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than the saved bundle, so the base class gets no saved state to
        // restore.
        super.onCreate(null);
        // MediaProjection screen capture needs API 21. On older versions a VIEW_TO_VISIBLE
        // broadcast goes out and the activity closes at once.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this,"Sorry,only the Android phone version greater than 5.0 can use the screenshot function",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("VIEW_TO_VISIBLE");
            this.getApplicationContext().sendBroadcast(intent);
            finish();
        } else {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.trans));
            // Kept for startCapture, which builds the capture prompt intent from it.
            projectionManager = (MediaProjectionManager) getApplication()
                    .getSystemService(MEDIA_PROJECTION_SERVICE);

            setContentView(R.layout.activity_screen_capture);

            markView = (MarkSizeView) findViewById(R.id.mark_size);

            tipsView = (TextView) findViewById(R.id.capture_tips);
            captureAllButton = (Button) findViewById(R.id.capture_all);
            markTypeButton = (Button) findViewById(R.id.mark_type);
            rectCopyView = (ImageView) findViewById(R.id.recf_copy);
            circleCopyView = (ImageView) findViewById(R.id.circle_copy);
            paintCopyView = (ImageView) findViewById(R.id.select_paint_copy);
            selectRectCopyView = (ImageView) findViewById(R.id.select_recf_copy);
            squareButton = (ImageView) findViewById(R.id.circle_square);
            roundButton = (ImageView) findViewById(R.id.circle_round);
            triangleButton = (ImageView) findViewById(R.id.circle_triangle);
            pentagramButton = (ImageView) findViewById(R.id.circle_pentagram);
            heartButton = (ImageView) findViewById(R.id.circle_heart);
            paintButton = (ImageView) findViewById(R.id.circle_paint);
            rootView = findViewById(R.id.rootView);
            rectCopyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full-screen route: every control and the root view are hidden, and
                    // startCapture is posted 200 ms later instead of being called at once.
                    // captureRect and graphicPath keep whatever earlier marks left in them, which
                    // is null if there were none.
                    ScreenCaptureActivity.this.markView.setUnmarkedColor(getResources().getColor(R.color.transparent));
                    ScreenCaptureActivity.this.tipsView.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.captureAllButton.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.markTypeButton.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.rectCopyView.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.circleCopyView.setVisibility(View.GONE);
                    rootView.setVisibility(View.GONE);

                    rectCopyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCapture();
                        }
                    },200);
                }
            });

            //the click on circleCopyView for showing shape button
            circleCopyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles between collapseMenu and the fan-out below. The fan-out moves paint
                    // up, square up and right, round right, pentagram down and right, and heart
                    // down, by the 75 or 52 dip2px distances.
                    if (ScreenCaptureActivity.this.expanded) {
                        collapseMenu();
                    } else {
                        expandY(paintButton, -DensityUtil.dip2px(75, getApplicationContext()));
                        expandX(squareButton, DensityUtil.dip2px(52, getApplicationContext()));
                        expandY(squareButton, -DensityUtil.dip2px(52, getApplicationContext()));
                        expandX(roundButton, DensityUtil.dip2px(75, getApplicationContext()));
                        expandX(pentagramButton, DensityUtil.dip2px(52, getApplicationContext()));
                        expandY(pentagramButton, DensityUtil.dip2px(52, getApplicationContext()));
                        expandY(heartButton, DensityUtil.dip2px(75, getApplicationContext()));
                        ScreenCaptureActivity.this.expanded = true;
                    }
                }
            });

            paintCopyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches markView to free-form marking and shows the matching icon on
                    // rectCopyView. rectMode is left unchanged, so the next markTypeButton click
                    // flips from its own last value.
                    ScreenCaptureActivity.this.markView.setIsMarkRect(false);
                    rectCopyView.setImageResource(R.mipmap.ic_any);
                }
            });

            selectRectCopyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches markView back to rectangle marking and shows the square icon.
                    ScreenCaptureActivity.this.markView.setIsMarkRect(true);
                    rectCopyView.setImageResource(R.mipmap.ic_square);
                }
            });

            markTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rectMode = !rectMode;
                    ScreenCaptureActivity.this.markView.setIsMarkRect(rectMode);
                    ScreenCaptureActivity.this.markTypeButton.setText(rectMode ? R.string.capture_type_rect : R.string.capture_type_free);
                }
            });

            // Both marked callbacks store their result, then reset markView, set its unmarked
            // color to transparent and disable it before starting the capture.
            markView.setmOnClickListener(new MarkSizeView.MarkSizeListener() {
                @Override
                public void onRectMarked(Rect rect) {
                    // A copy is kept, so later changes to the Rect that markView handed in do not
                    // alter captureRect.
                    ScreenCaptureActivity.this.captureRect = new Rect(rect);

                    ScreenCaptureActivity.this.markView.reset();
                    ScreenCaptureActivity.this.markView.setUnmarkedColor(getResources().getColor(R.color.transparent));
                    ScreenCaptureActivity.this.markView.setEnabled(false);
                    startCapture();
                }

                @Override
                public void onPathMarked(MarkSizeView.GraphicPath path) {
                    ScreenCaptureActivity.this.graphicPath = path;

                    ScreenCaptureActivity.this.markView.reset();
                    ScreenCaptureActivity.this.markView.setUnmarkedColor(getResources().getColor(R.color.transparent));
                    ScreenCaptureActivity.this.markView.setEnabled(false);
                    startCapture();
                }

                @Override
                public void onMarkStarted() {
                    // Starting or resetting a mark hides the tips and both buttons, and neither
                    // callback shows them again.
                    ScreenCaptureActivity.this.tipsView.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.captureAllButton.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.markTypeButton.setVisibility(View.GONE);
                }

                @Override
                public void onMarkReset() {
                    ScreenCaptureActivity.this.tipsView.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.captureAllButton.setVisibility(View.GONE);
                    ScreenCaptureActivity.this.markTypeButton.setVisibility(View.GONE);
                }
            });

            captureAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // type 1: capture the rect passed in the intent; type 2: capture without the menu
            Intent intent = getIntent();
            // A missing extra gives 0, which matches neither branch and leaves the interactive
            // marking screen up.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                // Shrinks the window to zero size at the top-left corner and hides the controls,
                // so the activity covers nothing while the given area is captured.
                Window window = getWindow();
                window.setGravity(Gravity.LEFT | Gravity.TOP);

                WindowManager.LayoutParams params = window.getAttributes();

                params.x = 0;
                params.y = 0;
                params.height = 0;
                params.width = 0;
                window.setAttributes(params);
                tipsView.setVisibility(View.GONE);
                captureAllButton.setVisibility(View.GONE);
                markTypeButton.setVisibility(View.GONE);
                markView.setVisibility(View.GONE);
                circleCopyView.setVisibility(View.GONE);
                rectCopyView.setVisibility(View.GONE);

                // Missing coordinates default to 0; with all four absent, captureRect is the empty
                // Rect 0,0,0,0.
                int top = intent.getIntExtra("top", 0);
                int left = intent.getIntExtra("left", 0);
                int right = intent.getIntExtra("right", 0);
                int bottom = intent.getIntExtra("bottom", 0);
                captureRect = new Rect(left, top, right, bottom);

                markView.setUnmarkedColor(getResources().getColor(R.color.transparent));
                markView.setEnabled(false);
                startCapture();
            } else if (type == 2) {
                // Uses the same zero-size window, but captureRect is left null and markView stays
                // visible.
                Window window = getWindow();
                window.setGravity(Gravity.LEFT | Gravity.TOP);

                WindowManager.LayoutParams params = window.getAttributes();

                params.x = 0;
                params.y = 0;
                params.height = 0;
                params.width = 0;
                window.setAttributes(params);
                markView.setUnmarkedColor(getResources().getColor(R.color.transparent));
                tipsView.setVisibility(View.GONE);
                captureAllButton.setVisibility(View.GONE);
                markTypeButton.setVisibility(View.GONE);
                rectCopyView.setVisibility(View.GONE);
                circleCopyView.setVisibility(View.GONE);
                startCapture();
            }

            // Each shape button closes the menu, records its cutStatus code, passes that code to
            // markView and shows the matching icon on circleCopyView; cutStatus is later handed to
            // CaptureProcessor.
            paintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseMenu();
                    cutStatus = 0;
                    markView.setCutStatus(cutStatus);
                    circleCopyView.setImageResource(R.mipmap.screen_any);
                }
            });

            squareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseMenu();
                    cutStatus = 1;
                    markView.setCutStatus(cutStatus);
                    circleCopyView.setImageResource(R.mipmap.screen_square);
                }
            });

            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseMenu();
                    cutStatus = 2;
                    markView.setCutStatus(cutStatus);
                    circleCopyView.setImageResource(R.mipmap.screen_round);
                }
            });

            pentagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseMenu();
                    cutStatus = 3;
                    markView.setCutStatus(cutStatus);
                    circleCopyView.setImageResource(R.mipmap.screen_pentagram);
                }
            });

            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseMenu();
                    cutStatus = 4;
                    markView.setCutStatus(cutStatus);
                    circleCopyView.setImageResource(R.mipmap.screen_heart);
                }
            });


        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for any other request code just closes the activity.
        if (requestCode == this.requestCode) {
            // 0 is RESULT_CANCELED, meaning the capture prompt was declined. The VIEW_TO_VISIBLE
            // broadcast pairs with the VIEW_TO_GONE sent in startCapture.
            if (resultCode == 0) {
                Intent intent = new Intent();
                intent.setAction("VIEW_TO_VISIBLE");
                sendBroadcast(intent);
                finish();
            } else if (data != null && resultCode != 0) {
                this.resultCode = resultCode;
                this.resultIntent = data;
                // The processor gets the granted projection data and result code along with the
                // stored area state: captureRect, graphicPath and cutStatus, where either of the
                // first two may be null.
                captureTask = new CaptureProcessor(this, data, resultCode, captureRect, graphicPath, this.cutStatus);
                // Anything thrown while starting, Errors included, is printed and swallowed, so
                // the activity stays open.
                try {
                    captureTask.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCapture() {
        // Hides the root view on every route, including the mark callbacks and intent types that
        // did not hide it themselves.
        rootView.setVisibility(View.GONE);
        try {
            Intent captureIntent = this.projectionManager.createScreenCaptureIntent();

            // The answer arrives in onActivityResult with requestCode 1.
            startActivityForResult(captureIntent, this.requestCode);
            // One Intent is reused: it is sent as VIEW_TO_GONE, then its action is changed and it
            // is sent again as SCREEN_START_CLICK.
            Intent intent = new Intent();
            intent.setAction("VIEW_TO_GONE");
            sendBroadcast(intent);
            intent.setAction("SCREEN_START_CLICK");
            sendBroadcast(intent);
        } catch (Exception e) {
            // If building or launching the prompt throws, the activity closes and neither
            // broadcast is sent.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The task exists only after a granted result, so it is released only in that case.
        if (this.captureTask != null) {
            this.captureTask.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
