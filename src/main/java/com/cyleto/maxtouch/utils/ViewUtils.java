/*
 * Compatibility helpers that choose between newer and older View APIs by Build.VERSION.SDK_INT,
 * for generating unique view ids and for setting a background drawable.
 */
package com.cyleto.maxtouch.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
    /**
     * The counter starts at 1, so the first id handed out below API 17 is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    // API 17 以下手动生成 View ID，超出范围时回到 1
    @SuppressLint("NewApi")
    public static int generateViewId() {
        int newValue;
        if (Build.VERSION.SDK_INT < 17) {
            int nextValue;
            // Reads the counter, computes the next value, and stores it with compareAndSet only if
            // no other thread changed the counter in between; otherwise it retries. The value read
            // before the increment is returned.
            do {
                newValue = idCounter.get();
                nextValue = newValue + 1;
                if (nextValue > 16777215) {
                    nextValue = 1;
                }
            } while (!idCounter.compareAndSet(newValue, nextValue));
        } else {
            newValue = View.generateViewId();
        }
        return newValue;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
