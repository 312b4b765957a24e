/*
 * Builds and drives the rows of a floating clipboard list: each ClipBean becomes an inflated row
 * added to itemContainer, with click, focus, touch and per-type button handlers. A tap opens a
 * collapsed row into its detail view. Focusing a row's text switches it to an edit layout and
 * shifts the list up. A one-second press without movement starts a drag that floats a copy of the
 * row in an overlay window; on release the text is copied and the accessibility service is asked
 * to focus an edit field under the finger. Row events from ClipboardItemgroup go to the anonymous
 * ItemListener, which saves through ClipDbManager, opens the memo or capture windows, or forwards
 * to ActionCallback. Drag state lives in fields shared by every row, so only one drag runs at a
 * time.
 */
package com.cyleto.maxtouch.clipboard.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.component.LanguageAdapter;
import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.clipboard.ClipboardWindow;
import com.cyleto.maxtouch.clipboard.ClockActivity;
import com.cyleto.maxtouch.clipboard.MemoWindow;
import com.cyleto.maxtouch.clipboard.OffWindow;
import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.cyleto.maxtouch.clipboard.capture.BackClickListener;
import com.cyleto.maxtouch.clipboard.capture.CaptureResultWindow;
import com.cyleto.maxtouch.clipboard.capture.EditTextClickListener;
import com.cyleto.maxtouch.clipboard.capture.EngineItemClickListener;
import com.cyleto.maxtouch.clipboard.capture.EngineListLongClickListener;
import com.cyleto.maxtouch.clipboard.capture.LangItemClickListener;
import com.cyleto.maxtouch.clipboard.capture.NoOpClickListener;
import com.cyleto.maxtouch.clipboard.capture.SaveClipClickListener;
import com.cyleto.maxtouch.clipboard.capture.SearchClickListener;
import com.cyleto.maxtouch.clipboard.capture.SelectAllClickListener;
import com.cyleto.maxtouch.clipboard.capture.ServiceClickListener;
import com.cyleto.maxtouch.clipboard.capture.ShareClickListener;
import com.cyleto.maxtouch.clipboard.capture.ShowLangListClickListener;
import com.cyleto.maxtouch.clipboard.capture.ShowLocalTextClickListener;
import com.cyleto.maxtouch.clipboard.capture.TextChangeWatcher;
import com.cyleto.maxtouch.clipboard.capture.ToggleImageGroupClickListener;
import com.cyleto.maxtouch.clipboard.capture.ToggleTextGroupClickListener;
import com.cyleto.maxtouch.clipboard.capture.TranslateClickListener;
import com.cyleto.maxtouch.clipboard.view.ClipboardItemgroup;
import com.cyleto.maxtouch.clipboard.view.EditEnableListener;
import com.cyleto.maxtouch.clipboard.view.HeightEndListener;
import com.cyleto.maxtouch.clipboard.view.HeightUpdateListener;
import com.cyleto.maxtouch.clipboard.view.WidthAnimationListener;
import com.cyleto.maxtouch.clipboard.view.WidthUpdateListener;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.shang.commonjar.contentProvider.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a reference to owner so row actions can hide that window, read its setGroup visibility and
 * lock its scrollView during a drag.
 */
public final class ClipboardListManager {
    public Context context;
    /**
     * Manager-wide edit flag. A row's text gaining focus sets it, and onCollapse clears it. A
     * focus gain while it is set clears it instead of entering edit mode. While true, tapping any
     * row only broadcasts TOUCH_OUTSIDE.
     */
    public boolean inEditMode = false;
    /**
     * Gets onItemsRefreshed when a row reports an outside touch and onItemsCleared when a row
     * expands. It is used without a null check, so it must be set before rows raise those events.
     */
    public ActionCallback actionCallback;
    /**
     * Holds the last animator built by hideItems; each loop pass replaces it, so only the final
     * row's slide stays here.
     */
    public ObjectAnimator translateAnimator;
    /**
     * Set false by the delete, collapse, text-update and save callbacks.
     */
    public boolean itemBusy;

    /**
     * The shared MemoWindow.instance, made by the constructor if absent; onRing reuses it for
     * every row.
     */
    MemoWindow detailPopup;
    WindowManager windowManager;
    /**
     * Layout for the floating drag copy; x and y are set at drag start and again on every move.
     */
    WindowManager.LayoutParams dragLayoutParams;
    /**
     * The handler's switch tests the literal 1001, so this value and that case must change
     * together.
     */
    private final int dragMessage = 1001;
    /**
     * Milliseconds a finger must stay within 10 px of its touch-down point before a drag starts.
     */
    private final int dragDelay = 1000;
    /**
     * Delivers the delayed drag-start message, and also runs the focus steps posted 300 ms after a
     * paste or drop.
     */
    public Handler dragHandler;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN; with dragStartX/Y they give the finger's
     * offset inside the row.
     */
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Window location of the dragged row when the drag began; the overlay first appears here.
     */
    int dragStartX, dragStartY;
    /**
     * Overlay view added for the current or last drag. Removing it on up or cancel is wrapped in
     * try because it may be null or already removed.
     */
    View dragView;
    boolean dragging = false;

    List<ClipBean> clips;
    /**
     * Vertical container of row roots. Child 0 is treated apart by hideItems and fadeInFirstItem.
     */
    LinearLayout itemContainer;
    ClipboardWindow owner;

    /**
     * Row under the most recent ACTION_DOWN; the handler reads it one second later to build the
     * overlay.
     */
    ClipboardItemgroup draggedItem;
    /**
     * Every row group made by addItemView, in creation order; filterByType walks it to show or
     * hide rows.
     */
    private List<ClipboardItemgroup> itemGroups = new ArrayList<>();

    /**
     * Builds the drag-start handler, stores the collaborators, makes sure the shared MemoWindow
     * exists and prepares the overlay layout. No rows exist until setClips or addItemView runs.
     */
    public ClipboardListManager(LinearLayout itemContainer, final Context context, WindowManager windowManager, ClipboardWindow owner) {
        this.itemBusy = false;

        // Handler with a callback binds to the constructing thread's Looper, so the manager must
        // be built on a thread that has one, such as the main thread.
        this.dragHandler = new Handler(new Handler.Callback() {
            @Override
            @SuppressLint({"NewApi"})
            public final boolean handleMessage(Message paramAnonymousMessage) {
                switch (paramAnonymousMessage.what) {
                    case 1001:
                        // A row in edit mode never starts a drag; the message is then used up with
                        // no effect.
                        if (!Boolean.valueOf((ClipboardListManager.this.draggedItem).inEditMode)) {
                            dragging = true;
                            ClipboardListManager localCMM = ClipboardListManager.this;
                            ClipboardItemgroup draggedItem = ClipboardListManager.this.draggedItem;
                            // The start position is the row's window location. It is the overlay's
                            // first x,y and the anchor for every later move.
                            int[] arrayOfInt = new int[2];
                            draggedItem.getLocationInWindow(arrayOfInt);
                            dragStartX = arrayOfInt[0];
                            dragStartY = arrayOfInt[1];
                            // The overlay is a fresh inflation of clip_drag_layout with its own
                            // ClipboardItemgroup, filled from the dragged row's clip rather than
                            // moving the live row.
                            View principalContainerView = LayoutInflater.from(ClipboardListManager.this.context).inflate(R.layout.clip_drag_layout, null, false);
                            ClipboardItemgroup localFrameLayout = (ClipboardItemgroup) principalContainerView.findViewById(R.id.item_group);
                            localFrameLayout.setItemCilp(draggedItem.getClipBean());
                            dragLayoutParams.x = dragStartX;
                            dragLayoutParams.y = dragStartY;
                            // A row in detail mode is mirrored in detail form; otherwise the copy
                            // is laid out as a single-line row sized here.
                            if(Boolean.valueOf(localCMM.draggedItem.isDetail)) {
                                localFrameLayout.setItemCilp(draggedItem.getClipBean());
                                localFrameLayout.expandToDetail();
                            } else {
                                ClipBean clipBean = draggedItem.getClipBean();
                                localFrameLayout.text = clipBean.getText();
                                localFrameLayout.clipBean = clipBean;
                                int type = localFrameLayout.clipBean.getType();
                                localFrameLayout.textView.setText(localFrameLayout.text);
                                localFrameLayout.editText.setText(localFrameLayout.text);

                                String timeFormat = ClipboardItemgroup.formatTime(clipBean.getTime());
                                localFrameLayout.timeView.setText("" + timeFormat);

                                // 单行模式计算目标尺寸
                                localFrameLayout.targetWidth = localFrameLayout.measureTextWidth(localFrameLayout.text) + 2 * localFrameLayout.padding + (localFrameLayout.checkBox.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(25.0F, localFrameLayout.getContext()) : 0);
                                // Worked width: a 200 px text, padding 30 and a visible checkbox
                                // at density 3 (25 dp = 75 px) give 200 + 60 + 75 = 335 px. The
                                // height adds header and footer to the measured text height.
                                localFrameLayout.targetHeight = localFrameLayout.measureTextHeight(localFrameLayout.text) + localFrameLayout.footerHeight + localFrameLayout.headerHeight;

                                // Type 5 clips are forced into detail and edit state with 20 dp
                                // corners, the target width, wrapping height and text only.
                                if(type == 5) {
                                    localFrameLayout.isDetail = true;
                                    localFrameLayout.inEditMode = true;
                                    localFrameLayout.cornerRadius = DensityUtil.dp2px(20.0F, localFrameLayout.getContext());
                                    localFrameLayout.layoutParams =(RelativeLayout.LayoutParams) localFrameLayout.getLayoutParams();
                                    localFrameLayout.layoutParams.width = localFrameLayout.targetWidth;
                                    localFrameLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    localFrameLayout.setLayoutParams(localFrameLayout.layoutParams);
                                    localFrameLayout.showTextOnly();
                                }
                            }
                            // The overlay is attached before the second expandToDetail call, so
                            // that expansion runs on an attached view.
                            windowManager.addView(principalContainerView, dragLayoutParams);
                            if(Boolean.valueOf(draggedItem.isDetail)) {
                                localFrameLayout.expandToDetail();
                            }
                            dragView = principalContainerView;

                            // The list window hides, and its scroll view stops intercepting, so
                            // later moves reach this row's touch listener instead of scrolling the
                            // list.
                            ClipboardListManager.this.owner.hide();
                            ClipboardListManager.this.owner.scrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // for a plain Handler does nothing.
                return false;
            }
        });
        this.itemContainer = itemContainer;
        this.context = context;
        this.windowManager = windowManager;
        this.owner = owner;
        if (MemoWindow.instance == null) {
            MemoWindow.instance = new MemoWindow(context);
        }
        this.detailPopup = MemoWindow.instance;
        //拖动相关属性初始化
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams = localLayoutParams;
        localLayoutParams.flags = 67175696;
        // TOP|LEFT gravity makes x and y absolute offsets from the top-left, matching
        // getLocationInWindow and the raw-touch arithmetic in ACTION_MOVE.
        this.dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        // The window type comes from PermissionChecker, so the overlay uses whatever overlay type
        // it reports.
        this.dragLayoutParams.type = PermissionChecker.getOverlayWindowType();
    }

    /**
     * 添加一个元素到view
     */
    public final View addItemView(final ClipBean itemClip, final int position, boolean focus) {
        // Inflates one row and inserts it at position, so rows at or after that index shift down.
        // It then binds the clip and attaches the type control and the click, item, focus and
        // touch listeners, and returns the row root.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.clip_item_layout, null, false);

        itemContainer.addView(itemView, position);

        final ClipboardItemgroup itemGroup = (ClipboardItemgroup) itemView.findViewById(R.id.item_group);
        final EditText text = (EditText) itemView.findViewById(R.id.item_editText);
        final ImageView circleView = (ImageView) itemView.findViewById(R.id.simple_circle);
        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.task_check);
        itemGroup.setItemCilp(itemClip);
        text.setEnabled(true);
        // With focus true the row's edit field takes focus and the soft keyboard opens right away.
        if (focus) {
            itemGroup.editText.requestFocus();
            ClipboardItemgroup.showKeyboard(itemGroup.getContext());
        }
        itemGroups.add(itemGroup);

        // Control per type: type 1 gets the ring button, 4 the link button, 2 the checkbox and 3
        // the copy button; other types get none here. onSave repeats this mapping when a type
        // changes.
        if (itemClip.getType() == 1) {
            setupRingButton(itemClip, circleView);
        } else if (itemClip.getType() == 4) {
            setupJumpButton(itemClip, circleView);
        } else if (itemClip.getType() == 2) {
            setupCheckBox(itemClip, checkBox,itemGroup);
        } else if (itemClip.getType() == 3) {
            setupCopyButton(itemClip, circleView);
        }

        // A tap has three outcomes. In edit mode it only broadcasts TOUCH_OUTSIDE. A row already
        // in detail re-runs expandToDetail. A collapsed row animates open unless the owner's
        // setGroup is showing.
        itemGroup.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (inEditMode) {
                    context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));
                } else if(itemGroup.getIsDetail()){
                    itemGroup.expandToDetail();
                } else {
                    if (owner.setGroup.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // expand the collapsed item into its detail view
                    if (!itemGroup.inEditMode && itemGroup.canAnimate
                            && (itemGroup.animator == null || !itemGroup.animator.isRunning())) {
                        // canAnimate is cleared before the animators start, so a second tap during
                        // the run fails the guard above and does nothing.
                        itemGroup.cornerRadius = DensityUtil.dp2px(10.0F, itemGroup.getContext());
                        itemGroup.canAnimate = false;
                        itemGroup.isDetail = true;
                        itemGroup.editRelative.setVisibility(View.VISIBLE);
                        itemGroup.bottomGroup.setVisibility(View.VISIBLE);
                        itemGroup.detailGroup.setVisibility(View.VISIBLE);
                        itemGroup.editText.setVisibility(View.VISIBLE);
                        itemGroup.timeView.setVisibility(View.VISIBLE);
                        itemGroup.textView.setVisibility(View.GONE);
                        itemGroup.editControl.setVisibility(View.GONE);
                        itemGroup.topControl.setVisibility(View.GONE);
                        itemGroup.detailIcon.setVisibility(View.VISIBLE);
                        itemGroup.editText.setEnabled(false);
                        // Detail height is the measured height of the full edit text plus header
                        // and footer. Width runs from targetWidth to expandedWidth, and height
                        // from collapsedHeight to this value, both linear over animDuration.
                        itemGroup.targetHeight = itemGroup.measureTextHeight(itemGroup.editText.getText().toString()) + itemGroup.footerHeight + itemGroup.headerHeight;
                        itemGroup.layoutParams = (RelativeLayout.LayoutParams) itemGroup.getLayoutParams();
                        itemGroup.animator = ValueAnimator.ofInt(itemGroup.targetWidth, itemGroup.expandedWidth);
                        itemGroup.animator.setInterpolator(new LinearInterpolator());
                        itemGroup.animator.setDuration(itemGroup.animDuration);
                        itemGroup.animator.addUpdateListener(new WidthUpdateListener(itemGroup));
                        itemGroup.animator.start();
                        ValueAnimator heightAnimator = ValueAnimator.ofInt(itemGroup.collapsedHeight, itemGroup.targetHeight);
                        heightAnimator.setInterpolator(new LinearInterpolator());
                        heightAnimator.setDuration(itemGroup.animDuration);
                        heightAnimator.addUpdateListener(new HeightUpdateListener(itemGroup));
                        // EditEnableListener is attached only to the height animator, so its work
                        // happens when the height run ends.
                        heightAnimator.addListener(new EditEnableListener(itemGroup));
                        heightAnimator.start();
                    }
                }
            }
        });

        itemGroup.setListener(new ClipboardItemgroup.ItemListener() {
            // Deletes the clip from the database and removes the row's view from the container.
            public final void onDelete(final ClipBean clip) {
                itemBusy = false;
                ClipDbManager.getInstance().delete(clip);
                itemContainer.removeView(itemView);
            }

            // Opens the shared memo window and fills it with this clip's text and description,
            // clearing the reminder time field. It then sets the window's reminder listener to
            // light this row's ring icon.
            public final void onRing(final ClipBean clip) {

                ClipboardListManager clipboardListManager = ClipboardListManager.this;
                final ImageView retain = circleView;
                detailPopup.show();

                MemoWindow detailPopup = clipboardListManager.detailPopup;
                String clipText = clip.getText();
                detailPopup.memoHolder.setText(clipText);
                detailPopup.clip = clip;
                detailPopup.memoDes.setText("");
                detailPopup.remindTime.setText("");

                // A description of "" or the literal text "null" leaves the field blank.
                if (!"".equals(clip.getDes()) && !"null".equals(clip.getDes())) {
                    detailPopup.memoDes.setText(clip.getDes());
                }

                // Replaces any listener left by an earlier row, so only the row opened last gets
                // its icon updated.
                clipboardListManager.detailPopup.reminderListener = new MemoWindow.OnReminderSetListener() {
                    public final void onReminderSet() {
                        showRingIcon(retain);
                    }
                };
            }

            // Copy means paste: the text goes to the clipboard and into a focused field through
            // pasteItem.
            public final void onCopy(ClipBean clip) {
                pasteItem(clip);
            }

            // Looks for the first URL in the text and, if found, opens it with ACTION_VIEW in a
            // fixed browser activity. With no match, m.group() throws IllegalStateException; if
            // that activity is missing, startActivity throws. Both cases land in the catch, which
            // offers a plain-text share chooser. The owner window hides in every case.
            public final void onShare(ClipBean clip) {
                try {
                    // Matches http, ftp or https, then a host with a 2-6 letter last label or a
                    // dotted IPv4 address, optional ports and an optional path, ignoring case.
                    Pattern p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(clip.getText());
                    m.find();
                    String url = m.group();
                    if (!"".equals(url) && url.length() > 0) {
                        Intent gloableIntent2 = new Intent();
                        gloableIntent2.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        gloableIntent2.setData(content_url);
                        //如果不设置ClassName则弹出选择对话框，设了就打开相应intent
                        gloableIntent2.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        gloableIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(gloableIntent2);
                    } else {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.from_hitouch));
                        share.putExtra(Intent.EXTRA_TEXT, clip.getText());
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.app_name)));
                    }
                } catch (Exception e) {
                    // The fallback subject is a fixed literal, not the string resource used in the
                    // branch above.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "From HiTouch");
                    share.putExtra(Intent.EXTRA_TEXT, clip.getText());
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent getemail = Intent.createChooser(share, context.getResources().getString(R.string.app_name));
                    getemail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(getemail);
                }
                owner.hide();
            }

            // Resets the shared CaptureResultWindow and loads this clip's text into its text
            // panel. Layout settings come from SettingsStore, the image panel and OCR result are
            // hidden, and each button gets a listener bound to that window.
            public final void onBang(ClipBean clip) {
                CaptureResultWindow.getInstance(context).reset();
                CaptureResultWindow cap = CaptureResultWindow.getInstance(context);

                cap.text = clip.getText();
                cap.text.replaceAll("@", " @ ");

                // Defaults when a key is unset: no stick header, symbols kept, text size 14, line
                // spacing 8, item spacing 0, item padding 10 dp in pixels.
                boolean stickHeader = SettingsStore.getBoolean("is_stick_header", false);
                boolean remainSymbol = SettingsStore.getBoolean("remain_symbol", true);
                int text_size = SettingsStore.getInt("text_size", 14);
                int line_margin = SettingsStore.getInt("line_margin", 8);
                int item_margin = SettingsStore.getInt("item_margin", 0);
                int item_padding = SettingsStore.getInt("item_padding", DensityUtil.dp2px(10.0F, cap.context));

                cap.bigBangWrapper.setStickHeader(stickHeader);
                cap.bigBangLayout.setTextSize(text_size);
                cap.bigBangLayout.setLineSpace(line_margin);
                cap.bigBangLayout.setItemSpace(item_margin);
                cap.bigBangLayout.setTextPadding(item_padding);
                cap.bigBangWrapper.setShowSymbol(remainSymbol);
                cap.bigBangWrapper.setShowSection(SettingsStore.getBoolean("remain_section", false));
                cap.bigBangWrapper.setActionListener(cap.bigBangListener);
                cap.bigBangWrapper.setDefaultLocal(SettingsStore.getBoolean("default_local", false));

                cap.lineView.setVisibility(View.GONE);
                cap.imageLinear.setVisibility(View.GONE);
                cap.textLinear.setVisibility(View.VISIBLE);

                cap.ocrText.setText(cap.text);
                cap.ocrResultLayout.setVisibility(View.GONE);

                cap.searchEnginesList.
                        setOnItemClickListener(new EngineItemClickListener(cap));

                cap.groupLayout.setOnClickListener(new BackClickListener(cap));
                cap.capTextMore.setOnClickListener(new NoOpClickListener(cap));
                cap.capBigBang.setOnClickListener(new ShowLocalTextClickListener(cap));
                // The select-all toggle starts as set before its listener is attached.
                cap.selectAllToggled = true;
                cap.capSelectAll.setOnClickListener(new SelectAllClickListener(cap));
                cap.capTextEdit.setOnClickListener(new EditTextClickListener(cap));
                cap.ocrText.addTextChangedListener(new TextChangeWatcher(cap));

                // The old copy button is hidden by hiding its parent container.
                View textCopyOld = (View) cap.copyButton.getParent();
                textCopyOld.setVisibility(View.GONE);

                String language = LangPrefUtil.getString(cap.context, "lang");
                // An empty or missing "lang" preference falls back to "en".
                if (TextUtils.isEmpty(language)) {
                    cap.language = "en";
                } else {
                    cap.language = language;
                }

                cap.textSearch.setOnLongClickListener(new EngineListLongClickListener(cap));
                cap.textSearch.setOnClickListener(new SearchClickListener(cap));

                final LanguageAdapter adapter = new LanguageAdapter(cap.context);
                cap.langList.setAdapter(adapter);
                cap.textChange.setOnClickListener(new ShowLangListClickListener(cap));
                cap.textTrans.setOnClickListener(new TranslateClickListener(cap));
                cap.langList.setOnItemClickListener(new LangItemClickListener(cap, adapter));
                cap.textCopy.setOnClickListener(new SaveClipClickListener(cap));
                cap.textCapShare.setOnClickListener(new ShareClickListener(cap));

                cap.capDown.setOnClickListener(new ToggleImageGroupClickListener(cap));
                cap.capTextDown.setOnClickListener(new ToggleTextGroupClickListener(cap));

                cap.textCopyPut.setOnClickListener(new ServiceClickListener(cap));

            }

            // Forwarded to actionCallback.onItemsRefreshed; the focus listener also raises this on
            // entering edit mode.
            @Override
            public void onOutsideTouch() {
                actionCallback.onItemsRefreshed();
            }

            // A row expanding is reported to actionCallback as onItemsCleared.
            @Override
            public void onExpand() {
                actionCallback.onItemsCleared();
            }

            // Clears both the manager-wide edit flag and itemBusy, so taps open rows again instead
            // of only broadcasting.
            public final void onCollapse() {
                inEditMode = false;
                itemBusy = false;
            }

            // Removes only the view, not the database row. Type 5 rows are dropped whatever their
            // text; other rows only when their text is empty. TOUCH_OUTSIDE is broadcast in every
            // case.
            @Override
            public void onTextUpdated(ClipBean clip) {
                if (clip.getType() == 5) {
                    // type 5 and empty-text items are removed.
                    itemContainer.removeView(itemView);
                } else if (clip.getText().equals("")) {
                    itemContainer.removeView(itemView);
                }
                itemBusy = false;
                context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));

            }

            // Saves the clip and broadcasts TOUCH_OUTSIDE, then rebuilds the row's control for its
            // possibly changed type. The control the new type does not use is hidden first, so a
            // row never shows both the checkbox and the circle button.
            public final void onSave(ClipBean clip) {
                itemBusy = false;
                ClipDbManager.getInstance().save(clip);
                context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));
                if (clip.getType() == 4) {
                    checkBox.setVisibility(View.GONE);
                    setupJumpButton(clip, circleView);

                } else if (clip.getType() == 2) {
                    circleView.setVisibility(View.GONE);
                    setupCheckBox(clip, checkBox,itemGroup);
                } else if (clip.getType() == 1) {
                    // For type 1 the circle stays hidden unless the clip already has a ring time,
                    // since setupRingButton shows the icon only when ringData is nonzero.
                    checkBox.setVisibility(View.GONE);
                    circleView.setVisibility(View.GONE);
                    setupRingButton(clip, circleView);
                } else if (clip.getType() == 3) {
                    checkBox.setVisibility(View.GONE);
                    setupCopyButton(clip, circleView);
                } else {
                    checkBox.setVisibility(View.GONE);
                    circleView.setVisibility(View.GONE);
                }
            }
        });

        // On focus gain, if edit mode is already on it broadcasts TOUCH_OUTSIDE and clears the
        // flag without entering; otherwise this row enters edit mode. Losing focus always
        // broadcasts TOUCH_OUTSIDE.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (inEditMode) {
                        context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));
                        inEditMode = false;
                    } else {
                        inEditMode = true;
                        // Puts the caret after the last character so typing appends.
                        int pos = text.getText().length();
                        text.setSelection(pos);
                        itemGroup.inEditMode = true;
                        // switch the detail view into edit layout
                        if (itemGroup.isDetail && itemGroup.canAnimate
                                && (itemGroup.animator == null || !itemGroup.animator.isRunning())) {
                            // Only a row already in detail animates into the edit layout. A
                            // collapsed row still gets edit mode, the callback and the list shift,
                            // but no width change.
                            itemGroup.canAnimate = false;
                            itemGroup.topControl.setVisibility(View.VISIBLE);
                            itemGroup.editRelative.setVisibility(View.VISIBLE);
                            itemGroup.editControl.setVisibility(View.VISIBLE);
                            itemGroup.bottomGroup.setVisibility(View.GONE);
                            itemGroup.textView.setVisibility(View.GONE);
                            itemGroup.detailIcon.setVisibility(View.GONE);
                            itemGroup.layoutParams = (RelativeLayout.LayoutParams) itemGroup.getLayoutParams();
                            // Edit layout margins are 15 dp at top and right, zero elsewhere.
                            itemGroup.layoutParams.setMargins(0, DensityUtil.dp2px(15.0F, itemGroup.getContext()),
                                    DensityUtil.dp2px(15.0F, itemGroup.getContext()), 0);
                            // The edit layout spans the screen width minus sideMargin, animated
                            // from the expanded width.
                            int editWidth = itemGroup.screenWidth - itemGroup.sideMargin;
                            itemGroup.layoutParams = (RelativeLayout.LayoutParams) itemGroup.getLayoutParams();
                            itemGroup.animator = ValueAnimator.ofInt(itemGroup.expandedWidth, editWidth);
                            itemGroup.animator.setInterpolator(new LinearInterpolator());
                            itemGroup.animator.setDuration(itemGroup.animDuration);
                            itemGroup.animator.addUpdateListener(new WidthAnimationListener(itemGroup));
                            itemGroup.animator.addListener(new HeightEndListener(itemGroup));
                            itemGroup.animator.start();
                        }
                        // This calls the manager's own ItemListener, so
                        // actionCallback.onItemsRefreshed runs here.
                        if (itemGroup.listener != null) {
                            itemGroup.listener.onOutsideTouch();
                        }
                        // move the list up so the edited item stays visible
                        int[] location = new int[2];
                        itemGroup.getLocationInWindow(location);
                        // screenHeight here holds the row's current top in window coordinates, not
                        // a height.
                        itemGroup.screenHeight = location[1];
                        // The row's grandparent is the view translated, so the layout must keep
                        // the row two levels below the view meant to move.
                        View listParent = (View) itemGroup.getParent().getParent();
                        new ObjectAnimator();
                        // Worked value: an item at screenHeight 600 px with 125 dp = 375 px (density 3)
                        // gives translationY -225, so the item ends 125 dp below the window top.
                        ObjectAnimator scrollAnimator = ObjectAnimator.ofFloat(listParent, "translationY",
                                new float[]{0.0F, -(itemGroup.screenHeight - DensityUtil.dp2px(125.0F, itemGroup.getContext()))});
                        scrollAnimator.setDuration(itemGroup.animDuration);
                        scrollAnimator.start();
                    }
                } else{
                    context.sendBroadcast(new Intent("TOUCH_OUTSIDE"));
                }
            }
        });

        // ACTION_DOWN records the point and schedules drag start after dragDelay. Moving 10 px or
        // more on either axis before then cancels it. Returning false lets the row's click
        // handling still see each event.
        itemGroup.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {

                final float x = paramAnonymousMotionEvent.getRawX();
                final float y = paramAnonymousMotionEvent.getRawY();
                switch (paramAnonymousMotionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        draggedItem = itemGroup;
                        dragHandler.sendEmptyMessageDelayed(dragMessage, dragDelay);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            // Both axes under 10 px keep the pending drag-start message.
                            if (Math.abs((touchDownX - x)) < 10 && Math.abs((touchDownY - y)) < 10) {
                                // still a long press
                            } else {
                                dragHandler.removeMessages(dragMessage);
                            }
                        }
                        if (dragging) {
                            // The overlay keeps the finger's offset inside the row. Example:
                            // touch-down at raw x 300 on a row starting at x 100 gives offset 200,
                            // so a move to 350 puts the overlay at 150.
                            dragLayoutParams.x = ((int) (x - (touchDownX - dragStartX)));
                            dragLayoutParams.y = ((int) (y - (touchDownY - dragStartY)));

                            windowManager.updateViewLayout(dragView, dragLayoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a drag, if the service exists, the text is copied and, 300 ms
                        // later, the service focuses an editable node at the raw release point.
                        if (dragging && TouchAccessibilityService.getInstance() != null) {
                            copyToClipboard(draggedItem.getText());
                            dragHandler.postDelayed(new Runnable() {
                                public void run() {
                                    TouchAccessibilityService service = TouchAccessibilityService.getInstance();
                                    service.focusEditTextAt(service.getRootInActiveWindow(), (int)x, (int)y);
                                }
                            }, 300L);
                            owner.scrollView.requestDisallowInterceptTouchEvent(false);

                            Toast.makeText(context,"Pasted",Toast.LENGTH_SHORT).show();
                        }
                        // Each up clears the drag flag and any pending start message, so a short
                        // tap never turns into a drag after release.
                        dragging = false;
                        dragHandler.removeMessages(dragMessage);
                        try {
                            // Guarded because dragView may be null when no drag has happened, or
                            // already removed by an earlier up or cancel.
                            windowManager.removeViewImmediate(dragView);
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            // During a drag the owner's scroll view was told not to intercept; a
                            // cancel gives interception back.
                            owner.scrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        dragging = false;
                        dragHandler.removeMessages(dragMessage);
                        try {
                            windowManager.removeViewImmediate(dragView);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        return itemView;
    }


    /**
     * Plays the list entry animation. Rows from index 1 on slide down from 50 dp above into place
     * over 200 ms; 210 ms later the first row fades in. With no rows the fade runs at once.
     */
    public final void hideItems() {
        final int delta = DensityUtil.dp2px(50.0F, context);
        if (itemContainer.getChildCount() > 0) {
            for (int i = 1; i < itemContainer.getChildCount(); i++) {
                translateAnimator = new ObjectAnimator();
                translateAnimator = ObjectAnimator.ofFloat(itemContainer.getChildAt(i), "translationY", -delta, 0);
                translateAnimator.setDuration(200);
                translateAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });

                translateAnimator.start();
            }


            // 210 ms is the 200 ms slide plus 10, so the fade starts after the slides end. The
            // Handler uses the calling thread's Looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    fadeInFirstItem();

                }
            }, 200 + 10);
        } else {
            fadeInFirstItem();
        }


    }


    /**
     * Green circle with a copy icon; a tap pastes the clip through pasteItem.
     */
    final void setupCopyButton(final ClipBean clip, final ImageView retain) {
        retain.setImageResource(R.mipmap.circle_copy);
        retain.setVisibility(View.VISIBLE);
        retain.setBackground(context.getResources().getDrawable(R.drawable.bg_circle_green));
        retain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pasteItem(clip);
            }
        });
    }

    /**
     * Changes only the image and background; the click listener and clip state are left as they
     * are.
     */
    public final void showRingIcon(ImageView retain) {
        retain.setImageResource(R.mipmap.new_isring);
        retain.setVisibility(View.VISIBLE);
        Drawable drawable = context.getResources().getDrawable(R.drawable.red_bg_circle);
        retain.setBackground(drawable);
    }

    /**
     * Does nothing unless the accessibility service instance exists. It copies the text, then 300
     * ms later calls focusEditTextsByText with an empty string and shows the toast.
     */
    public final void pasteItem(final ClipBean clip) {

        if (TouchAccessibilityService.getInstance() != null) {
            copyToClipboard(clip.getText());
            dragHandler.postDelayed(new Runnable() {
                public void run() {
                    TouchAccessibilityService.getInstance().focusEditTextsByText("");
                    Toast.makeText(context,"Pasted",Toast.LENGTH_SHORT).show();
                }
            }, 300L);

            // If the list window is visible, its selection state is cleared and it is marked
            // hidden. ALL_SELECT_DISSELECT is broadcast, its root view is hidden and the OffWindow
            // is shown.
            if (!owner.hidden) {
                owner.selectMode = false;
                owner.allSelected = false;
                owner.hidden = true;
                owner.context.sendBroadcast(new Intent("ALL_SELECT_DISSELECT"));
                owner.rootView.setVisibility(View.GONE);
                OffWindow.getInstance(owner.context, owner).show();


            }

        }
    }

    /**
     * Purple circle with a link icon. A tap runs the same URL-open or share fallback as onShare,
     * then hides the owner.
     */
    public final void setupJumpButton(final ClipBean clip, final ImageView circleView) {
        circleView.setVisibility(View.VISIBLE);
        circleView.setBackground(context.getResources().getDrawable(R.drawable.purple_bg_circle));
        circleView.setImageResource(R.mipmap.new_jump);
        circleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Pattern p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(clip.getText());
                    m.find();
                    String url = m.group();
                    if (!"".equals(url) && url.length() > 0) {
                        Intent gloableIntent2 = new Intent();
                        gloableIntent2.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        gloableIntent2.setData(content_url);
                        //如果不设置ClassName则弹出选择对话框，设了就打开相应intent
                        gloableIntent2.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        gloableIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(gloableIntent2);
                    } else {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.from_hitouch));
                        share.putExtra(Intent.EXTRA_TEXT, clip.getText());
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.app_name)));
                    }
                } catch (Exception e) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "From HiTouch");
                    share.putExtra(Intent.EXTRA_TEXT, clip.getText());
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent getemail = Intent.createChooser(share, context.getResources().getString(R.string.app_name));
                    getemail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(getemail);
                }
                owner.hide();
            }
        });
    }

    /**
     * filterByType(2) shows only rows whose clip type is 2; any negative type shows every row.
     * Visibility is set on each group's parent, the inflated row root. An exception from one row
     * is swallowed so the loop carries on.
     */
    public final void filterByType(int type) {
        for (ClipboardItemgroup item : itemGroups) {
            try {
                View parent = ((View) item.getParent());
                if (type >= 0) {
                    if (item.getClipBean().getType() == type) {
                        parent.setVisibility(View.VISIBLE);
                    } else {
                        parent.setVisibility(View.GONE);
                    }
                } else {
                    parent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
           }
        }
    }

    /**
     * Fades child 0 from transparent to opaque over 300 ms; the other rows are moved by hideItems.
     */
    final void fadeInFirstItem() {
        // initial animator
        ObjectAnimator animation = ObjectAnimator.ofFloat(itemContainer.getChildAt(0), "alpha", 0f, 1f);
        animation.setDuration(300);
        animation.start();
    }

    @SuppressLint("NewApi")
    public final void setClips(List<ClipBean> clips) {
        this.clips = clips;

        for (int i = 0; i < clips.size(); i++) {
            addItemView(clips.get(i), i, false);
        }
    }


    /**
     * Replaces the system primary clip with plain text under the label "window_".
     */
    public final void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("window_", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Shows the red ring icon only if a ring time is stored, then sets a tap that switches the
     * alarm off, resets an expired one, or arms a future one.
     */
    public final void setupRingButton(final ClipBean clip, final ImageView ringView) {
        if (clip.getRingData() != 0) {
            showRingIcon(ringView);
        }

        ringView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (clip.isRing()) {
                    clip.setRing(false);
                    ringView.setImageResource(R.mipmap.new_notring);
                    ClipDbManager.getInstance().save(clip);
                    // The alarm id is the clip's time narrowed to int, its low 32 bits, so two
                    // times that differ by a multiple of 2^32 ms give the same id.
                    AlarmScheduler.getInstance(context).cancelAlarm(ClockActivity.class, Long.valueOf(clip.getTime()).intValue());
                } else {
                    Date nowTme = new Date();
                    // A stored time already past, including zero, cannot be armed. The flag and
                    // time are reset, the alarm is cancelled and the user is told to set it again.
                    if (nowTme.getTime() > clip.getRingData()) {
                        clip.setRing(false);
                        clip.setRingData(0L);
                        AlarmScheduler.getInstance(context).cancelAlarm(ClockActivity.class, Long.valueOf(clip.getTime()).intValue());
                        Toast.makeText(context, "Time is over,please set ring again", Toast.LENGTH_SHORT).show();
                        ClipDbManager.getInstance().save(clip);

                        // The button slides 40 px right over 300 ms and is then hidden; a later
                        // onSave with type 1 and a zero time keeps it hidden.
                        TranslateAnimation animation = new TranslateAnimation(0, 40, 0, 0);
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                v.setVisibility(View.GONE);
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        v.startAnimation(animation);
                    } else {

                        // A future time arms the clip and schedules the alarm at ringData with the
                        // clip's repeat type before saving.
                        clip.setRing(true);
                        AlarmScheduler.getInstance(context).prepareIntent(ClockActivity.class, clip).scheduleAlarm(new Date(clip.getRingData()), clip.getRepeatType());
                        ringView.setImageResource(R.mipmap.new_isring);
                        ClipDbManager.getInstance().save(clip);
                    }
                }

            }
        });
    }

    /**
     * The clip's ring flag is used as the done state: checked means struck-through text. The state
     * is applied before the new listener is attached, so this first setChecked does not pass
     * through that listener.
     */
    public final void setupCheckBox(final ClipBean clip, CheckBox checkBox,final ClipboardItemgroup itemGroup) {

        checkBox.setVisibility(View.VISIBLE);

        if (clip.isRing()) {
            itemGroup.strikeText();
            checkBox.setChecked(true);
        } else {
            itemGroup.clearStrike();
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clip.setRing(true);
                    itemGroup.strikeText();
                    ClipDbManager.getInstance().save(clip);
                } else {
                    clip.setRing(false);
                    itemGroup.clearStrike();
                    ClipDbManager.getInstance().save(clip);
                }
            }
        });

    }

    /**
     * Implemented by the list's host: onItemsRefreshed follows a row's outside touch, and
     * onItemsCleared follows a row's expansion.
     */
    public static interface ActionCallback {
        void onItemsRefreshed();

        void onItemsCleared();
    }
}
