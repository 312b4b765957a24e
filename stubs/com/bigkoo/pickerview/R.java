/*
 * Stand-in for the Android-PickerView library's R (not served here): only the view id the app
 * looks up in the picker, set on the views that TimePickerView builds in code.
 */
package com.bigkoo.pickerview;

public final class R {
    public static final class id {
        public static final int tvTitle = 0x0f0b0001;
    }
}
