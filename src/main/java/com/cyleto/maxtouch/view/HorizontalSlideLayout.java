/*
 * Lays out its children side by side as full-width horizontal pages and lets the user drag between
 * them. onMeasure gives every child the layout's own measure specs and snaps the scroll to
 * currentPage, and onLayout places visible children left to right. onInterceptTouchEvent takes
 * over a gesture once a horizontal move passes the touch slop or while a settle animation is
 * running. onTouchEvent then scrolls with the finger, and on release picks a page from the fling
 * velocity or from the nearest position. scrollToPage starts the Scroller, and computeScroll steps
 * it frame by frame.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HorizontalSlideLayout extends ViewGroup {
    /**
     * Starting page, copied into currentPage by init; nothing else here changes it.
     */
    private int defaultPage = 0;
    private VelocityTracker velocityTracker;
    /**
     * Index of the page the layout settles on. scrollToPage sets it when the animation starts,
     * onMeasure uses it to realign the scroll, and ACTION_UP uses it as the base for fling
     * navigation.
     */
    private int currentPage;
    private int touchSlop;              //触发移动事件的最短距离
    private float lastTouchX;
    private Scroller scroller;
    /**
     * Holds TOUCH_STATE_REST or TOUCH_STATE_SCROLLUNG. Any non-rest value makes
     * onInterceptTouchEvent take events away from children, and onTouchEvent resets it on
     * ACTION_UP.
     */
    private int dragState = 0;          //移动状态
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLUNG = 1;
    /**
     * When false, onInterceptTouchEvent never intercepts, and onTouchEvent consumes events without
     * scrolling.
     */
    private boolean allowSlide = true;


    public HorizontalSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HorizontalSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalSlideLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Clamps the target to the child range, then animates from the current scroll to page * width
     * at 1.5 ms per pixel. Example: width 1080, scrollX 1500 and page 2 give newX 2160, delta 660
     * and 990 ms; page 5 with three children is clamped to 2. If the scroll is already aligned,
     * nothing starts and currentPage keeps its value.
     */
    private void scrollToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (getScrollX() != getWidth() * page) {
            final int newX = getWidth() * page;
            int delta = newX - getScrollX();
            int duration = (int) (Math.abs(delta) * 1.5);
            scroller.startScroll(getScrollX(), 0, delta, 0, duration);
            currentPage = page;
            // The redraw makes computeScroll run, which begins stepping the Scroller.
            invalidate();
        }
    }

    private void init(Context context) {
        currentPage = defaultPage;
        // Touch slop is the scaled distance below which a move counts as a tap rather than a drag.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }


    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame applies its position and requests another
        // frame; this stops once computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (allowSlide) {
            final int action = ev.getAction();

            // Once a drag has started, every later move goes straight to onTouchEvent without
            // checking the slop again.
            if ((action == MotionEvent.ACTION_MOVE) && (dragState != TOUCH_STATE_REST)) {
                return true;// 已处于拖动状态时直接拦截
            }
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = x;
                    // A touch that lands while a settle animation is still running is intercepted
                    // at once, so the user can grab the moving pages.
                    dragState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLUNG;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release the drag.
                    dragState = TOUCH_STATE_REST;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Horizontal distance from the down position; only crossing touchSlop starts a
                    // drag, and vertical movement is not checked.
                    final int yDiff = (int) Math.abs(lastTouchX - x);
                    if (yDiff > touchSlop) {
                        dragState = TOUCH_STATE_SCROLLUNG;
                    }
                    break;
            }
            if (dragState != TOUCH_STATE_REST) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned only when the layout's own bounds change.
        if (changed) {
            int childLeft = 0;
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                // GONE children are skipped and take no slot.
                if (childView.getVisibility() != View.GONE) {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());// 为ViewGroup中的每一个子View进行布局，参数分别表示子View的左上右下的坐标
                    childLeft += childWidth;// 下一个childView从之前所有childView宽度之和处开始
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 为ViewGroup中的每一个子View进行测量
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // Every child gets the parent's own specs, so with an EXACTLY width each child is as
            // wide as the layout and fills one page.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int mWidth = width;
        int mHeight = height;
        // When a dimension is not EXACTLY, the first child's size is used, so at least one child
        // is required in that case.
        if (widthMode != MeasureSpec.EXACTLY) {
            mWidth = getChildAt(0).getMeasuredWidth();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            mHeight = getChildAt(0).getMeasuredHeight();
        }
        // The scroll is then reset to currentPage * measured width, so a width change keeps the
        // same page aligned.
        setMeasuredDimension(mWidth, mHeight);

        //更新滚动条位置
        scrollTo(currentPage * mWidth, 0); // 移动到当前的“页面位置”
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        // 禁止滚动
        if (!allowSlide) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is created lazily on the first down or move and released on
                // ACTION_UP.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();  // 速度追踪
                    velocityTracker.addMovement(event);
                }
                if (!scroller.isFinished()) {// 判断滚动动画是否仍在进行
                    scroller.abortAnimation();// 取消动画
                }
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaX means the finger moved left, which scrolls the content toward
                // later pages.
                int deltaX = (int) (lastTouchX - x);
                //进行移动速度追踪
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                boolean xMoved = false;
                // 防止滑动到第一个item时，又向右滑动一截的现象
                if (getScrollX() <= 0 && deltaX < 0) {
                    xMoved = false;
                } else if (getScrollX() >= (getChildCount() - 1) * getWidth() && deltaX > 0) {
                    // 防止滑动到最后一个可见的item时，又向左滑动一截的现象
                    xMoved = false;
                } else {
                    xMoved = true;
                }
                // When a move is blocked at an edge, lastTouchX is not updated, so the next delta
                // is still measured from the last accepted position.
                if (xMoved) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    lastTouchX = x;
                    scrollBy(deltaX, 0);

                }
                break;
            case MotionEvent.ACTION_UP:
                // 决定当前移动到哪一个“页面”
                int VELOCITY_X = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // 计算每秒移动的像素数作为滑动速度
                    velocityTracker.computeCurrentVelocity(1000);
                    VELOCITY_X = (int) velocityTracker.getXVelocity();
                }
                // getXVelocity is positive when the finger moves right. Above 50 px/s in either
                // direction, a fling moves one page from currentPage, however far the drag went.
                if (VELOCITY_X > 50 && currentPage > 0) {
                    // 滑到上一个页面
                    scrollToPage(currentPage - 1);
                } else if (VELOCITY_X < -50 && currentPage < getChildCount() - 1) {
                    // 滑到下一个页面
                    scrollToPage(currentPage + 1);
                } else {
                    int completeWidth = getWidth();
                    // Without a fling, the scroll rounds to the nearest page: width 1000 and
                    // scrollX 1400 give (500 + 1400) / 1000 = 1, while scrollX 1600 gives 2.
                    int xCurPage = (completeWidth / 2 + getScrollX()) / completeWidth;// 追踪“当前所在页面”
                    scrollToPage(xCurPage);
                }
                if (velocityTracker != null) {
                    // Recycling here means the next gesture obtains a fresh tracker with no old
                    // samples.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // 置为“静止”状态
                dragState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    /**
     * 设置是否允许滑动
     */
    public void setAllowSlide(boolean allowSlide) {
        this.allowSlide = allowSlide;
    }

}
