package com.cyleto.rater;

import android.content.Context;
import android.net.Uri;

public interface UriProvider {
    Uri getUri(Context context);
}
