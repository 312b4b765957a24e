/*
 * Shows a dialog with a fixed hint title and body, half the screen wide. Cancel closes it, while
 * OK only runs onOkClickListener.
 */
package com.cyleto.maxtouch.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

/**
 * 提示权限对话框
 */
public final class PermissionWarningDialog extends Dialog {
    private Context context;
    public View.OnClickListener onOkClickListener;
    private TextView contentView;

    public PermissionWarningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width is wrap content here, but it is replaced just below by half the screen width; a
        // 1080-pixel screen gives 540.
        getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attrParams = getWindow().getAttributes();
        attrParams.width = (int) ((DisplayUtils.getScreenWidth(context)) * 0.5);
        getWindow().setAttributes(attrParams);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The views exist only after setContentView runs here, so the listeners and texts below
        // cannot be set from the constructor.
        setContentView(R.layout.dialog_permission_warning);
        findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View v) {
                        PermissionWarningDialog.this.dismiss();
                    }
                });
        // OK runs the listener set last, so a caller may replace onOkClickListener before each show.
        findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            // OK does not dismiss the dialog; a listener that wants it closed must close it
            // itself.
            public final void onClick(View v) {
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(v);
                }
            }
        });
        // Title and body come from fixed string resources, and the dialog offers no setter for
        // them.
        contentView = (TextView) findViewById(R.id.contentTv);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.gif_save_hint);
        contentView.setText(context.getString(R.string.skip_hint));
    }
}
