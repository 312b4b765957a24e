package com.norlerex.bigbang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/** Shows a made GIF (extra gifPath). */
public class GifSaveResultActivity extends Activity {

    private GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_save_result);
        String gifPath = getIntent().getStringExtra("gifPath");
        ((TextView) findViewById(R.id.gif_result_path)).setText(gifPath);
        if (gifPath != null) {
            try {
                gifDrawable = new GifDrawable(gifPath);
                ((ImageView) findViewById(R.id.gif_result_img)).setImageDrawable(gifDrawable);
                gifDrawable.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
        }
        super.onDestroy();
    }
}
