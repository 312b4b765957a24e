package com.cyleto.maxtouch.clipboard;

import com.norlerex.bigbang.clipboard.bean.ClipBean;

import java.util.Comparator;

/**
 * Orders the panel's clips newest first.
 */
public final class ClipboardPanel$14 implements Comparator<ClipBean> {
    final ClipboardPanel panel;

    public ClipboardPanel$14(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public int compare(ClipBean o1, ClipBean o2) {
        return Long.compare(o2.getTime(), o1.getTime());
    }
}
