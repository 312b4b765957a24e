/*
 * Lets the user paint freehand strokes and shapes, paint mosaic (blur) patches, erase, and place
 * sticker bitmaps that can be moved, scaled and rotated over the image shown by the host activity.
 * Drawn content lives as DrawItem layers in the public items list, while mosaic and eraser lines
 * go straight into an offscreen mosaic buffer. onDraw shows the mosaic buffer and then renders
 * every item on top. onMeasure must run first: it builds the buffers and loads the activity's
 * bitmap and image bounds. Touch input is ignored until enablePaintMode, enableMosaicMode or
 * setEraser sets active; addBitmapItem switches to sticker handling.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.BitmapBlurUtil;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.model.DrawItem;
import com.xinlan.imageeditlibrary.editimage.model.EraserStroke;
import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;
import com.xinlan.imageeditlibrary.view.TouchPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The context is cast to EditImageActivity in initPaints, undo, onMeasure and onTouchEvent, so the
 * view must be hosted by that activity or it throws ClassCastException.
 */
public class CustomPaintView extends View {

    /**
     * Index into items of the item picked by the last tap in ACTION_UP, or -1 when that tap hit no
     * item; the delete handle in ACTION_DOWN removes the item at this index.
     */
    private int selectedIndex;

    /**
     * Gesture modes held in mode: MOVE is set when a tap selects an item, and SCALE when the
     * selected item's rotate handle is pressed, which both scales and rotates.
     */
    private static int MODE_NONE = 0;
    private static int MODE_MOVE = 1;
    private static int MODE_ROTATE = 2;
    private static int MODE_SCALE = 3;
    /**
     * True while a selected item can be moved or scaled; recomputed at the end of every ACTION_UP,
     * and while it is false ACTION_DOWN starts a new drawing item.
     */
    private boolean isDragging;
    /**
     * Set when a pinch was in progress during a move; on ACTION_UP the stroke started by the first
     * finger is then undone.
     */
    private boolean wasScaling;
    /**
     * Bounding box of the freehand stroke in progress; reset to the down point on ACTION_DOWN and
     * widened on each move while shapeType is 2.
     */
    private float minX = 0;
    private float minY = 0;
    private float maxX = 0;
    private float maxY = 0;
    /**
     * Last touch point; it is the start of each segment drawn into the mosaic buffer and the
     * control point of each quadTo.
     */
    private float prevX;
    private float prevY;
    /**
     * Where the gesture began; used as the fixed corner of shape rectangles and for the
     * under-10-pixel tap test on release.
     */
    private float downX;
    private float downY;
    /**
     * Point of the previous mosaic move; the blurred source is drawn again only when a move step
     * reaches 4 pixels on either axis.
     */
    private float eraseX;
    private float eraseY;

    /**
     * Path of the stroke in progress, shared with newItem.path, so extending it here changes the
     * item that onDraw renders.
     */
    private Path currentPath;
    private DrawItem newItem;
    /**
     * Rectangle of the shape in progress, handed to newItem.setRect on each move.
     */
    private RectF drawRect;
    private EditImageActivity activity;


    /**
     * Copied from zoomLayout.drawEnabled on every event unless a pinch is in progress, so during a
     * pinch it keeps its earlier value.
     */
    private boolean allowDraw = true;

    // brush
    private Paint paint;
    /**
     * Eraser brush: zero alpha with DST_IN clears destination pixels under its stroke.
     */
    private Paint eraserPaint;
    private int color;

    /**
     * Item most recently added, created or tapped; setColor and setWidth restyle it as well as the
     * brush.
     */
    private DrawItem selectedItem;

    public CustomPaintView(Context context) {
        super(context);
        initPaints();
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CustomPaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }


    /**
     * Create a Bitmap by scaling the bitmap passed in
     *
     * @param bitmap Source bitmap
     * @param width  Target width
     * @param height Target height
     * @return scaled bitmap
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix m = new Matrix();
        // Separate x and y factors, so the result fills the target exactly even if the aspect
        // ratio changes; a 1000x500 bitmap into 500x500 uses 0.5 and 1.0.
        m.postScale(width / w, height / h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /***
     * create the drawing buffers at the measured size
     */
    private void createBuffers() {
        // Three full-view ARGB_8888 buffers sized from the measured size, so this needs a
        // completed measure; Bitmap.createBitmap throws for a zero width or height.
        paintBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        mosaicBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        tempBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Canvases wrap the paint and mosaic buffers so drawing through them writes into those
        // bitmaps; tempBitmap gets no canvas here.
        paintCanvas = new Canvas(paintBitmap);
        mosaicCanvas = new Canvas(mosaicBitmap);
    }

    private Canvas paintCanvas = null;
    private Canvas mosaicCanvas = null;

    /**
     * Drawing layers in z-order: onDraw paints them in list order, undo works from the end, and
     * each item also carries its own eraser strokes.
     */
    public List<DrawItem> items = new ArrayList<>();

    /**
     * initialize paints
     */
    private void initPaints() {
        // Cached host activity; onTouchEvent reads its zoomLayout to detect pinches and the
        // drawing switch.
        activity = (EditImageActivity) getContext();

        // Brush template; its color and stroke width are copied into each new DrawItem on touch
        // down.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // mosaic
        mosaicPaint.setFilterBitmap(false);
        mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        // SRC_IN keeps drawn pixels only where the mosaic buffer already has opaque content, so
        // drawing the blurred source after a brush line shows blur just along that line.
        PorterDuffXfermode mode1 = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mosaicPaint.setXfermode(mode1);

        // eraser
        eraserPaint = new Paint();
        // With DST_IN the result is destination times source alpha; a source alpha of 0 makes
        // every pixel under the stroke fully transparent.
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // Default eraser width in pixels until setWidth is called.
        eraserPaint.setStrokeWidth(40); // default brush size
    }

    // shape type
    public int shapeType = 2;


    /**
     * Created at declaration so it already exists when initPaints configures it from the
     * constructor.
     */
    private Paint mosaicPaint = new Paint();

    /**
     * True after addBitmapItem; while set, touch down creates no drawing item and pinches during a
     * move are not undone.
     */
    public boolean bitmapMode = false;

    /**
     * Reset the view and layers to fresh state
     * removes all shape items and drawings
     */
    public final void reset() {
        // Recycles all three buffers before createBuffers replaces them; scaledSource,
        // blurredSource and bounds are kept.
        if (paintBitmap != null && !paintBitmap.isRecycled())
            paintBitmap.recycle();

        if (mosaicBitmap != null && !mosaicBitmap.isRecycled())
            mosaicBitmap.recycle();

        if (tempBitmap != null && !tempBitmap.isRecycled())
            tempBitmap.recycle();

        // Drops every layer together with its eraser strokes and turns off all modes, so touch
        // input is ignored until a mode is enabled again.
        items.clear();
        active = false;
        mosaicMode = false;
        bitmapMode = false;
        createBuffers();
        invalidate();
    }

    private Bitmap scaledSource;
    private Bitmap mosaicBitmap;
    private Bitmap paintBitmap;
    /**
     * Blur of the full-size source bitmap; drawn with a null source rect, so it is stretched to
     * fill bounds.
     */
    private Bitmap blurredSource;
    private Bitmap tempBitmap;

    private final int sampleStep = 4;
    /**
     * Screen rectangle of the main image, taken from mainImage.getBitmapRect in onMeasure; mosaic
     * drawing is clipped to it.
     */
    private RectF bounds;

    /***
     * set source paintBitmap from the EditImageActivity
     *
     * @param bitmap paintBitmap that represents the paintBitmap in the image editing activity
     */
    public final void setSourceBitmap(Bitmap bitmap) {
        // Rejects null, empty or recycled bitmaps with a RuntimeException rather than returning.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0 && bitmap.isRecycled() == false) {

            if (bounds != null) {
                scaledSource = scaleBitmap(bitmap, bounds.width(), bounds.height());
            } else {
                // Fallback to the whole view; before layout getWidth and getHeight are 0, which
                // would give an empty rectangle.
                bounds = new RectF(0, 0, getWidth(), getHeight());
                scaledSource = scaleBitmap(bitmap, bounds.width(), bounds.height());
            }

            blurredSource = BitmapBlurUtil.blur(bitmap);

        } else {
            throw new RuntimeException("bad bitmap to add mosaic");
        }
    }

    public boolean active = false;

    public boolean mosaicMode = false;


    /**
     * Enable the paint mode
     */
    public final void enablePaintMode() {
        // Freehand drawing: shapeType 2 makes ACTION_MOVE grow the stroke's bounding box instead
        // of spanning a rectangle from the down point.
        active = true;
        mosaicMode = false;
        bitmapMode = false;
        shapeType = 2;
        invalidate();
    }

    /***
     * Adds a sticker to the view
     * @param bitmap the sticker bitmap
     */
    public final void addBitmapItem(Bitmap bitmap) {
        bitmapMode = true;
        DrawItem item = new DrawItem(getContext());
        item.bitmap = bitmap;
        item.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Sticker width is capped at half the view width and the height keeps the aspect ratio
        // with integer maths; a 1000x500 bitmap in an 800-wide view gets 400x200.
        int bw = Math.min(bitmap.getWidth(), getWidth() >> 1);
        int bh = bitmap.getHeight() * bw / bitmap.getWidth();

        int centreX = getWidth() >> 1;
        int centreY = getHeight() >> 1;
        // Centres the sticker; for the example above in an 800x600 view, dstRect is (200, 200,
        // 600, 400).
        RectF out = new RectF(centreX - (bw >> 1), centreY - (bh >> 1), centreX - (bw >> 1) + bw, centreY - (bh >> 1) + bh);
        item.dstRect = out;


        // Translate to the top-left, then scale about that corner, so the bitmap maps onto dstRect
        // exactly.
        Matrix m = new Matrix();
        m.postTranslate(item.dstRect.left, item.dstRect.top);
        m.postScale((float) bw / bitmap.getWidth(), (float) bh / bitmap.getHeight(), item.dstRect.left, item.dstRect.top);
        item.matrix = m;
        // The starting size serves as the reference for the 15% minimum zoom and for eraser
        // mapping, which use dstRect.width() / initWidth.
        item.initWidth = item.dstRect.width();
        item.initHeight = item.dstRect.height();
        item.transformMatrix = new Matrix();
        item.selected = false;
        item.helpBox = new RectF(item.dstRect);
        item.updateHelpBox();
        item.buttonSrcRect = new Rect(0, 0, DrawItem.buttonBitmap.getWidth(), DrawItem.buttonBitmap.getHeight());
        // 60x60 handles centred on the help box corners, delete at top-left and rotate at
        // bottom-right; the detect copies are what hit tests use and are rotated separately while
        // scaling.
        item.deleteRect = new RectF(item.helpBox.left - 30, item.helpBox.top - 30, item.helpBox.left + 30, item.helpBox.top + 30);
        item.rotateRect = new RectF(item.helpBox.right - 30, item.helpBox.bottom - 30, item.helpBox.right + 30, item.helpBox.bottom + 30);
        item.rotateDetectRect = new RectF(item.rotateRect);
        item.deleteDetectRect = new RectF(item.deleteRect);
        item.type = 3;
        item.selected = false;
        // The new sticker becomes selectedItem but stays unselected, so a tap is needed before its
        // handles react.
        selectedItem = item;
        items.add(item);
        invalidate();
    }

    /**
     * Enable the mosaic mode
     */
    public final void enableMosaicMode() {
        // Mosaic strokes go into the mosaic buffer and create no layer; shapeType is left
        // unchanged.
        active = true;
        mosaicMode = true;
        bitmapMode = false;
        invalidate();
    }

    /**
     * Hides the selection but keeps the selectedItem reference, so setColor and setWidth still
     * reach that item afterwards.
     */
    public final void clearSelection() {
        if (selectedItem != null) {
            selectedItem.selected = false;
            dirty = false;
            invalidate();
        }
    }

    /**
     * Remove one layer from the overlay
     */
    public final void undo() {
        // An erase gesture adds one stroke to every item that exists at touch down, so removing
        // the last stroke from each item reverses the latest erase gesture.
        if (items != null && items.size() > 0) {

            // When the newest item carries eraser strokes, undo removes the latest eraser stroke
            // from every item instead of removing an item. It falls back to dropping the newest
            // item only when the newest item has none.
            if (items.get(items.size() - 1).eraserStrokes.size() > 0) {
                for (DrawItem item : items) {
                    if (item.eraserStrokes.size() > 0)
                        item.eraserStrokes.remove(item.eraserStrokes.size() - 1);
                }
            } else {
                items.remove(items.size() - 1);
            }
            // Redraws, then asks the host's paint fragment to refresh its undo state.
            invalidate();
            ((EditImageActivity) getContext()).paintFragment.updateUndoState();
        }
    }

    /***
     * Tells us if there are items on the canvas
     * @return true if items exist on the canvas, false otherwise
     */
    public final boolean hasItems() {
        // Counts layers only; content in the mosaic buffer does not count.
        return items.size() > 0;
    }

    /**
     * Gets the mosaic paintBitmap
     *
     * @return mosaic paintBitmap
     */
    public Bitmap getMosaicBit() {
        // Returns the live buffer that mosaic and eraser strokes are drawn into.
        return mosaicBitmap;
    }

    /**
     * Gets the paintBitmap drawn
     *
     * @return paint paintBitmap
     */
    public Bitmap getPaintBit() {
        return paintBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (paintBitmap != null && !paintBitmap.isRecycled())
            paintBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Mosaic content is drawn first, so item layers always appear above it.
        super.onDraw(canvas);
        if (mosaicBitmap != null) {
            canvas.drawBitmap(mosaicBitmap, 0, 0, null);
        }

        if (paintBitmap != null) {
            // A fresh ARGB_4444 buffer is made each frame so layers are drawn from scratch with
            // their current transforms and eraser strokes; paintBitmap therefore always holds the
            // latest frame.
            paintBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            paintCanvas = new Canvas(paintBitmap);

            // List order sets stacking, so later items cover earlier ones.
            for (DrawItem item : items) {
                item.draw(paintCanvas);
            }


            canvas.drawBitmap(paintBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Setup runs only on the first measure, while paintBitmap is still null; later measures
        // keep the existing buffers and bounds.
        if (paintBitmap == null) {
            createBuffers();
            EditImageActivity ac = ((EditImageActivity) getContext());
            // Bounds must be set before setSourceBitmap so that the source is scaled to the image
            // rectangle and not to the view.
            bounds = ac.mainImage.getBitmapRect();
            setSourceBitmap(ac.mainBitmap);
        }
    }

    public boolean dirty = false;

    /**
     * Set by setEraser; while true, touch down gives the new item the eraser paint and adds an
     * EraserStroke to every item.
     */
    private boolean isEraser;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();

        // A two-finger zoom handled by the host's zoom layout; single-finger drawing and erasing
        // are skipped while it runs.
        final boolean isMultiTouch = activity.zoomLayout.getScaleGestureDetector().isInProgress();
        if (!isMultiTouch)
            allowDraw = activity.zoomLayout.drawEnabled;

        // The superclass result is returned only when the view is inactive or the action is not
        // handled below.
        boolean handled = super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        if (active) {
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    prevX = x;
                    prevY = y;
                    eraseX = x;
                    eraseY = y;

                    dragX = x;
                    dragY = y;


                    // Handles react only on a selected item: the rotate handle enters scale mode
                    // and the delete handle removes the item chosen by the last tap.
                    if (selectedItem != null) {
                        if (selectedItem.selected && selectedItem.rotateDetectRect.contains(x, y)) {
                            mode = MODE_SCALE;
                            dragX = x;
                            dragY = y;
                        } else if (selectedItem.selected && selectedItem.deleteDetectRect.contains(x, y)) {

                            items.remove(selectedIndex);
                            isDragging = false;
                            mode = MODE_NONE;
                        }
                    }

                    // A fresh rectangle and path are made on every down, but they become an item
                    // only when nothing is being dragged and no sticker is active.
                    drawRect = new RectF();
                    currentPath = new Path();
                    if (!isDragging && !bitmapMode) {
                        if (selectedItem != null) {
                            selectedItem.selected = false;
                            selectedItem = null;
                        }

                        // The new layer copies the brush's current color and width, so later brush
                        // changes do not alter finished strokes.
                        newItem = new DrawItem(getContext());
                        newItem.type = shapeType;
                        newItem.setRect(drawRect, this);
                        newItem.path = currentPath;
                        newItem.selected = false;
                        newItem.paint.setColor(paint.getColor());
                        newItem.paint.setStrokeWidth(paint.getStrokeWidth());

                        // for eraser add dummy path object to match index with the other items
                        if (isEraser) {
                            // The item shares the eraserPaint object itself, so a later setWidth
                            // call also changes this item's width.
                            newItem.paint = eraserPaint;
                            newItem.eraserPaint.setStrokeWidth(eraserPaint.getStrokeWidth());
                        }
                        items.add(newItem);
                        // The new item becomes selectedItem, so setColor and setWidth during the
                        // stroke restyle it.
                        selectedItem = items.get(items.size() - 1);

                        // Every item, the new one included, gets a new eraser stroke that starts
                        // at the touch point in that item's local space.
                        if (isEraser) {
                            for (DrawItem item1 : items) {
                                float strokeWidth = eraserPaint.getStrokeWidth();
                                float[] pts = new float[]{x, y};

                                // map the touch point into the item's untransformed space
                                Matrix m = new Matrix();
                                // Undo the item's scale about its centre, then its rotation, then
                                // its offset; for an item shown at twice its starting width, a
                                // point 40 px right of the centre maps to 20 px right.
                                m.postScale(item1.initWidth / item1.dstRect.width(), item1.initHeight / item1.dstRect.height(), item1.dstRect.centerX(), item1.dstRect.centerY());
                                m.postRotate(-item1.rotateAngle, item1.dstRect.centerX(), item1.dstRect.centerY());
                                m.postTranslate(-item1.x, -item1.y);
                                m.mapPoints(pts);

                                Path path = new Path();
                                path.moveTo(pts[0], pts[1]);
                                EraserStroke stroke = new EraserStroke();
                                // Dividing by the current scale makes the stroke look as wide as
                                // the brush on screen; a 40 px brush on an item at twice its size
                                // becomes 20 px in local space.
                                float ratio = item1.dstRect.width() / item1.initWidth;
                                stroke.paint = new Paint();
                                stroke.paint.setAlpha(0);
                                stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                stroke.paint.setAntiAlias(true);
                                stroke.paint.setDither(true);
                                stroke.paint.setStyle(Paint.Style.STROKE);
                                stroke.paint.setStrokeJoin(Paint.Join.ROUND);
                                stroke.paint.setStrokeCap(Paint.Cap.ROUND);
                                stroke.paint.setStrokeWidth(strokeWidth / ratio);
                                stroke.path = path;
                                item1.eraserStrokes.add(stroke);
                            }
                        }
                    }


                    downX = event.getX();
                    downY = event.getY();
                    // The bounding box starts as the single down point and the path starts there
                    // too.
                    minX = downX;
                    minY = downY;
                    maxX = downX;
                    maxY = downY;

                    currentPath.moveTo(downX, downY);

                    // Returning true for the down event makes Android keep sending this gesture's
                    // move and up events to the view.
                    handled = true;
                    postInvalidate();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Acts only for one finger, with drawing enabled and no pinch in progress.
                    if (allowDraw && !isMultiTouch && event.getPointerCount() < 2) {
                        if (isEraser && (selectedItem == null || !selectedItem.selected)) {

                            // Erasing with nothing selected clears mosaic pixels directly and
                            // extends every item's latest eraser stroke.
                            mosaicCanvas.drawLine(prevX, prevY, x, y, eraserPaint);

                            for (DrawItem item1 : items) {
                                float x0 = prevX;
                                float y0 = prevY;


                                if (item1.eraserStrokes.size() > 0) {
                                    // Extends the most recent stroke, which the eraser branch of
                                    // ACTION_DOWN created for this item.
                                    Path p = item1.eraserStrokes.get(item1.eraserStrokes.size() - 1).path;

                                    float pts[] = new float[]{x0, y0, x, y};

                                    Matrix m = new Matrix();
                                    m.postScale(item1.initWidth / item1.dstRect.width(), item1.initHeight / item1.dstRect.height(), item1.dstRect.centerX(), item1.dstRect.centerY());
                                    m.postRotate(-item1.rotateAngle, item1.dstRect.centerX(), item1.dstRect.centerY());
                                    m.postTranslate(-item1.x, -item1.y);
                                    // Same inverse mapping as on down, applied to both segment
                                    // ends; quadTo then uses the mapped previous point as control
                                    // and the mapped current point as end.
                                    m.mapPoints(pts);
                                    p.quadTo(pts[0], pts[1], pts[2], pts[3]);
                                }


                            }

                        } else if (mosaicMode && !isEraser) {
                            // Clipped to the image bounds: the brush line marks opaque pixels,
                            // then the blurred source drawn with SRC_IN replaces them with blur.
                            mosaicCanvas.save();
                            mosaicCanvas.clipRect(bounds);
                            mosaicCanvas.drawLine(prevX, prevY, x, y, paint);

                            // Blur is redrawn only for steps of at least 4 px; a step from
                            // (100,100) to (102,103) draws just the line, and the reference point
                            // still moves on.
                            if (Math.abs(x - eraseX) >= 4 || Math.abs(y - eraseY) >= 4) {
                                new TouchPoint(eraseX, eraseY);
                                new TouchPoint(x, y);
                                mosaicCanvas.drawBitmap(blurredSource, null, bounds, mosaicPaint);
                            }
                            eraseX = x;
                            eraseY = y;
                            mosaicCanvas.restore();
                        } else if (mode == MODE_MOVE && isDragging) {
                            float xa, ya;
                            // Offset since the previous move, applied to the transform, every
                            // rectangle and the x/y offset that eraser mapping subtracts.
                            xa = x - dragX;
                            ya = y - dragY;


                            if (selectedItem != null && selectedItem.movable) {
                                selectedItem.transformMatrix.postTranslate(xa, ya);
                                selectedItem.dstRect.offset(xa, ya);
                                selectedItem.helpBox.offset(xa, ya);
                                selectedItem.deleteRect.offset(xa, ya);
                                selectedItem.rotateRect.offset(xa, ya);
                                selectedItem.rotateDetectRect.offset(xa, ya);
                                selectedItem.deleteDetectRect.offset(xa, ya);
                                selectedItem.x = selectedItem.x + xa;
                                selectedItem.y = selectedItem.y + ya;
                            }

                            if (selectedItem != null)
                                invalidate();


                            dragX = x;
                            dragY = y;
                        } else if (mode == MODE_SCALE && isDragging) {

                            float xa, ya;
                            xa = x - dragX;
                            ya = y - dragY;
                            if (selectedItem != null && selectedItem.movable) {
                                final float cx = selectedItem.dstRect.centerX();
                                final float cy = selectedItem.dstRect.centerY();

                                // Vectors run from the item centre to the rotate handle before and
                                // after the drag; their length ratio is the zoom, e.g. 100 px
                                // growing to 150 px gives 1.5.
                                PointF endPoint = new PointF(xa + (selectedItem.rotateDetectRect.centerX()), ya + (selectedItem.rotateDetectRect.centerY()));
                                PointF startPoint = new PointF(selectedItem.rotateDetectRect.centerX(), selectedItem.rotateDetectRect.centerY());
                                PointF staticPoint = new PointF(cx, cy);

                                PointF v1 = new PointF(startPoint.x - staticPoint.x, startPoint.y - staticPoint.y);  // Vector 1
                                PointF v2 = new PointF(endPoint.x - staticPoint.x, endPoint.y - staticPoint.y);      // Vector 2

                                final float v1l = (float) Math.sqrt(v1.x * v1.x + v1.y * v1.y);
                                final float v2l = (float) Math.sqrt(v2.x * v2.x + v2.y * v2.y);
                                final float zoom = v2l / v1l;

                                // Rejects a step that would leave the width under 15% of the
                                // starting width; with initWidth 400 and width 80, zoom 0.7 gives
                                // 56/400 = 0.14, so it is skipped.
                                if (!((selectedItem.dstRect.width() * zoom / selectedItem.initWidth) < 0.15f)) {
                                    selectedItem.transformMatrix.postScale(zoom, zoom, selectedItem.dstRect.centerX(), selectedItem.dstRect.centerY());

                                    RectUtil.scaleRect(selectedItem.dstRect, zoom);
                                    selectedItem.helpBox.set(selectedItem.dstRect);
                                    selectedItem.updateHelpBox();
                                    // Handles move to the corners of the help box recomputed from
                                    // the scaled dstRect.
                                    selectedItem.rotateRect.offsetTo(selectedItem.helpBox.right - 30, selectedItem.helpBox.bottom - 30);
                                    selectedItem.deleteRect.offsetTo(selectedItem.helpBox.left - 30, selectedItem.helpBox.top - 30);
                                    selectedItem.rotateDetectRect.offsetTo(selectedItem.helpBox.right - 30, selectedItem.helpBox.bottom - 30);
                                    selectedItem.deleteDetectRect.offsetTo(selectedItem.helpBox.left - 30, selectedItem.helpBox.top - 30);

                                    // The angle comes from the dot product and its sign from the
                                    // cross product; v1 = (100,0) and v2 = (0,100) give cos 0, 90
                                    // degrees and a positive cross, so +90.
                                    float cosA = (v2.x * v1.x + v2.y * v1.y) / (v2l * v1l);

                                    if (cosA > 1.0 || cosA < -1.0) {
                                        // protect against rounding error
                                    } else {
                                        selectedItem.deltaAngle = (float) Math.toDegrees(Math.acos(cosA));
                                        float sign = v2.y * v1.x - v2.x * v1.y; // 0: same direction, >0: clockwise, <0: counterclockwise
                                        if (sign > 0) {
                                            // clockwise
                                        } else {
                                            // counterclockwise
                                            selectedItem.deltaAngle = -selectedItem.deltaAngle;
                                        }


                                        selectedItem.rotateAngle += selectedItem.deltaAngle;
                                        selectedItem.transformMatrix.postRotate(selectedItem.deltaAngle, selectedItem.dstRect.centerX(), selectedItem.dstRect.centerY());
                                        // Detect rectangles are rotated by the total angle about
                                        // the centre so hit tests follow the rotated corners.
                                        RectUtil.rotateRect(selectedItem.rotateDetectRect, selectedItem.dstRect.centerX(), selectedItem.dstRect.centerY(), selectedItem.rotateAngle);
                                        RectUtil.rotateRect(selectedItem.deleteDetectRect, selectedItem.dstRect.centerX(), selectedItem.dstRect.centerY(), selectedItem.rotateAngle);
                                    }
                                }


                            }

                            if (selectedItem != null)
                                invalidate();


                            dragX = x;
                            dragY = y;

                        } else if (mode == MODE_NONE && !bitmapMode && !isEraser) {

                            // Shapes span a rectangle between the down point and the finger;
                            // freehand strokes use the running bounding box.
                            if (shapeType != 2) {
                                // Normalises corners; down at (200,200) with the finger at
                                // (150,260) gives left 150, right 200, top 200, bottom 260.
                                if (downX > event.getX()) {
                                    drawRect.left = event.getX();
                                    drawRect.right = downX;
                                } else {
                                    drawRect.left = downX;
                                    drawRect.right = event.getX();
                                }
                                if (downY > event.getY()) {
                                    drawRect.top = event.getY();
                                    drawRect.bottom = downY;
                                } else {
                                    drawRect.top = downY;
                                    drawRect.bottom = event.getY();
                                }
                            } else {
                                if (x < minX) {
                                    minX = x;
                                }
                                if (x > maxX) {
                                    maxX = x;
                                }
                                if (y < minY) {
                                    minY = y;
                                }
                                if (y > maxY) {
                                    maxY = y;
                                }
                                drawRect.set(minX, minY, maxX, maxY);
                            }
                            // The item takes the new rectangle and the shared path grows by one
                            // quadratic segment.
                            newItem.setRect(drawRect, this);
                            currentPath.quadTo(prevX, prevY, x, y);
                            invalidate();
                        }

                    }

                    // A pinch during a stroke hides the stroke by making it transparent; ACTION_UP
                    // then undoes it.
                    if (isMultiTouch && !bitmapMode) {
                        wasScaling = true;
                        if (newItem != null) newItem.paint.setColor(Color.TRANSPARENT);

                    }


                    // Saved after every branch so the next move continues from here.
                    prevX = x;
                    prevY = y;

                    postInvalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removes the stroke that the first finger of the pinch had started.
                    if (wasScaling && !bitmapMode) {
                        undo();
                    }
                    wasScaling = false;
                    mode = MODE_NONE;

                    // Every release first deselects, so the selection survives only if this
                    // release is itself a tap on an item.
                    if (selectedItem != null) selectedItem.selected = false;

                    ((EditImageActivity) getContext()).paintFragment.updateUndoState();
                    // A tap needs less than 10 px of travel with both down and up points inside
                    // the item; the loop keeps going, so the topmost matching item wins.
                    selectedIndex = -1;
                    for (int i = 0; i < items.size(); i++) {
                        DrawItem item1 = items.get(i);
                        float xDiff = Math.abs(downX - x);
                        float yDiff = Math.abs(downY - y);


                        if (item1.dstRect.contains(x, y) && item1.dstRect.contains(downX, downY)) {
                            if (xDiff < 10 && yDiff < 10) {
                                selectedIndex = i;
                                if (selectedItem != null) {
                                    selectedItem.selected = false;
                                    isDragging = false;
                                    selectedItem = null;
                                }
                                selectedItem = item1;
                                selectedItem.selected = true;
                                isDragging = true;
                                mode = MODE_MOVE;

                            }
                        }

                    }

                    // Dragging is allowed only while an item is selected; otherwise the reference
                    // is dropped and the next down starts a new stroke.
                    isDragging = selectedItem != null && selectedItem.selected;
                    if (selectedItem != null && !selectedItem.selected) {
                        mode = MODE_NONE;
                        selectedItem = null;
                    }
                    postInvalidate();
                    // Returns false for up and cancel once the gesture is finished.
                    handled = false;
                    break;
            }
        }
        return handled;
    }


    /**
     * Set color for the paint
     *
     * @param color the color to draw with
     */
    public void setColor(int color) {
        // Changes the brush for new strokes and recolours the current or selected item straight
        // away.
        this.color = color;
        paint.setColor(this.color);
        if (selectedItem != null) selectedItem.paint.setColor(color);
    }

    /**
     * Sets the eraser paint brush
     *
     * @param e <code>true </code>activates the eraser mode
     *          <code>false </code> deactivates the eraser mode and draws instead
     */
    public void setEraser(boolean e) {
        // Switching eraser on or off deselects, activates touch handling and returns to freehand.
        isEraser = e;
        clearSelection();
        active = true;
        shapeType = 2;
    }


    /**
     * Current gesture mode; reset to NONE on every release unless a tap selects an item.
     */
    private int mode = MODE_NONE;
    boolean isLlMoved = false;
    /**
     * Last point used as the origin for move and scale deltas, updated after each such step.
     */
    private float dragX, dragY;

    /***
     * Set the width of the brush
     *
     * @param width stroke width
     */
    public void setWidth(float width) {
        // Brush and eraser share one width; the selected item's paint is updated too.
        paint.setStrokeWidth(width);
        eraserPaint.setStrokeWidth(width);
        if (selectedItem != null) selectedItem.paint.setStrokeWidth(width);
    }


}
