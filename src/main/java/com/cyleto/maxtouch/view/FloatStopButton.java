/*
 * Shows a floating stop icon in its own overlay window that the user can drag around and that
 * slides to the nearest screen edge when released. The constructor builds the window parameters
 * and the icon, and leaves the view hidden. onTouchEvent moves the window during a drag. On
 * release it either treats the touch as a tap, which sends the stop broadcast through the handler
 * and hides the view, or records a snapped position. In both cases it then starts EdgeSnapTask,
 * which steps windowParams toward the chosen edge in the background and applies each step on the
 * main thread. The cached screen size and the measured view height are shared by the touch code
 * and the snap task.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

public final class FloatStopButton extends LinearLayout {
	public int edge;
	private enum DockPosition {
		TOP, 
		CENTER, 
		BOTTOM 
		}
	/**
	 * Message code that the handler reacts to; it is set to 200001 in the constructor and posted
	 * on a tap.
	 */
	public final int stopMessageId;
	/**
	 * Last touch point in screen pixels, with y reduced by the top of the visible display frame.
	 */
	public float rawX, rawY;
	public ImageView icon;
	  private WindowManager windowManager = null;
	    private WindowManager.LayoutParams windowParams = null;
	    private Context context;
	    private Handler handler;
	    private FloatStopButton.DockPosition position;
	    /**
	     * Reference point for the drag thresholds in onTouchEvent; it is updated on every release,
	     * not on touch down.
	     */
	    private float lastX;
	    private float lastY;
	    private int screenWidth;
	    private int screenHeight;
	    private boolean moved;
	    private long visibilityChangedTime;
	    private float touchOffsetX;
	    private float touchOffsetY;
	    private int viewWidth;
	    private int viewHeight;
	    private int childHeight;
	    private int childWidth;
	    
	    public FloatStopButton(Context paramContext)
	    {
	        super(paramContext);
	        this.windowManager = null;
	        this.windowParams = null;
	        this.position = DockPosition.CENTER;
	        this.edge = Edge.RIGHT;
	        this.stopMessageId = 200001;
	        // The handler is created on the constructing thread, so handleMessage runs there
	        // rather than in the touch callback that posted the message.
	        this.handler = new Handler()
	        {
	          @Override
	          public final void handleMessage(Message paramAnonymousMessage)
	          {	  
	        	  switch (paramAnonymousMessage.what)
	        	    {
	        	    default: 	
	        	    	break;
	        	    // A tap ends up here: it broadcasts the stop action and hides the button, and
	        	    // setVisibility records the time of the change.
	        	    case 200001:
	        	    	Intent localIntent = new Intent();
				        localIntent.setAction("cyleto.maxtouch.screenrecorder.action.STOP");
				        context.sendBroadcast(localIntent);
				        setVisibility(View.GONE);
				       
	        	  }
	        	 
	        	
	            super.handleMessage(paramAnonymousMessage);
	          }
	        };
	  
	        this.context = paramContext;
	        this.moved = false;
	        
	       
	            // The window manager is taken from the application object, so the view must be
	            // built with a context whose application is ArcherTouchApplication.
	            this.windowManager = ((ArcherTouchApplication)getContext().getApplicationContext()).windowManager;
	            this.windowParams = new WindowManager.LayoutParams();
	            this.windowParams.type = PermissionChecker.getOverlayWindowType();

	            windowParams.format = 1;
	            windowParams.flags = 8;
	            // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which
	            // is the frame the snap task moves in.
	            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
	            windowParams.x = 0;
	            // Starts at the left edge, with y at half the screen height less the converted
	            // status bar height (see getStatusBarHeight for its -1 fallback).
	            windowParams.y =  DisplayUtils.getScreenHeight(context)/2 - DisplayUtils.convertSize(context,getStatusBarHeight());
	            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	           
	    
	        this.lastX = ((float)windowParams.x);
	        this.lastY = ((float)windowParams.y);
	        // Screen size in pixels from the display metrics; it bounds the edge distances and the
	        // right and bottom snap targets.
	        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;	
	        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
	        
	        this.icon = new ImageView(paramContext);
	        // The icon is square, with both sides set to the application's panelPosition value.
	        ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(getApplication().panelPosition, getApplication().panelPosition);
	        this.icon.setLayoutParams(iconParams);
	        this.icon.setImageResource(R.drawable.recorder_stop);
	        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(getApplication().panelPosition, getApplication().panelPosition);
	        // 17 is Gravity.CENTER, which matches the CENTER tag set just after.
	        localLayoutParams.gravity = 17;
	        addView(this.icon, localLayoutParams);
	        this.icon.setTag(DockPosition.CENTER);
	        // The button starts hidden and must be made visible by other code before it can be
	        // touched.
	        setVisibility(View.GONE);
	        
	    }

	    public final ArcherTouchApplication getApplication()
	    {
	        return (ArcherTouchApplication)getContext().getApplicationContext();
	    }

	    public final int getStatusBarHeight() {  
	         // Returns -1 when the platform has no status_bar_height dimension; otherwise it
	         // returns that dimension in pixels.
	         int result = -1;  
	         int resourceId =  
	         getResources().getIdentifier("status_bar_height", "dimen","android");  
	         if (resourceId > 0) {  
	         result = getResources().getDimensionPixelSize(resourceId);  
	         }  
	         return result;  
	         }
	    
	    public final android.view.WindowManager.LayoutParams getmParams()
	    {
	        return windowParams;
	    }

	  

	    @Override
	    protected final void onMeasure(int paramInt1, int paramInt2)
	    {
	        super.onMeasure(paramInt1, paramInt2);
	        // Caches the first child's size and this view's measured size; viewHeight is read by
	        // the snap task to find the bottom dock zone.
	        measureChildren(paramInt1, paramInt2);
	        View localView = getChildAt(0);
	        if (localView != null)
	        {
	            this.childHeight = localView.getMeasuredHeight();
	            this.childWidth = localView.getMeasuredWidth();
	        }
	        this.viewWidth = getMeasuredWidth();
	        this.viewHeight = getMeasuredHeight();
	    }

	    
	    
	    @Override
	    public final boolean onTouchEvent(MotionEvent paramMotionEvent)
	    {
	        // The top of the visible display frame is used as the status bar height, so rawY
	        // shares its origin with the window's y offset.
	        Rect contentV = new Rect();
	        this.getWindowVisibleDisplayFrame(contentV);
	        int statusBarHeight = contentV.top;

	        this.rawX = paramMotionEvent.getRawX();
	        this.rawY = (paramMotionEvent.getRawY() -statusBarHeight);
	        switch (paramMotionEvent.getAction())
	        {
	            default:
	              break;

	            case MotionEvent.ACTION_DOWN:
		        // Position of the finger inside the view, subtracted while dragging so the grabbed
		        // point stays under the finger.
		        this.touchOffsetX = paramMotionEvent.getX();
		        this.touchOffsetY = paramMotionEvent.getY();
		        this.moved = false;
		        break;
             
	            case MotionEvent.ACTION_UP:
	            {
	        

	                // i, j, k and m are the distances from the release point to the left, top,
	                // bottom and right edges. For example, on a 1080x1920 screen a release at
	                // (100, 900) gives 100, 900, 1020 and 980, so the left edge is nearest.
	                int i = (int)this.rawX;
	                int j = (int)this.rawY;
	                int k = this.screenHeight - j;
	                int m = this.screenWidth - i;
	                int n = Math.min(i, j);
	                int i1 = Math.min(k, m);
	                int i2 = Math.min(n, i1);

	            

	                // Screen edge nearest to the release point
	                int side;
	                // On ties the order is LEFT, then TOP, then BOTTOM, and RIGHT only when no
	                // other distance equals the minimum.
	                if (i2 == i)
	                    side = Edge.LEFT;
	                else if (i2 == j)
	                    side = Edge.TOP;
	                else if (i2 == k)
	                    side = Edge.BOTTOM;
	                else
	                    side = Edge.RIGHT;
	          

	            
	                // A release counts as a drag only if a move went more than 80 px from lastX or
	                // lastY; anything less counts as a tap.
	                if (this.moved)
	                {
	                    this.moved = false;
	                    switch (side)
	                    {
	                        default:
	                            this.lastX = this.rawX;
	                            this.lastY = this.rawY;
	                            break;
	                        case Edge.RIGHT:
	                            // After a drag the reference point is placed 50 px inside the
	                            // chosen edge, so the next drag is measured from near the docked
	                            // spot.
	                            this.lastX = (this.screenWidth - 50);
	                            this.lastY = this.rawY;
	                            break;
	                        case Edge.BOTTOM:
	                        	this.lastX = this.rawX;
	                            this.lastY = (this.screenHeight - 50);
	                            break;
	                        case Edge.LEFT:
	                        	lastX = 50;
	                            this.lastY = this.rawY;
	                            break;
	                        case Edge.TOP:
	                            this.lastX = this.rawX;
	                            this.lastY = 50;
	                            break;
	                    }

	                } else
	                {
	                	 // A tap sends the stop message, and the reference point becomes the raw
	                	 // release point.
	                	 handler.sendEmptyMessage(stopMessageId);
	                    this.lastX = this.rawX;
	                    this.lastY = this.rawY;
	                }

	           
	                this.touchOffsetY = 0.0F;
	                this.touchOffsetX = 0.0F;
	                // The snap animation starts on every release, taps included, and runs on the
	                // shared thread pool so the sleeps stay off the main thread.
	                new EdgeSnapTask((int)this.rawX, (int)this.rawY, side).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	                // The moved flag is sticky within a gesture: once set, only ACTION_DOWN or the
	                // next release clears it.
	                if (Math.abs(this.lastX - this.rawX) > 80.0F)
	                    this.moved = true;
	                if (Math.abs(this.lastY - this.rawY) > 80.0F)
	                    this.moved = true;
	                // Moves under 20 px from the reference point leave the window in place, which
	                // keeps small finger jitter from shifting the button.
	                if ((Math.abs(this.lastX - this.rawX) > 20.0F) || (Math.abs(this.lastY - this.rawY) > 20.0F))
	                {
	                    this.windowParams.x = ((int)(this.rawX - this.touchOffsetX));
	                    this.windowParams.y = ((int)(this.rawY - this.touchOffsetY));
	                    this.windowManager.updateViewLayout(this, this.windowParams);
	                }
	                break;  
	        }

	        // Whatever happened above, the return value comes from the superclass handler.
	        return super.onTouchEvent(paramMotionEvent);
	    }

	    @Override
	    public final void setVisibility(int paramInt)
	    {
	        // Every visibility change, including the one in the constructor, stores the current
	        // wall-clock time.
	        this.visibilityChangedTime = System.currentTimeMillis();
	        super.setVisibility(paramInt);
	    }
	    

	    // Int-valued screen edges
	    public static final class Edge
	    {
	        public static final int LEFT = 1;
	        public static final int TOP = 2;
	        public static final int RIGHT = 3;
	        public static final int BOTTOM = 4;

	     

	        /**
	         * Lists the four edge codes in the order LEFT, TOP, RIGHT, BOTTOM.
	         */
	        private static final int[] sideValues = { LEFT, TOP, RIGHT, BOTTOM};

	        public static int[] values()
	        {
	            // Returns a clone, so callers cannot change the shared array.
	            return sideValues.clone();
	        }

	        protected Edge()
	        {
	      
	        }
	    }

	    /**
	     * Slides the overlay window to one edge in accelerating steps on a background thread, then
	     * sets the icon's dock gravity from where the window ended up.
	     */
	    final class EdgeSnapTask extends AsyncTask<Void, Void, Void>
	    {
	        int delayMs;
	        int side;
	        int startX;
	        int startY;

	        int step;

	      
	        public EdgeSnapTask(int paramInt1, int paramInt2, int paramInt3)
	        {
	            // The first step is 10 px and each frame sleeps 10 ms; the RIGHT default is
	            // overwritten by the side argument.
	            this.step = 10;
	            this.delayMs = 10;
	            this.side = Edge.RIGHT;
	        
	            this.startX = paramInt1;
	            this.startY = paramInt2;
	            this.side = paramInt3;

	          
	        }

	        @Override
	        protected final Void doInBackground(Void[] paramArrayOfVoid)
	        {
	            // Each branch moves windowParams directly toward its edge and clamps it there. For
	            // example, going left from x=100 runs 90, 75, 55, 30 and then 0 (clamped from -5),
	            // which takes five frames.
	            if (this.side == Edge.LEFT)
	                while (windowParams.x > 0)
	                {
	                	windowParams.x -= this.step;
	                    if (windowParams.x < 0)
	                    	windowParams.x = 0;
	                    // publishProgress makes onProgressUpdate push the current windowParams to
	                    // the window manager on the main thread.
	                    publishProgress(new Void[0]);
	                    try
	                    {
	                        Thread.sleep(this.delayMs);
	                    }
	                    catch (InterruptedException localInterruptedException)
	                    {
	                        localInterruptedException.printStackTrace();
	                    }
	                    // Each step is 5 px larger than the one before, so the slide speeds up as
	                    // it goes.
	                    this.step += 5;
	                }
	            else if (this.side == Edge.TOP)
	                while (windowParams.y > 0)
	                {
	                	windowParams.y -= this.step;
	                    if (windowParams.y < 0)
	                    	windowParams.y = 0;
	                    publishProgress(new Void[0]);
	                    try
	                    {
	                        Thread.sleep(this.delayMs);
	                    }
	                    catch (InterruptedException localInterruptedException1)
	                    {
	                        localInterruptedException1.printStackTrace();
	                    }
	                    this.step += 5;
	                }
	            else if (this.side == Edge.BOTTOM)
	                while (windowParams.y < screenHeight)
	                {
	                	windowParams.y += this.step;
	                    if (windowParams.y > screenHeight)
	                    	windowParams.y = screenHeight;
	                    publishProgress(new Void[0]);
	                    try
	                    {
	                        Thread.sleep(this.delayMs);
	                    }
	                    catch (InterruptedException localInterruptedException2)
	                    {
	                        localInterruptedException2.printStackTrace();
	                    }
	                    this.step += 5;
	                }
	            else
	                while (windowParams.x < screenWidth)
	                {
	                	// Any side other than LEFT, TOP or BOTTOM, RIGHT included, slides right
	                	// until x equals screenWidth.
	                	windowParams.x += this.step;
	                    if (windowParams.x > screenWidth)
	                    	windowParams.x = screenWidth;
	                    publishProgress(new Void[0]);
	                    try
	                    {
	                        Thread.sleep(this.delayMs);
	                    }
	                    catch (InterruptedException localInterruptedException3)
	                    {
	                        localInterruptedException3.printStackTrace();
	                    }
	                    this.step += 5;
	                }
	            return null;
	        }

	        @Override
	        protected final void onPostExecute(Void paramVoid)
	        {
	            super.onPostExecute(paramVoid);
	            DockPosition localDockPosition = (DockPosition)icon.getTag();
	            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)icon.getLayoutParams();
	            // Within 30 px of the top the icon gets gravity 48 (TOP). Within 30 px of
	            // screenHeight minus viewHeight it gets 80 (BOTTOM). Anywhere else it gets 17
	            // (CENTER). Params are set again only when the stored tag changes.
	            if (windowParams.y < 30)
	            {
	                if (localDockPosition != DockPosition.TOP)
	                {
	                    icon.setTag(DockPosition.TOP);
	                    localLayoutParams.gravity = 48;
	                    setLayoutParams(localLayoutParams);
	                }
	            }
	            else if (windowParams.y > screenHeight - viewHeight - 30){
	                if (localDockPosition != DockPosition.BOTTOM)
	                {
	                    icon.setTag(DockPosition.BOTTOM);
	                    localLayoutParams.gravity = 80;
	                    setLayoutParams(localLayoutParams);
	                }
	            } else if (localDockPosition != DockPosition.CENTER){
	                icon.setTag(DockPosition.CENTER);
	                localLayoutParams.gravity = 17;
	                setLayoutParams(localLayoutParams);
	            }
	  
	        }

	        @Override
	        protected final void onProgressUpdate(Void[] paramArrayOfVoid)
	        {
				// Runs on the main thread for every published step, so the window follows the
				// background loop frame by frame.
				windowManager.updateViewLayout(FloatStopButton.this, windowParams);
	        }

	    }

	}
