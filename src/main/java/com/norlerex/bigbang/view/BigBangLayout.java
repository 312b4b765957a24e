package com.norlerex.bigbang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the chunks of a split text out as chips that flow onto new lines. A tap selects or
 * deselects a chip; the selected chips give the selected text in their order.
 */
public class BigBangLayout extends ViewGroup {
    private final List<TextView> items = new ArrayList<>();
    private int textSize = 14;
    private int lineSpace = 8;
    private int itemSpace = 0;
    private int textPadding = 20;
    boolean showSymbol = true;
    boolean showSection = false;
    private boolean spaceBefore = false;

    public BigBangLayout(Context context) {
        super(context);
    }

    public BigBangLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        items.clear();
        removeAllViews();
        spaceBefore = false;
    }

    public void addTextItem(String text) {
        if ("\n".equals(text)) {
            if (!showSection) {
                return;
            }
        } else if (text.trim().isEmpty()) {
            spaceBefore = true;
            return;
        } else if (!showSymbol && isSymbol(text)) {
            return;
        }
        final TextView item = new TextView(getContext());
        item.setText(text);
        item.setTag(spaceBefore);
        spaceBefore = false;
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        item.setPadding(textPadding, textPadding / 2, textPadding, textPadding / 2);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(item, !item.isSelected());
            }
        });
        setItemSelected(item, false);
        items.add(item);
        addView(item);
    }

    private static boolean isSymbol(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void setItemSelected(TextView item, boolean selected) {
        item.setSelected(selected);
        item.setBackgroundColor(selected ? Color.parseColor("#4c87ff") : Color.parseColor("#e0e0e0"));
        item.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    public void selectAll() {
        for (TextView item : items) {
            setItemSelected(item, true);
        }
    }

    /**
     * The selected chips joined in their order, with a space where the text had one or where
     * unselected chips lie between. "" when nothing is selected.
     */
    public String getSelectText() {
        StringBuilder builder = new StringBuilder();
        boolean gap = false;
        for (TextView item : items) {
            if (item.isSelected()) {
                if ((gap || Boolean.TRUE.equals(item.getTag())) && builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(item.getText());
                gap = false;
            } else {
                gap = true;
            }
        }
        return builder.toString();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            boolean newLine = "\n".equals(((TextView) child).getText().toString());
            if (x > 0 && (newLine || x + child.getMeasuredWidth() > maxWidth)) {
                height += lineHeight + lineSpace;
                x = 0;
                lineHeight = 0;
            }
            if (newLine) {
                continue;
            }
            x += child.getMeasuredWidth() + itemSpace;
            width = Math.max(width, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean newLine = "\n".equals(((TextView) child).getText().toString());
            if (x > 0 && (newLine || x + child.getMeasuredWidth() > maxWidth)) {
                y += lineHeight + lineSpace;
                x = 0;
                lineHeight = 0;
            }
            if (newLine) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + itemSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
