/*
 * Stand-in for the accessibility window tree, which the Robolectric host does not build: it reads
 * the app's current windows and gives every shown view a node (text or description, screen bounds,
 * clickable/editable state), linked parent to child as an AccessibilityService walks them. A test
 * hands the root to the service as its active window.
 */
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityNodeInfo;

public final class WindowTreeStandIn {

    private WindowTreeStandIn() {
    }

    /** A root node whose children are the app's shown windows, topmost last. */
    public static AccessibilityNodeInfo rootOfCurrentWindows() {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setVisibleToUser(true);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                link(root, nodeOf(window));
            }
        }
        return root;
    }

    private static AccessibilityNodeInfo nodeOf(View view) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        view.onInitializeAccessibilityNodeInfo(node);
        node.setVisibleToUser(true);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).isShown()) {
                    link(node, nodeOf(group.getChildAt(i)));
                }
            }
        }
        return node;
    }

    /** The host keeps a node's children in its shadow of the node. */
    private static void link(AccessibilityNodeInfo parent, AccessibilityNodeInfo child) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, parent);
            shadow.getClass().getMethod("addChild", AccessibilityNodeInfo.class).invoke(shadow, child);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no host to hold the window tree", e);
        }
    }
}
