package com.norlerex.bigbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Full-screen marking layer: the finger drags out a rectangle (drawn as the shape of cutStatus:
 * 1 square, 2 round, 3 pentagram, 4 heart) or, in free mode or with cutStatus 0, draws a free
 * path. The unmarked area is dimmed with the unmarked colour.
 */
public class MarkSizeView extends View {

    public interface MarkSizeListener {
        void onRectMarked(Rect rect);

        void onPathMarked(GraphicPath path);

        void onMarkStarted();

        void onMarkReset();
    }

    private static final int MIN_SIZE = 8;

    private int unmarkedColor = 0x88000000;
    private boolean isMarkRect = true;
    private int cutStatus = 1;
    private MarkSizeListener listener;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean marking;
    private float startX;
    private float startY;
    private final RectF markRect = new RectF();
    private GraphicPath graphicPath;

    public MarkSizeView(Context context) {
        this(context, null);
    }

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setUnmarkedColor(int color) {
        unmarkedColor = color;
        invalidate();
    }

    public void setIsMarkRect(boolean markRect) {
        isMarkRect = markRect;
    }

    public void setCutStatus(int cutStatus) {
        this.cutStatus = cutStatus;
        invalidate();
    }

    public void setmOnClickListener(MarkSizeListener listener) {
        this.listener = listener;
    }

    private boolean freeMode() {
        return !isMarkRect || cutStatus == 0;
    }

    public void reset() {
        marking = false;
        markRect.setEmpty();
        graphicPath = null;
        invalidate();
        if (listener != null) {
            listener.onMarkReset();
        }
    }

    /** The outline of a marked rectangle for a shape: 2 round, 3 pentagram, 4 heart, else the rectangle. */
    public static Path shapePath(int cutStatus, RectF r) {
        Path path = new Path();
        float w = r.width();
        float h = r.height();
        switch (cutStatus) {
            case 2:
                path.addOval(r, Path.Direction.CW);
                break;
            case 3:
                float cx = r.centerX();
                float cy = r.centerY();
                for (int i = 0; i < 10; i++) {
                    double a = Math.PI / 5 * i - Math.PI / 2;
                    float k = i % 2 == 0 ? 0.5f : 0.19f;
                    float x = cx + (float) Math.cos(a) * w * k;
                    float y = cy + (float) Math.sin(a) * h * k;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            case 4:
                path.moveTo(r.left + w / 2, r.top + h * 0.25f);
                path.cubicTo(r.left + w * 0.5f, r.top - h * 0.05f, r.left - w * 0.05f, r.top + h * 0.05f, r.left + w * 0.02f, r.top + h * 0.35f);
                path.cubicTo(r.left + w * 0.08f, r.top + h * 0.65f, r.left + w * 0.4f, r.top + h * 0.8f, r.left + w / 2, r.bottom);
                path.cubicTo(r.left + w * 0.6f, r.top + h * 0.8f, r.left + w * 0.92f, r.top + h * 0.65f, r.right - w * 0.02f, r.top + h * 0.35f);
                path.cubicTo(r.right + w * 0.05f, r.top + h * 0.05f, r.left + w * 0.5f, r.top - h * 0.05f, r.left + w / 2, r.top + h * 0.25f);
                path.close();
                break;
            default:
                path.addRect(r, Path.Direction.CW);
                break;
        }
        return path;
    }

    private Path selectionPath() {
        if (graphicPath != null) {
            return graphicPath.toPath();
        }
        if (!markRect.isEmpty()) {
            return shapePath(cutStatus, markRect);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path selection = selectionPath();
        canvas.save();
        if (selection != null) {
            canvas.clipPath(selection, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(unmarkedColor);
        canvas.restore();
        if (selection != null) {
            canvas.drawPath(selection, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                marking = true;
                startX = x;
                startY = y;
                markRect.setEmpty();
                graphicPath = null;
                if (freeMode()) {
                    graphicPath = new GraphicPath();
                    graphicPath.addPoint((int) x, (int) y);
                }
                if (listener != null) {
                    listener.onMarkStarted();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!marking) {
                    return false;
                }
                if (graphicPath != null) {
                    graphicPath.addPoint((int) x, (int) y);
                } else {
                    markRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!marking) {
                    return false;
                }
                marking = false;
                if (graphicPath != null) {
                    graphicPath.addPoint((int) x, (int) y);
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    GraphicPath path = graphicPath.offset(location[0], location[1]);
                    Rect bounds = path.getBounds();
                    if (listener != null && bounds.width() >= MIN_SIZE && bounds.height() >= MIN_SIZE) {
                        listener.onPathMarked(path);
                    }
                } else {
                    markRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                    Rect rect = new Rect();
                    markRect.round(rect);
                    // the view's position on screen, so the rectangle is in screen pixels
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    rect.offset(location[0], location[1]);
                    if (listener != null && rect.width() >= MIN_SIZE && rect.height() >= MIN_SIZE) {
                        listener.onRectMarked(rect);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** A free-hand path as its points; bounds in the same pixels. */
    public static class GraphicPath implements Parcelable {
        private int[] xs = new int[16];
        private int[] ys = new int[16];
        private int size;

        public GraphicPath() {
        }

        protected GraphicPath(Parcel in) {
            size = in.readInt();
            xs = new int[Math.max(size, 1)];
            ys = new int[Math.max(size, 1)];
            in.readIntArray(xs);
            in.readIntArray(ys);
        }

        public void addPoint(int x, int y) {
            if (size == xs.length) {
                xs = Arrays.copyOf(xs, size * 2);
                ys = Arrays.copyOf(ys, size * 2);
            }
            xs[size] = x;
            ys[size] = y;
            size++;
        }

        /** A copy moved by dx, dy. */
        public GraphicPath offset(int dx, int dy) {
            GraphicPath moved = new GraphicPath();
            for (int i = 0; i < size; i++) {
                moved.addPoint(xs[i] + dx, ys[i] + dy);
            }
            return moved;
        }

        public int size() {
            return size;
        }

        public Rect getBounds() {
            Rect r = new Rect();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    r.set(xs[i], ys[i], xs[i], ys[i]);
                } else {
                    r.union(xs[i], ys[i]);
                }
            }
            return r;
        }

        public Path toPath() {
            Path path = new Path();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            path.close();
            return path;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(size);
            int[] x = Arrays.copyOf(xs, Math.max(size, 1));
            int[] y = Arrays.copyOf(ys, Math.max(size, 1));
            dest.writeIntArray(x);
            dest.writeIntArray(y);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GraphicPath> CREATOR = new Creator<GraphicPath>() {
            @Override
            public GraphicPath createFromParcel(Parcel in) {
                return new GraphicPath(in);
            }

            @Override
            public GraphicPath[] newArray(int size) {
                return new GraphicPath[size];
            }
        };
    }
}
