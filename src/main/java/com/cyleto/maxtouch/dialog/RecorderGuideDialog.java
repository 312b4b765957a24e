/*
 * Dialog that shows the recorder guide layout in dialogstyle, with its content and window size set
 * in the constructor.
 */
package com.cyleto.maxtouch.dialog;

import android.content.Context;

import com.cyleto.maxtouch.view.Dialog;
import com.zeroapp.maxtouch.R;

public final class RecorderGuideDialog extends Dialog {
    public RecorderGuideDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.setContentView(R.layout.recorder_guide_layout);
        this.getWindow().setLayout(-2, -2);
    }
}
