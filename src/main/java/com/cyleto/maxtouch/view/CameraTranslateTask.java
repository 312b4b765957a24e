/*
 * Runnable that opens CameraActivity from the menu view's context when NetworkUtil reports the
 * service available, and otherwise shows a dialog with the check-services string.
 */
package com.cyleto.maxtouch.view;

import android.content.Intent;

import com.norlerex.bigbang.util.NetworkUtil;
import com.norlerex.bigbang.util.DialogUtil;
import com.cyleto.maxtouch.translate.CameraActivity;
import com.zeroapp.maxtouch.R;

public final class CameraTranslateTask implements Runnable {
    final ExpandFloatMenuView menuView;

    public CameraTranslateTask(ExpandFloatMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void run() {
        if (NetworkUtil.isServiceAvailable(menuView.context)) {
            Intent intent = new Intent(menuView.context, CameraActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            menuView.context.startActivity(intent);
        } else {
            DialogUtil.showMessage(menuView.context.getString(R.string.check_you_google_services), menuView.context);
        }
    }
}
