// Stand-in for the commonjar library's ContextHolder (not served): the app's global context.
package com.shang.commonjar.contentProvider;

import android.content.Context;

public class ContextHolder {
    public static Context context;
}
