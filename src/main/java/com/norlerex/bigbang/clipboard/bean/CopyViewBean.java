/*
 * Pairs a piece of text with its on-screen Rect and a selected flag, and orders beans by the area
 * of that Rect, so a sort puts the smallest regions first.
 */
package com.norlerex.bigbang.clipboard.bean;

import android.graphics.Rect;

public class CopyViewBean implements Comparable<CopyViewBean>
{
    public Rect rect;
    boolean select;
    String text;

    public CopyViewBean() {
    }

    public CopyViewBean(String text, Rect rect, boolean select) {
        this.text = text;
        this.rect = rect;
        this.select = select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int compareTo(CopyViewBean bean) {
        // Area is height times width: a Rect with left 0, top 0, right 10 and bottom 20 gives 200.
        // Both beans must carry a non-null Rect, or this throws NullPointerException.
        int len1 = (this.rect.bottom - this.rect.top) * (this.rect.right - this.rect.left);
        int len2 = (bean.getRect().bottom - bean.getRect().top)*(bean.getRect().right - bean.getRect().left);
        if (len1 < len2) {
            return -1;
        } else if (len1 > len2) {
            return 1;
        } else {
            return 0;
        }
    }

}
