/*
 * Draws a tinted mask over the whole view, erases a selection area from it, then outlines that
 * area with a dashed line and adds a short handle bar at the middle of each edge. Callers move the
 * area with setBounds and pick the erased shape with setCutStatus; both call invalidate so onDraw
 * repaints from the stored edges. selectRect is rebuilt on every draw, so getRectf returns null
 * before the first draw and, after it, the rectangle of the latest draw.
 */
package com.cyleto.maxtouch.longscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlerex.bigbang.util.DensityUtil;
import com.zeroapp.maxtouch.R;

public class LongScreenSelectView extends View {

    Paint maskPaint = new Paint();
    Paint cornerPaint = new Paint();
    Paint clearPaint = new Paint();

    private float centerY = getHeight()/2;
    private float centerX = getWidth()/2;
    private float left = 0;
    private float top = 0;
    private float right = 0;
    private float bottom = 0;
    /**
     * Cleared by the first onDraw, which resets the centre and all four edges to the view's full
     * size, so bounds set before that first draw are replaced.
     */
    private boolean needsInit = true;
    private Bitmap heartBitmap;
    private Bitmap pentagramBitmap;
    private Bitmap roundBitmap;
    private Bitmap triangleBitmap;

    private Path dashPath = new Path();
    private RectF selectRect;

    private int cutMode = -1;
    /**
     * 0 erases a plain rectangle; 1 to 4 erase the round, triangle, pentagram and heart bitmaps
     * stretched into the selection; any other value erases nothing, leaving the mask whole.
     */
    public int cutStatus = 0;
    Path handlePath = new Path();

    private boolean interactive = true;

    public LongScreenSelectView(Context context) {
        super(context);
        initBitmaps();
    }

    public LongScreenSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public LongScreenSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    /**
     * Each constructor decodes the four shape bitmaps once; onDraw only scales them into the
     * selection, where their opaque pixels decide what is erased.
     */
    private void initBitmaps() {
        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_black);
        pentagramBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blick_pentagram);
        roundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_round);
        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_triangle);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // DST_OUT erases the destination by the source alpha wherever this paint draws, which
        // punches the cut area (or the opaque part of a shape bitmap) out of the mask drawn just
        // before it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setAntiAlias(true);
    }

    /**
     * Stores the centre and redraws; the drawn area comes only from the four edges, which stay as
     * they were.
     */
    public final void setCenter(float x, float y){
        centerX = x;
        centerY = y;
        invalidate();
    }

    public final void setBounds(float cX, float cY, float le, float to, float ri, float bo){
        centerX = cX;
        centerY = cY;
        left = le;
        top = to;
        right = ri;
        bottom = bo;
        invalidate();
    }

    public RectF getRectf() {
        return selectRect;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Runs once, when the view first draws and so has its real size. For a 1080x1920 view the
        // centre is 540,960 and the edges become 0, 0, 1080, 1920, so the cut first covers the
        // whole view.
        if(needsInit){
            centerY = getHeight()/2;
            centerX = getWidth()/2;
            left = centerX - getWidth()/2;
            top = centerY - getHeight()/2;
            right = centerX + getWidth()/2;
            bottom = centerY + getHeight()/2;
            needsInit = false;
        }
        //fill shadow
        maskPaint.reset();
        // The reset before this clears the stroke style and dash effect left from the previous
        // draw's outline, so the mask is filled rather than outlined.
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(getResources().getColor(R.color.ripple_color));
        // The mask must be drawn before the cut area, or the cut would have nothing to erase.
        canvas.drawRect(new Rect(0,0,getWidth(),getHeight()),maskPaint);

        //set cut area
        selectRect = new RectF(left,top,right,bottom);
        if (cutStatus == 0){
            canvas.drawRect(selectRect,clearPaint);
        }else if (cutStatus == 1){
            canvas.drawBitmap(roundBitmap,null,selectRect,clearPaint);
        }else if (cutStatus == 2){
            canvas.drawBitmap(triangleBitmap,null,selectRect,clearPaint);
        }else if (cutStatus == 3){
            canvas.drawBitmap(pentagramBitmap,null,selectRect,clearPaint);
        }else if (cutStatus == 4){
            canvas.drawBitmap(heartBitmap,null,selectRect,clearPaint);
        }

        //draw path of dash
        maskPaint.setColor(getResources().getColor(R.color.line_yellow));
        maskPaint.setStrokeWidth(DensityUtil.dpToPx(2f, getContext()));
        maskPaint.setStyle(Paint.Style.STROKE);
        dashPath = new Path();
        dashPath.moveTo(left,top);
        dashPath.lineTo(left,bottom);
        dashPath.lineTo(right,bottom);
        dashPath.lineTo(right,top);
        dashPath.close();
        // Intervals are raw pixels, not dp: 5 on and 5 off, with the pattern started 1 pixel in.
        DashPathEffect effect = new DashPathEffect(new float[]{5,5,5,5},1);
        maskPaint.setPathEffect(effect);
        canvas.drawPath(dashPath,maskPaint);

        //draw handles
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(getResources().getColor(R.color.line_yellow));
        cornerPaint.setStrokeWidth(DensityUtil.dpToPx(5f, getContext()));
        cornerPaint.setStyle(Paint.Style.STROKE);
        handlePath = new Path();
        // Each handle is a 22 dp bar, 11 dp either side of an edge's midpoint, stroked 5 dp wide
        // and centred on the edge, so half its thickness lies inside the selection.
        handlePath.moveTo(left,selectRect.centerY()-DensityUtil.dpToPx(11f, getContext()));
        handlePath.lineTo(left,selectRect.centerY()+DensityUtil.dpToPx(11f, getContext()));
        handlePath.moveTo(right,selectRect.centerY()-DensityUtil.dpToPx(11f, getContext()));
        handlePath.lineTo(right,selectRect.centerY()+DensityUtil.dpToPx(11f, getContext()));
        handlePath.moveTo(selectRect.centerX()-DensityUtil.dpToPx(11f, getContext()),top);
        handlePath.lineTo(selectRect.centerX()+DensityUtil.dpToPx(11f, getContext()),top);
        handlePath.moveTo(selectRect.centerX()-DensityUtil.dpToPx(11f, getContext()),bottom);
        handlePath.lineTo(selectRect.centerX()+DensityUtil.dpToPx(11f, getContext()),bottom);

        canvas.drawPath(handlePath,cornerPaint);

    }


    public void setCutStatus(int status) {
        cutStatus = status;
        invalidate();
    }
}
