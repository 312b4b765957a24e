/*
 * Shows the download state of one theme. In the idle and complete states it shows an icon image;
 * while downloading, a blue ring arc grows clockwise from the top over the image. updateState
 * derives the state from the stored ThemeStyle records, setProgress moves it to downloading, and
 * markComplete finishes it.
 */
package com.cyleto.maxtouch.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.util.DensityUtils;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.zeroapp.maxtouch.R;

import java.util.List;

public class ItemDownView extends ImageView {
    private Paint paint = new Paint();
    private RectF arcRect;
    private int STATE_IDLE = 0;
    private int STATE_DOWNLOADING = 1;
    private int STATE_COMPLETE = 2;
    /**
     * Holds one of the three STATE constants; onDraw draws the ring only in STATE_DOWNLOADING.
     */
    private int state = STATE_IDLE;

    private int sweepAngle = 0;

    public ItemDownView(Context context) {
        super(context);
    }

    public ItemDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void markComplete() {
        state = STATE_COMPLETE;
        setImageResource(R.mipmap.skin_complete);
        invalidate();
    }


    public final void setProgress(float progress) {
        state = STATE_DOWNLOADING;
        // progress is a fraction from 0 to 1: 0.25 gives a 90 degree sweep, and the cast
        // truncates, so 0.999 gives 359.
        sweepAngle = (int) (360 * progress);

        invalidate();
    }


    public final void updateState(String themeName) {
        // themeName must be non-null because equals is called on it for each record. The loop
        // never clears isExist, so a single matching groupName is enough.
        List<ThemeStyle> themeStyles = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
        boolean isExist = false;
        if (themeStyles != null) {
            int size = themeStyles.size();
            for (int i = 0; i < size; ++i) {
                isExist = themeName.equals(themeStyles.get(i).groupName) ? (isExist = true) : isExist;
            }
        }

        if (isExist) {
            state = STATE_COMPLETE;
            setImageResource(R.mipmap.skin_complete);
        } else {
            state = STATE_IDLE;
            setImageResource(R.mipmap.skin_down);
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int strokeWidth = DensityUtils.dpToPx(2, getContext());
        int padding = DensityUtils.dpToPx(1, getContext());
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#0288fa"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        if(state == STATE_IDLE) {
            return;
        }

        if (state == STATE_DOWNLOADING) {
            // With a 1dp inset, the 2dp stroke is centred on the rectangle edge and so reaches the
            // view border.
            arcRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
            // A start angle of −90 is twelve o'clock, and a positive sweep runs clockwise.
            canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
            return;
        }
    }
}
