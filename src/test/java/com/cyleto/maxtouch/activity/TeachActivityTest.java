package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertNotNull;

import com.airbnb.lottie.LottieAnimationView;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest {

    @Test
    public void showsTheTeachLayoutFromTheGeneratedResources() {
        TeachActivity activity = Robolectric.buildActivity(TeachActivity.class).setup().get();
        assertNotNull((LottieAnimationView) activity.findViewById(R.id.lottieview));
    }
}
