/*
 * Shows a full-screen overlay view by adding it straight to the WindowManager instead of through
 * an activity. The constructor sets up the layout params and asks the subclass for its root view
 * through createView. It also registers a receiver that calls destroy on every configuration
 * change. attach adds the view and then calls bindViews, show just calls attach, and dismiss
 * removes the view. Subclasses supply createView, bindViews and destroy.
 */
package com.cyleto.maxtouch.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

public abstract class BaseWindow {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;
    public LayoutInflater inflater;
    public Context context;

    public BaseWindow(Context ctx, int layoutResID) {
        this.context = ctx;
        this.windowManager = (WindowManager) ctx.getSystemService("window");
        this.inflater = LayoutInflater.from(ctx);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.flags = 67175680;
        this.layoutParams.gravity = 51;
        this.layoutParams.width = -1;
        this.layoutParams.height = -1;
        this.layoutParams.format = -3;
        // The window type comes from PermissionChecker, so which overlay type is used depends on
        // what that helper reports.
        this.layoutParams.type = PermissionChecker.getOverlayWindowType();
        this.layoutParams.windowAnimations = R.style.popwin_anim_style;
        // createView runs inside this superclass constructor, before any subclass field
        // initializers or subclass constructor body; an implementation can rely only on the fields
        // assigned above.
        this.rootView = this.createView(layoutResID);
        // Each instance registers its own receiver, so every configuration change calls
        // destroy.
        ScreenEventListener onScreenChanged = new ScreenEventListener();
        IntentFilter filter;
        (filter = new IntentFilter()).addAction("android.intent.action.CONFIGURATION_CHANGED");
        ctx.registerReceiver(onScreenChanged, filter);
    }

    public abstract View createView(int layoutResID);

    /**
     * Calling attach twice without dismiss in between makes addView fail, because the view is
     * already added.
     */
    public final void attach() {
        this.windowManager.addView(this.rootView, this.layoutParams);
        // bindViews runs after addView succeeds, so subclass wiring always sees a view that is
        // already in the window.
        this.bindViews();
    }

    public void show() {
        attach();
    }

    public final void dismiss() {
        // Checking attachment first lets dismiss be called before attach, or more than once.
        if (this.rootView.isAttachedToWindow()) {
            this.windowManager.removeView(this.rootView);
        }
    }

    public abstract void bindViews();

    public abstract void destroy();

    public class ScreenEventListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseWindow.this.destroy();
        }
    }
}
