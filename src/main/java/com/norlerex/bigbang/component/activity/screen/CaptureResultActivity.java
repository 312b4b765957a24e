package com.norlerex.bigbang.component.activity.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyleto.maxtouch.utils.AppUtils;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.ShareUtil;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Result of a capture: the image in extra temp_file (isLong for a long screenshot), with save and
 * share, or the text in extra text. Extra message is shown once the image is saved.
 */
public class CaptureResultActivity extends Activity {

    private String imagePath;
    private Bitmap image;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_result);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("temp_file");
        text = intent.getStringExtra("text");

        ImageView picture = (ImageView) findViewById(R.id.captured_pic);
        EditText textView = (EditText) findViewById(R.id.orc_text);
        if (imagePath != null) {
            image = BitmapFactory.decodeFile(imagePath);
            picture.setImageBitmap(image);
            findViewById(R.id.text_linear).setVisibility(View.GONE);
            // The image goes on to the images-to-GIF maker.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("jump_to_gif").putExtra("imagePath", imagePath));
                }
            });
        } else {
            findViewById(R.id.linear_image).setVisibility(View.GONE);
            textView.setText(text);
        }
        // Buttons of the shared layout that this screen gives no action.
        for (int id : new int[]{R.id.recognize, R.id.bigbang, R.id.search, R.id.cap_more, R.id.cap_down,
                R.id.cap_text_edit, R.id.cap_big_bang, R.id.cap_select_all, R.id.text_search, R.id.text_copy,
                R.id.text_copy_put, R.id.text_trans, R.id.text_change, R.id.cap_text_down, R.id.get_text, R.id.cap_text_more,
                R.id.copy}) {
            findViewById(id).setVisibility(View.GONE);
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.cap_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File saved = save();
                if (saved != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saved));
                    startActivity(Intent.createChooser(share, null));
                }
            }
        });
        findViewById(R.id.text_cap_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(CaptureResultActivity.this, ((EditText) findViewById(R.id.orc_text)).getText().toString());
            }
        });
        findViewById(R.id.group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Bitmap getImage() {
        return image;
    }

    /** Copies the capture into the app folder's Screenshot directory. */
    File save() {
        if (imagePath == null) {
            return null;
        }
        File dir = new File(AppUtils.appDir, "Screenshot");
        File target = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (InputStream in = new FileInputStream(imagePath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            DialogUtil.show(R.string.screen_capture_fail, this);
            return null;
        }
        String message = getIntent().getStringExtra("message");
        DialogUtil.showToast(TextUtils.isEmpty(message) ? getString(R.string.capture_saved) : message, this);
        return target;
    }
}
