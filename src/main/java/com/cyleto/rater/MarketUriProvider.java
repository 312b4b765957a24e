package com.cyleto.rater;

import android.content.Context;
import android.net.Uri;

public final class MarketUriProvider implements UriProvider {
    private static String marketPrefix = "market://details?id=";

    @Override
    public final Uri getUri(Context context) {
        return Uri.parse(marketPrefix + context.getPackageName());
    }
}
