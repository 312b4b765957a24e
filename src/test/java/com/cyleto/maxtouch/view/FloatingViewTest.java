package com.cyleto.maxtouch.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plain floating view's measuring. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    @Test
    public void takesTheExactSizeItIsGiven() {
        FloatingView view = new FloatingView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getMeasuredWidth());
        assertEquals(80, view.getMeasuredHeight());
    }
}
