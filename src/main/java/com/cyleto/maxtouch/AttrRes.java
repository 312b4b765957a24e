package com.cyleto.maxtouch;

import com.zeroapp.maxtouch.R;

/** The styleables read by ArcLayout, ArcMenu and MSeekBar (values/attrs.xml). */
public class AttrRes {

    public static class ArcLayoutStyleable {
        public static final int[] ArcLayout = R.styleable.ArcLayout;
        public static final int[] MSeekBar = R.styleable.MSeekBar;
    }
}
