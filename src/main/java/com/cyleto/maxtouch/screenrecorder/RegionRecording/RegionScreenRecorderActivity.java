package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Asks for the screen capture consent and hands the result to RegionScreenRecorder, then shows
 * the floating controller (region frame unless isRegion is false).
 */
public class RegionScreenRecorderActivity extends Activity {
    private static final int REQUEST_CODE = 1001;

    private boolean region;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        region = getIntent().getBooleanExtra("isRegion", true);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        FloatingProgressWindow window = FloatingProgressWindow.getInstance(getApplicationContext());
        if (resultCode == RESULT_OK && data != null) {
            RegionScreenRecorder recorder = RegionScreenRecorder.getInstance(getApplicationContext());
            recorder.init();
            recorder.setProjectionResult(resultCode, data);
            window.projectionReady = true;
            window.fullScreen = !region;
            window.reset();
            window.show();
        } else {
            window.dismiss();
        }
        finish();
    }
}
