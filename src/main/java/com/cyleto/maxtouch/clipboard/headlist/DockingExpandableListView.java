/*
 * Keeps a group header docked over the top of an expandable list as it scrolls. On each scroll,
 * onScroll asks the adapter, which must implement PositionMapper, to classify the first visible
 * row. It then hides the header, lets it be pushed partly off the top, or pins it, and
 * dispatchDraw paints it over the rows. headerView must be set before the list is measured or
 * scrolls into a mode other than 1, and the listener is told which group the header now stands for
 * so it can rebind it. Taps on a pinned header toggle that group.
 */
package com.cyleto.maxtouch.clipboard.headlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.cyleto.maxtouch.clipboard.tree.PositionMapper;

public class DockingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * This view draws the header but never adds it as a child; the caller supplies it, and it is
     * measured and laid out here.
     */
    public View headerView;
    public com.cyleto.maxtouch.clipboard.tree.OnItemClickListener listener;

    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible;
    /**
     * Holds the last value from computeIndex: 1 hides the header, 2 lets the next group push it
     * up, 3 pins it. It starts at 1 to match the hidden state before any scroll.
     */
    private int headerMode = 1;

    public DockingExpandableListView(Context context) {
        this(context, null);
    }

    public DockingExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DockingExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is drawn after the rows so it covers whatever row sits beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && headerVisible) {
            Rect area = new Rect();
            headerView.getDrawingRect(area);
            // Taking the gesture only while the header is pinned sends the following events to
            // onTouchEvent, which toggles the group.
            if (area.contains((int) ev.getX(), (int) ev.getY()) && headerMode == 3) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Packed position of the top row; its child index is -1 when that row is a group header.
        long flatPos = getExpandableListPosition(firstVisibleItem);
        int indexPos = getPackedPositionGroup(flatPos);
        int indexChild = getPackedPositionChild(flatPos);

        if (getExpandableListAdapter() == null || !(getExpandableListAdapter() instanceof PositionMapper)) {
            return;
        }

        headerMode = ((PositionMapper) getExpandableListAdapter()).computeIndex(indexPos, indexChild);

        switch (headerMode) {

            case 1:
                headerVisible = false;
                break;

            case 2: {
                if (listener != null) {
                    isGroupExpanded(indexPos);
                    // The listener receives the header and the group index so it can bind the
                    // header to the group now at the top.
                    listener.onItemClick(headerView, indexPos);
                }

                View firstView = getChildAt(0);

                // For example, a headerHeight of 120 and a top-row bottom at 80 give headerTop
                // -40, so the header slides up 40 px as that row scrolls away.
                int bottom = firstView.getBottom();
                int headerTop = 0;
                if (bottom < headerHeight) {
                    headerTop = bottom - headerHeight;
                }

                headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));
                headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);

                headerVisible = true;
                break;
            }

            case 3: {
                if (listener != null) {
                    isGroupExpanded(indexPos);
                    listener.onItemClick(headerView, indexPos);
                }

                headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));
                headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
            }
        }
    }

    /**
     * Left empty because only scroll positions, not scroll state, change the header.
     */
    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {

        if (headerVisible) {
            Rect topRect = new Rect();
            headerView.getDrawingRect(topRect);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (topRect.contains((int) ev.getX(), (int) ev.getY())) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // The toggled group is the one that owns the first visible row, which the
                    // pinned header stands for.
                    long flatPos = getExpandableListPosition(getFirstVisiblePosition());
                    int indexPos = ExpandableListView.getPackedPositionGroup(flatPos);

                    //
                    // 如果 上次是tap在header区域，这次tap在header区域
                    // 那么可以证明是tap在同一个view上
                    //
                    if (topRect.contains((int) ev.getX(), (int) ev.getY())) {
                        // Only a pinned header reacts; otherwise the event falls through to the
                        // list.
                        if (headerMode != 3) {
                            break;
                        }

                        if (isGroupExpanded(indexPos)) {
                            collapseGroup(indexPos);
                        } else {
                            expandGroup(indexPos);
                        }
                        return true;
                    }
                    break;

            }
        }
        return super.onTouchEvent(ev);
    }
}
