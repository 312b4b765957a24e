/*
 * A fixed-height container that places its children by view id instead of by RelativeLayout rules:
 * a 56dp top bar, one of two lists filling the space below it, an optional 40dp delete bar near
 * the bottom, and two 30dp handles in the right corners. pinnedMode picks which list gets bounds,
 * and deleteMode shortens that list by 60dp to make room for the delete bar. The measured height
 * comes from the height field, not from the parent's height spec. When fewer than two children
 * exist, onDraw paints blue marks along the bottom edge.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlerex.bigbang.util.DensityUtil;
import com.zeroapp.maxtouch.R;

public class ChangeViewGroup extends RelativeLayout {
    private Paint paint = new Paint();
    /**
     * Starts at 200dp converted to pixels; onMeasure reports this value as the measured height
     * whatever the height spec says.
     */
    private float height = DensityUtil.dpToPx(200,getContext());
    /**
     * Changed only through setDeleteVisity; read in onLayout to shorten the visible list and place
     * the delete view.
     */
    private boolean deleteMode = false;
    /**
     * Public and set directly by callers: true lays out pinne_list, false lays out item_list, and
     * the other list gets no new bounds in onLayout.
     */
    public boolean pinnedMode = false;


    public ChangeViewGroup(Context context) {
        super(context);
    }

    public ChangeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner and bottom-center marks drawn only when the group is (almost) empty
        if (getChildCount() < 2) {
            // The five strokes form an L in the lower-left corner, a 20dp bar centered on the
            // bottom edge, and a mirrored L in the lower-right corner. For example, at width
            // 1080px and 3px per dp, the center bar runs from x=510 to x=570 at 15px above the
            // bottom.
            paint.setStrokeWidth(DensityUtil.dpToPx(3, getContext()));
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.sign_blue));
            canvas.drawLine(DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(16, getContext()), DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(4, getContext()), paint);
            canvas.drawLine(DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), DensityUtil.dpToPx(15, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), paint);
            canvas.drawLine(getWidth() / 2 - DensityUtil.dpToPx(10, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), getWidth() / 2 + DensityUtil.dpToPx(10, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), paint);
            canvas.drawLine(getWidth() - DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(15, getContext()), getWidth() - DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(4, getContext()), paint);
            canvas.drawLine(getWidth() - DensityUtil.dpToPx(15, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), getWidth() - DensityUtil.dpToPx(5, getContext()), getHeight() - DensityUtil.dpToPx(5, getContext()), paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is checked against every known id; a child whose id matches none of them
        // keeps whatever bounds it already had.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getId() == R.id.pinne_list) {
                if (pinnedMode) {
                    if (deleteMode) {
                        // With the default 200dp height the list spans 56dp to 140dp, which leaves
                        // the band below for the delete bar at 150dp to 190dp.
                        view.layout(0, DensityUtil.dpToPx(56, getContext()), getWidth(), getHeight() - DensityUtil.dpToPx(60, getContext()));
                    } else {
                        view.layout(0, DensityUtil.dpToPx(56, getContext()), getWidth(), getHeight());
                    }
                }
            }
            if (view.getId() == R.id.item_list) {
                if (!pinnedMode) {
                    if (deleteMode) {
                        view.layout(0, DensityUtil.dpToPx(56, getContext()), getWidth(), getHeight() - DensityUtil.dpToPx(60, getContext()));
                    } else {
                        view.layout(0, DensityUtil.dpToPx(56, getContext()), getWidth(), getHeight());
                    }
                }
            }
            if (view.getId() == R.id.top_re) {
                view.layout(0, 0, getWidth(), DensityUtil.dpToPx(56, getContext()));
            }
            if (view.getId() == R.id.delete) {
                if (deleteMode) {
                    // These minimum sizes only matter on a later measure pass; the layout call
                    // below sets the actual bounds.
                    view.setMinimumHeight(DensityUtil.dpToPx(40, getContext()));
                    view.setMinimumWidth(getWidth() - DensityUtil.dpToPx(50, getContext()));
                    // Inset 30dp from both sides, 40dp tall, and ending 10dp above the bottom
                    // edge.
                    view.layout(DensityUtil.dpToPx(30, getContext()), getHeight() - DensityUtil.dpToPx(50, getContext()), getWidth() - DensityUtil.dpToPx(30, getContext()), getHeight() - DensityUtil.dpToPx(10, getContext()));
                }
            }
            if (view.getId() == R.id.linear_group) {
                view.layout(0, 0, getWidth(), getHeight());
            }
            if (view.getId() == R.id.window_bottom) {
                // A 30dp square in the bottom-right corner; location_drag below gets the matching
                // square in the top-right corner.
                view.layout(getWidth() - DensityUtil.dpToPx(30, getContext()), getHeight() - DensityUtil.dpToPx(30, getContext()), getWidth(), getHeight());
            }
            if (view.getId() == R.id.location_drag) {
                view.layout(getWidth() - DensityUtil.dpToPx(30, getContext()), 0, getWidth(), DensityUtil.dpToPx(30, getContext()));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is first measured from the parent's specs, then the delete view is measured
        // again at exactly the width minus 60dp by 40dp. getWidth() here is the width from the
        // latest layout, which is zero before the first one.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == R.id.delete){
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth()- DensityUtil.dpToPx(60,getContext()), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(40,getContext()), MeasureSpec.EXACTLY));
            }
        }
        // The float height is truncated to whole pixels.
        setMeasuredDimension(widthMeasureSpec, (int) height);
    }

    public void setDeleteVisity(boolean bol) {
        deleteMode = bol;
        // invalidate only redraws; the bounds that depend on deleteMode change at the next layout
        // pass.
        invalidate();
    }

    public void setHight(float size) {
        // size is in pixels because it goes straight into setMeasuredDimension.
        height = size;
        invalidate();
    }
}
