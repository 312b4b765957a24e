/*
 * Draws an image over a SeekBar that follows the progress point, with a percentage label centred
 * inside the image. The constructor reads up to four styled attributes (image, layoutMode, text
 * size, text colour) and falls back to a default image. It then pads the bar by half the image
 * width on each side, plus the image height above or below, so the image has room. Each onDraw
 * rebuilds the label from getMeasureProgress, whose offset depends on type, and draws the image
 * and text; onTouchEvent forces a redraw on every touch.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyleto.maxtouch.AttrRes;
import com.zeroapp.maxtouch.R;

/**
 * 拓展SeekBar，在进度位置绘制图片和进度百分比，图片随进度滑动
 */
public class MSeekBar extends AppCompatSeekBar {

    private Bitmap bitmap;
    private float bitmapWidth, bitmapHeight, textWidth, textY;
    private String text;
    private Paint paint;
    //图像样式
    private int layoutMode, type;
    private int textColor;
    private float textSize;

    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeekBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrRes.ArcLayoutStyleable.MSeekBar, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Attribute indexes follow the order of AttrRes.ArcLayoutStyleable.MSeekBar, and only
            // indexes 0 to 3 are read.
            switch (attr) {
                case 0:
                    int deviceSrc = a.getResourceId(attr, R.drawable.bg_seekbar_display1);
                    bitmap = BitmapFactory.decodeResource(getResources(), deviceSrc);
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    break;
                case 1:
                    layoutMode = a.getInt(attr, 1);
                    break;
                case 2:
                    textSize = a.getDimension(attr, 15);
                    break;
                case 3:
                    textColor = a.getColor(attr, Color.WHITE);
                    break;
            }
        }
        a.recycle();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_seekbar_display1);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        //设置SeekBar的padding使得滑动进度条能展示完整
        if (layoutMode == 1) {
            // Half the image width of horizontal padding places the image's centre over the
            // progress point, because onDraw draws the image from x = offSetX without adding any
            // padding.
            setPadding((int) Math.ceil(bitmapWidth) / 2, (int) Math.ceil(bitmapHeight) + 5, (int) Math.ceil(bitmapWidth) / 2, 0);
        } else {
            setPadding((int) Math.ceil(bitmapWidth) / 2, 0, (int) Math.ceil(bitmapWidth) / 2, (int) Math.ceil(bitmapHeight) + 5);
        }
    }

    /**
     * 获得文本的显示位置
     */
    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        text = getMeasureProgress() + "%";
        textWidth = paint.measureText(text);
        // This is the baseline that centres the text vertically in the image. With image height
        // 60, ascent -20 and descent 5, it works out to 25 + 12.5 = 37.5.
        float top = bitmapHeight / 2 - fontMetrics.descent;
        float bottom = (fontMetrics.descent - fontMetrics.ascent) / 2;
        textY = top + bottom;
    }

    /**
     * 根据Type调整进度显示数值
     *
     * @return 返回对应的进度数字
     */
    public int getMeasureProgress() {
        int measuredValue = getProgress();
        // Type 0 adds 80, types 1 and 2 add 10, and type 3 or any other value shows the raw
        // progress; with type 0, progress 20 displays 100%.
        switch (type) {
            case 0:
                measuredValue = getProgress() + 80;
                break;
            case 1:
                measuredValue = getProgress() + 10;
                break;
            case 2:
                measuredValue = getProgress() + 10;
                break;
            case 3:
                break;
        }
        return measuredValue;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();
        // The arithmetic is integer, so the result is truncated: track width 400, progress 33 and
        // max 99 give 133.
        float offSetX = getProgressDrawable().getBounds().width() * getProgress() / getMax();
        float offSetY = 0;
        if (layoutMode == 2) {
            offSetY = bitmapHeight + 10;
        }
        float textOffX = (bitmapWidth - textWidth) / 2 + offSetX;
        // With the 60-pixel example above and offSetY 0, this gives 37.5 + 4.8 - 10 = 32.3.
        float textOffY = (float) (textY + offSetY + 0.16 * bitmapHeight / 2 - 10);// 微调文字的纵向位置
        canvas.drawBitmap(bitmap, offSetX, offSetY, paint);
        canvas.drawText(text, textOffX, textOffY, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidating on each touch lets the image and label follow the thumb while dragging.
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setType(int type) {
        this.type = type;
    }
}
