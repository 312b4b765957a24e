package com.norlerex.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The search and get-text buttons of the capture result window.
 */
public class SearchImageView extends ImageView {

    public SearchImageView(Context context) {
        super(context);
    }

    public SearchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
