package com.cyleto.maxtouch.gif.loader;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * A Handler built with no looper argument is bound to the thread that created it, so the callback
 * runs on that thread.
 */
public final class ImageLoader$1 extends Handler
{

    public ImageLoader$1(ImageLoader imageloader, ImageLoader.CursorCallback cursorcallback)
    {
        super();
        loader = imageloader;
        callback = cursorcallback;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // A message with no cursor, such as a null query result, is dropped and never reaches the
        // callback.
        if (callback != null && message != null && message.obj != null)
            callback.onCursorLoaded((Cursor)message.obj);
    }

    private final ImageLoader loader;
    private final ImageLoader.CursorCallback callback;
}
