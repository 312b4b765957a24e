/*
 * Stand-in for the Facebook SDK, which the app only asks for the application context: it answers
 * with the app's global context (set by the Application at start).
 */
package com.facebook;

import android.content.Context;

import com.shang.commonjar.contentProvider.ContextHolder;

public final class FacebookSdk {

    public static Context getApplicationContext() {
        return ContextHolder.context.getApplicationContext();
    }
}
