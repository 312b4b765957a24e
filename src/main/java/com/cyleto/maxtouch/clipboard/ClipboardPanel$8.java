package com.cyleto.maxtouch.clipboard;

import android.content.Intent;
import android.net.Uri;

import com.cyleto.maxtouch.clipboard.tree.ItemCallbacks;

import java.io.File;

/**
 * Copy button of a row in the panel's flat list: a text goes to the app below through the
 * application's PUT_TEXT_TO_EDITTEXT receiver; an image file is shared.
 */
public final class ClipboardPanel$8 implements ItemCallbacks.OnCopyListener {
    final ClipboardPanel panel;

    public ClipboardPanel$8(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCopy(String copythis, boolean isImage) {
        paste(panel, copythis, isImage);
    }

    static void paste(ClipboardPanel panel, String text, boolean isImage) {
        if (isImage) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(text)));
            Intent chooser = Intent.createChooser(share, "Share to");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            panel.context.startActivity(chooser);
        } else {
            Intent intent = new Intent("PUT_TEXT_TO_EDITTEXT");
            intent.setPackage(panel.context.getPackageName());
            intent.putExtra("text", text);
            panel.context.sendBroadcast(intent);
        }
    }
}
