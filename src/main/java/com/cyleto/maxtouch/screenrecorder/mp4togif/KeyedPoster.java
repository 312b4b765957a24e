/*
 * Posts runnables to the main thread, optionally grouped by a string key. Runnables with the same
 * non-empty key share one reference-counted KeyRef, which is passed as the message token. Each run
 * decrements the count, and the map entry is dropped when it reaches zero. Empty keys post plain,
 * untracked messages.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class KeyedPoster {
    private static final Handler mainHandler;
    /**
     * Live KeyRefs by key; every read and change holds this map's monitor.
     */
    private static final Map<String, KeyRef> pendingKeys;

    static {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Handler's default dispatch would run a message callback directly and skip
                // handleMessage, so keyed messages are routed to it here to get the count update.
                if (msg.getCallback() != null && msg.obj instanceof KeyRef) {
                    handleMessage(msg);
                } else {
                    super.dispatchMessage(msg);
                }
            }

            @Override
            public final void handleMessage(Message msg) {
                final Runnable cb = msg.getCallback();
                if (cb != null) {
                    // Runs outside the lock, so a slow runnable does not block acquireKey.
                    cb.run();

                    synchronized (pendingKeys) {
                        final KeyRef key = (KeyRef) msg.obj;
                        --key.refCount;
                        if (key.refCount == 0) {
                            final String k = key.key;
                            final KeyRef removed = pendingKeys.remove(k);
                            if (removed != key) {
                                // replace the old one
                                pendingKeys.put(k, removed);
                            }
                        }
                    }
                    return;
                }
                super.handleMessage(msg);
            }
        };
        pendingKeys = new HashMap<>();
    }

    private static KeyRef acquireKey(String key){
        synchronized (pendingKeys) {
            KeyRef ref = pendingKeys.get(key);
            if (ref == null) {
                ref = new KeyRef(key);
                pendingKeys.put(key, ref);
            }
            // One increment per post, matched by one decrement after that post runs.
            ++ref.refCount;
            return ref;
        }
    }

    public static void postKeyed(String key, Runnable r) {
        if ("".equals(key)) {
            mainHandler.postDelayed(r, 0);
        } else {
            final long triggerTime = SystemClock.uptimeMillis() + 0;
            // the shared KeyRef is the message token and comes back as msg.obj
            mainHandler.postAtTime(r, acquireKey(key), triggerTime);
        }
    }

    private static final class KeyRef {
        int refCount = 0;
        final String key;

        private KeyRef(String k) {
            key = k;
        }
    }
}
