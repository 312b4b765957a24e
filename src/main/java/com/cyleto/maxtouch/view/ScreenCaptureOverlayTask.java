/*
 * Runnable that puts the full-screen capture overlay on screen through the ScreenCaptureManager
 * singleton, creating it on first use with the application. Each run inflates a new root layout,
 * adds it as an overlay window, looks up its mark view and buttons, and gives each a listener
 * class from ScreenCaptureManager bound to the manager. The manager's fields are the state those
 * listeners share: the selection is cleared, captureRect covers the whole screen, and captureMode
 * is set to 1.
 */
package com.cyleto.maxtouch.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.view.MarkSizeView;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.capture.ScreenCaptureManager;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

public final class ScreenCaptureOverlayTask implements Runnable {
    final ExpandFloatMenuView menuView;

    public ScreenCaptureOverlayTask(ExpandFloatMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void run() {
        ArcherTouchApplication application = menuView.getApplication();
        // The instance is created once and then reused, so fields left by an earlier run are
        // overwritten below.
        if (ScreenCaptureManager.instance == null) {
            ScreenCaptureManager.instance = new ScreenCaptureManager(application);
        }
        ScreenCaptureManager manager = ScreenCaptureManager.instance;
        // A fresh root is inflated each time, and the rootView reference is replaced before the
        // new one is added.
        manager.rootView = manager.inflater.inflate(R.layout.activity_screen_capture, null, false);
        manager.layoutParams.flags = 67175680;
        manager.layoutParams.gravity = 53;
        // -1 for width and height is MATCH_PARENT, so the overlay covers the screen.
        manager.layoutParams.width = -1;
        manager.layoutParams.height = -1;
        manager.layoutParams.format = -3;
        manager.layoutParams.type = PermissionChecker.getOverlayWindowType();
        // If adding the window fails, the error is printed and the rest of the setup is skipped.
        try {
            manager.windowManager.addView(manager.rootView, manager.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Focusable in touch mode so the BackKeyListener receives key events.
        manager.rootView.setFocusableInTouchMode(true);
        manager.rootView.setOnKeyListener(new ScreenCaptureManager.BackKeyListener(manager));
        manager.markSizeView = (MarkSizeView) manager.rootView.findViewById(R.id.mark_size);
        manager.captureTips = (TextView) manager.rootView.findViewById(R.id.capture_tips);
        manager.captureAllButton = (Button) manager.rootView.findViewById(R.id.capture_all);
        manager.markTypeButton = (Button) manager.rootView.findViewById(R.id.mark_type);
        manager.rectCopyButton = (ImageView) manager.rootView.findViewById(R.id.recf_copy);
        manager.circleCopyButton = (ImageView) manager.rootView.findViewById(R.id.circle_copy);
        manager.selectPaintCopyButton = (ImageView) manager.rootView.findViewById(R.id.select_paint_copy);
        manager.selectRectCopyButton = (ImageView) manager.rootView.findViewById(R.id.select_recf_copy);
        manager.squareButton = (ImageView) manager.rootView.findViewById(R.id.circle_square);
        manager.roundButton = (ImageView) manager.rootView.findViewById(R.id.circle_round);
        manager.triangleButton = (ImageView) manager.rootView.findViewById(R.id.circle_triangle);
        manager.pentagramButton = (ImageView) manager.rootView.findViewById(R.id.circle_pentagram);
        manager.heartButton = (ImageView) manager.rootView.findViewById(R.id.circle_heart);
        manager.paintButton = (ImageView) manager.rootView.findViewById(R.id.circle_paint);
        manager.closeButton = (ImageView) manager.rootView.findViewById(R.id.close);
        // Each button gets its own listener object from ScreenCaptureManager, all sharing this
        // manager's fields.
        manager.rectCopyButton.setOnClickListener(new ScreenCaptureManager.RectCopyClickListener(manager));
        manager.closeButton.setOnClickListener(new ScreenCaptureManager.CloseClickListener(manager));
        manager.circleCopyButton.setOnClickListener(new ScreenCaptureManager.ShapeMenuClickListener(manager));
        manager.selectPaintCopyButton.setOnClickListener(new ScreenCaptureManager.FreeMarkClickListener(manager));
        manager.selectRectCopyButton.setOnClickListener(new ScreenCaptureManager.RectMarkClickListener(manager));
        manager.markTypeButton.setOnClickListener(new ScreenCaptureManager.MarkTypeClickListener(manager));
        // Cleared before the listener is set, so the reset does not hide the tips and buttons.
        manager.markSizeView.reset();
        manager.markSizeView.setmOnClickListener(new ScreenCaptureManager.MarkCaptureListener(manager));
        manager.captureAllButton.setOnClickListener(new ScreenCaptureManager.CaptureAllClickListener(manager));
        manager.paintButton.setOnClickListener(new ScreenCaptureManager.FreeShapeClickListener(manager));
        manager.squareButton.setOnClickListener(new ScreenCaptureManager.SquareShapeClickListener(manager));
        manager.roundButton.setOnClickListener(new ScreenCaptureManager.RoundShapeClickListener(manager));
        manager.pentagramButton.setOnClickListener(new ScreenCaptureManager.PentagramShapeClickListener(manager));
        manager.heartButton.setOnClickListener(new ScreenCaptureManager.HeartShapeClickListener(manager));
        manager.rootView.setVisibility(View.VISIBLE);
        manager.markSizeView.setVisibility(View.VISIBLE);
        manager.selection = null;
        manager.captureRect = new Rect();
        // The capture rectangle is the screen inset by one pixel on each side; on 1080 by 2340 it
        // is (1, 1, 1079, 2339).
        manager.captureRect.set(1, 1, DisplayUtils.getScreenWidth(manager.context.getApplicationContext()) - 1,
                DisplayUtils.getScreenHeight(manager.context.getApplicationContext()) - 1);
        manager.captureMode = 1;
    }
}
