package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.kyleduo.switchbutton.SwitchButton;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A gesture's action picked in the dialog is saved and mirrored into the Application. */
@RunWith(RobolectricTestRunner.class)
public class CustomOperationActivityTest {

    @Test
    public void pickedActionIsSavedAndReachesTheApplication() {
        CustomOperationActivity screen = Robolectric.buildActivity(CustomOperationActivity.class).setup().get();
        List<GestureAction> actions = FloatSettings.getActionItems(screen);
        int pick = actions.size() - 1;

        screen.findViewById(R.id.swipe_down_rl).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.gesture_action_lv);
        list.performItemClick(null, pick, pick);

        GestureAction saved = FloatSettings.getActionItem(screen, 304);
        assertEquals(actions.get(pick).actionType, saved.actionType);
        assertEquals(saved.actionType, ((ArcherTouchApplication) screen.getApplication()).iconResourceC);
        assertEquals(actions.get(pick).name, ((TextView) screen.findViewById(R.id.swipe_down_tv)).getText().toString());

        screen.findViewById(R.id.gesture_click_rl).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(actions.get(0).actionType, ((ArcherTouchApplication) screen.getApplication()).widthResourceA);
    }

    @Test
    public void vibrationAndQuickStartSwitchesAreSaved() {
        CustomOperationActivity screen = Robolectric.buildActivity(CustomOperationActivity.class).setup().get();
        ((SwitchButton) screen.findViewById(R.id.gesture_shocking_sb)).setChecked(true);
        ((SwitchButton) screen.findViewById(R.id.quick_start_sb)).setChecked(true);
        assertTrue(screen.getSharedPreferences("key_first_pan", 0).getBoolean("key_vibrator", false));
        assertTrue(screen.getSharedPreferences("key_first_pan", 0).getBoolean("key_first_app", false));
        assertEquals(screen.getString(R.string.enable), ((TextView) screen.findViewById(R.id.shocking_describe_tv)).getText().toString());
    }
}
