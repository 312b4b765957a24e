/*
 * Stand-in for the RecyclerViewCardGallery helper (com.view.jameson.library, not served on Maven
 * Central). Written from the app's callers (the skin shop's card pager): attached to a horizontal
 * RecyclerView it snaps one card to the centre, keeps the current card's position, and scales the
 * neighbouring cards down to 0.9 while they are off centre.
 */
package com.view.jameson.library;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jameson.io.library.util.ScreenUtil;

public class CardScaleHelper {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private float mScale = 0.9f;
    private int mPagePadding = 5;
    private int mShowLeftCardWidth = 15;
    private int mOnePageWidth;
    private int mCurrentItemPos;
    private int mCurrentItemOffset;
    private final LinearSnapHelper mLinearSnapHelper = new LinearSnapHelper();

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mCurrentItemOffset += dx;
                computeCurrentItemPos();
                onScrolledChanged();
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int galleryWidth = mRecyclerView.getWidth();
                mOnePageWidth = galleryWidth - ScreenUtil.dip2px(mContext, 2 * (mPagePadding + mShowLeftCardWidth));
                mCurrentItemOffset = mCurrentItemPos * mOnePageWidth;
                mRecyclerView.scrollToPosition(mCurrentItemPos);
                onScrolledChanged();
            }
        });
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
    }

    public void setCurrentItemPos(int currentItemPos) {
        mCurrentItemPos = currentItemPos;
    }

    public int getCurrentItemPos() {
        return mCurrentItemPos;
    }

    private void computeCurrentItemPos() {
        if (mOnePageWidth <= 0) {
            return;
        }
        if (Math.abs(mCurrentItemOffset - mCurrentItemPos * mOnePageWidth) >= mOnePageWidth / 2) {
            mCurrentItemPos = Math.round((float) mCurrentItemOffset / mOnePageWidth);
        }
    }

    private void onScrolledChanged() {
        if (mOnePageWidth <= 0 || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        float percent = Math.min(1f, Math.abs(mCurrentItemOffset - mCurrentItemPos * mOnePageWidth) / (float) mOnePageWidth);
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        View left = mCurrentItemPos > 0 ? manager.findViewByPosition(mCurrentItemPos - 1) : null;
        View current = manager.findViewByPosition(mCurrentItemPos);
        View right = manager.findViewByPosition(mCurrentItemPos + 1);
        if (left != null) {
            left.setScaleY((1 - mScale) * percent + mScale);
        }
        if (current != null) {
            current.setScaleY((mScale - 1) * percent + 1);
        }
        if (right != null) {
            right.setScaleY((1 - mScale) * percent + mScale);
        }
    }
}
