/*
 * Queries the MediaStore external images table on whichever thread runs ImageQueryTask and hands
 * the resulting Cursor to a CursorCallback through a Handler. ImageQueryTask puts the cursor in a
 * Message, and CursorHandler unwraps it in handleMessage on its own thread and passes it to the
 * callback.
 */
package com.cyleto.maxtouch.gif.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

/**
 * Holds the context whose content resolver ImageQueryTask queries.
 */
public final class ImageLoader {

    Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public interface CursorCallback {
        void onCursorLoaded(Cursor cursor);
    }

    public static final class CursorHandler extends Handler {

        public CursorHandler(ImageLoader imageloader, ImageLoader.CursorCallback cursorcallback)
        {
            // The no-argument Handler constructor binds to the calling thread's Looper, so this
            // must be built on a thread that has one, such as the main thread.
            super();
            loader = imageloader;
            callback = cursorcallback;
        }

        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // A null cursor, which a content resolver query can return, is dropped, and the
            // callback is then never called.
            if (callback != null && message != null && message.obj != null)
                callback.onCursorLoaded((Cursor)message.obj);
        }

        private final ImageLoader loader;
        private final ImageLoader.CursorCallback callback;
    }

    public static final class ImageQueryTask implements Runnable {

        public ImageQueryTask(ImageLoader imageloader, Handler handler)
        {
            loader = imageloader;
            this.handler = handler;
        }

        public void run()
        {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // No selection means every image row is returned, ordered by date_added ascending
            // because no direction is given.
            Cursor cursor = loader.context.getContentResolver().query(uri, new String[] {
                "_data", "_display_name", "date_added", "_id", "mime_type"
            }, null, null, "date_added");
            // Taken from the message pool with this handler already set as its target.
            Message message = handler.obtainMessage();
            message.obj = cursor;
            handler.sendMessage(message);
        }

        private final ImageLoader loader;
        private final Handler handler;
    }
}
