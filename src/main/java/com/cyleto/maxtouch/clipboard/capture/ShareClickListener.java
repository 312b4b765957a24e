/*
 * Shares the whole edited text through the system share chooser, started from the window's
 * context.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

public final class ShareClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ShareClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // An empty image path makes shareText send plain text.
        shareText(window, window.ocrText.getText().toString(), "");
    }

    private void shareText(CaptureResultWindow window,String text, String imagepath){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为

        // With a path, the image type and stream are set only when the file exists and is a
        // regular file. Otherwise no type is set, and only the subject and text go out.
        if ("".equals(imagepath)) {
            share_intent.setType("text/plain");//设置分享内容的类型
        } else {
            File file = new File(imagepath);
            //检测文件是否存在
            if (file.exists() && file.isFile()) {
                share_intent.setType("image/jpg");
                Uri uri = Uri.fromFile(file);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        share_intent.putExtra(Intent.EXTRA_SUBJECT, "MaxTouch");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, text);//添加分享内容
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "Share to");
        // createChooser returns a new intent, so the flag must be set on it again.
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        window.context.startActivity(share_intent);
    }
}
