/*
 * A Handler that forwards each message to a Handler.Callback held only through a WeakReference, so
 * the handler does not keep the callback reachable; once the callback has been collected, messages
 * are silently dropped. The no-argument super constructor binds the handler to the Looper of the
 * thread that creates it.
 */
package com.cyleto.maxtouch.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakCallbackHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(Callback callback) {
        super();
        callbackRef = new WeakReference<Callback>(callback);
    }

    @Override
    public final void handleMessage(Message msg) {
        // get() returns null once the callback has been collected.
        Callback callback = callbackRef == null ? null : callbackRef.get();
        if (callback == null) {
            return;
        } else {
            callback.handleMessage(msg);
        }
    }
}
