package com.daldarel.marketstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;
import standin.StatsStandIn;

@RunWith(RobolectricTestRunner.class)
public class MarketStatsTest {
    private StatsStandIn stats;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stats = StatsStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // One process holds one MarketStats: the one a previous test's application made is
        // replaced by this application's, as ArcherTouchApplication.onCreate makes it.
        Field instance = MarketStats.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MarketStats.getInstance(app);
    }

    @After
    public void tearDown() {
        StandInServer.start().setDown(false);
        StandInServer.stop();
    }

    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static JSONObject decrypt(String content) throws Exception {
        Field key = AesCipher.class.getDeclaredField("keySpec");
        Field iv = AesCipher.class.getDeclaredField("ivSpec");
        key.setAccessible(true);
        iv.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, (SecretKeySpec) key.get(null), (IvParameterSpec) iv.get(null));
        String json = new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), Charset.defaultCharset());
        return new JSONObject(json.trim().replace("\0", ""));
    }

    @Test
    public void referrerBroadcastBecomesOneEncryptedReport() throws Exception {
        sendReferrer("utm_source=news&utm_campaign=spring&utm_content=a=b");
        waitFor(() -> stats.received.size() == 1);
        JSONObject report = decrypt(stats.received.get(0));
        assertEquals("news", report.getString("utm_source"));
        assertEquals("spring", report.getString("utm_campaign"));
        assertEquals("a=b", report.getString("utm_content"));
        assertEquals(app.getPackageName(), report.getString("package_name"));
        assertEquals(32, report.getString("terminal_id").length());
    }

    @Test
    public void referrerWithoutSourceIsNotReported() throws Exception {
        sendReferrer("utm_campaign=spring");
        Thread.sleep(300);
        assertEquals(0, stats.received.size());
    }

    @Test
    public void reportSentWhileServerIsDownArrivesOnRetry() throws Exception {
        StandInServer.start().setDown(true);
        sendReferrer("utm_source=offline");
        final File cache = new File(app.getFilesDir(), "statistic");
        waitFor(() -> cache.listFiles() != null && cache.listFiles().length == 1);
        assertEquals(0, stats.received.size());

        StandInServer.start().setDown(false);
        Field instance = MarketStats.class.getDeclaredField("instance");
        Field dispatcher = MarketStats.class.getDeclaredField("dispatcher");
        instance.setAccessible(true);
        dispatcher.setAccessible(true);
        EventDispatcher events = (EventDispatcher) dispatcher.get(instance.get(null));
        // The retry pass the dispatcher schedules, run now instead of half an hour later.
        for (Runnable flush : ((ScheduledThreadPoolExecutor) events.executor).getQueue()) {
            flush.run();
        }
        assertEquals(1, stats.received.size());
        assertEquals("offline", decrypt(stats.received.get(0)).getString("utm_source"));
        assertEquals(0, cache.listFiles().length);
    }
}
