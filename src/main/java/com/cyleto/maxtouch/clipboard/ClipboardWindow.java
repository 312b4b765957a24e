/*
 * Shows a full-screen overlay that lists stored clip entries, newest first, and sends taps on its
 * toolbar, filter and selection controls either to a ClipboardListManager or out as broadcasts.
 * getInstance keeps one instance in a static field, and the hidden flag makes repeated show or
 * hide calls do nothing. show loads entries from ClipDbManager, rebuilds the list and its scroll
 * listener, and then hands the sorted entries to the adapter. hideAnimated slides the window out
 * and attaches OffWindow; a later show finds that window attached and slides back in through
 * showAnimated. bindViews must have run ClipDbManager.init before show queries the database.
 */
package com.cyleto.maxtouch.clipboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.util.DensityUtil;
import com.cyleto.maxtouch.clipboard.list.ClipboardListManager;
import com.cyleto.maxtouch.clipboard.view.FlowRadioGroup;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ClipboardWindow extends BaseWindow {

	public ScrollView scrollView;

	LinearLayout titleGroup;
	LinearLayout detailGroup;

	public LinearLayout setGroup;

	LinearLayout clipList;

	private static ClipboardWindow sInstance;

	/**
	 * Layout params of titleGroup, captured in initClipList. The scroll listener and the add
	 * button change this object's top margin and apply it again, so initClipList must run before
	 * either of them.
	 */
	RelativeLayout.LayoutParams titleLayoutParams;
	/**
	 * Window Y of the title, recorded by onItemsCleared and reused by onItemsRefreshed to animate
	 * back. It is 0 until the first clear.
	 */
	int titleY;
	/**
	 * Pixel bounds for the title's top margin while it follows the list, set in bindViews from
	 * 35dp and 110dp. At density 2 they are 70 and 220.
	 */
	int minTop = 0, maxTop = 0;
	/**
	 * 52dp in pixels (104 at density 2), subtracted from the first entry's window Y before that
	 * value is compared with minTop and maxTop.
	 */
	int scrollOffset = 0;

	ClipboardListManager clipAdapter;

	private ViewTreeObserver.OnScrollChangedListener scrollListener;

	private ImageView addButton;
	private ImageView closeButton;
	private ImageView filterButton;
	private ImageView setButton;
	private TextView completeText;
	private TextView selectAllText;
	private ImageView deleteAllButton;
	private ImageView closeAllButton;
	private LinearLayout clipParent;

	private FlowRadioGroup choseGroup;

	private RelativeLayout noteLayout;
	private RelativeLayout memoLayout;
	private RelativeLayout taskLayout;
	private RelativeLayout clipboardLayout;
	private RelativeLayout readLayout;
	private RelativeLayout allLayout;

	RadioButton noteRadio;
	RadioButton memoRadio;
	RadioButton taskRadio;
	RadioButton clipboardRadio;
	RadioButton readRadio;
	RadioButton allRadio;

	/**
	 * selectMode and allSelected are cleared by both hide paths. hidden starts true so that the
	 * first show goes ahead.
	 */
	public boolean allSelected = false;
	public boolean selectMode = false;
	public boolean hidden = true;

	private ImageView dismissButton;
	private ImageView dismissButton2;

	private ClipboardWindow(Context context) {
		super(context, R.layout.clipboard_layout);
		attach();
	}

	/**
	 * Later calls ignore their context argument and return the instance built by the first call.
	 */
	public static ClipboardWindow getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClipboardWindow(context);
		}
		return sInstance;
	}

	/**
	 * Replaces the whole list container on every show. The old views are dropped, a fresh vertical
	 * LinearLayout with a 162dp top margin is added, and a new ClipboardListManager is bound to
	 * it, so entry views and adapter state never carry over from one show to the next.
	 */
	private void initClipList() {
		clipParent.removeAllViews();
		clipList = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(0, DensityUtil.dp2px(162, context), 0, 0);
		clipList.setLayoutParams(p);
		clipList.setOrientation(LinearLayout.VERTICAL);
		clipParent.addView(clipList, p);
		titleLayoutParams = (RelativeLayout.LayoutParams) titleGroup.getLayoutParams();

		clipAdapter = new ClipboardListManager(clipList, context, windowManager, this);
		// Both callbacks move the title with translationY over 200 ms and leave its layout margin
		// alone. onItemsCleared measures the title's window Y and lifts it so its top lands 35dp
		// from the window top: at density 2 with the title at 220px, the shift is -(220 - 70) =
		// -150. onItemsRefreshed plays the reverse, from that same stored titleY back to 0.
		clipAdapter.actionCallback = new ClipboardListManager.ActionCallback() {
			@Override
			public void onItemsRefreshed() {
				new ObjectAnimator();
				ObjectAnimator animator = ObjectAnimator.ofFloat(titleGroup, "translationY", new float[] { -(titleY - DensityUtil.dp2px(35, context)), 0 });
				animator.setDuration(200);
				animator.start();
			}

			@Override
			public void onItemsCleared() {
				int[] location = new int[2];
				titleGroup.getLocationInWindow(location);
				titleY = location[1];
				new ObjectAnimator();
				ObjectAnimator animator = ObjectAnimator.ofFloat(titleGroup, "translationY", new float[] { 0, -(titleY - DensityUtil.dp2px(35, context)) });
				animator.setDuration(200);
				animator.start();
			}
		};
		// Each show rebuilds the list and replaces the previous scroll listener. While the
		// first entry's top minus scrollOffset stays within [minTop, maxTop], the title follows
		// it. Outside that range, the title keeps its last margin. At density 2 with the entry at
		// 300px: 300 - 104 = 196, inside [70, 220], so the margin becomes 196.
		if (scrollListener != null) {
			scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}
		scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				int[] location = new int[2];
				// The list's first child is the anchor the title follows. With no entries there is
				// nothing to track, so only the pending 1001 message on dragHandler is dropped.
				View first = clipList.getChildAt(0);
				if (first == null) {
					clipAdapter.dragHandler.removeMessages(1001);
					return;
				}
				first.getLocationInWindow(location);
				int moveY = location[1] - scrollOffset;
				if (moveY >= minTop && moveY <= maxTop) {
					titleLayoutParams.setMargins(0, location[1] - scrollOffset, 0, 0);
					titleGroup.setLayoutParams(titleLayoutParams);
				}
				// Every scroll change cancels a queued 1001 message, whether or not the title
				// moved.
				clipAdapter.dragHandler.removeMessages(1001);
			}
		};
		scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	/**
	 * Puts the title's top margin back at 110dp, the same value as maxTop, so a fresh list starts
	 * with the title at its lowest tracked position. Both show paths call this last, after
	 * setClips.
	 */
	private void resetTitleMargin() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) titleGroup.getLayoutParams();
		p.setMargins(0, DensityUtil.dp2px(110, context), 0, 0);
		titleGroup.setLayoutParams(p);
	}

	@Override
	public View createView(int layoutId) {
		// A translucent overlay that fills the screen from the top-left corner and lays out under
		// the status bar, with its window type taken from PermissionChecker. FLAG_NOT_FOCUSABLE is
		// not set, so the window can take focus and the Back key listener in bindViews receives
		// key events.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = PermissionChecker.getOverlayWindowType();
		return inflater.inflate(layoutId, null, false);
	}

	@Override
	public void bindViews() {
		minTop = DensityUtil.dp2px(35, context);
		maxTop = DensityUtil.dp2px(110, context);
		scrollOffset = DensityUtil.dp2px(52, context);

		// The root stays gone until show or showAnimated makes it visible.
		rootView.setVisibility(View.GONE);
		View v = rootView;

		addButton = (ImageView) v.findViewById(R.id.add_item);
		filterButton = (ImageView) v.findViewById(R.id.to_filter);
		closeButton = (ImageView) v.findViewById(R.id.to_close);
		setButton = (ImageView) v.findViewById(R.id.to_set);
		scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		titleGroup = (LinearLayout) v.findViewById(R.id.title_group);
		detailGroup = (LinearLayout) v.findViewById(R.id.detail_group);
		clipParent = (LinearLayout) v.findViewById(R.id.clip_parent);
		setGroup = (LinearLayout) v.findViewById(R.id.set_group);
		completeText = (TextView) v.findViewById(R.id.all_complete);
		selectAllText = (TextView) v.findViewById(R.id.all_select);
		deleteAllButton = (ImageView) v.findViewById(R.id.all_delete);
		closeAllButton = (ImageView) v.findViewById(R.id.all_close);
		choseGroup = (FlowRadioGroup) v.findViewById(R.id.chose_group);
		noteLayout = (RelativeLayout) v.findViewById(R.id.chose_note);
		memoLayout = (RelativeLayout) v.findViewById(R.id.chose_memo);
		taskLayout = (RelativeLayout) v.findViewById(R.id.chose_task);
		clipboardLayout = (RelativeLayout) v.findViewById(R.id.chose_clipboard);
		readLayout = (RelativeLayout) v.findViewById(R.id.chose_read);
		allLayout = (RelativeLayout) v.findViewById(R.id.chose_all);
		noteRadio = (RadioButton) v.findViewById(R.id.check_note);
		memoRadio = (RadioButton) v.findViewById(R.id.check_memo);
		taskRadio = (RadioButton) v.findViewById(R.id.check_task);
		clipboardRadio = (RadioButton) v.findViewById(R.id.check_clipboard);
		readRadio = (RadioButton) v.findViewById(R.id.check_read);
		allRadio = (RadioButton) v.findViewById(R.id.check_all);
		dismissButton = (ImageView) v.findViewById(R.id.diss_miss);
		dismissButton2 = (ImageView) v.findViewById(R.id.diss_miss2);

		setGroup.setVisibility(View.GONE);
		detailGroup.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolling to the top and pinning the title at maxTop first keeps the new entry,
				// inserted at index 0, in view under the title.
				scrollView.scrollTo(0, 0);
				titleLayoutParams.setMargins(0, maxTop, 0, 0);
				titleGroup.setLayoutParams(titleLayoutParams);
				ClipboardListManager manager = clipAdapter;
				// Insert an empty entry at the top unless an add is already in progress
				if ((manager.translateAnimator == null || !manager.translateAnimator.isRunning()) && !manager.itemBusy) {
					// itemBusy is raised before the insert, so a second tap during the add is
					// ignored. TOUCH_OUTSIDE goes out before the new entry exists.
					manager.itemBusy = true;
					manager.context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));
					ClipBean bean = new ClipBean();
					bean.setText("");
					bean.setType(5);
					bean.setTime(System.currentTimeMillis());
					// Type 5, empty text. The view starts fully transparent and hideItems runs
					// its entrance.
					manager.addItemView(bean, 0, true).setAlpha(0.0F);
					manager.hideItems();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters selection mode: ALL_TO_SIMPLE and SHOW_ALL_SELECT are sent before
				// selectMode is set, and then the selection group replaces the detail group.
				context.sendBroadcast(new Intent("ALL_TO_SIMPLE"));
				context.sendBroadcast(new Intent("SHOW_ALL_SELECT"));
				selectMode = true;
				setGroup.setVisibility(View.VISIBLE);
				detailGroup.setVisibility(View.GONE);
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choseGroup.getVisibility() == View.VISIBLE) {
					choseGroup.setVisibility(View.GONE);
				} else {
					choseGroup.setVisibility(View.VISIBLE);
				}
			}
		});
		completeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode with the same SHOW_ALL_SELECT broadcast used to enter it.
				// Here selectMode is already false when it is sent.
				selectMode = false;
				context.sendBroadcast(new Intent("SHOW_ALL_SELECT"));
				setGroup.setVisibility(View.GONE);
				detailGroup.setVisibility(View.VISIBLE);
			}
		});
		selectAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored outside selection mode. Each tap flips allSelected and broadcasts
				// ALL_SELECT or ALL_SELECT_DISSELECT to match the new value.
				if (selectMode) {
					if (allSelected) {
						allSelected = false;
						context.sendBroadcast(new Intent("ALL_SELECT_DISSELECT"));
					} else {
						allSelected = true;
						context.sendBroadcast(new Intent("ALL_SELECT"));
					}
				}
			}
		});
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sent whether or not selection mode is on.
				context.sendBroadcast(new Intent("DELETE_SELECT"));
			}
		});
		noteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each filter row checks its radio and asks the adapter for one type code: note 0,
				// memo 1, task 2, clipboard 3, read 4, and -1 for all.
				noteRadio.setChecked(true);
				clipAdapter.filterByType(0);
			}
		});
		memoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoRadio.setChecked(true);
				clipAdapter.filterByType(1);
			}
		});
		taskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadio.setChecked(true);
				clipAdapter.filterByType(2);
			}
		});
		clipboardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clipboardRadio.setChecked(true);
				clipAdapter.filterByType(3);
			}
		});
		readLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readRadio.setChecked(true);
				clipAdapter.filterByType(4);
			}
		});
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allRadio.setChecked(true);
				clipAdapter.filterByType(-1);
			}
		});
		closeAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide clears selectMode only when the window is showing. Setting it here and
				// sending SHOW_ALL_SELECT covers the already-hidden case too.
				hide();
				selectMode = false;
				context.sendBroadcast(new Intent("SHOW_ALL_SELECT"));
			}
		});

		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAnimated();
			}
		});

		dismissButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the close-all button, but with the sliding exit.
				hideAnimated();
				selectMode = false;
				context.sendBroadcast(new Intent("SHOW_ALL_SELECT"));
			}
		});

		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back hides the window without animation and consumes the event; other keys pass
				// through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hide();
					return true;
				}
				return false;
			}
		});
		// show() reads ClipDbManager.getInstance(), so this init must run before the first show.
		ClipDbManager.init(context, "clip.db");
	}

	@Override
	public void destroy() {
	}

	/**
	 * hideAnimated attaches OffWindow. When OffWindow's root is attached, the call goes to
	 * showAnimated to slide in; otherwise the window appears at once and OffWindow is dismissed.
	 */
	public void show() {
		if (!hidden) return;
		BaseWindow offWindow = OffWindow.getInstance(context, this);
		if (offWindow.rootView != null && offWindow.rootView.isAttachedToWindow()) {
			showAnimated();
			return;
		}
		hidden = false;
		OffWindow.getInstance(context, this).dismiss();
		initClipList();
		detailGroup.setVisibility(View.VISIBLE);
		setGroup.setVisibility(View.GONE);
		// Query results are reversed before the stable sort, so entries with equal times end up in
		// reverse query order, and a null result gives an empty list. Example: a(5), b(9), c(5)
		// become c, b, a after reversing, then b(9), c(5), a(5) after sorting.
		List<ClipBean> notes = new ArrayList<>();
		List<ClipBean> temp = ClipDbManager.getInstance().query(ClipBean.class);
		if (temp != null) {
			Collections.reverse(temp);
			notes.addAll(temp);
		}
		Collections.sort(notes, new Comparator<ClipBean>() {
			@Override
			public int compare(ClipBean o1, ClipBean o2) {
				// Swapping the arguments gives newest-first order without subtracting the two
				// times.
				return Long.compare(o2.getTime(), o1.getTime());
			}
		});
		rootView.setVisibility(View.VISIBLE);
		clipAdapter.setClips(notes);
		resetTitleMargin();
	}

	/**
	 * Loads entries the same way as show, but the root slides in from its own width to 0 over 400
	 * ms while the list is rebuilt and filled. It does not check OffWindow itself.
	 */
	public void showAnimated() {
		if (!hidden) return;
		hidden = false;
		OffWindow.getInstance(context, this).dismiss();
		initClipList();
		detailGroup.setVisibility(View.VISIBLE);
		setGroup.setVisibility(View.GONE);
		new ObjectAnimator();
		ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", new float[] { rootView.getWidth(), 0 });
		animator.setDuration(400);
		animator.start();
		List<ClipBean> notes = new ArrayList<>();
		List<ClipBean> temp = ClipDbManager.getInstance().query(ClipBean.class);
		if (temp != null) {
			Collections.reverse(temp);
			notes.addAll(temp);
		}
		Collections.sort(notes, new Comparator<ClipBean>() {
			@Override
			public int compare(ClipBean o1, ClipBean o2) {
				return Long.compare(o2.getTime(), o1.getTime());
			}
		});
		rootView.setVisibility(View.VISIBLE);
		clipAdapter.setClips(notes);
		resetTitleMargin();
	}

	/**
	 * Immediate close: clears the selection state, broadcasts ALL_SELECT_DISSELECT and hides the
	 * root. Unlike hideAnimated, it does not attach OffWindow.
	 */
	public void hide() {
		if (hidden) return;
		selectMode = false;
		allSelected = false;
		hidden = true;
		context.sendBroadcast(new Intent("ALL_SELECT_DISSELECT"));
		rootView.setVisibility(View.GONE);
	}

	/**
	 * hidden is set before the 400 ms slide starts, so a show that arrives during the animation is
	 * accepted.
	 */
	public void hideAnimated() {
		if (hidden) return;
		selectMode = false;
		allSelected = false;
		hidden = true;
		context.sendBroadcast(new Intent("ALL_SELECT_DISSELECT"));
		new ObjectAnimator();
		ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", new float[] { 0, rootView.getWidth() });
		animator.setDuration(400);
		animator.start();
		// If a show ran during the slide, hidden is false again and only the translation is reset.
		// Otherwise the root is hidden and OffWindow is attached, which later sends show down the
		// animated path.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!hidden) {
					rootView.setTranslationX(0);
					return;
				}
				rootView.setVisibility(View.GONE);
				OffWindow.getInstance(context, ClipboardWindow.this).attach();
			}
		});
	}

}
