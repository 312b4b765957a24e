package com.cyleto.maxtouch.clipboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.cyleto.maxtouch.clipboard.capture.CaptureResultWindow;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric keeps static fields between tests; the clipboard singletons hold the context of the
 * test that made them, so each test starts them afresh.
 */
final class ClipboardTestSupport {

    static void resetSingletons() throws Exception {
        Field store = ClipDbManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        if (store.get(null) != null) {
            Field helper = ClipDbManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(store.get(null))).close();
        }
        Class<?>[] owners = {ClipboardWindow.class, OffWindow.class, MemoWindow.class, RepeatWindow.class,
                ClipboardPanel.class, CaptureResultWindow.class, AlarmScheduler.class, ClipDbManager.class};
        for (Class<?> owner : owners) {
            for (Field field : owner.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper and the animations for the given time. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ClipboardTestSupport() {
    }
}
