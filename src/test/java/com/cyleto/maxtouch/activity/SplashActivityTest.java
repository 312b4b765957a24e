package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyleto.maxtouch.StartApp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher routes to the guide, the permission screen or home by the stored keys. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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

    @Test
    public void aNewInstallLandsOnTheGuide() {
        Activity landed = StartApp.launch(RuntimeEnvironment.getApplication());
        assertEquals(GuideActivity.class, landed.getClass());
    }

    @Test
    public void aDoneGuideWithoutPermissionsLandsOnThePermissionScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pre_guide_data", 0).edit()
                .putBoolean("key_shot_1", true).putBoolean("key_shot_2", true)
                .putBoolean("key_recorder_1", true).putBoolean("key_recorder_2", true)
                .putBoolean("key_gesture_1", true).commit();
        assertEquals(PermissionActivity.class, StartApp.launch(app).getClass());
    }

    @Test
    public void aDoneGuideWithAllPermissionsLandsOnHome() {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.finishGuideAndGrantPermissions(app);
        assertEquals(HomePageActivity.class, StartApp.launch(app).getClass());
    }

    @Test
    public void aShortPauseDuringTheSplashStillMovesOn() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theFifthLaunchResetsTheRatingFlag() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rateus", true).commit();
        app.getSharedPreferences("key_first_pan", 0).edit().putInt("launch_time", 4).commit();
        StartApp.launch(app);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rateus", true));
        assertTrue(app.getSharedPreferences("key_first_pan", 0).getInt("launch_time", 0) == 5);
    }
}
