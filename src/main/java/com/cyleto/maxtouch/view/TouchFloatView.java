/*
 * Runs a floating halo button that lives in its own system overlay window, plus a full-screen
 * panel (popupView) used to pick screen text or regions. startWorker hands a WorkerThread to
 * TaskExecutor after 1500 ms. That worker prepares a Looper, adds both windows, builds the handler
 * that every post and send in this class targets, and then installs the touch listener. Each touch
 * runs the same way: ACTION_DOWN snapshots position and guide flags, ACTION_MOVE drags the window,
 * picks a gesture code and drives copy selection, and ACTION_UP saves or restores the position.
 * ACTION_UP then either re-docks through inflateAt or runs finishGesture. The
 * ArcherTouchApplication fields are shared state: statusBarHeight holds the docked y, navBarHeight
 * holds the docked edge x (0 or the screen width), and panelHeight holds the side mode.
 */
package com.cyleto.maxtouch.view;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.norlerex.bigbang.clipboard.bean.CopyViewBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.component.activity.screen.CaptureResultActivity;
import com.norlerex.bigbang.component.activity.screen.ScreenCaptureActivity;
import com.cyleto.maxtouch.longscreen.LongScreenCaptureActivity;
import com.norlerex.bigbang.service.FloatWindowsService;
import com.norlerex.bigbang.util.DensityUtil;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.ObjectLogger;
import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.activity.TotalSettingActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.clipboard.ClipboardWindow;
import com.cyleto.maxtouch.clipboard.view.ScreenCopyView;
import com.cyleto.maxtouch.longscreen.LongScreenCutWindow;
import com.cyleto.maxtouch.manager.TeachOverlay;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.LockScreen;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.ReenqueueTask;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.utils.TaskExecutor;
import com.cyleto.maxtouch.utils.ThemeManager;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.zeroapp.maxtouch.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A LinearLayout whose only child is hideView. It implements OnLongClickListener so that
 * onLongClick, set in the constructor, receives the long press that View.onTouchEvent detects.
 */
public final class TouchFloatView extends LinearLayout implements View.OnLongClickListener {
	/**
	 * These are set in the constructor to the same three strings that registerActionReceiver
	 * filters on. ActionReceiver handles the GONE and VISIBLE names itself and treats any other
	 * matched action, here VIEW_TO_LEFT, as a request to restore the halo.
	 */
	public final String ACTION_VIEW_TO_LEFT;
	public final String ACTION_VIEW_TO_GONE;
	public final String ACTION_VIEW_TO_VISIBLE;
	/**
	 * These are the values of windowState. finishGesture fires a gesture only in CHANGE_ORIENT.
	 * applySideLayout sets BACK_GESTURE, HIDE_POP_MENU and SET_BACK turn it back into
	 * CANCEL_GESTURE, and ACTION_DOWN always starts from CANCEL_GESTURE.
	 */
	public static final int CHANGE_ORIENT = 2001;
	public static final int BACK_GESTURE = 2002;
	public static final int CANCEL_GESTURE = 2003;
	/**
	 * These are message codes for the worker handler built in WorkerThread.run. They are sent
	 * through postAlpha, postPaddingRatio, restoreIcon, showFullIcon and ActionReceiver.
	 */
	public static final int SET_STYLE = 211101;
	public static final int SET_ALPHA = 211102;
	public static final int SET_PADDING_IMG = 31102;
	public static final int DO_POP_MENU = 11105;
	public static final int HIDE_POP_MENU = 11106;
	public static final int RESTORE_HALO = 11101;
	public static final int SET_BACK = 100101;
	/**
	 * Handled by messageHandler, not by the worker handler. onLongClick sends it once the
	 * long-press guide is marked as seen.
	 */
	private static final int MSG_UPDATE_GESTURE = 11103;
	/**
	 * Created anew by each animatePadding call and cancelled on ACTION_DOWN and in
	 * applySideLayout. It stays null until the worker first calls animatePadding, which is why the
	 * cancel calls on ACTION_DOWN are wrapped in try blocks.
	 */
	ValueAnimator paddingAnimator;
	/**
	 * Receives the gesture code sent by finishGesture and shows the next teaching step 500 ms
	 * later. On 10004 it closes the overlay. It is bound to
	 * the looper of the thread that built the view.
	 */
	protected final class MessageHandler extends Handler {

		public MessageHandler() {
		}

		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			// Shows teaching step 3 after the first long press.
			case MSG_UPDATE_GESTURE:
				messageHandler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).show();
						TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).showStep(3);
					}
				}, 500L);
				break;
			// finishGesture sends this after a 10005 gesture. Step 2 only comes back while the
			// KEY_DO_PRESS guide flag read at ACTION_DOWN was false.
			case 10005:
				if (!pressKeyEnabled) {
					messageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).show();
							TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).showStep(2);
						}
					}, 500L);
				}
				break;
			// finishGesture sends this after a 10006 gesture. It leads on to step 1 only while the
			// KEY_DO_DOWN flag read at ACTION_DOWN was false.
			case 10006:
				if (!downEnabled) {
					messageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).show();
							TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).showStep(1);
						}
					}, 500L);
				}
				break;
			case 10004:
				TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Registered on the application context in the constructor for CONFIGURATION_CHANGED. On every
	 * configuration change it stops FloatWindowsService, broadcasts the record-stop action,
	 * reloads the screen size and dismisses LongScreenCutWindow.
	 */
	final class ConfigChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Intent stopIntent = new Intent(TouchFloatView.this.getContext(),
					FloatWindowsService.class);
			FacebookSdk.getApplicationContext().stopService(stopIntent);
			StringBuilder logBuilder = new StringBuilder("mOrientation:");
			logBuilder.append(orientation);
			Intent recordStopIntent = new Intent();
			recordStopIntent.setAction("com.cyleto.maxtouch.stop.record");
			TouchFloatView.this.context.sendBroadcast(recordStopIntent);
			screenWidth = DisplayUtils.getScreenWidth(TouchFloatView.this
					.getContext());
			screenHeight = DisplayUtils.getScreenHeight(TouchFloatView.this
					.getContext());
			StringBuilder sizeBuilder = new StringBuilder("=========");
			sizeBuilder.append(screenWidth).append("=======").append(screenHeight);
			int rotation = ((WindowManager) FacebookSdk.getApplicationContext().getSystemService("window"))
					.getDefaultDisplay().getRotation();
			// Only a real rotation reaches FloatingProgressWindow. lastRotation starts at 0, so
			// turning to landscape (rotation 1) calls onRotationChanged once and stores 1, and a
			// later change that keeps rotation 1 does not call it again.
			if (lastRotation != rotation) {
				FloatingProgressWindow.getInstance(TouchFloatView.this.context).onRotationChanged();
				lastRotation = rotation;
			}
			screenWidth = DisplayUtils.getScreenWidth(TouchFloatView.this
					.getContext());
			screenHeight = DisplayUtils.getScreenHeight(TouchFloatView.this
					.getContext());
			LongScreenCutWindow.getInstance(TouchFloatView.this.getApplication())
					.dismiss();
		}
	}

	/**
	 * Plain int constants for the docked side. getSideState returns only LEFT or RIGHT.
	 */
	public static final class SideMode {
		public static final int LEFT = 1;
		public static final int TOP = 2;
		public static final int RIGHT = 3;
		public static final int BOTTOM = 4;

		private static final int[] sModes = { LEFT, TOP, RIGHT, BOTTOM };

		/**
		 * Returns a copy, so a caller changing the array cannot alter sModes.
		 */
		public static int[] values() {
			return sModes.clone();
		}

		protected SideMode() {
		}
	}

	/**
	 * The Runnable that owns the halo's thread. Its handler field stays null until run builds it,
	 * so postAlpha, postPaddingRatio, restoreIcon and the other senders must not be called before
	 * then.
	 */
	public final class WorkerThread implements Runnable {
		public Handler handler;
		Looper looper;

		WorkerThread() {
		}

		@Override
		public final void run() {
			Looper.prepare();
			// Publishes the new looper and wakes any thread waiting on this object's monitor for
			// it.
			synchronized (this) {
				looper = Looper.myLooper();
				notifyAll();
			}
			windowManager = (WindowManager) getApplication()
					.getSystemService("window");
			// The view is added from this thread, so its touch events arrive here, and every later
			// change to it or to its window has to be made from this looper. That is why the rest
			// of the class posts to handler.
			windowManager.addView(TouchFloatView.this, layoutParams);
			// Adds the copy panel window hidden, before the touch listener exists, so ACTION_DOWN
			// can always call copyView on an attached panel.
			attachCopyPanel();
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					switch (message.what) {
					// Sent 800 ms after the finger stays within 10 px of the anchor during a move.
					// It turns the hold into a rectangle drag and selects all nodes.
					case 100:
						copyDragging = true;
						copyView.selectAll();
						break;
					// Sent 2000 ms after ACTION_DOWN and removed on ACTION_UP. If a press lasts 2
					// s, clearing ready stops finishGesture and the icon preview from using the
					// gesture of that touch.
					case 101:
						ready = false;
						updateItemIcon(3001);
						break;
					// Sent 200 ms after ACTION_DOWN by getWindowRect. If the finger is still down,
					// it asks the accessibility service for fresh nodes and resets firstMove, so
					// the next qualifying move copies them into copyItems once.
					case 104:
						if (touching) {
							TouchAccessibilityService.nodesCollected = false;
							firstMove = true;
							if (TouchAccessibilityService.getInstance() != null) {
								TouchAccessibilityService.getInstance()
										.collectViewNodes();
							}
							popupView.setVisibility(View.VISIBLE);
						}
						break;
					// Sent 20 ms after a release that followed a long press. It gives the callback
					// a second onRelease.
					case 1070:
						if (mHLClickListener != null) {
							mHLClickListener.onRelease();
						}
						break;
					// A tap that no second press turned into a double tap within 300 ms.
					case 10001:
						performAction(getApplication().widthResourceA);
						break;
					// ACTION_DOWN sends this when a second press starts within 300 ms. Removing
					// 10001 stops the first tap's delayed action. When handled is set by a long
					// press, it only clears the flag.
					case 10002:
						workerThread.handler.removeMessages(10001);
						if (!handled) {
							performAction(getApplication().widthResourceB);
							updateItemIcon(10002);
						}
						if (handled)
							handled = false;
						showItem(getApplication().selectedItem, 3);
						break;
					// Re-docks from the last raw touch point, with the window centred vertically
					// on it. Example: rawY 900 with measuredHeight 120 starts the animation at y
					// 840.
					case RESTORE_HALO: {
						int sideState = getSideState();
						inflateAt((int) rawX, (int) rawY - measuredHeight / 2, sideState);
						showItem(getApplication().selectedItem, 3);
						break;
					}
					// Sent by restoreIcon. A "-Group Gif" halo switches to frame 0 instead of
					// shrinking to the half-width edge layout.
					case DO_POP_MENU:
						if ("-Group Gif".equals(getApplication().selectedItem.type)) {
							showItem(getApplication().selectedItem, 0);
							break;
						}
						applySideLayout(getApplication().panelHeight);
						break;
					// Sent by showFullIcon. It resets the halo and its window to a full
					// panelPosition square and hides the edge line.
					case HIDE_POP_MENU: {
						paddingReset = false;
						hideView.setShowLine(false);
						showItem(getApplication().selectedItem, 1);
						LinearLayout.LayoutParams lpHideView = (LinearLayout.LayoutParams) hideView
								.getLayoutParams();
						lpHideView.width = getApplication().panelPosition;
						lpHideView.height = getApplication().panelPosition;
						lpHideView.gravity = 0;
						hideView.setLayoutParams(lpHideView);
						layoutParams.width = getApplication().panelPosition;
						layoutParams.height = getApplication().panelPosition;
						windowManager.updateViewLayout(TouchFloatView.this,
								layoutParams);
						if (windowState != BACK_GESTURE)
							break;
						windowState = CANCEL_GESTURE;
						break;
					}
					case SET_PADDING_IMG: {
						float paddingRatio = (Float) message.obj;
						setPaddingImage(paddingRatio);
						break;
					}
					// Works like HIDE_POP_MENU but also swaps the image. A "-Group Gif" item
					// reloads its first image; other types fade out, show the selected item and
					// fade back in.
					case SET_BACK: {
						paddingReset = false;
						hideView.setShowLine(false);
						if (currentItem != null
								&& currentItem.type.equals("-Group Gif")) {
							String url = (String) currentItem.getImages().get(0);
							downloadIfMissing(url);
							new StaticFileLoadTask(url).executeOnExecutor(
									executor, new String[] { url });
						} else {
							ObjectAnimator fadeAnimator = ObjectAnimator
									.ofFloat(hideView, "alpha", new float[] { 1.0F, 0.0F });
							fadeAnimator.setDuration(300L);
							fadeAnimator.start();
							fadeAnimator
									.addListener(new com.cyleto.maxtouch.view.FadeInAnimatorListener(
											TouchFloatView.this));
						}
						LinearLayout.LayoutParams lpViewdssd = (LinearLayout.LayoutParams) hideView
								.getLayoutParams();
						lpViewdssd.width = getApplication().panelPosition;
						lpViewdssd.height = getApplication().panelPosition;
						lpViewdssd.gravity = 0;
						hideView.setLayoutParams(lpViewdssd);
						layoutParams.width = getApplication().panelPosition;
						layoutParams.height = getApplication().panelPosition;
						windowManager.updateViewLayout(TouchFloatView.this,
								layoutParams);
						if (windowState != BACK_GESTURE) {
							break;
						}
						windowState = CANCEL_GESTURE;
						break;
					}
					// arg1 is the new side length in pixels. It is written to the child's params,
					// this layout's params and the window params, so all three stay the same
					// square.
					case SET_STYLE: {
						int width = message.arg1;
						ViewGroup.LayoutParams defaultParams = hideView
								.getLayoutParams();
						ViewGroup.LayoutParams scaledParams = hideView
								.getLayoutParams();
						defaultParams.height = width;
						defaultParams.width = width;
						layoutParams.height = width;
						layoutParams.width = width;
						scaledParams.width = width;
						scaledParams.height = width;
						TouchFloatView.this.setLayoutParams(defaultParams);
						hideView.setLayoutParams(scaledParams);
						windowManager.updateViewLayout(TouchFloatView.this,
								layoutParams);
						break;
					}
					case SET_ALPHA: {
						float alpha = (Float) message.obj;
						hideView.setAlpha(alpha);
						break;
					}
					// Sent 500 ms after the finger rests on a node rect. On the first firing of a
					// touch it stores the last pointer point, which later serves as the fixed
					// corner of a drag that starts from the selection.
					case 2000001:
						selectionActive = true;
						if (!edgeTouched) {
							edgeTouched = true;
							savedX = lastX;
							savedY = lastY;
						}
						copyView.startSelect();
						break;
					// Sent 5 s after a capture hid the halo. resetPending is true again once
					// inflateAt has run, so in that case the message does nothing.
					case 2000002:
						if (!resetPending) {
							int sideState = getSideState();
							inflateAt((int) rawX, (int) rawY - measuredHeight / 2, sideState);
							showItem(getApplication().selectedItem, 3);
						}
						break;
					default:
						break;
					}
					// Returning false lets Handler's own handleMessage run after this callback as
					// well.
					return false;
				}
			});
			// Registered only after handler exists, because ActionReceiver posts to it.
			registerActionReceiver();
			// Frame 2 is also the frame ACTION_DOWN restores, so a "-Group Gif" halo starts in its
			// resting look.
			showItem(getApplication().selectedItem, 2);
			// Applies the saved padding ratio and then animates from 0 to it. Example: ratio 0.5
			// with a measured width of 120 gives 60 px.
			float initialPadding = SettingsStore.getPadding(FacebookSdk.getApplicationContext());
			setPaddingImage(initialPadding);
			animatePadding();
			// The menu windows are added once, by the main button.
			if (SIDE == 0) {
				hideListener.onAttached(windowManager);
			}
			hideView.setVisibility(View.VISIBLE);
			TouchFloatView.this
					.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Stored on every event because RESTORE_HALO and message 2000002 read
							// the last raw point later.
							rawX = event.getRawX();
							rawY = event.getRawY();
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								// The touch that brings back a button hidden into the edge is no tap.
								restoringTouch = paddingReset;
								hideView.setShowLine(false);
								// A "-Group Gif" halo always returns to frame 2 and full size.
								// Other styles reload their image only when they were collapsed by
								// restoreIcon.
								if ("-Group Gif".equals(getApplication().selectedItem.type)) {
									try {
										paddingAnimator.cancel();
									} catch (Exception localException) {
									}
									layoutParams.width = getApplication().panelPosition;
									layoutParams.height = getApplication().panelPosition;
									windowManager.updateViewLayout(TouchFloatView.this,
											layoutParams);
									showItem(getApplication().selectedItem, 2);
									paddingReset = false;
									hideView.setPadding(0, 0, 0, 0);
								} else {
									try {
										paddingAnimator.cancel();
									} catch (Exception localException) {
									}
									layoutParams.width = getApplication().panelPosition;
									layoutParams.height = getApplication().panelPosition;
									windowManager.updateViewLayout(TouchFloatView.this,
											layoutParams);
									if (paddingReset) {
										showItem(getApplication().selectedItem, 2);
									}
									paddingReset = false;
									hideView.setPadding(0, 0, 0, 0);
								}
								// Sizes are read again on each touch, because the constructor's
								// values can be outdated after a rotation.
								statusBarHeight = DisplayUtils
										.getStatusBarHeight(getContext());
								screenWidth = DisplayUtils
										.getScreenWidth(getContext());
								screenHeight = DisplayUtils
										.getScreenHeight(getContext());
								// Each flag is true once its teaching step has been completed.
								// They are read once here and keep these values for the whole
								// touch, even after finishGesture marks a guide as done.
								backEnabled = SettingsStore.isGuideShown(
										getContext(), "KEY_DO_BACK");
								downEnabled = SettingsStore.isGuideShown(
										getContext(), "KEY_DO_DOWN");
								upEnabled = SettingsStore.isGuideShown(
										getContext(), "KEY_DO_UP");
								pressKeyEnabled = SettingsStore.isGuideShown(
										getContext(), "KEY_DO_PRESS");
								// A requested mode change becomes a swap that lasts for this one
								// touch and its re-dock, so finishGesture runs no gesture for it.
								pendingSwap = false;
								if (pendingModeChange) {
									pendingSwap = true;
									pendingModeChange = false;
								}
								// These are snapshots of the docked y, the docked edge and the
								// mode. savePosition writes them back when a selection, long press
								// or copy drag must undo the move.
								yPosition = getApplication().statusBarHeight;
								savedPaddingY = getApplication().navBarHeight;
								savedYPosition = yPosition;
								pendingMode = FloatSettings.getMode(getContext());
								ready = true;
								hideView.setAlpha(1.0F);
								// The drag reference point sits half a child height off the docked
								// edge. Example: with SIDE 0 docked at 0 and childHeight 120,
								// originX is 60. With another SIDE on a 1080 px screen and
								// navBarHeight 0, it is 1080 - 0 - 60 = 1020.
								int downSide = getSideState();
								if (SIDE == 0) {
									if (downSide == SideMode.LEFT)
										originX = getApplication().navBarHeight
												+ childHeight / 2;
									else {
										originX = getApplication().navBarHeight
												- childHeight / 2;
									}
								} else if (downSide == SideMode.LEFT)
									originX = screenWidth
											- getApplication().navBarHeight - childHeight / 2;
								else {
									originX = screenWidth
											- getApplication().navBarHeight + childHeight / 2;
								}

								originY = yPosition + childHeight / 2;
								touchOffsetX = event.getX();
								touchOffsetY = event.getY();

								dragged = false;
								// A second press within 300 ms counts as a double tap. The break
								// skips the rest of this block, so lastTapTime keeps the first
								// tap's time. clickEnabled is false after applySideLayout, which
								// blocks this until the next release.
								if ((event.getEventTime() - lastTapTime < 300L)
										&& (clickEnabled)) {
									workerThread.handler.sendEmptyMessage(10002);
									doubleTapped = true;
									break;
								}

								lastTapTime = event.getEventTime();
								touching = true;

								// Node collection is armed only once all four guides have been
								// seen and no side swap is pending.
								if (!pendingSwap && downEnabled && backEnabled && upEnabled
										&& pressKeyEnabled) {
									getWindowRect();
								}
								handled = false;
								copyDragging = false;
								// The copy point sits 50 dp left of the finger and 70 dp above it,
								// minus the status bar. ACTION_MOVE uses the same offsets, so both
								// compare like with like.
								anchorX = event.getRawX()
										- DensityUtil.dipToPx(50.0F, getContext());
								anchorY = event.getRawY()
										- DensityUtil.dipToPx(70.0F, getContext())
										- statusBarHeight;
								downX = rawX;
								downY = rawY;
								copyView.clearAll();
								// Arms the 2 s long-hold timer described at message 101.
								workerThread.handler.sendEmptyMessageDelayed(101, 2000L);
								windowState = CANCEL_GESTURE;
								edgeTouched = false;
								copyStarted = false;
								hasCopyItems = false;
								touchStartMode = FloatSettings.getMode(getContext());
								// Tells the listener which button was touched, before any move.
								hideListener.onSideChanged(SIDE);
								break;
							}
							case MotionEvent.ACTION_UP: {
								// Read before doubleTapped is cleared further down. Only a plain
								// tap that did not restore a collapsed halo may schedule message
								// 10001.
								boolean tapRelease = !doubleTapped && !restoringTouch;
								// Stops a node collection that is still running, so a late result
								// does not leave nodesCollected true for the next touch.
								if (TouchAccessibilityService.getInstance() != null) {
									TouchAccessibilityService service = TouchAccessibilityService.getInstance();
									if (service.collectTask != null && service.collectTask.getStatus() == AsyncTask.Status.RUNNING) {
										service.collectTask.cancel(true);
										TouchAccessibilityService.nodesCollected = false;
									}
								}
								longPressing = false;
								touching = false;
								// A selection, long press or copy drag puts the halo back where
								// the touch started. Otherwise a swap, an edge drag or a plain drag
								// saves the new place through savePositionInline.
								if (pendingSwap) {
									savePositionInline();
								} else if (selectionActive) {
									savePosition();
								} else if (handled) {
									savePosition();
								} else if (copyDragging) {
									savePosition();
								} else if (edgeDragging) {
									// An edge drag pins the halo only when it is released within
									// 50 dp of the edge that matches the saved mode. inhibit then
									// stops finishGesture from also running the gesture.
									int currentMode = FloatSettings.getMode(getContext());
									if (SIDE == 0) {
										if (currentMode == sideModes[0] && !selectionActive
												&& !copyDragging && !handled) {
											if (event.getRawX() < DensityUtil.dipToPx(50.0F, getContext())) {
												// keep the halo between 30% and 80% of the screen height
												yPosition = (int) event.getRawY();
												if (yPosition < screenHeight * 0.3) {
													yPosition = (int) (screenHeight * 0.3);
												} else if (yPosition > screenHeight * 0.8) {
													yPosition = (int) (screenHeight * 0.8);
												}
												// Example: with screenHeight 2000, a release at y
												// 300 is raised to 600, and a status bar of 60
												// leaves 540 as the stored docked y.
												yPosition = yPosition - statusBarHeight;
												ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
												ArcherTouchApplication.getInstance().navBarHeight = 0;
												savePositionInline();
												inhibit = true;
											}
										} else if (currentMode == sideModes[1] && !selectionActive
												&& !copyDragging && !handled
												&& event.getRawX() > screenWidth - DensityUtil.dipToPx(50.0F, getContext())) {
											yPosition = (int) event.getRawY();
											if (yPosition < screenHeight * 0.3) {
												yPosition = (int) (screenHeight * 0.3);
											} else if (yPosition > screenHeight * 0.8) {
												yPosition = (int) (screenHeight * 0.8);
											}
											yPosition = yPosition - statusBarHeight;
											ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
											ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils
													.getScreenWidth(TouchFloatView.this.context);
											savePositionInline();
											inhibit = true;
										}
									} else if (currentMode == sideModes[1] && !selectionActive
											&& !copyDragging && !handled) {
										if (event.getRawX() < DensityUtil.dipToPx(50.0F, getContext())) {
											yPosition = (int) event.getRawY();
											if (yPosition < screenHeight * 0.3) {
												yPosition = (int) (screenHeight * 0.3);
											} else if (yPosition > screenHeight * 0.8) {
												yPosition = (int) (screenHeight * 0.8);
											}
											yPosition = yPosition - statusBarHeight;
											ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
											ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils
													.getScreenWidth(TouchFloatView.this.context);
											savePositionInline();
											inhibit = true;
										}
									} else if (currentMode == sideModes[0] && !selectionActive
											&& !copyDragging && !handled
											&& event.getRawX() > screenWidth - DensityUtil.dipToPx(50.0F, getContext())) {
										yPosition = (int) event.getRawY();
										if (yPosition < screenHeight * 0.3) {
											yPosition = (int) (screenHeight * 0.3);
										} else if (yPosition > screenHeight * 0.8) {
											yPosition = (int) (screenHeight * 0.8);
										}
										yPosition = yPosition - statusBarHeight;
										ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
										ArcherTouchApplication.getInstance().navBarHeight = 0;
										savePositionInline();
										inhibit = true;
									}
								} else if (dragged) {
									savePositionInline();
								}
								// The long-hold and node-collection timers belong to this touch
								// only.
								workerThread.handler.removeMessages(101);
								workerThread.handler.removeMessages(104);

								// A flick under 20 dp vertically and more than 10 px toward the
								// docked edge, without a drag, collapses the halo through
								// restoreIcon. Example: docked at 0 with a press at x 40 and a
								// release at x 25 gives 15 > 10.
								if (Math.abs(downY - rawY) < DensityUtil.dipToPx(20.0F, getContext())) {
									if (SIDE == 0) {
										if (ArcherTouchApplication.getInstance().navBarHeight == 0) {
											if (downX - rawX > 10.0F && !dragged) {
												int panelMode = getApplication().panelHeight;
												restoreIcon();
											}
										} else if (rawX - downX > 10.0F && !dragged) {
											int panelMode = getApplication().panelHeight;
											restoreIcon();
										}
									} else if (ArcherTouchApplication.getInstance().navBarHeight != 0) {
										if (downX - rawX > 10.0F && !dragged) {
											int panelMode = getApplication().panelHeight;
											restoreIcon();
										}
									} else if (rawX - downX > 10.0F && !dragged) {
										int panelMode = getApplication().panelHeight;
										restoreIcon();
									}
								}

								// Re-enables double taps that applySideLayout had turned off.
								clickEnabled = true;
								if (!doubleTapped) {
									updateItemIcon(3001);
								} else {
									doubleTapped = false;
								}
								// After every release the icon fades from full opacity to the set
								// transparency over 2 s.
								ObjectAnimator defaultAnimator = ObjectAnimator
										.ofFloat(
												hideView,
												"alpha",
												new float[] {
														1.0F,
														getApplication().bubbleAlpha });
								defaultAnimator.setDuration(2000L);
								defaultAnimator.start();

								// Both branches end with origin at the release point. It is the
								// reference for the next touch's first move checks until
								// ACTION_DOWN recomputes it.
								int sideState = getSideState();
								if (dragged) {
									dragged = false;
									setSideInline(sideState);
									originX = rawX;
									originY = rawY;
								} else {
									originX = rawX;
									originY = rawY;
								}
								touchOffsetY = 0.0F;
								touchOffsetX = 0.0F;
								// After a long press, the callback gets a press and release at the
								// lift point, plus the delayed 1070 release.
								if (handled) {
									mHLClickListener.onPress(rawX, rawY);
									mHLClickListener.onRelease();
									handler.sendEmptyMessageDelayed(1070, 20L);
								}
								// Must run while copyDragging and selectionActive still describe
								// this touch. The next lines clear copyDragging when the rect is
								// thinner than 30 px.
								handleCopyRelease();
								handler.removeMessages(100);
								RectF r = copyView.getCopyRect();
								if ((r.bottom - r.top < 30.0F)
										|| (r.right - r.left < 30.0F)) {
									copyDragging = false;
								}
								// A window that moved goes through inflateAt, whose end listener
								// fires the gesture. An unmoved one finishes at once. The
								// single-tap action waits 300 ms so that a second press can still
								// cancel it.
								if (!captureStarted) {
									if (windowState != CANCEL_GESTURE) {
										inflateAt(layoutParams.x, layoutParams.y, sideState);
									} else {
										finishGesture();
										if (tapRelease && !handled && !paddingReset) {
											workerThread.handler.sendEmptyMessageDelayed(10001, 300L);
										}
									}
								} else {
									// The capture owns this touch: its later re-dock runs no gesture.
									gesture = -1;
								}
								// Clears the copy panel's drawn rect and colours for the next
								// touch.
								copyView.copyAlpha = 0;
								copyView.lineAlpha = 0;
								copyView.copyRect.left = 0.0F;
								copyView.copyRect.top = 0.0F;
								copyView.copyRect.right = 0.0F;
								copyView.copyRect.bottom = 0.0F;
								copyView.lineColor = copyView.getResources()
										.getColor(R.color.sign_blue);
								copyView.invalidate();

								// Pushes the final window params after any layoutParams changes
								// made during the release.
								windowManager.updateViewLayout(
										TouchFloatView.this, layoutParams);
								hideCopyView();
								break;
							}
							case MotionEvent.ACTION_MOVE: {
								// A move counts as a drag past 40 dp horizontally. Vertical travel
								// counts only once all guides have been seen and no swap is
								// pending. Example: at density 3, 40 dp is 120 px.
								if (Math.abs(originX - rawX) > DensityUtil.dipToPx(40.0F, getContext())
										|| (Math.abs(originY - rawY) > DensityUtil.dipToPx(40.0F, getContext())
												&& !pendingSwap && downEnabled && backEnabled
												&& upEnabled && pressKeyEnabled)) {
									dragged = true;
									// Copies the collected nodes once per touch, after collection
									// finished, and not after a long press.
									if ((TouchAccessibilityService.collectedNodes.size() != 0)
											&& (firstMove)
											&& (TouchAccessibilityService.nodesCollected)
											&& (!handled)) {
										firstMove = false;
										copyItems.clear();
										copyItems.addAll(TouchAccessibilityService.collectedNodes);
										hasCopyItems = true;
									}
									// Near the right or bottom edge, the offset lets the copy
									// point catch up with the finger. Example: on a 1080 px screen
									// with 50 dp at 150 px, rawX 1000 gives offset 70 and actualX
									// 920. rawX 1080 gives actualX 1080.
									if (!handled) {
										edgeOffsetX = 0.0F;
										edgeOffsetY = 0.0F;
										if (event.getRawX() > screenWidth
												- DensityUtil.dipToPx(50.0F, getContext())) {
											edgeOffsetX = event.getRawX()
													- (screenWidth - DensityUtil.dipToPx(50.0F, getContext()));
										}
										if (event.getRawY() > screenHeight
												- DensityUtil.dipToPx(70.0F, getContext())) {
											edgeOffsetY = event.getRawY()
													- (screenHeight - DensityUtil.dipToPx(70.0F, getContext()));
										}
										float actualX = event.getRawX() - DensityUtil.dipToPx(50.0F, getContext()) + edgeOffsetX;
										float actualY = event.getRawY() - DensityUtil.dipToPx(70.0F, getContext()) + edgeOffsetY;
										selecting = false;
										// Hover selection runs only while no rectangle drag has
										// started and nodes exist.
										if (!copyDragging && !copyStarted && hasCopyItems) {
											selectCopyItemAt((int) actualX, (int) actualY);
											lastX = actualX;
											lastY = actualY;
										}

										// Without a selection, holding within 10 px of the anchor
										// arms the 800 ms drag timer, and moving further
										// re-anchors and disarms it. Once dragging, the rect
										// follows the finger from the anchor.
										if (!edgeTouched && !selecting) {
											if (!copyDragging) {
												if ((Math.abs(anchorX - actualX) < 10.0F)
														&& (Math.abs(anchorY - actualY) < 10.0F)) {
													handler.sendEmptyMessageDelayed(100, 800L);
												} else {
													handler.removeMessages(100);
													anchorX = actualX;
													anchorY = actualY;
												}
											} else {
												updateCopyRect(anchorX, anchorY, actualX, actualY);
											}
										} else if (edgeTouched && Math.abs(savedX - actualX) > 10.0F
												&& Math.abs(savedY - actualY) > 10.0F) {
											copyDragging = true;
											copyStarted = true;
											updateCopyRect(savedX, savedY, actualX, actualY);
										}
										copyView.showTouchPoint(actualX, actualY);
									}
									// Travel beyond 15% of the screen width marks an edge drag.
									// Example: 162 px on a 1080 px screen.
									if (Math.abs(originX - rawX) > DisplayUtils
											.getScreenWidth(TouchFloatView.this.context) * 0.15F) {
										edgeDragging = true;
									}
									// Past 60 dp, reaching within 50 dp of the opposite edge flips
									// the docked edge and mode during the move. edgeDragging is
									// then cleared, so ACTION_UP saves through the plain-drag
									// branch.
									if (Math.abs(originX - rawX) > DensityUtil.dipToPx(60.0F, getContext())) {
										if (SIDE == 0) {
											if (touchStartMode == sideModes[0] && !selectionActive
													&& !copyDragging && !handled) {
												if (event.getRawX() > screenWidth
														- DensityUtil.dipToPx(50.0F, getContext())) {
													yPosition = (int) event.getRawY();
													if (yPosition < screenHeight * 0.3) {
														yPosition = (int) (screenHeight * 0.3);
													} else if (yPosition > screenHeight * 0.8) {
														yPosition = (int) (screenHeight * 0.8);
													}
													yPosition -= statusBarHeight;
													ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
													ArcherTouchApplication.getInstance().panelHeight = sideModes[1];
													ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils
															.getScreenWidth(TouchFloatView.this.context);
													edgeDragging = false;
												}
											} else if (touchStartMode == sideModes[1] && !selectionActive
													&& !copyDragging && !handled
													&& event.getRawX() < DensityUtil.dipToPx(50.0F, getContext())) {
												yPosition = (int) event.getRawY();
												if (yPosition < screenHeight * 0.3) {
													yPosition = (int) (screenHeight * 0.3);
												} else if (yPosition > screenHeight * 0.8) {
													yPosition = (int) (screenHeight * 0.8);
												}
												yPosition -= statusBarHeight;
												ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
												ArcherTouchApplication.getInstance().navBarHeight = 0;
												ArcherTouchApplication.getInstance().panelHeight = sideModes[0];
												edgeDragging = false;
											}
										} else if (touchStartMode == sideModes[1] && !selectionActive
												&& !copyDragging && !handled) {
											if (event.getRawX() > screenWidth
													- DensityUtil.dipToPx(50.0F, getContext())) {
												yPosition = (int) event.getRawY();
												if (yPosition < screenHeight * 0.3) {
													yPosition = (int) (screenHeight * 0.3);
												} else if (yPosition > screenHeight * 0.8) {
													yPosition = (int) (screenHeight * 0.8);
												}
												yPosition -= statusBarHeight;
												ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
												ArcherTouchApplication.getInstance().navBarHeight = 0;
												ArcherTouchApplication.getInstance().panelHeight = sideModes[0];
												edgeDragging = false;
											}
										} else if (touchStartMode == sideModes[0] && !selectionActive
												&& !copyDragging && !handled
												&& event.getRawX() < DensityUtil.dipToPx(50.0F, getContext())) {
											yPosition = (int) event.getRawY();
											if (yPosition < screenHeight * 0.3) {
												yPosition = (int) (screenHeight * 0.3);
											} else if (yPosition > screenHeight * 0.8) {
												yPosition = (int) (screenHeight * 0.8);
											}
											yPosition -= statusBarHeight;
											ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
											ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils
													.getScreenWidth(TouchFloatView.this.context);
											ArcherTouchApplication.getInstance().panelHeight = sideModes[1];
											edgeDragging = false;
										}
									}
								}
								// During a swap, any move past 20 dp sets the docked y and picks
								// the edge by screen half. Example: rawX 700 on a 1080 px screen
								// docks at 1080.
								if (pendingSwap
										&& (Math.abs(originX - rawX) > DensityUtil.dipToPx(20.0F, getContext())
												|| Math.abs(originY - rawY) > DensityUtil.dipToPx(20.0F, getContext()))) {
									yPosition = (int) event.getRawY();
									if (yPosition < screenHeight * 0.3) {
										yPosition = (int) (screenHeight * 0.3);
									} else if (yPosition > screenHeight * 0.8) {
										yPosition = (int) (screenHeight * 0.8);
									}
									yPosition = yPosition - statusBarHeight;
									ArcherTouchApplication.getInstance().statusBarHeight = yPosition;
									if (event.getRawX() < DisplayUtils
											.getScreenWidth(TouchFloatView.this.context) / 2) {
										ArcherTouchApplication.getInstance().navBarHeight = 0;
									} else {
										ArcherTouchApplication.getInstance().navBarHeight = DisplayUtils
												.getScreenWidth(TouchFloatView.this.context);
									}
								}
								// Within 10 dp the touch stays a tap (CANCEL_GESTURE). Otherwise
								// the window follows the finger, keeping the touch offset, and
								// BACK_GESTURE from applySideLayout is kept.
								if (!(Math.abs(originX - rawX) > DensityUtil.dipToPx(10.0F, getContext()))
										&& !(Math.abs(originY - rawY) > DensityUtil.dipToPx(10.0F, getContext()))) {
									windowState = CANCEL_GESTURE;
								} else {
									moveTo(TouchFloatView.this, rawX - touchOffsetX,
											rawY - touchOffsetY - measuredHeight / 2);
									if (windowState != BACK_GESTURE) {
										windowState = CHANGE_ORIENT;
									}
								}
								// During a long press, the callback follows the finger.
								if (longPressing) {
									notifyMove(rawX, rawY);
								}
								// The gesture is read from the window's place against the docked y
								// taken at ACTION_DOWN. Example: 1080 px wide gives swipeThreshold
								// 108 and edgeThreshold 154. A left halo with x 20 and y 150 below
								// yields 10005, and x 300 with y 100 off yields 10006.
								if (!pendingSwap && !longPressing) {
									int moveSide = getSideState();
									if (moveSide == SideMode.LEFT) {
										if (SIDE == 0) {
											if ((layoutParams.x < 50)
													&& (layoutParams.y - yPosition > swipeThreshold)) {
												gesture = 10005;
											} else if ((layoutParams.x < 50)
													&& (yPosition - layoutParams.y > swipeThreshold)) {
												gesture = 10004;
											} else if ((layoutParams.x > edgeThreshold)
													&& (Math.abs(layoutParams.y - yPosition) < layoutParams.x)) {
												gesture = 10006;
											} else {
												gesture = 3001;
											}
										} else if ((ArcherTouchApplication.getInstance().navBarHeight
												- layoutParams.x < getApplication().panelPosition + 50)
												&& (layoutParams.y - yPosition > swipeThreshold)) {
											gesture = 10005;
										} else if ((ArcherTouchApplication.getInstance().navBarHeight
												- layoutParams.x < getApplication().panelPosition + 50)
												&& (yPosition - layoutParams.y > swipeThreshold)) {
											gesture = 10004;
										} else if ((layoutParams.x < ArcherTouchApplication.getInstance().navBarHeight
												- edgeThreshold)
												&& (Math.abs(layoutParams.y - yPosition) < ArcherTouchApplication
														.getInstance().navBarHeight
														- getApplication().panelPosition - layoutParams.x)) {
											gesture = 10006;
										} else {
											gesture = 3001;
										}
									} else if (moveSide == SideMode.RIGHT) {
										if (SIDE == 0) {
											if ((ArcherTouchApplication.getInstance().navBarHeight
													- layoutParams.x < getApplication().panelPosition + 50)
													&& (layoutParams.y - yPosition > swipeThreshold)) {
												gesture = 10005;
											} else if ((ArcherTouchApplication.getInstance().navBarHeight
													- layoutParams.x < getApplication().panelPosition + 50)
													&& (yPosition - layoutParams.y > swipeThreshold)) {
												gesture = 10004;
											} else if ((layoutParams.x < ArcherTouchApplication.getInstance().navBarHeight
													- edgeThreshold)
													&& (Math.abs(layoutParams.y - yPosition) < ArcherTouchApplication
															.getInstance().navBarHeight
															- getApplication().panelPosition - layoutParams.x)) {
												gesture = 10006;
											} else {
												gesture = 3001;
											}
										} else if ((layoutParams.x < 50)
												&& (layoutParams.y - yPosition > swipeThreshold)) {
											gesture = 10005;
										} else if ((layoutParams.x < 50)
												&& (yPosition - layoutParams.y > swipeThreshold)) {
											gesture = 10004;
										} else if ((layoutParams.x > edgeThreshold)
												&& (Math.abs(layoutParams.y - yPosition) < layoutParams.x)) {
											gesture = 10006;
										} else {
											gesture = 3001;
										}
									}
									// while the guides are not all seen, only the guided gesture is allowed
									if (!backEnabled) {
										if (gesture != 10006) {
											gesture = -1;
										}
										break;
									}
									if (!downEnabled) {
										if (gesture != 10005) {
											gesture = -1;
										}
										break;
									}
									if (!pressKeyEnabled) {
										gesture = -1;
										break;
									}
									if (!upEnabled) {
										if (gesture != 10004) {
											gesture = -1;
										}
										break;
									}
									// Previews the chosen action's icon and name while dragging,
									// not after a long press.
									if (active && !longPressed
											&& windowState == CHANGE_ORIENT && ready) {
										updateItemIcon(gesture);
										ready = true;
									}
								}
								break;
							}
							default:
								break;
							}
							// Passing the event on to View.onTouchEvent keeps long-press
							// detection, and so onLongClick, working.
							return TouchFloatView.super.onTouchEvent(event);
						}
					});
			// Blocks here serving every message for handler until the looper quits or a message
			// throws.
			try {
				Looper.loop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the GIF file on the executor thread. onPostExecute runs on the main thread and hands
	 * the stream to the worker, which owns hideView.
	 */
	public final class GifFileLoadTask extends AsyncTask {
		final TouchFloatView owner = TouchFloatView.this;
		String path;

		public GifFileLoadTask(String filePath) {
			path = filePath;
		}

		/**
		 * Returns null for a missing file and closes the input on an IOException. The buffer size
		 * is taken from input.available().
		 */
		private BufferedInputStream openStream(String... args) {
			File imgFile = null;
			BufferedInputStream stream = null;
			InputStream input = null;
			try {
				imgFile = new File(args[0]);
				input = new FileInputStream(imgFile);
				stream = new BufferedInputStream(input, input.available());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				MiscUtils.closeQuietly(input);
			}
			return stream;
		}
		@Override
		protected final Object doInBackground(Object[] params) {
			return openStream((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			final BufferedInputStream stream = (BufferedInputStream) result;
			workerThread.handler.post(new com.cyleto.maxtouch.view.GifStreamRunnable(this, stream));
		}
	}

	public final class StaticFileLoadTask extends AsyncTask {
		final TouchFloatView owner = TouchFloatView.this;
		String path;

		public StaticFileLoadTask(String filePath) {
			path = filePath;
		}
		private BufferedInputStream openStream(String... args) {
			File imgFile = null;
			BufferedInputStream stream = null;
			InputStream input = null;
			try {
				imgFile = new File(args[0]);
				input = new FileInputStream(imgFile);
				stream = new BufferedInputStream(input, input.available());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				MiscUtils.closeQuietly(input);
			}
			return stream;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return openStream((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			final BufferedInputStream stream = (BufferedInputStream) result;
			super.onPostExecute(stream);
			workerThread.handler.post(new com.cyleto.maxtouch.view.GifLoadRunnable(this, stream));
		}
	}

	public final class GroupFrameLoadTask extends AsyncTask {
		final TouchFloatView owner = TouchFloatView.this;
		String path;
		int frameIndex;

		public GroupFrameLoadTask(String filePath, int i) {
			path = filePath;
			frameIndex = i;
		}

		private BufferedInputStream openStream(String... args) {
			File imgFile = null;
			BufferedInputStream stream = null;
			InputStream input = null;
			try {
				imgFile = new File(args[0]);
				input = new FileInputStream(imgFile);
				stream = new BufferedInputStream(input, input.available());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				MiscUtils.closeQuietly(input);
			}
			return stream;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return openStream((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			final BufferedInputStream stream = (BufferedInputStream) result;
			super.onPostExecute(stream);
			workerThread.handler.post(new com.cyleto.maxtouch.view.GifPlayRunnable(this, stream));
		}
	}

	/**
	 * Decodes a still image off the worker. BitmapFactory returns null for an unreadable file, and
	 * BitmapLoadRunnable then keeps the current image.
	 */
	public final class BitmapLoadTask extends AsyncTask {
		final TouchFloatView owner = TouchFloatView.this;
		@Override
		protected final Object doInBackground(Object[] params) {
			return BitmapFactory.decodeFile(((String[]) params)[0]);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			super.onPostExecute(bitmap);
			workerThread.handler
					.post(new com.cyleto.maxtouch.view.BitmapLoadRunnable(this, bitmap));
		}
	}

	/**
	 * Runs on the thread that delivers application broadcasts, so visibility changes are posted to
	 * the worker.
	 */
	private final class ActionReceiver extends BroadcastReceiver {
		private ActionReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (ACTION_VIEW_TO_GONE.equals(intent.getAction())) {
				workerThread.handler.post(new Runnable() {
					@Override
					public final void run() {
						hideView.setVisibility(View.GONE);
					}
				});
			} else if (ACTION_VIEW_TO_VISIBLE.equals(intent.getAction())) {
				workerThread.handler.post(new Runnable() {
					@Override
					public final void run() {
						hideView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// The restore action sets handled, so the next release skips tap and gesture
				// actions, and stops any capture spin.
				getSideState();
				handled = true;
				if (rotateAnimation != null) {
					rotateAnimation.cancel();
				}
				workerThread.handler.sendEmptyMessage(RESTORE_HALO);
			}
		}
	}

	/**
	 * The owner's hooks. onMove is called during a long press, and onPress/onRelease after one.
	 * onItemAction receives 100 and the mode values, and onActionCode receives the global actions
	 * used while accessibility is off.
	 */
	public interface TouchCallback {

		void onMove(float x, float y);

		void onPress(float x, float y);

		void onItemAction(int actionCode);

		void onActionCode(int actionCode);

		void onRelease();
	}

	/**
	 * onSideChanged is called on each ACTION_DOWN and on every position save. onAttached is called
	 * once by the SIDE 0 worker, and onCollapsed by action 209.
	 */
	public interface HideListener {

		void onSideChanged(int side);

		void onAttached(WindowManager windowManager);

		void onCollapsed();
	}

	/**
	 * Receives half the window width.
	 */
	public interface HaloPositionListener {
		void onPaddingChanged(int value);
	}

	Context context;
	/**
	 * Fixed in the constructor as screen width / 7 and / 10, so they are not recalculated after a
	 * rotation.
	 */
	int edgeThreshold;
	int swipeThreshold;
	/**
	 * Taken from the first child in onMeasure. ACTION_DOWN uses it to place the drag reference.
	 */
	int childHeight;
	private int childWidth;
	WindowManager windowManager = null;
	/**
	 * The shared params object held by the application, so other code sees every move made here.
	 */
	WindowManager.LayoutParams layoutParams = null;
	private LayoutInflater inflater;

	private View.OnClickListener clickListener = null;
	public TouchCallback mHLClickListener = null;
	long lastTapTime;

	public float rawX;
	public float rawY;
	/**
	 * Set by a long press and cleared by finishGesture. While set, no gesture fires.
	 */
	boolean longPressed = false;
	/**
	 * Set by a long press or the restore broadcast. It suppresses the next tap or gesture action
	 * and is cleared once that action is skipped.
	 */
	boolean handled = false;
	/**
	 * Cleared when a node selection is acted on in handleCopyRelease, which blocks the gesture.
	 * finishGesture sets it again.
	 */
	boolean active = true;
	int screenWidth;
	int screenHeight;
	private boolean selecting = false;
	/**
	 * Cleared by the 2 s hold timer and set again by ACTION_DOWN and finishGesture.
	 */
	boolean ready = true;
	int windowState = CANCEL_GESTURE;
	/**
	 * True while the halo is collapsed by restoreIcon. It blocks setPaddingImage and the padding
	 * animation.
	 */
	boolean paddingReset = false;
	boolean restoringTouch;
	private int paddingPx = 0;
	int hideCount = 0;
	boolean pendingSwap = false;
	boolean edgeDragging = false;
	private boolean inhibit = false;
	private boolean longPressing = false;
	boolean selectionActive = false;
	boolean copyDragging = false;
	private boolean captureStarted = false;
	boolean touching = false;
	boolean backEnabled;
	boolean downEnabled;
	boolean upEnabled;
	boolean pressKeyEnabled;
	/**
	 * Field initializers run after super(mContext), so getContext() already returns the context
	 * here.
	 */
	int yPosition = ((ArcherTouchApplication) getContext().getApplicationContext()).statusBarHeight;
	public boolean pendingModeChange = false;
	/**
	 * 0 for the main button. Any other value mirrors x positions and edges for the second button.
	 */
	int SIDE = 0;
	/**
	 * Starts true so a stray 2000002 message does nothing. handleCopyRelease clears it, and
	 * inflateAt sets it again.
	 */
	private boolean resetPending = true;
	float anchorX = 0.0F;
	float anchorY = 0.0F;
	private float edgeOffsetX = 0.0F;
	private float edgeOffsetY = 0.0F;
	private boolean firstMove = true;
	boolean doubleTapped = false;
	/**
	 * Index 0 is the mode saved when the halo docks at x 0 and index 1 the mode for the far edge,
	 * as savePositionInline writes them.
	 */
	int[] sideModes = FloatSettings.getSideModes();
	boolean copyStarted = false;
	int pendingMode;
	int savedPaddingY = ((ArcherTouchApplication) getContext().getApplicationContext()).navBarHeight;
	int savedYPosition = yPosition;
	boolean hasCopyItems = false;
	float downX = 0.0F;
	float downY = 0.0F;
	Rect lastRect = new Rect();
	boolean edgeTouched = false;
	private float startTouchX = 0.0F;
	private float startTouchY = 0.0F;
	boolean clickEnabled = true;
	/**
	 * -1 means no gesture, and finishGesture skips it.
	 */
	int gesture = -1;
	ArrayList<CopyViewBean> copyItems = new ArrayList<>();
	/**
	 * savePositionInline clears it so that the next finishGesture skips one padding animation, and
	 * finishGesture then sets it again.
	 */
	boolean hideAllowed = true;
	private boolean pendingIdleHide = false;
	int orientation = 0;
	int lastRotation = 0;
	boolean dragged;
	int statusBarHeight;
	int touchStartMode;
	public Thread thread;
	public WorkerThread workerThread;
	/**
	 * Holds the last GIF drawable that was shown.
	 */
	pl.droidsonroids.gif.GifDrawable gifView;
	/**
	 * The style most recently passed to showItem. SET_BACK reads it to decide how to swap the
	 * image.
	 */
	ThemeStyle currentItem = null;
	/**
	 * A single thread runs the image loads in request order, so the last request's result is the
	 * last one posted to the worker.
	 */
	final ExecutorService executor;
	public FloatHideView hideView;
	private float savedX;
	private float lastX;
	private float savedY;
	private float lastY;
	private int measuredWidth;
	private int measuredHeight;
	private HaloPositionListener haloPositionListener;
	/**
	 * Must be set before startWorker, because the worker calls onAttached and the first
	 * ACTION_DOWN calls onSideChanged without checks.
	 */
	public HideListener hideListener;
	float originX;
	float originY;
	float touchOffsetX;
	float touchOffsetY;
	private RotateAnimation rotateAnimation;
	private Rect currentRect;
	private boolean rectContainsPoint;
	private ScreenCopyView copyView;
	private View groupView;
	private ImageView iconView;
	private TextView nameText;
	private WindowManager.LayoutParams popupParams;
	protected View popupView;

	/**
	 * Makes the overlay window follow the child's measured size. measuredHeight is also used to
	 * centre the window on the finger during moves and re-docks.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		View contentView = getChildAt(0);
		if (contentView != null) {

			childHeight = contentView.getMeasuredHeight();
			childWidth = contentView.getMeasuredWidth();
		}
		if (layoutParams.height != childHeight) {
			layoutParams.width = childWidth;
			layoutParams.height = childHeight;
		}
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	/**
	 * side selects which shared window params this view drives, left or right. The window and all
	 * handlers exist only after startWorker has run.
	 */
	@SuppressLint("NewApi")
	public TouchFloatView(Context mContext, int side) {
		super(mContext);

		ACTION_VIEW_TO_LEFT = "VIEW_TO_LEFT";
		ACTION_VIEW_TO_GONE = "VIEW_TO_GONE";
		ACTION_VIEW_TO_VISIBLE = "VIEW_TO_VISIBLE";

		SIDE = side;

		this.context = mContext;
		this.dragged = false;
		// Example: a 1080 px wide screen gives edgeThreshold 154 and swipeThreshold 108.
		this.edgeThreshold = (DisplayUtils.getScreenWidth(this.context) / 7);
		this.swipeThreshold = (DisplayUtils.getScreenWidth(this.context) / 10);
		windowManager = (WindowManager) getApplication().getSystemService("window");
		if (side == 0) {
			this.layoutParams = ((ArcherTouchApplication) getContext()
					.getApplicationContext()).leftLayoutParams;
		} else {
			this.layoutParams = ((ArcherTouchApplication) getContext()
					.getApplicationContext()).rightLayoutParams;

		}
		this.screenWidth = DisplayUtils.getScreenWidth(getContext());
		this.screenHeight = DisplayUtils.getScreenHeight(getContext());

		notifyHaloPosition();
		this.setOnLongClickListener(this);

		this.hideView = new FloatHideView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getApplication().panelPosition, getApplication().panelPosition);
		this.hideView.setLayoutParams(params);
		LinearLayout.LayoutParams layParamsPannel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParamsPannel.gravity = Gravity.CENTER;
		// hideView is the only child, centred inside this layout.
		addView(hideView, layParamsPannel);
		this.inflater = LayoutInflater.from(this.context);

		View viewX2 = this.inflater.inflate(
				R.layout.layout_copy_icon, null,
				false);
		copyView = ((ScreenCopyView) viewX2
				.findViewById(R.id.screen_copy));
		nameText = ((TextView) viewX2.findViewById(R.id.gesture_name));
		iconView = ((ImageView) viewX2.findViewById(R.id.gesture_img));
		groupView = viewX2.findViewById(R.id.gesture_group);

		// A tap on the copy panel removes it from the window manager at once.
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View param) {
				try {
					windowManager.removeViewImmediate(popupView);
					popupView.setVisibility(View.GONE);

				} catch (Exception paramView) {
					StringBuilder sb = new StringBuilder("e:");
					sb.append(paramView);
				}
			}
		});
		popupView = viewX2;
		popupParams = new WindowManager.LayoutParams();
		popupParams.flags = 67175704;
		popupParams.gravity = 48;
		// A width and height of -1 make the copy panel fill the screen.
		popupParams.height = -1;
		popupParams.width = -1;
		popupParams.format = -3;
		popupParams.type = PermissionChecker.getAlertWindowType();
		ConfigChangeReceiver receiver = new ConfigChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		getApplication().registerReceiver(receiver, filter);
		// Assigned last. Image loads started before this point would fail.
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * The Thread object is never started. FutureTask calls its run, which runs workerThread on
	 * whichever thread executes the future, and that thread then stays in Looper.loop.
	 */
	public final void startWorker() {
		workerThread = new WorkerThread();
		thread = new Thread(workerThread);
		TaskExecutor taskExecutor = TaskExecutor.getInstance();
		FutureTask future = new FutureTask<>(thread, null);
		Long delay = 1500L;
		try {
			if (delay != null) {
				// ReenqueueTask receives the future after 1500 ms on the Timer's thread.
				new Timer().schedule(new ReenqueueTask(taskExecutor, future),
						delay.longValue());
			} else {
				taskExecutor.taskQueue.put(future);
			}
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the finger has not dragged and the back and down guides are done. The first
	 * long press opens the home page and advances the tutorial instead of running the action.
	 */
	@Override
	public final boolean onLongClick(View param) {
		longPressing = true;
		if (longPressing && !dragged && backEnabled && downEnabled) {
			longPressed = true;
			if (!pressKeyEnabled) {
				Intent intent = new Intent(getContext(), HomePageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				SettingsStore.setGuideShown(getContext(), "KEY_DO_PRESS");
				mHLClickListener.onItemAction(100);
				messageHandler.sendEmptyMessage(MSG_UPDATE_GESTURE);
			} else {
				performAction(getApplication().iconResourceA);
			}
			// Marks the press as used, so ACTION_UP runs neither a tap nor a gesture for it.
			handled = true;
		}
		return false;
	}

	/**
	 * Both setters hand the value to the worker thread and need startWorker to have finished.
	 */
	public final void postAlpha(float alpha) {
		Message msg = new Message();
		msg.what = SET_ALPHA;
		msg.obj = Float.valueOf(alpha);
		workerThread.handler.sendMessage(msg);
	}

	public final void postPaddingRatio(float percent) {
		Message msg = new Message();
		msg.what = SET_PADDING_IMG;
		msg.obj = Float.valueOf(percent);
		workerThread.handler.sendMessage(msg);
	}

	/**
	 * Acts only when the file is missing. It drops the selected item from the clip store and starts a
	 * download for a "-Gif" or "-Static" item into the app folder under a time-based name. A
	 * "-Group Gif" item falls back to the logo. It checks the selected item's type, not the
	 * path's. The caller's load task still runs and, finding no file, shows the logo.
	 */
	final void downloadIfMissing(String path) {
		File imgFile = new File(path);
		if (!imgFile.exists()) {
			ClipDbManager.getInstance().delete(getApplication().selectedItem);
			if (!getApplication().selectedItem.type.equals("-Group Gif")) {
				if (getApplication().selectedItem.type.equals("-Gif")) {
					com.net.http.HttpClient.request(getApplication().selectedItem.groupName).tag(this)
							.execute(new ThumbnailDownloadCallback(this,
									ThemeManager.appDir + "/GIf", "HiTouch"
											+ System.currentTimeMillis()));
				}
				if (getApplication().selectedItem.type.equals("-Static")) {
					com.net.http.HttpClient.request(getApplication().selectedItem.groupName).tag(this)
							.execute(new ImageDownloadCallback(this,
									ThemeManager.appDir + "/Image", "HiTouch"
											+ System.currentTimeMillis()));
				}
			} else {
				hideView.setImageResource(R.drawable.ic_logo);
			}
		}
	}

	/**
	 * Resizes hideView to panelPosition and loads the style's image. For "-Group Gif" the frame
	 * index picks one of the first five images: 2 at rest, 3 after a gesture, 1 when expanded, 4
	 * during a capture and 0 when collapsed. Other indices load nothing.
	 */
	public final void showItem(ThemeStyle item, int frameIndex) {
		hideView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hideView
				.getLayoutParams();
		params.width = getApplication().panelPosition;
		params.height = getApplication().panelPosition;
		hideView.setScaleType(ImageView.ScaleType.FIT_XY);
		hideView.setLayoutParams(params);
		// A version-0 style is loaded from its own type, while any other version loads from
		// staticPath. A non-zero version of a type other than "-Static" or "-Gif" leaves the image
		// unchanged.
		if (item.version == 0) {
			if (item.type.equals("-Group Gif")) {
				List<String> stringList = item.getImages();
				if (frameIndex == 0) {
					loadGroupFrame(stringList.get(frameIndex), frameIndex);
				} else if (frameIndex == 1) {
					loadGroupFrame(stringList.get(frameIndex), frameIndex);
				} else if (frameIndex == 2) {
					loadGroupFrame(stringList.get(frameIndex), frameIndex);
				} else if (frameIndex == 3) {
					loadGroupFrame(stringList.get(frameIndex), frameIndex);
				} else if (frameIndex == 4) {
					loadGroupFrame(stringList.get(frameIndex), frameIndex);
				}
			} else {
				applyItemImage(item);
			}
		} else if (!item.type.equals("-Static")) {
			if (item.type.equals("-Gif")) {
				applyItemImage(item);
			}
		} else {
			String path = item.staticPath;
			downloadIfMissing(path);
			new BitmapLoadTask().executeOnExecutor(executor,
					new String[] { path });
		}
		// Recorded even when no image was loaded.
		currentItem = item;
	}

	/**
	 * Bound to the thread that constructs the view. On 10010 it marks the click guide as seen and
	 * closes the overlay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10010:
				SettingsStore.setGuideShown(getContext(), "KEY_DO_CLICK");
				TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only stores the listener, so the View's own click handling never receives it.
	 */
	@Override
	public final void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public final void setmHLClickListener(TouchCallback listener) {
		mHLClickListener = listener;
	}

	/**
	 * Selects the first collected node whose rect holds the point and resets the selection when
	 * the finger enters a different rect. Each hit re-arms message 2000001 for 500 ms. With no
	 * hit, the selection and its timer are cleared.
	 */
	private synchronized void selectCopyItemAt(int x, int y) {
		int count = copyItems.size();
		int index = 0;
		while (index < count) {
			CopyViewBean bean = copyItems.get(index);
			currentRect = bean.getRect();
			rectContainsPoint = currentRect.contains(x, y);
			if (!rectContainsPoint) {
				bean.setSelect(false);
				index++;
				continue;
			}
			if (!lastRect.equals(currentRect)) {
				selectionActive = false;
				copyView.reset();
				workerThread.handler.removeMessages(2000001);
				lastRect = currentRect;
			}
			selecting = true;
			// The restart point moves only when the finger has moved more than 5 dp on both axes.
			if ((Math.abs(startTouchX - x) > DensityUtil.dipToPx(5.0F, getContext())) && (Math.abs(startTouchY - y) > DensityUtil.dipToPx(5.0F, getContext()))) {
				workerThread.handler.removeMessages(2000001);
				startTouchX = x;
				startTouchY = y;
			}
			workerThread.handler.sendEmptyMessageDelayed(2000001, 500L);
			workerThread.handler.removeMessages(100);
			bean.setSelect(true);
			copyView.setViewRecf(currentRect);
			break;
		}
		if (!rectContainsPoint) {
			workerThread.handler.removeMessages(2000001);
		}

		if (!selecting) {
			selectionActive = false;
			copyView.reset();
			workerThread.handler.removeMessages(2000001);
		}
	}

	/**
	 * Collapses the halo to half width at the docked edge, with the line shown and an icon from
	 * the style's resource list. mode is the panel mode, and 400 chooses which half image and side
	 * is used.
	 */
	public final void applySideLayout(int mode) {
		// Blocks double taps until the next ACTION_UP, since the halo has just changed shape.
		clickEnabled = false;

		try {
			if ((paddingAnimator != null) && (paddingAnimator.isRunning())) {
				paddingAnimator.cancel();
			}
		} catch (Exception localException) {
		}

		List<Integer> itemList = FloatSettings.getIconResIds(getApplication().selectedItem.id);
		// BACK_GESTURE survives moves and is ended by HIDE_POP_MENU or SET_BACK.
		windowState = BACK_GESTURE;

		LinearLayout.LayoutParams lpHideView0 = (LinearLayout.LayoutParams) hideView.getLayoutParams();
		lpHideView0.width = getApplication().panelPosition / 2;
		lpHideView0.height = getApplication().panelPosition;

		if (SIDE == 0) {
			hideView.setShowLine(true);
			if (mode == 400) {
				hideView.setLeftOrRight(true);
			} else {
				hideView.setImageResource(itemList.get(1));
				hideView.setLeftOrRight(false);
			}

		} else if (mode == 400) {
			hideView.setImageResource(itemList.get(1));
			hideView.setLeftOrRight(false);

		} else {
			hideView.setImageResource(itemList.get(0));
			hideView.setLeftOrRight(true);
		}

		hideView.setPadding(0, 0, 0, 0);
		hideView.setScaleType(ImageView.ScaleType.FIT_XY);
		hideView.setLayoutParams(lpHideView0);

		// Example: panelPosition 120 gives a 60 by 120 window at the docked y. x is navBarHeight
		// for SIDE 0, or screenWidth minus it.
		layoutParams.width = getApplication().panelPosition / 2;
		layoutParams.height = getApplication().panelPosition;
		layoutParams.y = getApplication().statusBarHeight;
		if (SIDE == 0)
			layoutParams.x = getApplication().navBarHeight;
		else {
			layoutParams.x = (screenWidth - getApplication().navBarHeight);
		}
		windowManager.updateViewLayout(TouchFloatView.this, layoutParams);
	}

	/**
	 * Slides hideView's image toward the docked edge over 300 ms, from padding 0 to paddingPx.
	 * Example: with paddingPx 60 docked at 0, it ends at padding (-60, 0, 60, 0), which shifts the
	 * image 60 px off the left side.
	 */
	public final void animatePadding() {
		paddingAnimator = ValueAnimator.ofInt(0, paddingPx);
		paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				if (SIDE == 0) {
					if (getApplication().panelHeight == sideModes[0]) {
						hideView.setPadding(-value, 0, value, 0);
					} else {
						hideView.setPadding(value, 0, -value, 0);
					}
				} else {
					if (getApplication().panelHeight == sideModes[1]) {
						hideView.setPadding(-value, 0, value, 0);
					} else {
						hideView.setPadding(value, 0, -value, 0);
					}
				}
			}
		});

		paddingAnimator.setDuration(300L);
		paddingAnimator.setRepeatCount(0);
		paddingAnimator.start();
		paddingAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator arg0) {
			}
		});
	}

	/**
	 * Looks for a missing frame file, then loads it on the executor. The load still runs and falls
	 * back to the logo.
	 */
	public final void loadGroupFrame(String path, int frameIndex) {
		downloadIfMissing(path);
		new GroupFrameLoadTask(path, frameIndex).executeOnExecutor(executor,
				new String[] { path });
	}

	/**
	 * Maps a gesture code to the action id configured for it and shows that action's icon and
	 * name. 3001 and unknown codes hide the label. 10002 keeps the label for 500 ms before hiding
	 * it.
	 */
	public final synchronized void updateItemIcon(int gesture) {
		int concreteItem;
		switch (gesture) {
		case 10002:
			concreteItem = getApplication().widthResourceB;
			break;
		case 10004:
			concreteItem = getApplication().iconResourceB;
			break;
		case 10005:
			concreteItem = getApplication().iconResourceC;
			break;
		case 10006:
			concreteItem = getApplication().iconResourceD;
			break;
		default:
			concreteItem = 3001;
			break;
		}
		if (gesture == 10002) {
			pendingIdleHide = true;
			workerThread.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideLabel();
					pendingIdleHide = false;
				}
			}, 500L);
		}
		// While the 500 ms double-tap display is pending, a 3001 call leaves the label visible.
		if (concreteItem == 3001 && !pendingIdleHide) {
			hideLabel();
		} else if (concreteItem != 199) {
			groupView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
		}
		if (concreteItem != 3001 && concreteItem != 199) {
			GestureAction action = FloatSettings.findActionItem(context,
					concreteItem);
			iconView.setImageResource(action.iconRes);
			nameText.setText(action.name);
		}
	}

	public final void hideLabel() {
		iconView.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		groupView.setVisibility(View.GONE);
	}

	@Override
	public final void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public final void getWindowRect() {
		workerThread.handler.sendEmptyMessageDelayed(104, 200L);
	}

	public final void showFullIcon() {
		workerThread.handler.sendEmptyMessage(HIDE_POP_MENU);
	}

	public final void restoreIcon() {
		paddingReset = true;
		workerThread.handler.sendEmptyMessage(DO_POP_MENU);
	}

	/**
	 * Posts the save to the worker, because savePositionInline updates the window.
	 */
	public final void snapToEdge() {
		workerThread.handler.post(new Runnable() {
			@Override
			public final void run() {
				savePositionInline();
			}
		});
	}

	/**
	 * Commits the docked state held in the application fields. It persists y and, when
	 * navBarHeight is 0 or the screen width, the edge, the mode, the window x and the side
	 * padding. The window y comes from statusBarHeight, so callers set that first.
	 */
	private void savePositionInline() {
		SettingsStore.setDefaultY(getContext(), yPosition);
		// At the far edge SIDE 0 uses x = screenWidth, while the other button uses 0, as its
		// coordinates are mirrored.
		if (ArcherTouchApplication.getInstance().navBarHeight == 0) {
			FloatSettings.setMode(getContext(), sideModes[0]);
			FloatSettings.setMode(FacebookSdk.getApplicationContext(), sideModes[0]);
			if (SIDE == 0) {
				layoutParams.x = 0;
			} else {
				layoutParams.x = DisplayUtils
						.getScreenWidth(FacebookSdk.getApplicationContext());
			}
			SettingsStore.setDefaultX(getContext(), 0);
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).panelHeight = sideModes[0];
			setPaddingImage(((ArcherTouchApplication) FacebookSdk.getApplicationContext()).dimAlpha);
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).leftLayoutParams.x = 0;
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).navBarHeight = 0;
		} else if (ArcherTouchApplication.getInstance().navBarHeight == DisplayUtils
				.getScreenWidth(context)) {
			FloatSettings.setMode(FacebookSdk.getApplicationContext(), sideModes[1]);
			if (SIDE == 0) {
				layoutParams.x = screenWidth;
			} else {
				layoutParams.x = 0;
			}
			SettingsStore.setDefaultX(getContext(), layoutParams.x);
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).panelHeight = sideModes[1];
			setPaddingImage(((ArcherTouchApplication) FacebookSdk.getApplicationContext()).dimAlpha);
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).leftLayoutParams.x = screenWidth;
			((ArcherTouchApplication) FacebookSdk.getApplicationContext()).navBarHeight = screenWidth;
		}

		layoutParams.y = ((ArcherTouchApplication) getApplication()
				.getApplicationContext()).statusBarHeight;
		((ArcherTouchApplication) FacebookSdk.getApplicationContext()).leftLayoutParams.y = ((ArcherTouchApplication) FacebookSdk
				.getApplicationContext()).statusBarHeight;
		// Skips the next padding animation and drops any pending mode change before notifying the
		// listener.
		hideAllowed = false;
		pendingModeChange = false;
		hideListener.onSideChanged(SIDE);
		windowManager.updateViewLayout(TouchFloatView.this,
				layoutParams);
	}

	/**
	 * A value that is neither 0 nor the current width counts as LEFT. Example: 1080 stored before
	 * the width becomes 2340.
	 */
	public final int getSideState() {
		return ArcherTouchApplication.getInstance().navBarHeight == 0 ? SideMode.LEFT
				: ArcherTouchApplication.getInstance().navBarHeight == DisplayUtils.getScreenWidth(context) ? SideMode.RIGHT
						: SideMode.LEFT;
	}

	/**
	 * Assumes the application context is an ArcherTouchApplication, as all callers here do.
	 */
	public final ArcherTouchApplication getApplication() {
		return (ArcherTouchApplication) getContext()
				.getApplicationContext();
	}

	public final void setHideToNotificationListener(HideListener listener) {
		this.hideListener = listener;
	}

	/**
	 * Does nothing while no listener is set, as during the constructor.
	 */
	private void notifyHaloPosition() {
		if (this.haloPositionListener != null) {
			int x = this.layoutParams.width / 2;
			int y = this.layoutParams.height / 2;
			ObjectLogger.logObject(this.layoutParams.x + "===" + x + "==="
					+ this.layoutParams.y + "==" + y);
			this.haloPositionListener.onPaddingChanged(x);
		}
	}

	public final void setOnHaloBtnPositionChangeListener(
			HaloPositionListener listener) {
		this.haloPositionListener = listener;
	}

	/**
	 * Hides the copy panel and drops this touch's nodes and marks.
	 */
	public final void hideCopyView() {
		try {
			popupView.isAttachedToWindow();
			popupView.setVisibility(View.GONE);
			copyItems.clear();
			copyView.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void getPremiss() {
	}

	/**
	 * "-Static" uses the style's id as a drawable resource. "-Gif" loads the file on the executor.
	 * "-Customize" crops the stored picture into a circle, and a missing file shows the logo.
	 */
	private void applyItemImage(ThemeStyle item) {
		if (item.type.equals("-Static")) {
			hideView.setImageResource(item.id);
		} else if (item.type.equals("-Gif")) {
			String path = item.staticPath;
			downloadIfMissing(path);
			new GifFileLoadTask(path).executeOnExecutor(executor, new String[] { path });
		} else if (item.type.equals("-Customize")) {
			if (!TextUtils.isEmpty(item.staticPath)) {
				try {
					InputStream bgInput = new FileInputStream(item.staticPath);
					Bitmap bg;
					try {
						bg = BitmapFactory.decodeStream(bgInput);
					} finally {
						MiscUtils.closeQuietly(bgInput);
					}
					// Example: 42 dp at density 3 is a 126 px square.
					int size = DisplayUtils.dipToPx(context, 42.0F);
					Bitmap sourceBm = Bitmap.createScaledBitmap(bg, size, size,
							true);
					bg = Bitmap.createBitmap(size, size,
							Bitmap.Config.ARGB_8888);
					bg.eraseColor(Color.TRANSPARENT);
					Canvas c = new Canvas(bg);
					Paint paint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
					c.drawCircle(size / 2, size / 2, size / 2, paint0);
					paint0.reset();
					// The circle is drawn first. SRC_IN then keeps the scaled bitmap only where
					// the circle covered, leaving the corners transparent.
					paint0.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					c.drawBitmap(sourceBm, 0.0F, 0.0F, paint0);
					hideView.setImageBitmap(bg);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					hideView.setImageResource(R.drawable.ic_logo);
				}
			} else {
				hideView.setImageResource(R.drawable.ic_logo);
			}
		}
	}

	/**
	 * Writes the ACTION_DOWN snapshot back to the application fields and storage, with x derived
	 * from the mode: 0 for sideModes[0], otherwise the screen width. It does not move the window,
	 * which is left to the later inflateAt.
	 */
	public final void savePosition() {
		if (pendingMode == sideModes[0]) {
			savedPaddingY = 0;
		} else {
			savedPaddingY = DisplayUtils.getScreenWidth(context);
		}
		ArcherTouchApplication.getInstance().statusBarHeight = savedYPosition;
		ArcherTouchApplication.getInstance().navBarHeight = savedPaddingY;
		SettingsStore.setDefaultY(getContext(), savedYPosition);
		SettingsStore.setDefaultX(getContext(), savedPaddingY);
		FloatSettings.setMode(getContext(), pendingMode);
		yPosition = savedYPosition;
		ArcherTouchApplication.getInstance().navBarHeight = savedPaddingY;
		ArcherTouchApplication.getInstance().panelHeight = pendingMode;
	}

	/**
	 * Converts a ratio of the measured width into the side padding, with its sign set by button
	 * and mode. Example: 0.3 of 120 gives 36 px. While the halo is collapsed, only paddingPx is
	 * updated.
	 */
	public final void setPaddingImage(float percent) {
		paddingPx = ((int) (measuredWidth * percent));
		if (!paddingReset) {
			if (SIDE == 0) {
				if (getApplication().panelHeight == sideModes[0]) {
					hideView.setPadding(-paddingPx, 0, paddingPx, 0);
				} else {
					hideView.setPadding(paddingPx, 0, -paddingPx, 0);
				}
			} else if (getApplication().panelHeight == sideModes[0]) {
				hideView.setPadding(paddingPx, 0, -paddingPx, 0);
			} else {
				hideView.setPadding(-paddingPx, 0, paddingPx, 0);
			}
		}
	}

	public final void setImage(int resId) {
		hideView.setImageResource(resId);
		hideView.setScaleType(ImageView.ScaleType.FIT_XY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Runs on the worker after a frame load. A null stream shows the logo, and otherwise the GIF
	 * replaces the image.
	 */
	private final class GifPlayRunnable implements Runnable {
		BufferedInputStream inputStream;
		GroupFrameLoadTask task;

		public GifPlayRunnable(GroupFrameLoadTask gifTask, BufferedInputStream inputStream)
		{
			this.task = gifTask;
			this.inputStream = inputStream;
		}

		@Override
		public final void run() {
			if (this.inputStream == null) {
				hideView.setImageResource(R.drawable.ic_logo);
				return;
			}
			try {
				gifView = new pl.droidsonroids.gif.GifDrawable(inputStream);
				hideView.setImageDrawable(gifView);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private final class GifStreamRunnable implements Runnable {
		GifFileLoadTask gifTask;
		BufferedInputStream inputStream;

		public GifStreamRunnable(GifFileLoadTask gifTask, BufferedInputStream inputStream) {
			this.gifTask = gifTask;
			this.inputStream = inputStream;
		}

		@Override
		public final void run() {
			if (this.inputStream == null) {
				hideView.setImageResource(R.drawable.ic_logo);
				return;
			}
			try {
				gifView = new pl.droidsonroids.gif.GifDrawable(inputStream);
				hideView.setImageDrawable(gifView);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private final class GifLoadRunnable implements Runnable {
		StaticFileLoadTask fileTask;
		BufferedInputStream inputStream;

		public GifLoadRunnable(StaticFileLoadTask gifTask, BufferedInputStream inputStream)
		{
			this.fileTask = gifTask;
			this.inputStream = inputStream;
		}

		@Override
		public final void run() {
			if (this.inputStream == null) {
				hideView.setImageResource(R.drawable.ic_logo);
				return;
			}
			try {
				gifView = new pl.droidsonroids.gif.GifDrawable(inputStream);
				hideView.setImageDrawable(gifView);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null bitmap leaves the current image in place.
	 */
	private final class BitmapLoadRunnable implements Runnable {
		private Bitmap imgBitmap;
		BitmapLoadTask bitmapTask;

		public BitmapLoadRunnable(BitmapLoadTask bitmapTask, Bitmap imageBitmap) {
			this.bitmapTask = bitmapTask;
			this.imgBitmap = imageBitmap;
		}

		@Override
		public final void run() {
			if (this.imgBitmap != null) {
				hideView.setImageBitmap(this.imgBitmap);
				LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) hideView
						.getLayoutParams();
				layParams.gravity = Gravity.CENTER;
				hideView.setLayoutParams(layParams);
			}
		}
	}

	/**
	 * Fires the gesture chosen during the last move only when a drag set CHANGE_ORIENT and nothing
	 * blocked it. Example: a 10006 gesture with the back guide pending saves KEY_DO_BACK, closes
	 * the overlay, runs iconResourceD, and lets MessageHandler show step 1 500 ms later.
	 */
	public final void finishGesture() {
		if (gesture != -1 && active && !longPressed && windowState == CHANGE_ORIENT && ready
				&& !pendingSwap && !inhibit) {
			if (!backEnabled && gesture == 10006) {
				SettingsStore.setGuideShown(getContext(), "KEY_DO_BACK");
				messageHandler.post(dismissTeach);
			} else if (!downEnabled && gesture == 10005) {
				SettingsStore.setGuideShown(getContext(), "KEY_DO_DOWN");
				messageHandler.post(dismissTeach);
			} else if (!upEnabled && gesture == 10004) {
				SettingsStore.setGuideShown(getContext(), "KEY_DO_UP");
				messageHandler.post(dismissTeach);
			}
			// A long press or restore broadcast in the same touch uses up handled here instead of
			// running the action.
			switch (gesture) {
			case 10004:
				if (!handled) {
					performAction(getApplication().iconResourceB);
				}
				if (handled) {
					handled = false;
				}
				break;
			case 10005:
				if (!handled) {
					performAction(getApplication().iconResourceC);
				}
				if (handled) {
					handled = false;
				}
				break;
			case 10006:
				if (!handled) {
					performAction(getApplication().iconResourceD);
				}
				if (handled) {
					handled = false;
				}
				break;
			default:
				break;
			}
			// Passes the gesture code to MessageHandler, which drives the tutorial.
			messageHandler.sendEmptyMessage(gesture);
			if (gesture == 10006 || gesture == 10005 || gesture == 10004) {
				showItem(getApplication().selectedItem, 3);
			}
		}
		// A collapsed halo keeps its layout. Otherwise the edge padding slides back in, unless a
		// save has just run.
		if (!paddingReset) {
			if (hideAllowed) {
				animatePadding();
			}
			hideAllowed = true;
		}
		try {
			rotateAnimation.cancel();
		} catch (Exception e) {
		}
		// These reset the per-touch state for the next touch.
		longPressed = false;
		edgeDragging = false;
		inhibit = false;
		ready = true;
		captureStarted = false;
		hideLabel();
		if (!active) {
			active = true;
		}
	}

	/**
	 * Runs the action id configured for a tap, double tap, long press or gesture, vibrating for 10
	 * ms first when that is enabled. The ids are compared as they stand; 201 to 203 use the
	 * accessibility service's global actions.
	 */
	private void performAction(int action) {
		// without the accessibility service the global actions are handed to the callback
		if (!PermissionChecker.isAccessibilityServiceEnabled(context)
				&& (action == 201 || action == 202 || action == 203 || action == 204)) {
			mHLClickListener.onActionCode(action);
		} else {
			if (SettingsStore.isVibratorOn(context)) {
				((Vibrator) context.getSystemService("vibrator")).vibrate(10L);
			}
			switch (action) {
			// Reports to the callback the mode of the edge this button is docked on. The other
			// button's modes are swapped.
			case 198:
				if (SIDE == 0) {
					if (FloatSettings.getMode(getContext()) == sideModes[0]) {
						mHLClickListener.onItemAction(sideModes[0]);
						break;
					}
					mHLClickListener.onItemAction(sideModes[1]);
					break;
				}
				if (FloatSettings.getMode(getContext()) == sideModes[1]) {
					mHLClickListener.onItemAction(sideModes[0]);
					break;
				}
				mHLClickListener.onItemAction(sideModes[1]);
				break;
			case 200: {
				Intent intent = new Intent(context, HomePageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
			case 201:
				// A home action also requires that no long press was handled in this touch.
				if (!handled && TouchAccessibilityService.getInstance() != null) {
					TouchAccessibilityService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
				}
				break;
			case 202:
				if (TouchAccessibilityService.getInstance() != null) {
					TouchAccessibilityService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
				}
				break;
			case 203:
				if (TouchAccessibilityService.getInstance() != null) {
					TouchAccessibilityService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
				}
				break;
			case 204: {
				Intent intent = new Intent();
				intent.setAction("action_recent_task");
				context.sendBroadcast(intent);
				break;
			}
			case 205: {
				Context viewContext = getContext();
				Intent intent = new Intent(viewContext, LockScreen.Controller.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				viewContext.startActivity(intent);
				break;
			}
			case 206: {
				Intent intent = new Intent(context, ScreenCaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
			// Starts region recording. A toast is shown while it is recording, and the permission
			// activity opens when there is no projection intent yet. Once connected, nothing
			// happens.
			case 207: {
				RecordService recordService = RegionScreenRecorder.getInstance(context).recordService;
				if (recordService != null && recordService.recording) {
					ToastUtils.showToast("is recording");
					break;
				}
				if (!RegionScreenRecorder.getInstance(context).connected) {
					if (RegionScreenRecorder.getInstance(context).projectionIntent == null) {
						Intent intent = new Intent(context, RegionScreenRecorderActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("isRegion", false);
						context.startActivity(intent);
						break;
					}
					// The controller window belongs to the main thread, not to this worker.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public final void run() {
							RegionScreenRecorder.getInstance(context).startProjection();
							FloatingProgressWindow.getInstance(context).fullScreen = true;
							FloatingProgressWindow.getInstance(context).show();
						}
					});
				}
				break;
			}
			case 208:
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public final void run() {
						ClipboardWindow.getInstance(getApplication()).show();
					}
				});
				break;
			// Lets the owner collapse the menu.
			case 209:
				hideListener.onCollapsed();
				break;
			case 210: {
				Intent intent = new Intent(context, TotalSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Reports half the width, then the finger position, to the listeners during a long press.
	 */
	private synchronized void notifyMove(float x, float y) {
		notifyHaloPosition();
		mHLClickListener.onMove(x, y);
	}

	/**
	 * Takes the view explicitly, writes the new top-left into the shared params and pushes them to
	 * the window at once.
	 */
	private static void moveTo(TouchFloatView view, float x, float y) {
		view.layoutParams.x = (int) x;
		view.layoutParams.y = (int) y;
		if (view != null) {
			view.windowManager.updateViewLayout(view, view.layoutParams);
		} else {
			for (Activity activity : view.getApplication().activityStack) {
				if (activity != null) {
					activity.finish();
				}
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void updateCopyRect(float startX, float startY, float endX, float endY) {
		copyView.reset();
		// order the corners so the rect goes from the smaller to the larger point
		if (!(startX > endX)) {
			float swap = startX;
			startX = endX;
			endX = swap;
		}
		if (!(startY > endY)) {
			float swap = endY;
			endY = startY;
			startY = swap;
		}
		// Example: start (100, 200) and end (300, 150) swap the x values only, giving
		// setCopyRect(100, 150, 300, 200).
		copyView.setCopyRect(endX, endY, startX, startY);
	}

	/**
	 * Animates the window over 150 ms from the given point to the docked edge and yPosition. Its
	 * end listener, HideAnimatorListener, takes over from there.
	 */
	private void inflateAt(int fromX, int fromY, int sideState) {
		hideView.setVisibility(View.VISIBLE);
		workerThread.handler.removeMessages(2000002);
		resetPending = true;
		// Example: SIDE 0 docked LEFT targets x 0, and RIGHT targets screenWidth. The other button
		// swaps the two.
		int targetX = sideState == SideMode.LEFT && SIDE == 0 ? 0
				: sideState == SideMode.LEFT && SIDE == 1 ? screenWidth
				: sideState == SideMode.RIGHT && SIDE == 0 ? screenWidth
				: sideState == SideMode.RIGHT && SIDE == 1 ? 0 : 0;
		ValueAnimator xAnimator = ValueAnimator.ofInt(fromX, targetX);
		xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				layoutParams.x = (Integer) animation.getAnimatedValue();
				windowManager.updateViewLayout(TouchFloatView.this, layoutParams);
			}
		});
		xAnimator.setDuration(150L);
		xAnimator.setInterpolator(new LinearInterpolator());
		xAnimator.start();
		ValueAnimator yAnimator = ValueAnimator.ofInt(fromY, yPosition);
		yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				layoutParams.y = (Integer) animation.getAnimatedValue();
				windowManager.updateViewLayout(TouchFloatView.this, layoutParams);
			}
		});
		yAnimator.setInterpolator(new LinearInterpolator());
		yAnimator.setDuration(150L);
		yAnimator.start();
		yAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				windowManager.updateViewLayout(TouchFloatView.this, layoutParams);
			}
		});
		// Once docked again, the swipe that moved the halo runs its action.
		yAnimator.addListener(new HideAnimatorListener(this));
	}

	/**
	 * Called once a style's image has been downloaded. Setting version to 5, or any non-zero
	 * value, makes showItem load from staticPath. The item is saved to the database, the settings
	 * and the application.
	 */
	final void onImageDownloaded(String path) {
		ThemeStyle item = getApplication().selectedItem;
		item.version = 5;
		item.staticPath = path;
		ClipDbManager.getInstance().save(item);
		FloatSettings.saveFloatIcon(getContext(), item);
		((ArcherTouchApplication) FacebookSdk.getApplicationContext()).setSelectedItem(item);
	}

	/**
	 * Without a copy drag, only the first selected node is used. If it has text,
	 * CaptureResultActivity opens. Otherwise its rect is captured, through the broadcast when
	 * FloatWindowsService is running or LongScreenCaptureActivity when it is not. Clearing active stops
	 * finishGesture from firing a gesture.
	 */
	private void handleCopyRelease() {
		workerThread.handler.removeMessages(2000001);
		// A plain release acts on the first selected node only, and only when the 500 ms selection
		// has fired.
		if (!copyDragging) {
			Iterator<CopyViewBean> iterator = copyItems.iterator();
			while (iterator.hasNext()) {
				CopyViewBean bean = iterator.next();
				if (!bean.isSelect() || !selectionActive) {
					continue;
				}
				active = false;
				Rect rect = bean.getRect();
				if (bean.getText() != null) {
					Intent intent = new Intent(context, CaptureResultActivity.class);
					intent.putExtra("text", bean.getText());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					showItem(getApplication().selectedItem, 3);
				} else {
					if (FloatWindowsService.getInstance() != null) {
						Intent intent = new Intent();
						intent.setAction("StartCaptureBroadcastReceiver");
						intent.putExtra("type", 5);
						intent.putExtra("left", rect.left);
						intent.putExtra("top", rect.top);
						intent.putExtra("right", rect.right);
						intent.putExtra("bottom", rect.bottom);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(context, LongScreenCaptureActivity.class);
						intent.putExtra("type", 5);
						intent.putExtra("top", rect.top);
						intent.putExtra("left", rect.left);
						intent.putExtra("right", rect.right);
						intent.putExtra("bottom", rect.bottom);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					captureStarted = true;
					hideView.setVisibility(View.GONE);
				}
				break;
			}
		} else {
			RectF copyRect = copyView.getCopyRect();
			// A dragged rect larger than 50 px on both sides is sent for region capture. A "-Group
			// Gif" halo shows frame 4; other styles hide the halo until it is re-docked.
			if (copyRect.bottom - copyRect.top > 50.0F && copyRect.right - copyRect.left > 50.0F) {
				if (FloatWindowsService.getInstance() != null) {
					Intent intent = new Intent();
					intent.setAction("StartCaptureBroadcastReceiver");
					intent.putExtra("left", (int) copyRect.left);
					intent.putExtra("top", (int) copyRect.top);
					intent.putExtra("right", (int) copyRect.right);
					intent.putExtra("bottom", (int) copyRect.bottom);
					intent.putExtra("type", 5);
					context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(context, LongScreenCaptureActivity.class);
					intent.putExtra("type", 5);
					intent.putExtra("left", (int) copyRect.left);
					intent.putExtra("top", (int) copyRect.top);
					intent.putExtra("right", (int) copyRect.right);
					intent.putExtra("bottom", (int) copyRect.bottom);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
				rotateAnimation.setRepeatCount(-1);
				rotateAnimation.setDuration(1000L);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				if (getApplication().selectedItem.type.equals("-Group Gif")) {
					showItem(getApplication().selectedItem, 4);
				} else {
					hideView.setVisibility(View.GONE);
				}
				captureStarted = true;
			} else if (!(copyRect.bottom - copyRect.top < 10.0F) && !(copyRect.right - copyRect.left < 10.0F)
					&& !(copyRect.bottom - copyRect.top < 50.0F)
					&& (!(copyRect.right - copyRect.left < 50.0F) || !(copyRect.bottom - copyRect.top > 30.0F))
					&& !(copyRect.right - copyRect.left > 30.0F)) {
				// A rect that fails the 50 px test but meets these bounds opens
				// ScreenCaptureActivity with type 2 instead.
				Intent intent = new Intent(context, ScreenCaptureActivity.class);
				intent.putExtra("type", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
				rotateAnimation.setRepeatCount(-1);
				rotateAnimation.setDuration(1000L);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				if (getApplication().selectedItem.type.equals("-Group Gif")) {
					showItem(getApplication().selectedItem, 4);
				} else {
					hideView.setVisibility(View.GONE);
				}
				captureStarted = true;
			}
		}
		// A capture hid the halo: it is re-docked after 5 s, unless inflateAt runs first.
		resetPending = false;
		if (captureStarted) {
			workerThread.handler.sendEmptyMessageDelayed(2000002, 5000L);
		}
		// The nodes belong to this touch only.
		copyItems.clear();
		copyView.clearAll();
	}

	/**
	 * Puts the reference 50 px inside the docked edge.
	 */
	private void setSideInline(int sideState) {
		switch (sideState) {
		case SideMode.RIGHT:
			originY = rawY;
			originX = screenWidth - 50;
			break;
		case SideMode.LEFT:
			originY = rawY;
			originX = 50.0F;
			break;
		default:
			originX = rawX;
			originY = rawY;
			break;
		}
	}

	/**
	 * Adds the full-screen copy panel once and keeps it hidden until a touch shows it.
	 */
	private void attachCopyPanel() {
		selectionActive = false;
		try {
			if (!popupView.isAttachedToWindow()) {
				windowManager.addView(popupView, popupParams);
				popupView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters on the same literal strings that the constructor assigns to the ACTION fields.
	 */
	private void registerActionReceiver() {
		ActionReceiver receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("VIEW_TO_LEFT");
		filter.addAction("VIEW_TO_GONE");
		filter.addAction("VIEW_TO_VISIBLE");
		getApplication().registerReceiver(receiver, filter);
	}

	/**
	 * Ends the SET_BACK fade-out. It sets the logo, jumps the padding animation to its end and
	 * fades hideView in over 300 ms.
	 */
	private final class FadeInAnimatorListener extends AnimatorListenerAdapter {

		TouchFloatView context;

		public FadeInAnimatorListener(TouchFloatView context) {
			this.context = context;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			context.setImage(R.drawable.ic_logo);
			ObjectAnimator objAni = ObjectAnimator.ofFloat(hideView, "alpha",
					0.0F, 1.0F);
			objAni.setDuration(300);
			context.paddingAnimator.end();
			objAni.start();
		}
	}

	/**
	 * Created by the field initializer on the thread that builds the view, so MessageHandler runs
	 * there rather than on the worker.
	 */
	private Handler messageHandler = new MessageHandler();

	// The tutorial overlay belongs to the main thread, while finishGesture runs on the worker.
	private final Runnable dismissTeach = new Runnable() {
		@Override
		public void run() {
			TeachOverlay.getInstance(FacebookSdk.getApplicationContext()).dismiss();
		}
	};
}
