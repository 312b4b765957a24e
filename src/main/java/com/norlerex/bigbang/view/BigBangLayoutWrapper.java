package com.norlerex.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a BigBangLayout under an action bar (search, translate, copy, share) that hands the
 * selected text to the action listener. refresh asks the listener to rebuild the chips.
 */
public class BigBangLayoutWrapper extends LinearLayout {

    public interface ActionListener {
        void onRefresh(boolean b);

        void onShare(String text);

        void onTranslate(String text);

        void onCopy(String text);

        void onSearch(String text);
    }

    private BigBangLayout bigBangLayout;
    private LinearLayout actionBar;
    private ActionListener actionListener;
    private boolean stickHeader;
    private boolean defaultLocal;

    public BigBangLayoutWrapper(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BigBangLayoutWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BigBangLayout) {
                bigBangLayout = (BigBangLayout) getChildAt(i);
            }
        }
        actionBar = new LinearLayout(getContext());
        addAction("Search", 0);
        addAction("Translate", 1);
        addAction("Copy", 2);
        addAction("Share", 3);
        addView(actionBar, 0);
    }

    private void addAction(String label, final int action) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setPadding(20, 10, 20, 10);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                String text = getSelectText();
                if (action == 0) {
                    actionListener.onSearch(text);
                } else if (action == 1) {
                    actionListener.onTranslate(text);
                } else if (action == 2) {
                    actionListener.onCopy(text);
                } else {
                    actionListener.onShare(text);
                }
            }
        });
        actionBar.addView(button);
    }

    public void refresh(boolean b) {
        if (actionListener != null) {
            actionListener.onRefresh(b);
        }
    }

    public void selectAll() {
        bigBangLayout.selectAll();
    }

    public String getSelectText() {
        return bigBangLayout.getSelectText();
    }

    /**
     * A stuck header keeps the action bar above the chips; otherwise it sits below them.
     */
    public void setStickHeader(boolean stickHeader) {
        this.stickHeader = stickHeader;
        removeView(actionBar);
        addView(actionBar, stickHeader ? 0 : getChildCount());
    }

    public void setShowSymbol(boolean showSymbol) {
        bigBangLayout.showSymbol = showSymbol;
    }

    public void setShowSection(boolean showSection) {
        bigBangLayout.showSection = showSection;
    }

    public void setDefaultLocal(boolean defaultLocal) {
        this.defaultLocal = defaultLocal;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
