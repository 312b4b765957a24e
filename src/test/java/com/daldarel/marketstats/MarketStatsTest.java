package com.daldarel.marketstats;

import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.CyclicBarrier;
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

    private static EventDispatcher dispatcher() throws Exception {
        Field instance = MarketStats.class.getDeclaredField("instance");
        Field dispatcher = MarketStats.class.getDeclaredField("dispatcher");
        instance.setAccessible(true);
        dispatcher.setAccessible(true);
        return (EventDispatcher) dispatcher.get(instance.get(null));
    }

    /** Returns once the reports handed to the dispatcher's two threads have run: both are free. */
    private static void settle() throws Exception {
        final CyclicBarrier bothFree = new CyclicBarrier(3);
        for (int i = 0; i < 2; i++) {
            dispatcher().executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        bothFree.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        bothFree.await();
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
        sendReferrer("utm_source=news&utm_campaign=spring");
        settle();
        assertEquals(1, stats.received.size());
        JSONObject report = decrypt(stats.received.get(0));
        assertEquals("news", report.getString("utm_source"));
        assertEquals("spring", report.getString("utm_campaign"));
        assertEquals(app.getPackageName(), report.getString("package_name"));
        assertEquals(32, report.getString("terminal_id").length());
    }

    @Test
    public void referrerWithoutSourceIsNotReported() throws Exception {
        sendReferrer("utm_campaign=spring");
        settle();
        assertEquals(0, stats.received.size());
        assertEquals(0, new File(app.getFilesDir(), "statistic").listFiles().length);
    }

    @Test
    public void reportSentWhileServerIsDownArrivesOnRetry() throws Exception {
        StandInServer.start().setDown(true);
        sendReferrer("utm_source=offline");
        final File cache = new File(app.getFilesDir(), "statistic");
        settle();
        assertEquals(1, cache.listFiles().length);
        assertEquals(0, stats.received.size());

        StandInServer.start().setDown(false);
        // The retry pass the dispatcher schedules, run now instead of half an hour later.
        for (Runnable flush : ((ScheduledThreadPoolExecutor) dispatcher().executor).getQueue()) {
            flush.run();
        }
        assertEquals(1, stats.received.size());
        assertEquals("offline", decrypt(stats.received.get(0)).getString("utm_source"));
        assertEquals(0, cache.listFiles().length);
    }
}
