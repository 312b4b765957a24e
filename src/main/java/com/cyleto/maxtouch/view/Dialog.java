package com.cyleto.maxtouch.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Dialog with a content area and a button row; used by DialogFragment (buttons dispatched by
 * id) and RecorderGuideDialog. A button shows once it has a click listener.
 */
public class Dialog extends android.app.Dialog {
    public static final int ID_POSITIVE = android.R.id.button1;
    public static final int ID_NEGATIVE = android.R.id.button2;
    public static final int ID_NEUTRAL = android.R.id.button3;

    private final FrameLayout content;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;

    public Dialog(Context context) {
        this(context, 0);
    }

    public Dialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(getContext());
        root.addView(content, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(getContext());
        neutralButton = addButton(buttons, ID_NEUTRAL, null);
        negativeButton = addButton(buttons, ID_NEGATIVE, getContext().getString(android.R.string.cancel));
        positiveButton = addButton(buttons, ID_POSITIVE, getContext().getString(android.R.string.ok));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        super.setContentView(root);
    }

    private Button addButton(LinearLayout row, int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setVisibility(View.GONE);
        row.addView(button);
        return button;
    }

    @Override
    public void setContentView(int layoutResID) {
        content.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    private Dialog setListener(Button button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        button.setVisibility(listener != null && button.getText().length() > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    public Dialog setPositiveClickListener(View.OnClickListener listener) {
        return setListener(positiveButton, listener);
    }

    public Dialog setNegativeClickListener(View.OnClickListener listener) {
        return setListener(negativeButton, listener);
    }

    public Dialog setNeutralClickListener(View.OnClickListener listener) {
        return setListener(neutralButton, listener);
    }

    /**
     * Drops the listeners and the content once the fragment's view goes.
     */
    public void cleanUp() {
        positiveButton.setOnClickListener(null);
        negativeButton.setOnClickListener(null);
        neutralButton.setOnClickListener(null);
        content.removeAllViews();
    }
}
