package com.cyleto.maxtouch.clipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.cyleto.maxtouch.clipboard.capture.CaptureResultWindow;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.component.service.ListenClipboardService;

import org.robolectric.Robolectric;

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

    /** Starts the clipboard listener the application asked for at its start. */
    static void startClipboardListener(Application app) {
        Intent listener = new Intent(app, ListenClipboardService.class);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (listener.getComponent().equals(started.getComponent())) {
                listener = started;
            }
        }
        Robolectric.buildService(ListenClipboardService.class, listener).create().startCommand(0, 1);
    }

    /** Opens clip.db for this test's application and empties it (the first start writes welcome clips). */
    static void openEmptyStore(Application app) {
        settle(100);
        ClipDbManager.init(app, "clip.db");
        ClipDbManager.getInstance().delete(ClipDbManager.getInstance().queryAll(ClipBean.class));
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
