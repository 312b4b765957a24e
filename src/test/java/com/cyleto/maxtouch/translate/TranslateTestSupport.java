package com.cyleto.maxtouch.translate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyleto.maxtouch.utils.DataManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Waiting on the stand-in servers' answers, and a fresh language cache per test. */
public final class TranslateTestSupport {

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /** One process holds one DataManager; drop the one a previous test's application opened. */
    public static void freshLanguageCache() throws Exception {
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
