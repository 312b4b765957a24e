/*
 * Holds one floating-menu slot, which FloatMenuConfig reads and fills; a slot names either an app
 * package or an action key.
 */
package com.cyleto.maxtouch.bean;

import android.graphics.Rect;

public final class FloatItem {
    public String packageName;
    public boolean enabled;
    public Rect bounds;
    public String actionKey;
    public int[] values;
}
