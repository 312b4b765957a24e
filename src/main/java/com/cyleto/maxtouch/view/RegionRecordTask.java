/*
 * Runnable that starts a region screen recording from the menu view's context through the
 * RegionScreenRecorder singleton. A running recording only raises a toast, and an already
 * connected recorder makes it do nothing. Otherwise it either opens RegionScreenRecorderActivity,
 * when no projection intent is stored, or reuses the stored intent and brings up the
 * FloatingProgressWindow.
 */
package com.cyleto.maxtouch.view;

import android.content.Intent;

import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.utils.ToastUtils;

public final class RegionRecordTask implements Runnable {
    final ExpandFloatMenuView menuView;

    public RegionRecordTask(ExpandFloatMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void run() {
        RecordService recordService = RegionScreenRecorder.getInstance(menuView.context).recordService;
        // The checks run in order, so a live recording is reported before the connection state is
        // looked at.
        if (recordService != null && recordService.recording) {
            ToastUtils.showToast("is recording");
        } else if (!RegionScreenRecorder.getInstance(menuView.context).connected) {
            // Without a stored projectionIntent the activity is started, and this path does not
            // show the progress window itself.
            if (RegionScreenRecorder.getInstance(menuView.context).projectionIntent == null) {
                Intent intent = new Intent(menuView.context, RegionScreenRecorderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isRegion", false);
                menuView.context.startActivity(intent);
            } else {
                // With an intent already held, projection restarts and the progress window is
                // resumed and shown, full screen as the first time.
                RegionScreenRecorder.getInstance(menuView.context).startProjection();
                FloatingProgressWindow.getInstance(menuView.context).paused = true;
                FloatingProgressWindow.getInstance(menuView.context).resume();
                FloatingProgressWindow.getInstance(menuView.context).fullScreen = true;
                FloatingProgressWindow.getInstance(menuView.context).show();
            }
        }
    }
}
