/*
 * Full-screen overlay that lays out two arc menus of FloatItem icons, a detail panel and a row of
 * function buttons around an anchor on the left or right screen edge. The constructor adds these
 * as children 0 to 3, and onLayout places each by that index, so the order must hold; switchLayout
 * swaps the function view while keeping it last. Touches go through onTouchAt, which refreshes
 * item bounds via updateItemPositions and keeps selectedItem and selectedIndex. Taps on tagged arc
 * items go to EditViewListener, while function buttons open other screens or post overlay setup to
 * the main looper and then hide the menu.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.FloatItem;
import com.cyleto.maxtouch.bean.FloatMenuConfig;
import com.cyleto.maxtouch.longscreen.LongScreenCutWindow;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.shop.SkinShopActivity;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.cyleto.maxtouch.view.floatmenu.ArcMenu;
import com.zeroapp.maxtouch.R;

import java.util.List;

public final class ExpandFloatMenuView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

    private View functionButtonView;
    /**
     * Tag of the last tagged arc item passed to EditViewListener, set after the listener returns;
     * the ignored tags 0, 5, 6 and 7 leave it unchanged.
     */
    public int lastClickedPosition;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private OnClickListener clickListener = null;
    float iconSize = 0;
    public boolean isEditMode = false;
    /**
     * Arc item views carry Integer tags that index into this list, so every tag must stay below
     * its size.
     */
    public List<FloatItem> items = null;
    /**
     * This class only ever clears it; while it is true, a touch that hits no item keeps the
     * current selection instead of clearing it in onTouchAt.
     */
    public boolean itemHit;
    public Context context;
    public LinearLayout functionContainer;
    /**
     * Item under the last touch that hit one, with its position in selectedIndex; a miss resets
     * both to null and -1, and entering edit mode nulls this one.
     */
    public FloatItem selectedItem = null;
    private EventInvokeListener eventInvokeListener;
    private View smallMenuView;
    private View largeMenuView;
    private View functionView;
    private ChangeModeListener changeModeListener;
    private ArcMenu smallArcMenu;
    private ArcMenu largeArcMenu;

    public FloatMenuConfig menuManager;

    /**
     * The only message id the handler reacts to; messages with any other what are ignored.
     */
    private final int expandMessageId = 1001;
    public EditViewListener editViewListener;
    /**
     * Created with the looper of the constructing thread. On message 1001 it clicks the function
     * view's child with functionButtonView's id, at most once per show(), since show() clears
     * autoClickDone. Returning false lets Handler.handleMessage also run after the callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case expandMessageId: {

                    // clicks the function button only once
                    if (!autoClickDone) {
                        ExpandFloatMenuView.this.
                                functionView.findViewById(functionButtonView.getId()).performClick();
                        autoClickDone = true;
                    }
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

    private boolean autoClickDone = false;
    /**
     * Field initializers run after super(context), so getContext() already works here. anchorX is
     * replaced in onLayout for sides 400 and 401; anchorY is the vertical centre the menus and
     * detail panel are placed around.
     */
    private int anchorX = getApplication().navBarHeight;
    private int anchorY = getApplication().statusBarHeight + getApplication().panelPosition / 2;
    private int bottomY = 0;
    /**
     * -1 whenever nothing is selected.
     */
    public int selectedIndex;

    /**
     * Set false by a hit inside onTouchAt and back to true at its end, so between calls it is
     * always true and only marks whether the current call found an item.
     */
    public boolean selectionPending;

    public ExpandFloatMenuView(Context context) {
        super(context);
        this.selectedItem = null;
        selectionPending = true;
        this.selectedIndex = -1;

        this.context = context;
        // getDimension returns pixels as a float, already scaled for the screen density.
        this.iconSize = this.context.getResources().getDimension(R.dimen.expand_view_small_icon);

        this.smallMenuView = LayoutInflater.from(getContext()).inflate(
                R.layout.expand_float_menu, null);
        this.largeMenuView = LayoutInflater.from(getContext())
                .inflate(R.layout.expand_float_menu_large, null);

        this.smallArcMenu = (ArcMenu) this.smallMenuView.findViewById(R.id.arcmenu_view);
        this.largeArcMenu = (ArcMenu) this.largeMenuView.findViewById(R.id.arcmenu_view_large);
        // Items are loaded before populateMenus, which receives them together with this view.
        this.menuManager = new FloatMenuConfig(this.context, this.smallArcMenu, this.largeArcMenu);
        this.items = this.menuManager.loadItems();
        this.menuManager.populateMenus(this.context, this.items, this);

        // Child order matters: small menu at index 0, large menu 1, detail panel 2 and function
        // view 3, the indices onLayout reads.
        addView(this.smallMenuView);
        addView(this.largeMenuView);

        //show app detail info
        this.detailView = LayoutInflater.from(getContext()).inflate(
                R.layout.detail_float_app, null);
        this.detailIcon = (ImageView) detailView.findViewById(R.id.detail_imageview);
        this.detailName = (TextView) detailView.findViewById(R.id.detail_app_name);
        addView(this.detailView);

        if (this.smallMenuView != null) {
            this.smallArcMenu.toggle();
        }
        if (this.largeMenuView != null) {
            this.largeArcMenu.toggle();
        }

        // Starts with the left-edge function layout; switchLayout later replaces it.
        switchFunctionView(400);

        // -1 for both sizes is MATCH_PARENT, so the overlay covers its whole parent.
        LayoutParams params = new LayoutParams(-1, -1);
        setLayoutParams(params);

        // Focus in touch mode lets this view receive key events, which the back handling in onKey
        // and dispatchKeyEvent depends on.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setBackgroundResource(R.color.dark_black_alpha_70_bg);
        setOnKeyListener(this);
    }

    // side 400 is the left edge, 401 the right edge
    private void switchFunctionView(int side) {
        if (side == 400) {
            functionView = LayoutInflater.from(getContext()).inflate(
                    R.layout.expand_function_view, null);
        } else if (side == 401) {
            functionView = LayoutInflater.from(getContext()).inflate(
                    R.layout.expand_function_view_right, null);
        }
        // Every child of function_container gets this view as click listener; untagged children
        // are routed by view id in onClick.
        functionContainer = (LinearLayout) functionView
                .findViewById(R.id.function_container);
        for (int i = 0; i < functionContainer.getChildCount(); i++) {
            functionContainer.getChildAt(i).setOnClickListener(this);
        }
        // Appended last, so after switchLayout removes the old function view the new one lands
        // again at child index 3.
        addView(functionView);
        requestLayout();
    }

    /**
     * Does nothing while in edit mode. Otherwise this view goes GONE at once and the theme
     * position read by show() is written back to the theme_position preference.
     */
    public final void hide() {
        if (!this.isEditMode) {

            Animation localAnimation = AnimationUtils.loadAnimation(
                    this.context, R.anim.set_slide_pan_dismiss);
            localAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }
                    });
            setVisibility(View.GONE);
            LangPrefUtil.putInt(context, "theme_position", this.themePosition);
        }

    }

    private int getStatusbarHeight() {
        Rect localRect = new Rect();
        getWindowVisibleDisplayFrame(localRect);

        return localRect.top;
    }

    private int getTitleBarHeight() {
        Rect localRect = new Rect();
        getWindowVisibleDisplayFrame(localRect);
        return localRect.top;
    }

    /**
     * Only 400 (left) and 401 (right) change the arc angles. The right ranges mirror the left ones
     * about 180: 255 and 105 are 180 plus and minus 75, and 260 and 100 are 180 plus and minus 80.
     * The anchor is then recomputed and the function view replaced with the layout for that side,
     * printing any exception from the swap.
     */
    public final void switchLayout(int paramInt) {
        if (paramInt == 400) {
            this.smallArcMenu.setAngleRange(-75, 75);
            this.largeArcMenu.setAngleRange(-80, 80);
        } else if (paramInt == 401) {
            this.smallArcMenu.setAngleRange(255, 105);
            this.largeArcMenu.setAngleRange(260, 100);
        }
        updateAnchor();
        try {
            removeView(functionView);
            switchFunctionView(paramInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read only by dispatchKeyEvent: 0 lets the back key hide the menu, while any other value
     * keeps it shown though the key is still consumed.
     */
    int backState;

    public final void setBackState(int backState) {
        this.backState = backState;
    }

    /**
     * Hit-tests a screen point against the items' freshly updated bounds. Every item containing
     * the point is selected in turn, so with overlapping bounds the last index wins. Example: a
     * touch inside item 3 only sets selectedItem to items[3], selectedIndex to 3 and highlights
     * index 3.
     */
    public final synchronized void onTouchAt(int touchX, int touchY) {
        updateItemPositions();
        for (int i = 0; i < this.items.size(); i++) {
            if (((FloatItem) this.items.get(i)).bounds.contains(touchX, touchY)) {
                this.itemHit = false;
                this.selectionPending = false;
                this.selectedItem = ((FloatItem) this.items.get(i));
                this.selectedIndex = i;
                // Items with an actionKey get a fixed icon and label for the four known keys; for
                // any other key the panel is shown with whatever it held before. Items without an
                // actionKey show the app's own icon and name.
                if (selectedItem.actionKey != null) {
                    detailView.setVisibility(View.VISIBLE);
                    // action_open_setting is shown with the clipboard icon and label.
                    if ("action_open_setting".equals(selectedItem.actionKey)) {
                        detailIcon.setImageResource(R.drawable.long_press_clipboard);
                        detailName.setText(R.string.clipboard);
                    } else if ("action_screen_shortcut".equals(selectedItem.actionKey)) {
                        detailIcon.setImageResource(R.drawable.long_press_screenshot);
                        detailName.setText(R.string.setting_screenshot);
                    } else if ("action_screen_recorder".equals(selectedItem.actionKey)) {
                        detailIcon.setImageResource(R.drawable.long_press_video);
                        detailName.setText(R.string.setting_screen_recorder);
                    } else if ("action_translate".equals(selectedItem.actionKey)) {
                        detailIcon.setImageResource(R.drawable.detail_screenshots);
                        detailName.setText(R.string.setting_translate);
                    }
                } else {
                    showDetail(selectedItem);
                }
                // highlightSelected gets the hit index here; -1 below clears the highlight.
                this.menuManager.highlightSelected(i);
            }
        }

        // On a miss the panel, highlight and selection are cleared unless itemHit is true;
        // selectionPending is then reset so the next call starts fresh.
        if (selectionPending && !itemHit) {
            detailView.setVisibility(View.GONE);
            this.menuManager.highlightSelected(-1);
            this.selectedItem = null;
            this.selectedIndex = -1;
        }
        this.selectionPending = true;
    }

    private int themePosition;

    /**
     * Leaves edit mode and shows the three child panels, but this view's own visibility, set GONE
     * by hide() or the back key, is left to the caller. Clearing autoClickDone lets the handler's
     * auto-click fire once more.
     */
    public final void show() {
        this.isEditMode = false;

        this.smallMenuView.setVisibility(View.VISIBLE);
        this.largeMenuView.setVisibility(View.VISIBLE);
        this.functionView.setVisibility(View.VISIBLE);
        autoClickDone = false;
        themePosition = LangPrefUtil.getInt(context, "theme_position", 0);
    }

    /**
     * Example: statusBarHeight 72 and panelPosition 1000 give anchorY 572; requestLayout makes
     * onLayout place the children around it.
     */
    public final void updateAnchor() {
        this.anchorY = (getApplication().statusBarHeight + getApplication().panelPosition / 2);
        requestLayout();
    }

    /**
     * Restores full opacity on index 0 of the small arc menu and indices 0 to 2 of the large one,
     * so those lists need at least one and three views.
     */
    public final void resetAlpha() {
        ((View) this.smallArcMenu.getItems().get(0)).setAlpha(1.0f);
        ((View) this.largeArcMenu.getItems().get(0)).setAlpha(1.0f);
        ((View) this.largeArcMenu.getItems().get(1)).setAlpha(1.0f);
        ((View) this.largeArcMenu.getItems().get(2)).setAlpha(1.0f);
    }

    /**
     * Reloads items and sets the app icons in both menus held by FloatMenuConfig. The old list is
     * cleared first, so any other holder of it sees it empty. Left views come first, skipping
     * action_open_setting; right views next, skipping the screenshot, recorder and translate
     * actions. Each view's Integer tag indexes the new list, for example a right view tagged 4
     * reads items[4].
     */
    public final void refreshIcons() {
        this.items.clear();
        this.items = this.menuManager.loadItems();
        FloatMenuConfig localML = this.menuManager;
        Context localContext = this.context;
        List<FloatItem> localList = this.items;

        List<View> localAL1 = localML.menuLeft.getItems();
        List<View> localAL2 = localML.menuRight.getItems();
        // The nested endless loops finish only through the return once every right-side view is
        // done.
        for (int i = 0; ; i++) {
            if (i >= localAL1.size()) {
                for (int k = 0; ; k++) {
                    if (k >= localAL2.size()) {
                        return;
                    }
                    FloatItem localItem2 = (FloatItem) localList.get(((Integer) ((View) localAL2.get(k)).getTag()).intValue());
                    if ((!"action_screen_shortcut".equals(localItem2.actionKey))
                            && (!"action_screen_recorder".equals(localItem2.actionKey))
                            && (!"action_translate".equals(localItem2.actionKey))) {
                        ImageView localIV2 = (ImageView) localAL2.get(k);
                        try {
                            localIV2.setImageDrawable(localContext.getPackageManager().getApplicationIcon(localItem2.packageName));
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            FloatItem localItem1 = (FloatItem) localList.get(((Integer) ((View) localAL1.get(i)).getTag()).intValue());
            if (!"action_open_setting".equals(localItem1.actionKey)) {
                ImageView localIV1 = (ImageView) localAL1.get(i);
                try {
                    localIV1.setImageDrawable(localContext.getPackageManager().getApplicationIcon(localItem1.packageName));
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies each arc item view's on-screen location into values and its visible global rectangle
     * into bounds of the FloatItem its tag points to. onTouchAt and onLayout call this so hit
     * tests use positions from the current layout.
     */
    private void updateItemPositions() {
        if (this.smallArcMenu != null) {
            for (View view : this.smallArcMenu.getItems()) {
                ImageView iv = (ImageView) view;
                int i = ((Integer) iv.getTag()).intValue();
                FloatItem floatItem = this.items.get(i);
                int[] location = new int[2];
                iv.getLocationOnScreen(location);
                floatItem.values = location;
                Rect rect = new Rect();
                iv.getGlobalVisibleRect(rect);
                floatItem.bounds = rect;
            }
        }
        if (this.largeArcMenu != null) {
            for (View view : this.largeArcMenu.getItems()) {
                ImageView iv = (ImageView) view;
                int i = ((Integer) iv.getTag()).intValue();
                FloatItem floatItem = this.items.get(i);
                int[] location = new int[2];
                iv.getLocationOnScreen(location);
                floatItem.values = location;
                Rect rect = new Rect();
                iv.getGlobalVisibleRect(rect);
                floatItem.bounds = rect;
            }
        }
    }

    /**
     * Shows the detail panel with the app's icon and name; if the package is not found the icon
     * keeps its previous image while the name is still set from AppUtils.
     */
    public final void showDetail(FloatItem floatItem) {
        this.detailView.setVisibility(View.VISIBLE);
        PackageManager localPackageManager = this.context.getPackageManager();
        try {
            Drawable localDrawable = localPackageManager.getApplicationIcon(floatItem.packageName);
            this.detailIcon.setImageDrawable(localDrawable);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        this.detailName.setText(AppUtils.getAppName(this.context, floatItem.packageName));
    }

    public ImageView detailIcon;
    public View detailView;
    public TextView detailName;

    /**
     * Casts the application context, so it throws ClassCastException unless the app's Application
     * class is ArcherTouchApplication; the anchor field initializers depend on it too.
     */
    public final ArcherTouchApplication getApplication() {
        return (ArcherTouchApplication) getContext().getApplicationContext();
    }

    @Override
    public final void onClick(View paramView) {

        // Arc items carry Integer tags and are handled as item picks; untagged views are function
        // buttons dispatched by id.
        if (paramView.getTag() != null) {
            int i = ((Integer) paramView.getTag()).intValue();

            if ((i == 0) || (i == 6)
                    || (i == 5) || (i == 7)) {
                // no action for these positions
            } else {
                // editViewListener must be set through setMshowEditViewListener before such a
                // click arrives. Enabled items pass their package name, disabled ones pass null.
                FloatItem localFloatItem = (FloatItem) this.items.get(i);
                if (localFloatItem.enabled) {
                    editViewListener.onAppSelected(localFloatItem.packageName);
                } else {
                    editViewListener.onAppSelected(null);
                }
                lastClickedPosition = ((Integer) paramView.getTag()).intValue();
            }
        } else {
            switch (paramView.getId()) {
                case R.id.img_change_location:
                    // The listener is optional; the menu is hidden either way.
                    if (changeModeListener != null) {
                        changeModeListener.onChangeLocation();
                    }
                    hide();
                    break;
                case R.id.img_change_style: {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    Intent intent = new Intent(this.context, SkinShopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                    hide();

                }
                break;
                // enter edit mode: dim action items and blank out disabled ones
                case R.id.edit_position_img: {
                    isEditMode = true;
                    menuManager.highlightSelected(-1);
                    selectedItem = null;
                    detailView.setVisibility(View.GONE);
                    // Only the function buttons are hidden; the arc menus stay visible for
                    // editing. In the loop below config.icon is reused as a scratch reference for
                    // each view in turn.
                    functionContainer.setVisibility(View.GONE);
                    FloatMenuConfig config = menuManager;
                    List<FloatItem> itemList = items;
                    for (int j = 0; j < itemList.size(); j++) {
                        FloatItem floatItem = itemList.get(j);
                        // Relies on views having the same order and at least the same length
                        // as items.
                        config.icon = (ImageView) config.views.get(j);
                        if (floatItem.actionKey != null) {
                            config.icon.setAlpha(0.2F);
                        } else if (!floatItem.enabled) {
                            config.icon.setImageResource(R.drawable.transparent_bg_circle);
                        }
                    }
                    // isEditMode is already true, so hide() returns at once and the menu stays on
                    // screen.
                    hide();
                }
                break;
                //take a long screenshot
                case R.id.img_long_screen:
                {
                    // Posted to the main looper, so the overlay windows are added on a later loop
                    // turn, after hide() below has already run. The LONG_SCREEN_IMAGE count rises
                    // on each press, even when the windows are already attached.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LongScreenCutWindow window = LongScreenCutWindow.getInstance(getContext());
                            window.isFinished = false;
                            int count = LangPrefUtil.getInt(window.context, "LONG_SCREEN_IMAGE", 0);
                            LangPrefUtil.putInt(window.context, "LONG_SCREEN_IMAGE", count + 1);
                            // Windows are added only when centerControlView is not attached, so a
                            // second press does not add the same views again.
                            if (!window.centerControlView.isAttachedToWindow()) {
                                window.screenHeight = DisplayUtils.getScreenHeight(window.context);
                                window.screenWidth = DisplayUtils.getScreenWidth(window.context);
                                // Example: 1080 wide with handleWidth 200 gives centerX 440.
                                window.centerX = window.screenWidth / 2.0F - window.handleWidth / 2;
                                window.centerY = window.screenHeight / 2.0F - window.handleHeight / 2;
                                // The border line sizes below read rectWidth and rectHeight as
                                // they stand after initRect().
                                window.initRect();
                                window.maskParams.flags = 67175704;
                                window.maskParams.gravity = 51;
                                window.maskParams.width = -1;
                                window.maskParams.height = -1;
                                window.maskParams.format = -3;
                                window.maskParams.type = PermissionChecker.getOverlayWindowType();
                                try {
                                    // A failure here is printed, and the following views are still
                                    // added.
                                    window.windowManager.addView(window.selectView, window.maskParams);
                                    window.selectView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Four border lines: left at x 0 and right at x screenWidth, each
                                // handleOffset wide and rectHeight tall; top, and bottom at y
                                // screenHeight, each rectWidth wide and handleOffset tall.
                                window.leftLineLayoutParams.flags = 67175688;
                                window.leftLineLayoutParams.gravity = 51;
                                window.leftLineLayoutParams.width = window.handleOffset;
                                window.leftLineLayoutParams.height = (int) window.rectHeight;
                                window.leftLineLayoutParams.x = 0;
                                window.leftLineLayoutParams.format = -3;
                                window.leftLineLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                try {
                                    window.windowManager.addView(window.leftLine, window.leftLineLayoutParams);
                                    window.leftLine.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                window.topLineLayoutParams.flags = 67175688;
                                window.topLineLayoutParams.gravity = 51;
                                window.topLineLayoutParams.width = (int) window.rectWidth;
                                window.topLineLayoutParams.height = window.handleOffset;
                                window.topLineLayoutParams.format = -3;
                                window.topLineLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                try {
                                    window.windowManager.addView(window.topLine, window.topLineLayoutParams);
                                    window.topLine.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                window.rightLineLayoutParams.flags = 67175688;
                                window.rightLineLayoutParams.gravity = 51;
                                window.rightLineLayoutParams.width = window.handleOffset;
                                window.rightLineLayoutParams.height = (int) window.rectHeight;
                                window.rightLineLayoutParams.format = -3;
                                window.rightLineLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                window.rightLineLayoutParams.x = (int) window.screenWidth;
                                try {
                                    window.windowManager.addView(window.rightLine, window.rightLineLayoutParams);
                                    window.rightLine.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                window.bottomLineLayoutParams.flags = 67175688;
                                window.bottomLineLayoutParams.gravity = 51;
                                window.bottomLineLayoutParams.width = (int) window.rectWidth;
                                window.bottomLineLayoutParams.height = window.handleOffset;
                                window.bottomLineLayoutParams.format = -3;
                                window.bottomLineLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                window.bottomLineLayoutParams.y = (int) window.screenHeight;
                                try {
                                    window.windowManager.addView(window.bottomLine, window.bottomLineLayoutParams);
                                    window.bottomLine.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                window.toolLayoutParams.flags = 67175688;
                                window.toolLayoutParams.gravity = 53;
                                window.toolLayoutParams.width = -2;
                                window.toolLayoutParams.height = -2;
                                window.toolLayoutParams.format = -3;
                                window.toolLayoutParams.x = 0;
                                window.toolLayoutParams.y = 0;
                                window.toolLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                try {
                                    window.windowManager.addView(window.longImageRootView, window.toolLayoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // longImageRootView is added, then hidden at once. toolLayoutParams
                                // is reused for every button that follows.
                                window.longImageRootView.setVisibility(View.GONE);
                                window.toolLayoutParams.flags = 67175688;
                                window.toolLayoutParams.gravity = 51;
                                window.toolLayoutParams.width = DensityUtil.dip2px(80.0F, window.context);
                                window.toolLayoutParams.height = DensityUtil.dip2px(80.0F, window.context);
                                window.toolLayoutParams.format = -3;
                                // Example at density 3 on 1080x2340: x = 540 - 120 = 420, y = 2340
                                // - 396 - topOffset.
                                window.toolLayoutParams.x = DisplayUtils.getScreenWidth(window.context) / 2
                                        - DensityUtil.dip2px(80.0F, window.context) / 2;
                                window.toolLayoutParams.y = DisplayUtils.getScreenHeight(window.context)
                                        - DensityUtil.dip2px(132.0F, window.context) - window.topOffset;
                                window.toolLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                window.windowManager.addView(window.startButton, window.toolLayoutParams);
                                window.startButton.setVisibility(View.VISIBLE);
                                window.toolLayoutParams.flags = 67175688;
                                window.toolLayoutParams.gravity = 51;
                                window.toolLayoutParams.width = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.height = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.format = -3;
                                window.toolLayoutParams.x = DensityUtil.dip2px(16.0F, window.context);
                                window.toolLayoutParams.y = DensityUtil.dip2px(24.0F, window.context);
                                window.toolLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                // Close button, 40dp square at 16dp and 24dp from the top left; at
                                // density 3 that is 120 px wide at x 48, y 72.
                                window.windowManager.addView(window.closeButton, window.toolLayoutParams);
                                window.closeButton.setVisibility(View.VISIBLE);
                                window.toolLayoutParams.flags = 67175688;
                                window.toolLayoutParams.gravity = 51;
                                window.toolLayoutParams.width = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.height = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.format = -3;
                                // Square and smart buttons, each 40dp wide, sit mirrored about the
                                // screen centre: square spans from 117dp to 77dp left of it, smart
                                // from 77dp to 117dp right of it. At density 3 on a 1080-wide
                                // screen their x values are 189 and 771.
                                window.toolLayoutParams.x = DisplayUtils.getScreenWidth(window.context) / 2
                                        - DensityUtil.dip2px(117.0F, window.context);
                                window.toolLayoutParams.y = DisplayUtils.getScreenHeight(window.context)
                                        - DensityUtil.dip2px(109.0F, window.context) - window.topOffset;
                                // type is not set again for the square and smart buttons; they
                                // keep the overlay type already in toolLayoutParams.
                                window.windowManager.addView(window.squareButton, window.toolLayoutParams);
                                window.squareButton.setVisibility(View.VISIBLE);
                                window.toolLayoutParams.flags = 67175688;
                                window.toolLayoutParams.gravity = 51;
                                window.toolLayoutParams.width = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.height = DensityUtil.dip2px(40.0F, window.context);
                                window.toolLayoutParams.format = -3;
                                window.toolLayoutParams.x = DisplayUtils.getScreenWidth(window.context) / 2
                                        + DensityUtil.dip2px(77.0F, window.context);
                                window.toolLayoutParams.y = DisplayUtils.getScreenHeight(window.context)
                                        - DensityUtil.dip2px(109.0F, window.context) - window.topOffset;
                                window.windowManager.addView(window.smartButton, window.toolLayoutParams);
                                window.centerLayoutParams.flags = 67175688;
                                window.centerLayoutParams.gravity = 51;
                                window.centerLayoutParams.width = -2;
                                window.centerLayoutParams.height = -2;
                                window.centerLayoutParams.format = -3;
                                // With centerX 440 and handleWidth 200 this gives x 340. Half the
                                // width is subtracted again here.
                                window.centerLayoutParams.x = (int) window.centerX - window.handleWidth / 2;
                                window.centerLayoutParams.y = (int) window.centerY - window.topOffset - window.handleWidth / 2;
                                window.centerLayoutParams.type = PermissionChecker.getOverlayWindowType();
                                try {
                                    // centerControlView is added last, and it is the view the
                                    // attached check above tests.
                                    window.windowManager.addView(window.centerControlView, window.centerLayoutParams);
                                    window.centerControlView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                window.smartButton.setVisibility(View.VISIBLE);
                                window.closeButton.setImageResource(R.mipmap.close);
                                // Listeners were attached by the window itself. The borders, centre
                                // and focus start at the screen middle.
                                window.updateSelectRect(window.screenWidth / 2.0F, window.screenHeight / 2.0F);
                                window.updateHandlePositions();
                                window.moveCenterButton(window.screenWidth / 2.0F, window.screenHeight / 2.0F);
                                window.selectView.setCenter(window.screenWidth / 2.0F, window.screenHeight / 2.0F);
                            }
                        }
                    });

                    hide();
                }
                break;

                case R.id.img_part_area_location://region recorder
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Apart from a toast, nothing happens while a recording runs or when
                            // the recorder is already connected. Without a stored projection
                            // intent it opens RegionScreenRecorderActivity; with one it restarts
                            // projection and shows the progress window paused.
                            final RecordService recordService = RegionScreenRecorder.getInstance(context).recordService;
                            if (recordService != null && recordService.recording) {
                                ToastUtils.showToast("is recording");
                            } else if (!RegionScreenRecorder.getInstance(context).connected) {
                                if (RegionScreenRecorder.getInstance(context).projectionIntent == null) {
                                    // FLAG_ACTIVITY_NEW_TASK as in the skin shop case; the
                                    // progress window is shown right after the activity starts.
                                    Intent intent = new Intent(context, RegionScreenRecorderActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    FloatingProgressWindow.getInstance(context).show();
                                } else {
                                    RegionScreenRecorder.getInstance(context).startProjection();
                                    FloatingProgressWindow.getInstance(context).paused = true;
                                    FloatingProgressWindow.getInstance(context).pause();
                                    FloatingProgressWindow.getInstance(context).show();
                                }
                            }
                        }
                    });
                    // As above, hide() runs before the posted recorder code.
                    hide();
                }
                break;
                default: {
                }
                break;
            }
        }

    }

    @Override
    public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
        int i = paramKeyEvent.getKeyCode();
        boolean bool = false;
        // 4 is KEYCODE_BACK, the key dispatchKeyEvent compares by name; other keys are not
        // consumed.
        if (i == 4) {
            setVisibility(View.GONE);
            bool = true;
        }
        return bool;
    }

    /**
     * Places children by hand. Children 0 and 1, the arc menus, go to the left edge for
     * panelHeight 400 or flush right for 401, vertically centred on anchorY plus statusBarHeight.
     * Example: anchorY 572, height 600 and statusBarHeight 72 give top 344 and bottom 944. For
     * other panelHeight values anchorX keeps its previous value.
     */
    @Override
    protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        int i = 0;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getApplication());
        for (i = 0; i < 2; i++) {
            View localView = getChildAt(i);
            if (localView != null) {
                if (getApplication().panelHeight == 400) {
                    this.anchorX = 0;
                } else if (getApplication().panelHeight == 401) {
                    this.anchorX = (DisplayUtils.getScreenWidth(this.context) - localView.getMeasuredWidth());
                }
                localView.layout(this.anchorX, this.anchorY - localView.getMeasuredHeight() / 2 + statusBarHeight, this.anchorX + localView.getMeasuredWidth(), this.anchorY + localView.getMeasuredHeight() / 2 + statusBarHeight);
                // bottomY ends as the bottom of child 1, which the function view is bottom-aligned
                // to.
                this.bottomY = localView.getBottom();
            }

            // Item bounds are refreshed after each menu is placed, so they match this layout pass.
            updateItemPositions();
        }
        // Detail panel, 198dp (140 plus 58) in from the chosen edge. At density 3 that is 594 px,
        // so on the right side of a 1080-wide screen a 300-wide panel starts at 1080 - 594 - 300 =
        // 186.
        View localView = getChildAt(2);
        if (localView != null) {
            int j = 0;
            if (getApplication().panelHeight == 400) {
                j = DisplayUtils.dip2px(this.context, 140.0f) + DisplayUtils.dip2px(this.context, 58.0f);
            } else if (getApplication().panelHeight == 401) {
                j = DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dip2px(this.context, 140.0f) - DisplayUtils.dip2px(this.context, 58.0f) - localView.getMeasuredWidth();
            }
            localView.layout(j, this.anchorY - localView.getMeasuredHeight() / 2 + statusBarHeight, j + localView.getMeasuredWidth(), this.anchorY + localView.getMeasuredHeight() / 2 + statusBarHeight);
        }
        // The function view, child 3, has no null check and must exist. It is centred
        // horizontally, shifted 20dp right for 400 or 30dp left for 401, with its bottom at
        // bottomY plus statusBarHeight. Example: screen 1080, view 600 wide, density 3 gives left
        // 540 - 300 + 60 = 300. Other panelHeight values leave it unplaced here.
        View localView2 = getChildAt(3);
        if (getApplication().panelHeight == 400) {
            localView2.layout(DisplayUtils.getScreenWidth(this.context) / 2 - localView2.getMeasuredWidth() / 2 + DisplayUtils.dip2px(this.context, 20.0f), this.bottomY - localView2.getMeasuredHeight() + statusBarHeight, DisplayUtils.getScreenWidth(this.context) / 2 + localView2.getMeasuredWidth() / 2 + DisplayUtils.dip2px(this.context, 20.0f), statusBarHeight + this.bottomY);
        } else if (getApplication().panelHeight == 401) {
            localView2.layout(DisplayUtils.getScreenWidth(this.context) / 2 - localView2.getMeasuredWidth() / 2 - DisplayUtils.dip2px(this.context, 30.0f), this.bottomY - localView2.getMeasuredHeight() + statusBarHeight, DisplayUtils.getScreenWidth(this.context) / 2 + localView2.getMeasuredWidth() / 2 - DisplayUtils.dip2px(this.context, 30.0f), statusBarHeight + this.bottomY);
        }
    }

    @Override
    protected final void onMeasure(int paramInt1, int paramInt2) {
        // measureChildren measures every child with this view's specs, so onLayout can use their
        // measured sizes for its manual placement.
        super.onMeasure(paramInt1, paramInt2);
        measureChildren(paramInt1, paramInt2);
    }

    public final void setChangeModeListener(ChangeModeListener paramChangeModeListener) {
        this.changeModeListener = paramChangeModeListener;
    }

    /**
     * Keeps the listener in clickListener as well as passing it on to the base view.
     */
    @Override
    public final void setOnClickListener(OnClickListener paramOnClickListener) {
        this.clickListener = paramOnClickListener;
        super.setOnClickListener(paramOnClickListener);
    }

    public final void setOnEventInvokeListener(EventInvokeListener eventInvokeListener) {
        this.eventInvokeListener = eventInvokeListener;
    }

    /**
     * Called when the change-location button is pressed, before the menu hides.
     */
    public interface ChangeModeListener {
        void onChangeLocation();
    }

    public interface EventInvokeListener {
    }

    public final void setMshowEditViewListener(EditViewListener the_editViewListener) {
        editViewListener = the_editViewListener;
    }

    /**
     * Receives the package name of a tapped enabled item, or null for a disabled one.
     */
    public interface EditViewListener {
        void onAppSelected(String packageName);
    }

    /**
     * Back is consumed here and never reaches super.dispatchKeyEvent, so the OnKeyListener set in
     * the constructor does not see back events sent through this method; other keys take the
     * normal path.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.backState == 0) {
                setVisibility(GONE);
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
