/*
 * Stand-in for the util jar of the RecyclerViewCardGallery helper (jameson.io.library, not served on
 * Maven Central). Written from the app's callers: dp to px.
 */
package jameson.io.library.util;

import android.content.Context;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
