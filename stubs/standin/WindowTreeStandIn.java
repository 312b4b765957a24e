/*
 * Stand-in for the accessibility window tree, which the Robolectric host does not build: it reads
 * the app's current windows and gives every shown view a node (text or description, screen bounds,
 * clickable/editable state), linked parent to child as an AccessibilityService walks them. As the
 * system does, it hands out sealed nodes, the root holds the windows' bounds, and an action on a
 * node is performed on its view. A test hands the root to the service as its active window;
 * standin.WindowTreeStandInShadow (test side) answers a node's text search.
 */
package standin;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.reflect.Proxy;

public final class WindowTreeStandIn {

    private WindowTreeStandIn() {
    }

    /** A root node whose children are the app's shown windows, topmost last. */
    public static AccessibilityNodeInfo rootOfCurrentWindows() {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setVisibleToUser(true);
        Rect bounds = new Rect();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                AccessibilityNodeInfo node = nodeOf(window);
                link(root, node);
                Rect windowBounds = new Rect();
                node.getBoundsInScreen(windowBounds);
                bounds.union(windowBounds);
            }
        }
        root.setBoundsInScreen(bounds);
        root.setSealed(true);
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
        performOnView(node, view);
        node.setSealed(true);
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

    /** The host hands a node's actions to the listener in its shadow of the node. */
    private static void performOnView(AccessibilityNodeInfo node, final View view) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, node);
            Class<?> listener = Class.forName("org.robolectric.shadows.ShadowAccessibilityNodeInfo$OnPerformActionListener");
            Object performer = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener},
                    (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(view, args)
                            : view.performAccessibilityAction((Integer) args[0], (Bundle) args[1]));
            shadow.getClass().getMethod("setOnPerformActionListener", listener).invoke(shadow, performer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no host to hold the window tree", e);
        }
    }
}
