/*
 * A SurfaceView that plays an animated GIF with android.graphics.Movie. setPath opens a file, or a
 * URL if setNet(true) was called first, and decodes it. It then posts a frame runnable to a
 * Handler made on the constructing thread. The runnable draws the current frame onto the surface
 * and reposts itself every 30 ms until surfaceDestroyed removes it. The view measures as a square
 * whose side is the value passed to setWidth.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GifSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private InputStream inputStream;
	private int width;
	private int height;
	private SurfaceHolder surfaceHolder;
	private String path;
	private Movie movie;
	private float zoom;
	private boolean useNetwork;
	private Handler handler;
	private Runnable frameRunnable;
	private boolean started;

	public GifSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputStream = null;
		zoom = 1;
		useNetwork = false;
		handler = new Handler();
		// Draws the current movie frame and reschedules itself every 30 ms
		frameRunnable = new Runnable() {

			public void run() {
				Canvas canvas = surfaceHolder.lockCanvas();
				canvas.save();
				// The layer spans width by width pixels from the origin, matching the square size
				// set in onMeasure.
				canvas.saveLayer(0, 0, width, width, null);
				movie.draw(canvas, 0, 0);
				canvas.restore();
				surfaceHolder.unlockCanvasAndPost(canvas);
				// The frame follows wall-clock time, e.g. at 1,000,050 ms with a 1,000 ms GIF it
				// shows time 50. A duration of 0 keeps the movie at time 0.
				int duration = movie.duration();
				movie.setTime(duration > 0 ? (int) (System.currentTimeMillis() % duration) : 0);
				// Removing first leaves at most one pending copy. A second setPath call posts
				// another runnable, but the next run cancels the extra one, so loops never stack.
				handler.removeCallbacks(frameRunnable);
				handler.postDelayed(frameRunnable, 30);
			}
		};
		started = false;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both sides come from width, so the view measures 0 by 0 until setWidth is called.
		setMeasuredDimension(width, width);
	}

	public void setHigth(int h) {
		height = h;
	}

	public void setNet(boolean flag) {
		useNetwork = flag;
	}

	/**
	 * The useNetwork flag is read here, so setNet must come first. Opening and reading the stream
	 * happen on the calling thread. decodeStream consumes the stream, and the finally block closes
	 * it in every case.
	 */
	public void setPath(String path) {
		this.path = path;
		try {
			if (useNetwork) {
				inputStream = (new URL(path)).openConnection().getInputStream();
			} else {
				inputStream = new FileInputStream(path);
			}
			Movie decoded = Movie.decodeStream(inputStream);
			// decodeStream returns null for data it cannot decode, and then any earlier movie
			// stays in place.
			if (decoded != null) {
				movie = decoded;
				movie.width();
				movie.height();
				handler.post(frameRunnable);
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
		}
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setZoom(float f) {
		zoom = f;
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Stops the frame loop. It starts again only on a later setPath call, since surfaceCreated
		// posts nothing.
		handler.removeCallbacks(frameRunnable);
	}

}
