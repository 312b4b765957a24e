package standin;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the window-tree stand-in (stubs/standin/WindowTreeStandIn) to Robolectric, whose nodes
 * have no window to ask for a text search: the search walks the node and the nodes below it, as
 * the system searches a window's views (text or description containing the text, in any case).
 * Use with {@code @Config(shadows = WindowTreeStandInShadow.class)}.
 */
@Implements(AccessibilityNodeInfo.class)
public class WindowTreeStandInShadow extends ShadowAccessibilityNodeInfo {
    @RealObject
    private AccessibilityNodeInfo node;

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(node, text.toLowerCase(), found);
        return found;
    }

    private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
        CharSequence shown = node.getText() != null ? node.getText() : node.getContentDescription();
        if (shown != null && shown.toString().toLowerCase().contains(text)) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), text, found);
        }
    }
}
