/*
 * Screen that lets the user trim a video, pick a frame rate and launch GIF creation for the chosen
 * segment. onCreate requires the make_gif_path extra. It reads a metadata value as the initial
 * endMs and hands the URI to VideoPlayView, which reports trimmed bounds back through onTrim.
 * Tapping the create text checks the segment length, broadcasts the GIF path and a stop to any
 * earlier GifMakeTask, then starts a new task and closes the screen. The frame-rate picker only
 * updates frameRate, which is read when the task is built.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.maxtouch.dialog.ListPickerDialog;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.IOException;

public class Mp4ToGifActivity extends Activity implements View.OnClickListener, VideoPlayView.OnTrimListener {

    VideoPlayView videoPlayView;
    /**
     * startMs starts at 0 and endMs at the metadata value, so the range covers the whole file
     * until onTrim fires.
     */
    private int startMs;
    private int endMs;

    private String videoPath;
    private TextView newGifText;
    private TextView cancelText;
    private ImageView showCaseView;
    private ImageView ftpImage;

    private boolean ready = false;
    /**
     * Frames per second passed to the encoder; it stays 5 until the picker changes it.
     */
    int frameRate = 5;
    private String gifPath;

    @Override
    public void onTrim(int startMs, int endMs) {
        this.endMs = endMs;
        this.startMs = startMs;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.ftp_img:
                ListPickerDialog listPickerDialog = new ListPickerDialog(this, new int[] { 1, 3, 5, 7, 10 }, 7);
                listPickerDialog.show();
                listPickerDialog.listener = new ListPickerDialog.OnValueSelectedListener() {

                    public final void onValueSelected(String s) {
                        // The picker's string is parsed back to an int, so it must return plain
                        // digits.
                        frameRate = Integer.parseInt(s);
                    }
                };
                break;
            case R.id.new_gif_tv:
                    // Rejects segments longer than 31000 ms. For example, startMs 2000 and endMs
                    // 40000 give 38000: the toast shows and the screen stays open.
                    if((endMs - startMs) > 31000) {
                    ToastUtils.showToast("video is too long,please select a segment of the video !");
                } else {

                    // Replaces every .mp4 occurrence in the path. A path without .mp4 yields the
                    // video path itself as the output.
                    gifPath = videoPath.replace(".mp4", ".gif");
                    File file = new File(gifPath);
                    //callback gif path
                    Intent intentG = new Intent("get_gif_path");
                    intentG.putExtra("gifPath", gifPath);
                    Mp4ToGifActivity.this.sendBroadcast(intentG);
                    //stop any gif still being made
                    sendBroadcast(new Intent("com.cyleto.maxtouch.gifmaker.stop_making_gif"));
                    //make the gif on a background thread
                    GifMakeTask gifMakeTask = new GifMakeTask(this.getApplicationContext());
                    // The stop broadcast above is sent before this task registers its receiver, so
                    // it reaches only earlier tasks. The application context is used because this
                    // activity finishes right after the thread starts.
                    gifMakeTask.videoPath = videoPath;
                    gifMakeTask.gifPath = file.getAbsolutePath();
                    gifMakeTask.startMs = startMs;
                    gifMakeTask.endMs = endMs;
                    gifMakeTask.frameRate = frameRate;
                    // An inner thread is created through gifMakeTask. It must be assigned to
                    // makeThread before a stop broadcast can interrupt it.
                    gifMakeTask.makeThread = gifMakeTask.new MakeGifThread();
                    gifMakeTask.makeThread.start();

                    //finish activity
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp4_to_gif);

        // Without the extra there is nothing to load, so the screen closes at once.
        if (!getIntent().hasExtra("make_gif_path")) {
            Toast.makeText(this, "Video not found. Please try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        videoPath = getIntent().getStringExtra("make_gif_path");
        Uri uri = Uri.parse(videoPath);

        videoPlayView = (VideoPlayView) findViewById(R.id.videoPlayView);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On failure the retriever is released and the activity closes without a message.
            retriever.setDataSource(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            finish();
            return;
        }
        // Metadata key 9 is parsed as a long and narrowed to int. A missing value makes parseLong
        // throw NumberFormatException here.
        endMs = (int) Long.parseLong(retriever.extractMetadata(9));
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        File file = new File(uri.getPath());

        videoPlayView.setOnTrimVideoListener(this);
        videoPlayView.setVideoURI(uri);

        new StringBuilder("Edited file save name: ").append(file.getAbsolutePath());

        showCaseView = (ImageView) findViewById(R.id.mShowCaseIv);

        newGifText = (TextView) findViewById(R.id.new_gif_tv);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        newGifText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        ftpImage = (ImageView) findViewById(R.id.ftp_img);
        ftpImage.setOnClickListener(this);
    }

}
