package com.cyleto.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.HomePageActivity;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.HttpsStandIn;
import standin.PlayBillingStandIn;
import standin.TranslateStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private final PlayBillingStandIn store = new PlayBillingStandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TranslateStandIn.start(); // Home fetches the language list

        // PurchasePrefs keeps the preferences of the first application it saw: one per process.
        java.lang.reflect.Field prefs = PurchasePrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The Play Store's billing service, played by the stand-in.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", info.serviceInfo.name), store);
    }

    @After
    public void tearDown() {
        HttpsStandIn.stop();
    }

    private HomePageActivity openHome() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // the inventory query's result reaches the main thread, which stores the purchase state
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
        main.idle();
        while (!app.getSharedPreferences("cyleto", Context.MODE_PRIVATE).contains("purchase_remove_ad")) {
            assertTrue("not done in two minutes", System.nanoTime() < end);
            main.poll(1000);
            main.idle();
        }
        return home;
    }

    private static boolean purchased(Context context) {
        return context.getSharedPreferences("cyleto", Context.MODE_PRIVATE).getBoolean("purchase_remove_ad", true);
    }

    @Test
    public void planRowStartsPurchaseOfItsPlanAndStaysUnpaid() throws Exception {
        HomePageActivity home = openHome();
        assertFalse(purchased(home));

        home.findViewById(R.id.remove_ad_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RemoveAdDialog dialog = (RemoveAdDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.ad_remove_container);
        assertEquals(home.getString(R.string.subscription_period_yearly),
                ((TextView) rows.getChildAt(1).findViewById(R.id.price_year)).getText().toString());
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_remove_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("remove_ads_yearly"), store.buyRequests);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Error purchasing"));
        assertFalse(purchased(home));
    }

    @Test
    public void purchaseNotSignedWithTheAppKeyDoesNotCount() throws Exception {
        store.addPurchase("remove_ads_monthly", true, "$0.99",
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        HomePageActivity home = openHome();
        assertFalse(purchased(home));
    }
}
