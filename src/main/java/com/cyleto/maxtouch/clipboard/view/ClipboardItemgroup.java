/*
 * Renders one clip as a rounded card colored by the clip's type, which switches between an edit
 * form, a detail view with action icons, and a text-only chip. setItemCilp binds a ClipBean and
 * picks the starting form through setStyle. From there, collapseToSimple (edit form to detail
 * view) and expandToDetail (to text-only chip) animate the width, sharing the animator,
 * canAnimate, inEditMode and isDetail state. Action icons hand the bean to an ItemListener, which
 * must be set before any click or collapse. A receiver registered at construction applies
 * list-wide selection and reset broadcasts.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.util.DensityUtil;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClipboardItemgroup extends RelativeLayout {

    public CheckBox checkBox;
    private ImageView bangIcon;
    private ImageView clipboardIcon;
    private ImageView memoIcon;
    private ImageView noteIcon;
    private ImageView readIcon;
    private ImageView taskIcon;
    private TextView cancelButton;
    private TextView completeButton;
    private ImageView copyIcon;
    private ImageView deleteIcon;
    public ImageView detailIcon;
    private ImageView ringIcon;
    private ImageView shareIcon;

    public ClipBean clipBean;
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext() is already set
     * when these sizes are converted. collapsedHeight is the height expandToDetail ends at.
     */
    public int collapsedHeight = DensityUtil.dpToPx(33.0f, this.getContext());
    /**
     * End width of the collapseToSimple animation and start width of the expandToDetail animation.
     */
    public int expandedWidth = DensityUtil.dpToPx(300.0f, this.getContext());
    private int defaultWidth = DensityUtil.dpToPx(300.0f, this.getContext());
    private int minWidth = DensityUtil.dpToPx(100.0f, this.getContext());
    /**
     * Added on both sides of the measured text width when targetWidth is computed.
     */
    public int padding = DensityUtil.dpToPx(10.0f, this.getContext());
    /**
     * Header and footer heights are added to the wrapped text height to give targetHeight, which
     * is where expandToDetail's height animation starts.
     */
    public int headerHeight = DensityUtil.dpToPx(34.0f, this.getContext());
    public int footerHeight = DensityUtil.dpToPx(52.0f, this.getContext());

    /**
     * Set by setStyle for type 5 and cleared when expandToDetail's width animation ends;
     * ALL_TO_SIMPLE reads it to decide whether to shrink the item.
     */
    public boolean isDetail = false;
    Paint paint = new Paint();
    /**
     * Read by onDraw for both passes; expandToDetail sets 20 dp for the chip, while the edit form
     * and collapseToSimple use 10 dp.
     */
    public float cornerRadius = DensityUtil.dpToPx(20.0f, this.getContext());
    /**
     * Insets the drawn rectangle from every edge; init copies it into insetLeft and insetTop.
     */
    private int strokePadding = DensityUtil.dpToPx(2.0f, this.getContext());
    private int strokeWidth = DensityUtil.dpToPx(2.0f, this.getContext());
    /**
     * The edit form's width is screenWidth minus this margin, both in setStyle and as
     * collapseToSimple's start value.
     */
    public int sideMargin = DensityUtil.dpToPx(50.0f, this.getContext());
    /**
     * Milliseconds for every animation here; ALL_TO_SIMPLE waits 400 ms, which is longer, before
     * calling expandToDetail after a collapse.
     */
    public long animDuration = 300L;
    /**
     * Cleared when collapseToSimple or expandToDetail starts and set back in their end listeners,
     * so a second call during an animation is dropped.
     */
    public boolean canAnimate = true;
    /**
     * Holds the most recent width animation, so the guards in collapseToSimple and expandToDetail
     * can check whether it is still running.
     */
    public ValueAnimator animator;
    public RelativeLayout bottomGroup;
    private int insetLeft;
    private int insetTop;
    /**
     * Every animation callback mutates this one object and reapplies it, so each animating method
     * re-reads getLayoutParams() before it starts.
     */
    public RelativeLayout.LayoutParams layoutParams;
    public EditText editText;
    public LinearLayout detailGroup;
    public RelativeLayout editControl;
    public RelativeLayout editRelative;
    public LinearLayout topControl;
    public TextView textView;
    public TextView timeView;
    public ItemListener listener;
    /**
     * screenHeight sets how far the TOUCH_OUTSIDE slide starts; screenWidth is read once in init.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Replaced by the bound clip's text in setItemCilp and measured by setStyle.
     */
    public String text = "Hi Touch";
    /**
     * Both are computed in setStyle; expandToDetail later recomputes targetWidth from the editor
     * text but reuses targetHeight unchanged.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * True while the edit form is shown; collapseToSimple clears it only when its animation ends,
     * and expandToDetail refuses to run while it is true.
     */
    public boolean inEditMode = false;
    private ActionReceiver actionReceiver;
    private IntentFilter intentFilter;
    /**
     * Keeps registration and unregistration paired across construction, attach and detach, so the
     * receiver is never registered twice or unregistered when absent.
     */
    private boolean receiverRegistered = false;

    /**
     * onDraw indexes this by clip type, so only types 0 to 5 can be drawn; a larger type throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] typeColors = new int[] {Color.parseColor("#4c87ff"), Color.parseColor("#ff5753"), Color.parseColor("#ffba00"), Color.parseColor("#00d075"), Color.parseColor("#a358ff"), Color.parseColor("#4c87ff")};

    // Reacts to list-wide broadcasts such as select-all or returning every item to its simple form.
    private final class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TOUCH_OUTSIDE")) {
                // TOUCH_OUTSIDE only acts on an item in edit mode: it moves focus off the editor,
                // hides the keyboard and leaves the edit form.
                if (ClipboardItemgroup.this.inEditMode) {
                    // The parent must be made focusable before requestFocus, or it cannot take
                    // focus away from editText.
                    View parent = (View) ClipboardItemgroup.this.getParent();
                    parent.setFocusable(true);
                    parent.setFocusableInTouchMode(true);
                    parent.requestFocus();
                    ClipboardItemgroup.hideKeyboard(context, ClipboardItemgroup.this.editText);
                    ClipboardItemgroup.this.collapseToSimple();
                    ClipboardItemgroup itemgroup = ClipboardItemgroup.this;
                    // A type-5 clip just returns to type 0 without a callback. Any other type
                    // notifies the listener and slides the grandparent from -(screenHeight - 125
                    // dp) back to 0 over animDuration.
                    if (itemgroup.clipBean.getType() == 5) {
                        if (itemgroup.clipBean.getType() == 5) {
                            itemgroup.clipBean.setType(0);
                        }
                    } else {
                        if (itemgroup.listener != null) {
                            itemgroup.listener.onOutsideTouch();
                        }
                        View parent1 = (View) itemgroup.getParent().getParent();
                        new ObjectAnimator();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(parent1, "translationY", new float[]{-(itemgroup.screenHeight - DensityUtil.dpToPx(125.0f, itemgroup
                                .getContext())), 0.0f});
                        animator.setDuration(itemgroup.animDuration);
                        animator.start();
                    }
                }
            } else if (intent.getAction().equals("SHOW_ALL_SELECT")) {
                // Toggles the selection box; hiding it also unchecks it, so a hidden box never
                // keeps a check.
                if (ClipboardItemgroup.this.checkBox.getVisibility() == View.GONE) {
                    ClipboardItemgroup.this.checkBox.setVisibility(View.VISIBLE);
                } else {
                    ClipboardItemgroup.this.checkBox.setVisibility(View.GONE);
                    ClipboardItemgroup.this.checkBox.setChecked(false);
                }
            } else if (intent.getAction().equals("DELETE_SELECT")) {
                // Only items whose box is both checked and shown are deleted, and only when a
                // listener is set.
                if (ClipboardItemgroup.this.checkBox.isChecked() && ClipboardItemgroup.this.checkBox.getVisibility() != View.GONE && ClipboardItemgroup.this
                        .listener != null) {
                    ClipboardItemgroup.this.listener.onDelete(ClipboardItemgroup.this.clipBean);
                }
            } else if (intent.getAction().equals("ALL_SELECT")) {
                // ALL_SELECT and ALL_SELECT_DISSELECT change only boxes that are currently
                // visible.
                if (ClipboardItemgroup.this.checkBox.getVisibility() == View.VISIBLE) {
                    ClipboardItemgroup.this.checkBox.setChecked(true);
                }
            } else if (intent.getAction().equals("ALL_SELECT_DISSELECT")) {
                if (ClipboardItemgroup.this.checkBox.getVisibility() == View.VISIBLE) {
                    ClipboardItemgroup.this.checkBox.setChecked(false);
                }
            } else if (intent.getAction().equals("ALL_TO_SIMPLE")) {
                // An item in detail state shrinks to the chip right away; if it is also in edit
                // mode, this call does nothing because expandToDetail checks inEditMode.
                if (ClipboardItemgroup.this.isDetail) {
                    ClipboardItemgroup.this.expandToDetail();
                }
                // An item in edit mode goes through the complete button first (save or delete,
                // then a 300 ms collapse). expandToDetail is posted 400 ms later so that it runs
                // after the collapse has cleared inEditMode and restored canAnimate.
                if (ClipboardItemgroup.this.inEditMode) {
                    ClipboardItemgroup.this.completeButton.performClick();
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public final void run() {
                            ClipboardItemgroup.this.expandToDetail();
                        }
                    };
                    handler.postDelayed(r, 400);

                }
            }
        }
    }
    public interface ItemListener {
        void onBang(ClipBean clipBean);

        void onCollapse();

        void onCopy(ClipBean clipBean);

        void onDelete(ClipBean clipBean);

        void onExpand();

        void onOutsideTouch();

        void onRing(ClipBean clipBean);

        void onSave(ClipBean clipBean);

        void onShare(ClipBean clipBean);

        void onTextUpdated(ClipBean clipBean);
    }

    /**
     * Formats an epoch-millisecond time in the default locale as year.month.day and 24-hour
     * hour:minute. A new formatter is built per call because SimpleDateFormat holds mutable state.
     */
    public static String formatTime(long j) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(j));
    }

    /**
     * Called from every constructor: caches the layout params, reads the screen width and builds a
     * filter for the six list actions handled by ActionReceiver before registering it.
     */
    private void init() {
        this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        this.insetLeft = this.strokePadding;
        this.insetTop = this.strokePadding;
        this.screenWidth = DisplayUtils.getScreenWidth(this.getContext());


        this.actionReceiver = new ActionReceiver();
        this.intentFilter = new IntentFilter();
        intentFilter.addAction("TOUCH_OUTSIDE");
        intentFilter.addAction("ALL_TO_SIMPLE");
        intentFilter.addAction("ALL_SELECT");
        intentFilter.addAction("ALL_SELECT_DISSELECT");
        intentFilter.addAction("DELETE_SELECT");
        intentFilter.addAction("SHOW_ALL_SELECT");
        this.registerActionReceiver();
    }

    /**
     * Android 13 (TIRAMISU) added an export flag to registerReceiver; RECEIVER_NOT_EXPORTED keeps
     * other apps from sending these actions. Older versions use the two-argument form.
     */
    private void registerActionReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getContext().registerReceiver(this.actionReceiver, this.intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getContext().registerReceiver(this.actionReceiver, this.intentFilter);
        }
        this.receiverRegistered = true;
    }

    public final int measureTextWidth(String str) {
        TextView textView = new TextView(this.getContext());
        textView.setText(str);
        textView.setMaxEms(10);
        textView.setTextSize(14.0f);
        textView.setSingleLine(true);
        textView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        textView.measure(View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec
                .AT_MOST));
        return textView.getMeasuredWidth();
    }

    /**
     * Measures str at 16sp wrapped inside an exact 300-dp width with no height limit, so each
     * extra wrapped line adds one line height to the result.
     */
    public final int measureTextHeight(String str) {
        TextView textView = new TextView(this.getContext());
        textView.setText(str);
        textView.setTextSize(16.0f);
        textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        textView.measure(View.MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(300.0f, this.getContext()), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec.AT_MOST));
        return textView.getMeasuredHeight();
    }

    private void applyStyle(int i) {
        this.targetWidth = (this.checkBox.getVisibility() == View.VISIBLE ? DensityUtil.dpToPx(25.0f, this.getContext()) : 0) + (this.measureTextWidth(this.text) + (this.padding * 2));
        this.targetHeight = this.measureTextHeight(this.text) + this.footerHeight + this.headerHeight;
        if (i == 5) {
            this.isDetail = true;
            this.inEditMode = true;
            this.cornerRadius = DensityUtil.dpToPx(20.0f, this.getContext());
            this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            this.layoutParams.width = this.targetWidth;
            this.layoutParams.height = -2;
            this.setLayoutParams(this.layoutParams);
            this.showTextOnly();
        }
    }

    /**
     * targetWidth is the text width plus padding on both sides, plus 25 dp when the checkbox is
     * shown. For example, text measuring 120 px with 20 px padding and the box hidden gives 160
     * px. targetHeight is the wrapped text height plus header and footer. Type 5 then lays the
     * item out as the edit form; any other type shows the chip.
     */
    public void setStyle(int i) {
        this.targetWidth = (this.checkBox.getVisibility() == View.VISIBLE ? DensityUtil.dpToPx(25.0f,
                this.getContext()) : 0) + (this.measureTextWidth(this.text) + (this.padding * 2));
        this.targetHeight = this.measureTextHeight(this.text) + this.footerHeight + this.headerHeight;
        // Type 5 opens the item in edit mode.
        if (i == 5) {
            this.isDetail = true;
            this.inEditMode = true;
            this.cornerRadius = DensityUtil.dpToPx(10.0f, this.getContext());
            this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // The edit form sits 15 dp below the top and 15 dp from the right, spanning the screen
            // width minus sideMargin.
            this.layoutParams.setMargins(0, DensityUtil.dpToPx(15.0f, this.getContext()), DensityUtil.dpToPx(15.0f, this.getContext()), 0);
            this.layoutParams.width = this.screenWidth - this.sideMargin;
            this.layoutParams.height = -2;
            this.setLayoutParams(this.layoutParams);
            this.editControl.setVisibility(View.VISIBLE);
            this.detailGroup.setVisibility(View.VISIBLE);
            this.topControl.setVisibility(View.VISIBLE);
            this.editRelative.setVisibility(View.VISIBLE);
            this.editText.setVisibility(View.VISIBLE);
            this.timeView.setVisibility(View.VISIBLE);
            this.textView.setVisibility(View.GONE);
        } else {
            this.showTextOnly();
        }
    }

    /**
     * Leaves the edit form by animating the width from screenWidth - sideMargin to expandedWidth,
     * then swaps the edit controls for the bottom action group and detail group. It runs only when
     * canAnimate is true and no width animation is running; otherwise the call is dropped.
     */
    public final void collapseToSimple() {
        if (this.canAnimate && (this.animator == null || !this.animator.isRunning())) {
            this.canAnimate = false;
            this.cornerRadius = DensityUtil.dpToPx(10.0f, this.getContext());
            int i = this.screenWidth - this.sideMargin;
            this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            this.animator = ValueAnimator.ofInt(i, this.expandedWidth);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.setDuration(this.animDuration);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    ClipboardItemgroup.this.layoutParams.width = animatedValue;
                    ClipboardItemgroup.this.setLayoutParams(ClipboardItemgroup.this.layoutParams);
                    ClipboardItemgroup.this.invalidate();
                }
            });
            this.animator.start();
            // The first animation frame arrives later on the looper, so this end listener, added
            // just after start, is still called.
            this.animator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animator) {
                    ClipboardItemgroup.this.inEditMode = false;
                    // A listener must be set by now, since onCollapse and possibly onDelete are
                    // called on it.
                    ClipboardItemgroup.this.listener.onCollapse();
                    // The top margin drops from the edit form's 15 dp to 5 dp for the detail
                    // layout.
                    ClipboardItemgroup.this.layoutParams.setMargins(0, DensityUtil.dpToPx(5.0f, ClipboardItemgroup.this.getContext()), DensityUtil.dpToPx(15.0f, ClipboardItemgroup.this.getContext()), 0);
                    ClipboardItemgroup.this.setLayoutParams(ClipboardItemgroup.this.layoutParams);
                    ClipboardItemgroup itemgroup = ClipboardItemgroup.this;
                    itemgroup.editControl.setVisibility(View.GONE);
                    itemgroup.topControl.setVisibility(View.GONE);
                    itemgroup.textView.setVisibility(View.GONE);
                    itemgroup.bottomGroup.setVisibility(View.VISIBLE);
                    itemgroup.detailGroup.setVisibility(View.VISIBLE);
                    itemgroup.detailIcon.setVisibility(View.VISIBLE);
                    // If the text was emptied while editing, the clip is deleted once the collapse
                    // finishes.
                    if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                        ClipboardItemgroup.this.listener.onDelete(ClipboardItemgroup.this.clipBean);
                    }
                    // canAnimate is restored only after the layout changes, so no other animation
                    // can start in between.
                    ClipboardItemgroup.this.canAnimate = true;
                }
            });
        }
    }

    /**
     * Shrinks the item into the text-only chip. The width animates from expandedWidth to a
     * targetWidth measured from the current editor text, and the height from targetHeight to
     * collapsedHeight, both over animDuration. It is refused while inEditMode is true; otherwise
     * it proceeds if canAnimate is true or no width animation is running.
     */
    public final void expandToDetail() {
        if (!this.inEditMode && (this.canAnimate || this.animator == null || !this.animator.isRunning())) {
            this.targetWidth = (this.checkBox.getVisibility() == View.VISIBLE ? DensityUtil.dpToPx(25.0f,
                    this.getContext()) : 0) + (this.measureTextWidth(this.editText.getText().toString()) + (this.padding * 2));
            this.cornerRadius = DensityUtil.dpToPx(20.0f, this.getContext());
            this.canAnimate = false;
            this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // The chip text comes from the editor, so unsaved edits show in the chip.
            this.textView.setText(this.editText.getText().toString());
            this.animator = ValueAnimator.ofInt(this.expandedWidth, this.targetWidth);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.setDuration(this.animDuration);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    ClipboardItemgroup.this.layoutParams.width = animatedValue;
                    ClipboardItemgroup.this.setLayoutParams(ClipboardItemgroup.this.layoutParams);
                    ClipboardItemgroup.this.invalidate();
                }
            });
            this.animator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animator) {
                    ClipboardItemgroup.this.canAnimate = true;
                    ClipboardItemgroup.this.isDetail = false;
                    // After the width animation the chip switches to wrap-content width, so it
                    // follows its text from then on.
                    ClipboardItemgroup.this.layoutParams.width = -2;
                    ClipboardItemgroup.this.setLayoutParams(ClipboardItemgroup.this.layoutParams);
                }
            });
            this.animator.start();
            // The edit and detail views are hidden at once, while both size animations play.
            this.showTextOnly();
            // This height animator has no end listener, so the height stays at collapsedHeight.
            // Its start value, targetHeight, comes from the last setStyle, not from the current
            // editor text.
            ValueAnimator ofInt = ValueAnimator.ofInt(this.targetHeight, this.collapsedHeight);
            ofInt.setInterpolator(new LinearInterpolator());
            ofInt.setDuration(this.animDuration);
            ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    ClipboardItemgroup.this.layoutParams.height = animatedValue;
                    ClipboardItemgroup.this.setLayoutParams(ClipboardItemgroup.this.layoutParams);
                    ClipboardItemgroup.this.invalidate();
                }
            });
            ofInt.start();
        }
    }

    public ClipBean getClipBean() {
        return this.clipBean;
    }

    public boolean getIsDetail() {
        return this.isDetail;
    }

    /**
     * Returns the editor's content, which can differ from the bean's text until cancel or complete
     * copies it over.
     */
    public String getText() {
        return this.editText.getText().toString();
    }

    /**
     * Hides the soft keyboard for the window that view is attached to.
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Toggles the soft keyboard through the input method service without targeting a particular
     * view.
     */
    public static void showKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
    }

    public final void clearStrike() {
        TextPaint textPaint = this.textView.getPaint();
        // Only the strike-through flag is cleared; other paint flags are kept.
        textPaint.setFlags(textPaint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        this.textView.invalidate();
    }

    public final void strikeText() {
        TextPaint textPaint = this.textView.getPaint();
        textPaint.setFlags(textPaint.getFlags() | 16);
        this.textView.invalidate();
    }

    /**
     * Paints the card behind the children: a stroke pass, then a fill in the clip type's color
     * over the same inset rectangle, both rounded by cornerRadius. The stroke is centered on the
     * rectangle edge, so the fill covers its inner half and only its outer half shows as a rim.
     * clipBean must already be bound by setItemCilp.
     */
    protected void onDraw(Canvas canvas) {
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF((float) this.insetLeft,
                (float) this.insetTop, (float) (this.getWidth() - this.strokePadding), (float) (this.getHeight() - this.strokePadding));
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
        this.paint.setColor(typeColors[this.clipBean.getType()]);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
        super.onDraw(canvas);
    }

    /**
     * Finds the child views by id once the layout is inflated and wires their clicks. setItemCilp,
     * setStyle and both animations use these views, so none of them may run before this.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.editText = (EditText) this.findViewById(R.id.item_editText);
        this.textView = (TextView) this.findViewById(R.id.item_Text);
        this.timeView = (TextView) this.findViewById(R.id.item_time);
        this.bottomGroup = (RelativeLayout) this.findViewById(R.id.item_bottom_group);
        this.editControl = (RelativeLayout) this.findViewById(R.id.edit_control);
        this.detailGroup = (LinearLayout) this.findViewById(R.id.detial_group);
        this.topControl = (LinearLayout) this.findViewById(R.id.top_control);
        this.noteIcon = (ImageView) this.findViewById(R.id.change_to_note);
        this.memoIcon = (ImageView) this.findViewById(R.id.change_to_memo);
        this.taskIcon = (ImageView) this.findViewById(R.id.change_to_task);
        this.clipboardIcon = (ImageView) this.findViewById(R.id.change_to_clipboard);
        this.readIcon = (ImageView) this.findViewById(R.id.change_to_read);
        this.detailIcon = (ImageView) this.findViewById(R.id.sing_detail);
        this.cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        this.completeButton = (TextView) this.findViewById(R.id.btn_complete);
        this.copyIcon = (ImageView) this.findViewById(R.id.item_copy);
        this.deleteIcon = (ImageView) this.findViewById(R.id.item_delete);
        this.shareIcon = (ImageView) this.findViewById(R.id.item_share);
        this.ringIcon = (ImageView) this.findViewById(R.id.item_ring);
        this.bangIcon = (ImageView) this.findViewById(R.id.item_bang);
        this.checkBox = (CheckBox) this.findViewById(R.id.item_select);
        this.editRelative = (RelativeLayout) this.findViewById(R.id.edit_relative);

        // Each type icon sets the clip type (clipboard 3, note 0, memo 1, read 4, task 2), gives
        // an empty editor a matching hint, and invalidates so onDraw repaints the card in that
        // type's color.
        this.clipboardIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.clipBean.setType(3);
                if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.editText.setHint(new SpannableString(ClipboardItemgroup.this.getResources().getString(R.string.input_your_clipboard)));
                }
                ClipboardItemgroup.this.invalidate();
            }
        });

        this.noteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.clipBean.setType(0);
                if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.editText.setHint(new SpannableString(ClipboardItemgroup.this.getResources().getString(R.string.input_your_idea)));
                }
                ClipboardItemgroup.this.invalidate();
            }
        });

        this.memoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.clipBean.setType(1);
                if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.editText.setHint(new SpannableString(ClipboardItemgroup.this.getResources().getString(R.string.input_your_keynote)));
                }
                ClipboardItemgroup.this.invalidate();
            }
        });

        this.readIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.clipBean.setType(4);
                if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.editText.setHint(R.string.input_your_idea);
                }
                ClipboardItemgroup.this.invalidate();
            }
        });

        this.taskIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.clipBean.setType(2);
                if ("".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.editText.setHint(new SpannableString(ClipboardItemgroup.this.getResources().getString(R.string.input_your_task)));
                }
                ClipboardItemgroup.this.invalidate();
            }
        });

        // Cancel keeps the edit form open: it only hides the keyboard and pushes the current
        // editor text to the listener through the bean.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.hideKeyboard(ClipboardItemgroup.this.getContext(), view);
                ClipboardItemgroup.this.clipBean.setText(ClipboardItemgroup.this.editText.getText().toString());
                ClipboardItemgroup.this.listener.onTextUpdated(ClipboardItemgroup.this.clipBean);
            }
        });

        // Complete hides the keyboard, starts leaving the edit form and turns a type-5 clip into
        // type 0 before saving.
        this.completeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.hideKeyboard(ClipboardItemgroup.this.getContext(), view);
                ClipboardItemgroup.this.collapseToSimple();
                if (ClipboardItemgroup.this.clipBean.getType() == 5) {
                    ClipboardItemgroup.this.clipBean.setType(0);
                }
                // Non-empty text is saved. Empty text deletes the clip, through the collapse once it
                // has started.
                if (!"".equals(ClipboardItemgroup.this.editText.getText().toString())) {
                    ClipboardItemgroup.this.clipBean.setText(ClipboardItemgroup.this.editText.getText().toString());
                    ClipboardItemgroup.this.listener.onSave(ClipboardItemgroup.this.clipBean);
                } else if (ClipboardItemgroup.this.canAnimate) {
                    ClipboardItemgroup.this.listener.onDelete(ClipboardItemgroup.this.clipBean);
                }
            }
        });
        // The detail icon shrinks the item to the text-only chip.
        this.detailIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.expandToDetail();
            }
        });

        // The remaining icons hand the bound clip to the matching listener callback, so a listener
        // must be set before they are tapped.
        this.deleteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.listener.onDelete(ClipboardItemgroup.this.clipBean);
            }
        });

        this.ringIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.listener.onRing(ClipboardItemgroup.this.clipBean);
            }
        });

        this.copyIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.listener.onCopy(ClipboardItemgroup.this.clipBean);
            }
        });

        this.shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.listener.onShare(ClipboardItemgroup.this.clipBean);
            }
        });

        this.bangIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClipboardItemgroup.this.listener.onBang(ClipboardItemgroup.this.clipBean);
            }
        });
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        int width = this.getWidth();
        int height = this.getHeight();
    }

    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }

    /**
     * The constructor already registered the receiver, so the flag skips the first attach and only
     * re-registers after a detach.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.receiverRegistered) {
            this.registerActionReceiver();
        }
    }

    /**
     * Unregisters so the context stops delivering list actions to a detached item; reattaching
     * registers again.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.receiverRegistered) {
            this.getContext().unregisterReceiver(this.actionReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Binds a clip: copies its text into both the chip and the editor, shows its formatted time,
     * then picks the form with setStyle, which measures the new text. It must run after inflation.
     */
    public void setItemCilp(ClipBean clipBean) {
        this.text = clipBean.getText();
        this.clipBean = clipBean;
        int type = this.clipBean.getType();
        this.textView.setText(this.text);
        this.editText.setText(this.text);
        this.timeView.setText("" + formatTime(clipBean.getTime()));
        this.setStyle(type);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the edit and detail parts and shows the chip text; bottomGroup is left as it is.
     */
    public final void showTextOnly() {
        this.editControl.setVisibility(View.GONE);
        this.topControl.setVisibility(View.GONE);
        this.editRelative.setVisibility(View.GONE);
        this.editText.setVisibility(View.GONE);
        this.timeView.setVisibility(View.GONE);
        this.detailGroup.setVisibility(View.GONE);
        this.textView.setVisibility(View.VISIBLE);
    }

    /**
     * Every constructor ends in init, so each instance registers its receiver as soon as it is
     * created.
     */
    public ClipboardItemgroup(Context context) {
        super(context);
        init();
    }

    public ClipboardItemgroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ClipboardItemgroup(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }
}
