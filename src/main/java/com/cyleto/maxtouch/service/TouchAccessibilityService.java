package com.cyleto.maxtouch.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyleto.maxtouch.clipboard.capture.CaptureResultWindow;
import com.cyleto.maxtouch.utils.DataManager;
import com.cyleto.maxtouch.utils.LaunchablePackageResolver;
import com.norlerex.bigbang.clipboard.bean.CopyViewBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's accessibility service: global actions for the floating button (recents arrives as the
 * "action_recent_task" broadcast), the on-screen text nodes for touch copy, clicking and pasting
 * into other apps' views, and the scroll preparation of the long screenshot.
 */
public class TouchAccessibilityService extends AccessibilityService {
    private static TouchAccessibilityService instance;
    public static volatile boolean nodesCollected = false;
    public static volatile List<CopyViewBean> collectedNodes = new ArrayList<>();
    public AsyncTask<Void, Void, List<CopyViewBean>> collectTask;
    private String lastPackage;

    private final BroadcastReceiver recentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        }
    };

    public static TouchAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        registerReceiver(recentReceiver, new IntentFilter("action_recent_task"));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (instance == this) {
            instance = null;
            try {
                unregisterReceiver(recentReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A newly shown window of a launchable app counts as one launch of that app for the menu's
     * ranking. The overlay service is told which app is in front, for its hidden app list.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        if (pkg.equals(lastPackage)) {
            return;
        }
        lastPackage = pkg;
        ArcherTouchService.onAppInFront(pkg);
        String launchable = LaunchablePackageResolver.resolveLaunchablePackage(this, pkg);
        if (launchable != null) {
            DataManager.getInstance(this).recordAppLaunch(launchable);
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Collects every visible node of the active window as a CopyViewBean (text or content
     * description, null for an image), smallest first, into collectedNodes.
     */
    public void collectViewNodes() {
        nodesCollected = false;
        final AccessibilityNodeInfo root = getRootInActiveWindow();
        collectTask = new AsyncTask<Void, Void, List<CopyViewBean>>() {
            @Override
            protected List<CopyViewBean> doInBackground(Void... params) {
                List<CopyViewBean> nodes = new ArrayList<>();
                addNodes(root, nodes);
                Collections.sort(nodes);
                return nodes;
            }

            @Override
            protected void onPostExecute(List<CopyViewBean> nodes) {
                collectedNodes = nodes;
                nodesCollected = true;
            }
        };
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addNodes(AccessibilityNodeInfo node, List<CopyViewBean> nodes) {
        if (node == null || !node.isVisibleToUser()) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        CharSequence text = node.getText() != null ? node.getText() : node.getContentDescription();
        if (!rect.isEmpty() && (!TextUtils.isEmpty(text) || node.getChildCount() == 0)) {
            nodes.add(new CopyViewBean(TextUtils.isEmpty(text) ? null : text.toString(), rect, false));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            addNodes(node.getChild(i), nodes);
        }
    }

    /**
     * Clicks the first node showing the text, or its nearest clickable parent.
     */
    public void clickText(String text) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        List<AccessibilityNodeInfo> found = root.findAccessibilityNodeInfosByText(text);
        for (AccessibilityNodeInfo node : found) {
            while (node != null && !node.isClickable()) {
                node = node.getParent();
            }
            if (node != null) {
                node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                return;
            }
        }
    }

    /**
     * Puts the text into the focused input field.
     */
    public void pasteText(String text) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        AccessibilityNodeInfo field = root == null ? null : root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        if (field == null) {
            field = findEditable(root, null, 0, 0);
        }
        if (field != null) {
            Bundle args = new Bundle();
            args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
            field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
        }
    }

    /**
     * Focuses the editable field under the screen point and pastes the clipboard into it.
     */
    public void focusEditTextAt(AccessibilityNodeInfo root, int x, int y) {
        AccessibilityNodeInfo field = findEditable(root, new Rect(), x, y);
        if (field != null) {
            field.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
            field.performAction(AccessibilityNodeInfo.ACTION_PASTE);
        }
    }

    /**
     * Pastes the clipboard into the focused field, or else into the first editable field (the
     * first one showing the text when a text is given).
     */
    public void focusEditTextsByText(String text) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        AccessibilityNodeInfo field = root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        if (field == null && !TextUtils.isEmpty(text)) {
            for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
                if (node.isEditable()) {
                    field = node;
                    break;
                }
            }
        }
        if (field == null) {
            field = findEditable(root, null, 0, 0);
        }
        if (field != null) {
            field.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
            field.performAction(AccessibilityNodeInfo.ACTION_PASTE);
        }
    }

    /**
     * The deepest editable node, restricted to the ones holding (x, y) when a rect is passed.
     */
    private AccessibilityNodeInfo findEditable(AccessibilityNodeInfo node, Rect rect, int x, int y) {
        if (node == null) {
            return null;
        }
        if (rect != null) {
            node.getBoundsInScreen(rect);
            if (!rect.contains(x, y)) {
                return null;
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findEditable(node.getChild(i), rect, x, y);
            if (found != null) {
                return found;
            }
        }
        return node.isEditable() ? node : null;
    }

    /**
     * Before a long screenshot the largest scrollable view is scrolled back to its start, so the
     * shot begins at the top of the content.
     */
    public void prepareLongScreen(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo scrollable = findLargestScrollable(root, null);
        if (scrollable != null) {
            for (int i = 0; i < 20 && scrollable.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD); i++) {
            }
        }
    }

    private AccessibilityNodeInfo findLargestScrollable(AccessibilityNodeInfo node, AccessibilityNodeInfo best) {
        if (node == null) {
            return best;
        }
        if (node.isScrollable() && (best == null || area(node) > area(best))) {
            best = node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            best = findLargestScrollable(node.getChild(i), best);
        }
        return best;
    }

    private static int area(AccessibilityNodeInfo node) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        return rect.width() * rect.height();
    }

    /**
     * The word-split window's paste button (ServiceClickListener): pastes the window's text into
     * the focused field, as the PUT_TEXT_TO_EDITTEXT broadcast does.
     */
    public static void performAction() {
        if (instance != null) {
            instance.pasteText(CaptureResultWindow.getInstance(instance).ocrText.getText().toString());
        }
    }
}
