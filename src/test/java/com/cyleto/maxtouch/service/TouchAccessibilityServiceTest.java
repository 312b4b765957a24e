package com.cyleto.maxtouch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.CopyViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.WindowTreeStandIn;
import standin.WindowTreeStandInShadow;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = WindowTreeStandInShadow.class)
public class TouchAccessibilityServiceTest {

    private TouchAccessibilityService connect() {
        TouchAccessibilityService service = Robolectric.setupService(TouchAccessibilityService.class);
        service.onServiceConnected();
        return service;
    }

    @Test
    public void recentsBroadcastBecomesTheGlobalActionAndUnbindDropsTheInstance() {
        TouchAccessibilityService service = connect();
        assertSame(service, TouchAccessibilityService.getInstance());
        service.sendBroadcast(new Intent("action_recent_task"));
        ShadowLooper.idleMainLooper();
        assertEquals(AccessibilityService.GLOBAL_ACTION_RECENTS,
                (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        service.onUnbind(new Intent());
        assertNull(TouchAccessibilityService.getInstance());
    }

    @Test
    public void collectsTheTextNodesOfTheActiveWindowSmallestFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView big = new TextView(activity);
        big.setText("A longer paragraph of text");
        TextView small = new TextView(activity);
        small.setText("Hi");
        layout.addView(big, new LinearLayout.LayoutParams(300, 200));
        layout.addView(small, new LinearLayout.LayoutParams(100, 50));
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        TouchAccessibilityService service = connect();
        shadowOf(service).setRootInActiveWindow(WindowTreeStandIn.rootOfCurrentWindows());
        service.collectViewNodes();
        service.collectTask.get();
        ShadowLooper.idleMainLooper();

        assertTrue(TouchAccessibilityService.nodesCollected);
        List<CopyViewBean> nodes = TouchAccessibilityService.collectedNodes;
        int hi = -1;
        int paragraph = -1;
        for (int i = 0; i < nodes.size(); i++) {
            if ("Hi".equals(nodes.get(i).getText())) {
                hi = i;
            } else if ("A longer paragraph of text".equals(nodes.get(i).getText())) {
                paragraph = i;
            }
        }
        assertTrue(hi >= 0 && paragraph > hi);
        assertTrue(nodes.get(hi).getRect().width() > 0);
    }

    @Test
    public void clickTextClicksTheViewShowingTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] clicked = {false};
        Button start = new Button(activity);
        start.setText("Start now");
        start.setOnClickListener(v -> clicked[0] = true);
        activity.setContentView(start);
        ShadowLooper.idleMainLooper();

        TouchAccessibilityService service = connect();
        shadowOf(service).setRootInActiveWindow(WindowTreeStandIn.rootOfCurrentWindows());
        service.clickText("Start now");
        assertTrue(clicked[0]);
    }
}
