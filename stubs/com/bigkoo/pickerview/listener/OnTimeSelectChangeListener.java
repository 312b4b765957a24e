/*
 * Stand-in for the Android-PickerView library's wheel-change callback (not served here).
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
