package com.cyleto.maxtouch.gif.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

public final class ImageLoader$2 implements Runnable
{

    public ImageLoader$2(ImageLoader imageloader, Handler handler)
    {
        loader = imageloader;
        this.handler = handler;
    }

    public void run()
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With no selection, every external image is returned, sorted ascending by date_added. The
        // query runs on whichever thread executes this Runnable.
        Cursor cursor = loader.context.getContentResolver().query(uri, new String[] {
            "_data", "_display_name", "date_added", "_id", "mime_type"
        }, null, null, "date_added");
        // The cursor is handed to the handler's thread, and it may be null.
        Message message = handler.obtainMessage();
        message.obj = cursor;
        handler.sendMessage(message);
    }

    private final ImageLoader loader;
    private final Handler handler;
}
