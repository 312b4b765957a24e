/*
 * Receives the outcome of the crop-and-GIF conversion that the region recorder starts. On either
 * outcome it hides the progress window when GIF mode is on and stops the shake sensor. On success
 * it also opens the GIF screen on the converted file.
 */
package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import videoedit.ConversionListener;

import android.content.Intent;

import com.cyleto.maxtouch.screenrecorder.mp4togif.Mp4ToGifActivity;

final class ConvertCallback implements ConversionListener {
    private final RegionScreenRecorder recorder;

    ConvertCallback(RegionScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onSuccess() {
        if (recorder.gifState)
            recorder.progressWindow.hide();

        // outputPath was set by the recorder's stop receiver just before the conversion started.
        // NEW_TASK is required because the context used here need not be an activity.
        recorder.activityIntent = new Intent(recorder.context, Mp4ToGifActivity.class);
        recorder.activityIntent.putExtra("make_gif_path", recorder.outputPath);
        recorder.activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        recorder.context.startActivity(recorder.activityIntent);

        recorder.unregisterSensor();
    }

    @Override
    public final void onFailure() {
        if (recorder.gifState)
            recorder.progressWindow.hide();

        recorder.unregisterSensor();
    }
}
