package com.cyleto.maxtouch.gif.loader;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the context whose content resolver ImageLoader$2 queries.
 */
public final class ImageLoader {

    Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Receives the media cursor. The receiver is then responsible for closing it.
     */
    public interface CursorCallback {
        void onCursorLoaded(Cursor cursor);
    }
}
