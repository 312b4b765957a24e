package com.cyleto.maxtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyleto.maxtouch.receive.ScreenCloseReciver;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.net.http.HttpClient;
import com.net.http.cookie.CookieJarImpl;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.component.service.ListenClipboardService;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.shang.commonjar.contentProvider.ContextHolder;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** What the Application's onCreate sets up, and the first run's welcome clips. */
@RunWith(RobolectricTestRunner.class)
public class ArcherTouchApplicationTest {

    @Test
    public void bootSetsUpTheAppAndStartsItsServicesWhenIdle() {
        ArcherTouchApplication app = (ArcherTouchApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ArcherTouchApplication.getInstance());
        assertSame(app, ContextHolder.context);
        assertNotNull(app.windowManager);
        assertEquals(400, app.panelHeight);
        assertNotNull(app.selectedItem);

        boolean actions = false;
        boolean screen = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            actions |= wrapper.getIntentFilter().hasAction("SHOW_CLIPBOARD")
                    && wrapper.getIntentFilter().hasAction("START_LONG_SCREEN");
            screen |= wrapper.getBroadcastReceiver() instanceof ScreenCloseReciver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(actions);
        assertTrue(screen);

        assertTrue(HttpClient.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);
        assertEquals(3, HttpClient.getInstance().getRetryCount());
        assertNotNull(ArcherTouchApplication.launchableActivities);

        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(ListenClipboardService.class.getName()));
        assertTrue(started.contains(TouchAccessibilityService.class.getName()));
    }

    @Test
    public void firstRunWritesTheTwoWelcomeClipsAndClearsItsFlag() {
        ArcherTouchApplication app = (ArcherTouchApplication) RuntimeEnvironment.getApplication();
        List<String> texts = new ArrayList<>();
        for (ClipBean clip : ClipDbManager.getInstance().queryAll(ClipBean.class)) {
            texts.add(clip.getText());
            assertEquals(3, clip.getType());
        }
        assertTrue(texts.contains(app.getString(R.string.first_in_1)));
        assertTrue(texts.contains(app.getString(R.string.first_in_2)));
        assertEquals(2, texts.size());
        assertFalse(LangPrefUtil.getFlag(app, "FIRST_IN_APP"));
    }
}
