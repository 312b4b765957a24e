/*
 * Sets up the float gesture actions: five rows, click, double click and swipe up, down and
 * left/right, each open one shared GestureActionDialog for a gesture code. The action picked in
 * the dialog is saved through FloatSettings and copied into a field on the application object.
 * Three switches sit beside the rows. currentActionType is the shared state: onClick sets it
 * before showGestureDialog, and the selection listener reads it to decide which row, stored slot
 * and application field to update. For that reason, a selection always applies to the row clicked
 * most recently. Two switches write boolean flags to the "key_first_pan" preferences.
 */
package com.cyleto.maxtouch.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.ObjectLogger;
import com.cyleto.maxtouch.dialog.GestureActionDialog;
import com.cyleto.maxtouch.gesture.GestureActionAdapter;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

public class CustomOperationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * These views are looked up in initTitle, which BaseActivity runs before bindListeners and
     * initViews, and both of those use them.
     */
    private TextView swipeUpText;
    private TextView swipeDownText;
    private TextView swipeLeftRightText;
    private TextView gestureClickText;
    private TextView doubleClickText;
    private SwitchButton quickStartSwitch;
    private SwitchButton shockingSwitch;
    private SwitchButton hideIconSwitch;
    private TextView shockingDescribeText;

    /**
     * The dialog is created on first use and reused for every row. Only its title and selected
     * action change between uses.
     */
    private GestureActionDialog gestureDialog;
    // 300 click, 301 double click, 303 swipe up, 304 swipe down, 305 swipe left/right
    private int currentActionType = 303;

    /**
     * Builds the title for the current gesture code and loads the stored action for that code. It
     * pushes both into the dialog and its adapter, then shows the dialog unless it is already
     * visible.
     */
    private void showGestureDialog() {
        if (gestureDialog == null) {
            gestureDialog = new GestureActionDialog(this, actionSelectListener);
        }

        // Swipe up is the fallback title for a code that matches no branch.
        String curGestureText = getResources().getString(R.string.when_slide_up);
        GestureAction action = FloatSettings.getActionItem(this, currentActionType);
        // This check stands apart from the chain below. For 300 nothing below matches, so the
        // click title set here is kept.
        if (currentActionType == 300) {
            curGestureText = getResources().getString(R.string.when_click);
        }
        if (currentActionType == 301) {
            curGestureText = getResources().getString(R.string.when_double_click);
        } else if (currentActionType == 303) {
            curGestureText = getResources().getString(R.string.when_slide_up);
        } else if (currentActionType == 304) {
            curGestureText = getResources().getString(R.string.when_slide_down);
        } else if (currentActionType == 305) {
            // Code 305, the left/right swipe, uses the when_slide_right title.
            curGestureText = getResources().getString(R.string.when_slide_right);
        }

        // update the dialog's title and its selected action
        gestureDialog.titleText = curGestureText;
        // titleView and adapter can be null, so the values are also put in the titleText and
        // currentAction fields. The views are updated directly only when they exist.
        if (gestureDialog.titleView != null) {
            gestureDialog.titleView.setText(curGestureText);
        }
        gestureDialog.currentAction = action;
        if (gestureDialog.adapter != null) {
            GestureActionAdapter actionAdapter = gestureDialog.adapter;
            actionAdapter.selected = action;
            // The redraw moves the highlighted row to the action stored for this gesture.
            actionAdapter.notifyDataSetChanged();
        }
        if (!gestureDialog.isShowing()) {
            gestureDialog.show();
        }
    }

    /**
     * Runs when the user picks an action. It writes the action name into the row for
     * currentActionType, saves the action under that code and copies its actionType into the
     * matching application field.
     */
    private GestureActionDialog.ActionSelectedListener actionSelectListener = new GestureActionDialog.ActionSelectedListener() {
        @Override
        public void onActionSelected(GestureAction action) {
            String gestureText = action.name;
            if (currentActionType == 301) {
                doubleClickText.setText(gestureText);
            } else if (currentActionType == 300) {
                gestureClickText.setText(gestureText);
            } else if (currentActionType == 303) {
                swipeUpText.setText(gestureText);
            } else if (currentActionType == 304) {
                swipeDownText.setText(gestureText);
            } else if (currentActionType == 305) {
                swipeLeftRightText.setText(gestureText);
            } else {
                gestureClickText.setText(gestureText);
            }

            // The action is stored under the gesture code, so later getActionItem calls for that
            // code, in initViews and showGestureDialog, return it.
            FloatSettings.saveActionItem(CustomOperationActivity.this, currentActionType, action);

            // The mapping is 303 to iconResourceB, 304 to iconResourceC, 305 to iconResourceD, 300
            // to widthResourceA and 301 to widthResourceB. For example, an action picked for swipe
            // down has its actionType written to iconResourceC.
            switch (currentActionType){
                case 303:
                    ((ArcherTouchApplication)getApplicationContext()).iconResourceB = action.actionType;
                    break;
                case 304:
                    ((ArcherTouchApplication)getApplicationContext()).iconResourceC = action.actionType;
                    break;
                case 305:
                    ((ArcherTouchApplication)getApplicationContext()).iconResourceD = action.actionType;
                    break;
                case 300:
                    ((ArcherTouchApplication)getApplicationContext()).widthResourceA = action.actionType;
                    break;
                case 301:
                    ((ArcherTouchApplication)getApplicationContext()).widthResourceB = action.actionType;
                    break;
                default:
                    ((ArcherTouchApplication)getApplicationContext()).widthResourceA = action.actionType;
                    break;
            }
            // For a swipe-down choice the log reads "save gesture type:304 action type:" followed
            // by the action's type.
            ObjectLogger.logObject(new StringBuilder().append("save gesture type:")
                    .append(currentActionType).append(" action type:")
                    .append(action.actionType)
                    .toString());
        }
    };

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_custom_gesture);
    }

    @Override
    public final void initTitle() {
        swipeUpText = findViewById(R.id.swipe_up_tv);
        swipeDownText = findViewById(R.id.swipe_down_tv);
        swipeLeftRightText = findViewById(R.id.swipe_left_right_tv);
        gestureClickText = findViewById(R.id.gesture_click_tv);
        doubleClickText = findViewById(R.id.gesture_double_click_tv);
        quickStartSwitch = findViewById(R.id.quick_start_sb);
        shockingSwitch = findViewById(R.id.gesture_shocking_sb);
        hideIconSwitch = findViewById(R.id.toggle_hide_icon_sb);
        shockingDescribeText = findViewById(R.id.shocking_describe_tv);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_gesture);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindListeners() {
        findViewById(R.id.gesture_click_rl).setOnClickListener(this);
        findViewById(R.id.gesture_double_click_rl).setOnClickListener(this);
        findViewById(R.id.swipe_up_rl).setOnClickListener(this);
        findViewById(R.id.swipe_down_rl).setOnClickListener(this);
        findViewById(R.id.swipe_left_right_rl).setOnClickListener(this);
        quickStartSwitch.setOnCheckedChangeListener(this);
        shockingSwitch.setOnCheckedChangeListener(this);
        hideIconSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Fills the five rows from the stored action for each gesture code, then sets the vibration
     * and quick-start switches from their saved flags.
     */
    @Override
    public final void initViews() {
        // init gesture text
        GestureAction gestureAction = FloatSettings.getActionItem(this, 303);
        swipeUpText.setText(gestureAction.name);

        gestureAction = FloatSettings.getActionItem(this, 304);
        swipeDownText.setText(gestureAction.name);

        gestureAction = FloatSettings.getActionItem(this, 305);
        swipeLeftRightText.setText(gestureAction.name);

        gestureAction = FloatSettings.getActionItem(this, 300);
        gestureClickText.setText(gestureAction.name);

        gestureAction = FloatSettings.getActionItem(this, 301);
        doubleClickText.setText(gestureAction.name);

        boolean enable = SettingsStore.isVibratorOn(this);
        shockingSwitch.setCheckedImmediately(enable);
        // The description follows the switch state just set, so it matches the saved flag on
        // entry.
        updateShockingText();

        enable = SettingsStore.isFirstApp(this);
        quickStartSwitch.setCheckedImmediately(enable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.quick_start_sb:
                if (this != null) {
                    // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the flag is on disk
                    // before the handler returns.
                    SharedPreferences.Editor editor = getSharedPreferences("key_first_pan", 0).edit();
                    editor.putBoolean("key_first_app", isChecked);
                    editor.commit();
                }
                break;
            case R.id.gesture_shocking_sb:
                shockingSwitch.setChecked(isChecked);
                if (this != null) {
                    SharedPreferences.Editor editor = getSharedPreferences("key_first_pan", 0).edit();
                    editor.putBoolean("key_vibrator", isChecked);
                    editor.commit();
                }
                // The description is refreshed after saving, so its text follows the new switch
                // state.
                updateShockingText();

                break;
            case R.id.toggle_hide_icon_sb:
                hideIconSwitch.setChecked(isChecked);
                break;
            default:
                break;
        }
    }

    private void updateShockingText() {
        // A checked switch shows the enable text, and an unchecked one shows shocking_disable.
        shockingDescribeText.setText(shockingSwitch.isChecked() ? R.string.enable:R.string.shocking_disable);
    }

    @Override
    public void onClick(View v) {
        // Each row sets its gesture code before opening the dialog, since both the dialog setup
        // and the selection listener read currentActionType.
        switch (v.getId()){
            case R.id.swipe_left_right_rl:{
                currentActionType = 305;
                showGestureDialog();
            }
            break;
            case R.id.swipe_down_rl:{
                currentActionType = 304;
                showGestureDialog();
            }
           break;
            case R.id.swipe_up_rl:{
                currentActionType = 303;
                showGestureDialog();
            }
            break;
            case R.id.gesture_double_click_rl:{
                currentActionType = 301;
                showGestureDialog();
            }
            break;
            case R.id.gesture_click_rl:{
                currentActionType = 300;
                showGestureDialog();
            }
            break;
        }
    }
}
