/*
 * A LinearLayout that lets the user drag its first child with ViewDragHelper, then slides it back
 * to where layout last placed it. Every touch event is intercepted and passed to the helper, which
 * captures only that child and lets it move freely on both axes. onLayout records the child's
 * position as the home point, and onViewReleased starts settling toward it. computeScroll then
 * drives the settle animation frame by frame.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragViewGroup extends LinearLayout {
	
	private ViewDragHelper dragHelper;
	/**
	 * The first child at inflation time. It is null if the layout had no children, and then no
	 * view can ever be captured.
	 */
	private View draggedView;
	/**
	 * Home position of draggedView in this group's coordinates. It is refreshed on each layout
	 * pass.
	 */
	private Point dragPoint = new Point();
	private DragListener dragListener;
	
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			return false;
		}
	});

	public DragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A sensitivity of 1.0 keeps the helper's default touch slop.
		dragHelper = ViewDragHelper.create(this, 1.0F, new ViewDragHelper.Callback() {
			
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == draggedView;
			}
			
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Released view settles back to the drag point
				if (releasedChild == draggedView) {
					dragHelper.settleCapturedViewAt(dragPoint.x, dragPoint.y);
					invalidate();
				}
			}
			
			@Override
			public void onViewDragStateChanged(int s) {
				super.onViewDragStateChanged(s);
			}
			
			@Override
			public void onEdgeTouched(int left, int top) {
				super.onEdgeTouched(left, top);
			}
			
			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				super.onViewCaptured(capturedChild, activePointerId);
			}
			
			@Override
			public void onEdgeDragStarted(int edgeFlags, int pointerId) {
				
			}
			
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Returning left and top unchanged puts no bounds on the drag, so the child can be
				// moved partly or wholly outside the group.
				return left;
			}
			
			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				return top;
			}
		});	
		// Left-edge tracking only feeds onEdgeTouched and onEdgeDragStarted, which add nothing of
		// their own here.
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		draggedView = getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (draggedView != null) {
			// Read after super.onLayout so the point is the position the LinearLayout just
			// assigned.
			dragPoint.x = draggedView.getLeft();
			dragPoint.y = draggedView.getTop();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void computeScroll() {
		// computeScroll runs on each draw, so invalidating while continueSettling returns true keeps
		// redrawing frame after frame.
		if (dragHelper.continueSettling(true)) {
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting everything means children never get touches directly, and each event goes
		// through onTouchEvent to the drag helper.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
		// view.
		return true;
	}
}
