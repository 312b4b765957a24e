/*
 * Dialog that tells the user how many of four permissions are missing: overlay, accessibility
 * service, notification listener and device admin. The constructor fixes its width at half the
 * screen. onCreate wires cancel to dismiss and ok to okListener, and fills the text from
 * buildWarningText, which asks PermissionChecker about each permission once.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

public final class PermissionWarningDialog2 extends Dialog {
    public View.OnClickListener okListener;
    public TextView contentText;
    public Context context;

    public PermissionWarningDialog2(Context ctx) {
        super(ctx);
        this.requestWindowFeature(1);
        this.getWindow().setLayout(-2, -2);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setGravity(17);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // The width is the screen width times 0.5, truncated by the int cast; a 1080 px wide
        // screen gives 540.
        attributes.width = (int) ((double) DisplayUtils.getScreenWidth(ctx) * 0.5D);
        this.getWindow().setAttributes(attributes);
        this.context = ctx;
    }


    /**
     * Each missing permission adds one to errCnt. Overlay and notification listener missing gives
     * 2, all four missing gives 4, and none missing gives 0. The total is formatted into the string
     * and parsed as HTML.
     */
    public final Spanned buildWarningText() {
        int errCnt = 0;
        if (!PermissionChecker.canDrawOverlays(this.context)) {
            errCnt += 1;
        }

        if (!PermissionChecker.isAccessibilityServiceEnabled(this.context)) {
            errCnt += 1;
        }

        if (!PermissionChecker.isNotificationListenerEnabled(this.context)) {
            errCnt += 1;
        }

        if (!PermissionChecker.isDeviceAdminActive(this.context)) {
            errCnt += 1;
        }

        return Html.fromHtml(String.format(this.context.getString(R.string.permission_warning),
                String.valueOf(errCnt)));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_permission_warning);
        this.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                PermissionWarningDialog2.this.dismiss();
            }
        });
        // okListener is read only here, so it must be set before the first show; if it is null,
        // this class attaches no handler to ok_tv.
        if (this.okListener != null) {
            this.findViewById(R.id.ok_tv).setOnClickListener(this.okListener);
        }

        this.contentText = (TextView) this.findViewById(R.id.contentTv);
        // The count is computed once, when the dialog is created, and is not refreshed while it
        // stays open.
        this.contentText.setText(this.buildWarningText());
    }
}
