package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.cyleto.maxtouch.PrivacyPolicyActivity;
import com.cyleto.maxtouch.gif.ImageToGifActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Common problems, About's rows and the privacy policy page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void commonProblemsListTheirAnswers() {
        CommonProblemActivity screen = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.expandable_list);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);
    }

    @Test
    public void aboutRowsOpenWhatTheySay() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.privacy_policy_ll).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.gif_ll).performClick();
        assertEquals(ImageToGifActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.share_ll).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.current_version_ll).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1.0"));
    }

    @Test
    public void rateUsWithoutAStoreAppDoesNotCrash() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.rate_us_ll).performClick();
    }

    @Test
    public void privacyPolicyLoadsThePolicyPage() {
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("privacy-policy.html"));
        assertEquals(page.getString(R.string.privacy_policy), ((android.widget.TextView) page.findViewById(R.id.title_tv)).getText().toString());
    }
}
