package com.norlerex.bigbang.cropper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public final class ImagePathUtils {

    /**
     * The path of the newest image in the media store, or null when there is none.
     */
    public static String getLatestImagePath(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
