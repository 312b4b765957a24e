package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.cyleto.maxtouch.PrivacyPolicyActivity;
import com.cyleto.maxtouch.StartApp;
import com.cyleto.maxtouch.shop.SkinShopActivity;
import com.cyleto.maxtouch.utils.LockScreen;
import com.zeroapp.maxtouch.R;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's rows and drawer rows, and back showing the rating prompt once. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @BeforeClass
    public static void startServers() {
        StartApp.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StartApp.stopServers();
    }

    @Before
    public void languagesWereFetchedBefore() {
        StartApp.cacheLanguages(RuntimeEnvironment.getApplication());
    }

    private static String clickAndNext(HomePageActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void rowsAndDrawerRowsOpenTheirScreens() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.guide_tv).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("guidefromHomePage", false));
        assertEquals(PermissionActivity.class.getName(), clickAndNext(home, R.id.permission_tv));
        assertEquals(SkinShopActivity.class.getName(), clickAndNext(home, R.id.appbilling_tv));
        assertEquals(TotalSettingActivity.class.getName(), clickAndNext(home, R.id.setting_tv));

        DrawerLayout drawer = home.findViewById(R.id.drawerlayout);
        home.findViewById(R.id.slide_img).performClick();
        for (int frame = 0; frame < 30; frame++) {
            // frames: the drawer slides in as the layout computes its scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(PrivacyPolicyActivity.class.getName(), clickAndNext(home, R.id.privacy_policy_ll));
        assertEquals(CommonProblemActivity.class.getName(), clickAndNext(home, R.id.common_problem_ll));
        assertEquals(AboutActivity.class.getName(), clickAndNext(home, R.id.about_ll));
        assertEquals(Intent.ACTION_VIEW, clickAndNext(home, R.id.rate_us_ll));
        assertEquals(Intent.ACTION_SEND, clickAndNext(home, R.id.share_ll));

        DevicePolicyManager policy = (DevicePolicyManager) home.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(home, LockScreen.class);
        shadowOf(policy).setActiveAdmin(admin);
        assertEquals(Intent.ACTION_DELETE, clickAndNext(home, R.id.uninstall_app_ll));
        assertFalse(policy.isAdminActive(admin));
    }

    @Test
    public void backShowsTheRatingPromptOnceAfterTheGestureGuides() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor guides = app.getSharedPreferences("pre_guide_data", 0).edit();
        for (String key : new String[]{"KEY_DO_BACK", "KEY_DO_DOWN", "KEY_DO_UP", "KEY_DO_PRESS", "KEY_DO_CLICK"}) {
            guides.putBoolean(key, true);
        }
        guides.commit();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("rateus", false));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
