package com.cyleto.maxtouch.screenrecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.maxtouch.screenrecorder.mp4togif.Mp4ToGifActivity;
import com.cyleto.maxtouch.screenrecorder.player.PlayerActivity;
import com.zeroapp.maxtouch.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import videoedit.ConversionListener;
import videoedit.CropTask;
import videoedit.GifConverter;

/**
 * The finished recording: play it in PlayerActivity or make a GIF of it. A region
 * recording (isRecoder) arrives uncropped as previewPath and is cropped here into path. A GIF made
 * meanwhile arrives by the to_gif_result broadcast and is shown.
 */
public class RecorderResultActivity extends Activity implements View.OnClickListener {

    private String videoPath;
    private ImageView preview;
    private TextView pathText;
    private GifDrawable gifDrawable;

    private final BroadcastReceiver gifResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showGif(intent.getStringExtra("gifPath"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_result);
        preview = (ImageView) findViewById(R.id.recorder_result_img);
        pathText = (TextView) findViewById(R.id.recorder_result_path);
        findViewById(R.id.recorder_result_play).setOnClickListener(this);
        findViewById(R.id.recorder_result_gif).setOnClickListener(this);

        Intent intent = getIntent();
        final String path = intent.getStringExtra("path");
        if (intent.getBooleanExtra("isRecoder", false)) {
            setVideo(intent.getStringExtra("previewPath"));
            CropTask cropper = new CropTask(videoPath);
            cropper.setCropRegion(intent.getIntExtra("crop_w", 0), intent.getIntExtra("crop_h", 0),
                    intent.getIntExtra("crop_x", 0), intent.getIntExtra("crop_y", 0));
            GifConverter.convert(cropper, new GifConverter.ConversionInput(path), new ConversionListener() {
                @Override
                public void onSuccess() {
                    setVideo(path);
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            setVideo(path);
        }

        IntentFilter filter = new IntentFilter("to_gif_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gifResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gifResultReceiver, filter);
        }
    }

    private void setVideo(String path) {
        videoPath = path;
        pathText.setText(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                preview.setImageBitmap(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showGif(String gifPath) {
        if (gifPath == null) {
            return;
        }
        try {
            gifDrawable = new GifDrawable(gifPath);
            preview.setImageDrawable(gifDrawable);
            gifDrawable.start();
            pathText.setText(gifPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recorder_result_play) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("path", videoPath);
            startActivity(intent);
        } else if (id == R.id.recorder_result_gif) {
            Intent intent = new Intent(this, Mp4ToGifActivity.class);
            intent.putExtra("make_gif_path", videoPath);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(gifResultReceiver);
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
        }
        super.onDestroy();
    }
}
