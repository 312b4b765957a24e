/*
 * Runs as a one-pixel transparent activity that asks the system for screen-capture permission and
 * passes the capture region and type to FloatWindowsService. onCreate reads the region and type
 * from the launching intent and posts the permission request. On approval, onActivityResult either
 * calls the running service directly or stores the permission data in the service's static fields,
 * starts it and broadcasts the region shortly after. On refusal, or if the request throws, it
 * broadcasts VIEW_TO_VISIBLE, closes the long-screen cut window and finishes.
 */
package com.cyleto.maxtouch.longscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norlerex.bigbang.service.FloatWindowsService;
import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.LogUtil;
import com.zeroapp.maxtouch.R;

public class LongScreenCaptureActivity extends AppCompatActivity {

    private MediaProjectionManager projectionManager;
    private ScreenCaptureHolder captureHolder;
    private Rect captureRect;
    private int captureType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (FloatWindowsService.getInstance() != null) {
                            // With the service already running, only captureType is handed over
                            // and the activity finishes at once.
                            FloatWindowsService.getInstance().startCaptureWithShape(captureType);
                            finish();
                        } else {
                            // The permission data and screen height are stored before startService
                            // is called, so they are in place before the service is created.
                            FloatWindowsService.setProjectionData(data);
                            FloatWindowsService.setScreenHeight(DensityUtil.getScreenHeight(this));
                            startService(new Intent(getApplicationContext(), FloatWindowsService.class));

                            // startService returns before the service is created, so the region
                            // broadcast is delayed 100 ms on the main thread, after which the
                            // activity finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent();
                                    i.setAction("StartCaptureBroadcastReceiver");
                                    // the region overlay's markedArea, mGraphicPath and cutStatus
                                    i.putExtras(getIntent());
                                    // These repeat the values read in onCreate and override any
                                    // same-named keys copied from the launch intent just above.
                                    i.putExtra("left", captureRect.left);
                                    i.putExtra("top", captureRect.top);
                                    i.putExtra("right", captureRect.right);
                                    i.putExtra("bottom", captureRect.bottom);
                                    i.putExtra("type", captureType);
                                    sendBroadcast(i);

                                    finish();
                                }
                            }, 100);
                        }
                    }
                } else {
                    // Refused: the float button comes back and the long-screen windows close.
                    sendBroadcast(new Intent("VIEW_TO_VISIBLE"));
                    LongScreenCutWindow.getInstance(getApplicationContext()).dismiss();
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Used as the request code of the permission request. It must stay equal to REQUEST_CODE
     * because onActivityResult handles only that value; with both at 1, the result reaches the
     * case above.
     */
    int requestCode = 1;
    private int captureFlag = 0;
    private static final int REQUEST_CODE = 1;
    private Intent resultData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.trans));
        setContentView(R.layout.activity_long_screen_capture);

        projectionManager = (MediaProjectionManager) getApplication().getSystemService("media_projection");

        // Shrink the window to a single pixel in the top-left corner
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.x = 0;
        lp.y = 0;
        lp.height = 1;
        lp.width = 1;
        window.setAttributes(lp);

        Intent intent = getIntent();

        // A missing coordinate or type reads as 0, so with no extras at all the region is an empty
        // Rect at the origin.
        int top = intent.getIntExtra("top", 0);
        int left = intent.getIntExtra("left", 0);
        int right = intent.getIntExtra("right", 0);
        int bottom = intent.getIntExtra("bottom", 0);
        captureType = intent.getIntExtra("type", 0);

        captureRect = new Rect(left, top, right, bottom);

        // Posting defers the request until onCreate has returned and the one-pixel window is set
        // up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int agreementRequestCode = requestCode;
                    // MediaProjection exists only from API 21, so older systems send no request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MediaProjectionManager mediaProjectionManager =
                                (MediaProjectionManager) getSystemService(
                                        Context.MEDIA_PROJECTION_SERVICE);
                        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                                agreementRequestCode);
                    }
                } catch (Exception e) {
                    // A failure while requesting takes the same cleanup path as a refusal.
                    e.printStackTrace();
                    sendBroadcast(new Intent("VIEW_TO_VISIBLE"));
                    LongScreenCutWindow.getInstance(getApplicationContext()).dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (captureHolder != null) {
            ScreenCaptureHolder holder = captureHolder;
            // The virtual display is released before its projection is stopped, and each field is
            // set to null so a later pass does not release it again.
            if (holder.virtualDisplay != null) {
                holder.virtualDisplay.release();
                holder.virtualDisplay = null;
                LogUtil.debug("ScreenCaptureActivity", "virtual display stopped");
            }
            if (holder.mediaProjection != null) {
                holder.mediaProjection.stop();
                holder.mediaProjection = null;
            }
            LogUtil.debug("ScreenCaptureActivity", "mMediaProjection undefined");
            LogUtil.debug("ScreenCaptureActivity", "application destroy");
        }
        super.onDestroy();
    }
}
