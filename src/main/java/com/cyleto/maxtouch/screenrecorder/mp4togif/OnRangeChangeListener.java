/*
 * Callback telling which range handle moved, by index, and its new value.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

public interface OnRangeChangeListener {
    void onRangeChanged(int index, float value);
}
