package com.xinlan.imageeditlibrary.editimage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPaintViewTest {

    @Test
    public void strokesShowInThePaintBitmapAndUndoRemovesTheLast() {
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        CustomPaintView view = activity.paintView;
        assertTrue(view.getWidth() > 0);

        view.setWidth(12);
        stroke(view, 20, 20, 120, 60);
        stroke(view, 30, 200, 140, 260);
        assertEquals(2, pathsIn(draw(view)));

        view.undo();
        assertEquals(1, pathsIn(draw(view)));
        view.undo();
        assertEquals(0, pathsIn(draw(view)));
        assertFalse(view.hasItems());
    }

    @Test
    public void eraserUndoTakesBackTheStrokeNotTheDrawing() {
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        CustomPaintView view = activity.paintView;
        stroke(view, 20, 20, 120, 60);
        view.setEraser(true);
        stroke(view, 20, 40, 120, 40);
        assertEquals(2, view.items.size());
        assertEquals(1, view.items.get(0).eraserStrokes.size());

        view.undo();
        assertEquals(2, view.items.size());
        assertEquals(0, view.items.get(0).eraserStrokes.size());
    }

    @Test
    public void undoAfterErasingRemovesTheLatestDrawing() {
        CustomPaintView view = Robolectric.buildActivity(EditImageActivity.class).setup().get().paintView;
        stroke(view, 20, 20, 120, 60);
        view.setEraser(true);
        stroke(view, 20, 40, 120, 40);
        view.setEraser(false);
        stroke(view, 30, 200, 140, 260);

        view.undo();
        assertEquals(2, view.items.size());
        assertEquals(1, view.items.get(0).eraserStrokes.size());
    }

    private static void stroke(CustomPaintView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Bitmap draw(CustomPaintView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getPaintBit();
    }

    /** Paths drawn into the bitmap, as the host's canvas records them. */
    private static int pathsIn(Bitmap bitmap) {
        String description = shadowOf(bitmap).getDescription();
        int count = 0;
        for (int i = description.indexOf("Path"); i >= 0; i = description.indexOf("Path", i + 1)) {
            count++;
        }
        return count;
    }
}
