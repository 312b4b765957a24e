/*
 * Shows a small overlay tab, 30 by 40 dp and 85 dp from the top, that brings back the clipboard
 * window. A tap anywhere on the tab calls showAnimated on the stored ClipboardWindow and then
 * dismisses the tab. One instance is kept in a static field, and destroy puts the same size and
 * position back.
 */
package com.cyleto.maxtouch.clipboard;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

public final class OffWindow extends BaseWindow {

    private static OffWindow instance;
    ClipboardWindow listener;

    private OffWindow(Context context, final ClipboardWindow clipboardWindow) {
        super(context, R.layout.off_layout);
        listener = clipboardWindow;
    }

    /**
     * Only the first call builds the window. Any ClipboardWindow passed on later calls is ignored,
     * and the first one is kept.
     */
    public static OffWindow getInstance(Context context, final ClipboardWindow clipboardWindow) {
        if (instance == null) {
            instance = new OffWindow(context, clipboardWindow);
        }

        return instance;
    }

    @Override
    public final View createView(int layoutResource) {
        layoutParams.width = DisplayUtils.dipToPx(context, 30);
        layoutParams.height = DisplayUtils.dipToPx(context, 40);
        layoutParams.x = DisplayUtils.getScreenWidth(context);
        layoutParams.y = DisplayUtils.dipToPx(context, 85.0F);
        // Not focusable, so key input stays with other windows. Not touch modal, so touches
        // outside the tab reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return inflater.inflate(layoutResource, null, false);
    }

    @Override
    public final void bindViews() {
        View off = rootView.findViewById(R.id.clip_off);
        // The listener is set on the root view, so the whole tab is the tap target.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showAnimated();
                dismiss();
            }
        });
    }

    @Override
    public final void destroy() {
        // Restores the same geometry as createView. updateViewLayout throws if the view is not
        // attached, and that is ignored here.
        layoutParams.width = DisplayUtils.dipToPx(context, 30);
        layoutParams.height = DisplayUtils.dipToPx(context, 40);
        layoutParams.x = DisplayUtils.getScreenWidth(context);
        layoutParams.y = DisplayUtils.dipToPx(context, 85.0F);
        try {
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception e) {
        }
    }
}
