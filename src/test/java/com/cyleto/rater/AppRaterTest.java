package com.cyleto.rater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpsStandIn;
import standin.TranslateStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Before
    public void setUp() {
        TranslateStandIn.start(); // Home fetches the language list
    }

    @After
    public void tearDown() {
        HttpsStandIn.stop();
    }

    @Test
    public void backShowsRatingPromptOnceAfterAllGuides() {
        for (String key : new String[]{"KEY_DO_BACK", "KEY_DO_DOWN", "KEY_DO_UP", "KEY_DO_PRESS", "KEY_DO_CLICK"}) {
            SettingsStore.setGuideShown(RuntimeEnvironment.getApplication(), key);
        }
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.onBackPressed();
        Dialog rater = ShadowDialog.getLatestDialog();
        assertTrue(rater instanceof AppRater.RaterDialog);
        assertTrue(rater.isShowing());
        assertFalse(home.isFinishing());
        rater.findViewById(com.cyleto.apprater.R.id.apprater_close_img).performClick();

        home.onBackPressed();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AppRater.RaterDialog).count());
        assertTrue(home.isFinishing());
    }

    @Test
    public void noPromptBeforeTheGuidesAreDone() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppRater.RaterDialog);
        assertTrue(home.isFinishing());
    }
}
