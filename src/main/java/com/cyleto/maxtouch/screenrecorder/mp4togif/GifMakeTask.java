/*
 * Runs GIF encoding of a video segment on a background thread and reports progress and outcome
 * through broadcasts. The caller sets videoPath, gifPath, startMs, endMs and frameRate, assigns
 * makeThread and starts it. The constructor registers a receiver for the stop action, so a later
 * stop broadcast interrupts that thread. MakeGifThread sends a start broadcast, forwards each
 * encoder progress callback with current and total extras, and ends with a broadcast carrying a
 * success flag. releaseStopReceiver is synchronized and nulls the receiver, so it unregisters at
 * most once, whichever path gets there first.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class GifMakeTask {

    /**
     * Set only by the Context constructor; run opens the video and sends every broadcast through
     * it.
     */
    Context context;
    String videoPath;
    String gifPath;
    int startMs;
    int endMs;
    int frameRate;

    /**
     * Thread the stop receiver interrupts. The creator assigns it after construction, and the
     * receiver does nothing while it is null.
     */
    MakeGifThread makeThread;

    public GifMakeTask() {
    }

    private StopReceiver  stopReceiver;

    public GifMakeTask(Context context) {
        this.context = context;
        stopReceiver = new StopReceiver();
        // This receiver is unregistered once, either in StopReceiver after it has interrupted a
        // non-null makeThread, or when MakeGifThread finishes.
        context.registerReceiver(stopReceiver,new IntentFilter("com.cyleto.maxtouch.gifmaker.stop_making_gif"));
    }

    public final class MakeGifThread extends Thread{

        public MakeGifThread() {
        }

        public  void run(){
            try {

            final GifEncoder encoder = new GifEncoder();
            encoder.listener = new GifEncoder.OnProgressListener() {
                public final void onProgress(int current, int total) {
                    Intent intent = new Intent(" com.cyleto.maxtouch.gifmaker.action.MAKE_GIF");
                    intent.putExtra("total", total);
                    intent.putExtra("current", current);
                    context.sendBroadcast(intent);
                }
            };
            // Start time for the elapsed figure in the done log; integer division by 1000 drops
            // the fraction, so 2500 ms reports 2 seconds.
            long t = System.currentTimeMillis();
            Intent intent = new Intent(" com.cyleto.maxtouch.gifmaker.action.MAKE_GIF").putExtra("start", "start");
            context.sendBroadcast(intent);
            Uri uri = Uri.parse(videoPath);
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(context, uri);
            new StringBuilder("----------------------------------").append(uri.getPath());
            boolean b = encoder.saveGif(r,
                    startMs, endMs,
                    frameRate, gifPath,this);
            // The done broadcast carries the file only when saveGif returns true. On false, a
            // failed done broadcast follows the start broadcast.
            if(b) {
                long t1 = System.currentTimeMillis();
                // b is true on this branch, so the log text always reads success.
                intent = new Intent(" com.cyleto.maxtouch.gifmaker.action.MAKE_GIF")
                        .putExtra("log", "Done! " + (b ? " success " : " failed ") +
                                " cost time=" + ((t1 - t) / 1000) +
                                " seconds  \nsave at=" + gifPath);
                intent.putExtra("file", gifPath).putExtra("success",true);
                context.sendBroadcast(intent);
            } else {
                context.sendBroadcast(new Intent(" com.cyleto.maxtouch.gifmaker.action.MAKE_GIF")
                        .putExtra("log", "Done!  failed ").putExtra("success", false));
            }
            } finally {
                // Runs on success, failure or an exception from setDataSource or saveGif, so the
                // stop receiver is released in each case.
                releaseStopReceiver();
            }

        }
    }

    final class StopReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if("com.cyleto.maxtouch.gifmaker.stop_making_gif".equals(intent.getAction())) {
                if(makeThread!=null){
                    makeThread.interrupt();
                    // Clearing makeThread makes a repeated stop broadcast a no-op for this task.
                    makeThread = null;
                    releaseStopReceiver();
                }
            }
        }
    }

    /**
     * The null check and reset make a second call, from the other of the two release paths, do
     * nothing.
     */
    private synchronized void releaseStopReceiver() {
        if (stopReceiver != null) {
            context.unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

}
