package com.norlerex.bigbang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/** Shows the GIF made from a video (extra gifPath), with share and delete. */
public class GifSaveResultActivity extends Activity {

    private GifDrawable gifDrawable;
    private String gifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_save_result);
        gifPath = getIntent().getStringExtra("gifPath");
        ((TextView) findViewById(R.id.gif_result_path)).setText(gifPath);
        if (gifPath != null) {
            try (InputStream in = new FileInputStream(gifPath)) {
                gifDrawable = new GifDrawable(in);
                ((ImageView) findViewById(R.id.gif_result_img)).setImageDrawable(gifDrawable);
                gifDrawable.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.gif_result_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/gif");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(gifPath)));
                startActivity(Intent.createChooser(share, null));
            }
        });
        findViewById(R.id.gif_result_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new File(gifPath).delete();
                finish();
            }
        });
    }

    public GifDrawable getGifDrawable() {
        return gifDrawable;
    }

    @Override
    protected void onDestroy() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
        super.onDestroy();
    }
}
