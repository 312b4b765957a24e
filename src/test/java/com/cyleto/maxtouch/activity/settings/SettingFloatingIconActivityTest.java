package com.cyleto.maxtouch.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.EditAppListActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.kyleduo.switchbutton.SwitchButton;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Float icon size, padding, transparency, position, style, hidden apps and quick start. */
@RunWith(RobolectricTestRunner.class)
public class SettingFloatingIconActivityTest {

    private static SeekBar openSeekBar(SettingFloatingIconActivity screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar);
    }

    @Test
    public void sliderValuesAreSavedAndHandedToTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        ArcherTouchApplication touch = (ArcherTouchApplication) app;
        SettingFloatingIconActivity screen = Robolectric.buildActivity(SettingFloatingIconActivity.class).setup().get();

        openSeekBar(screen, R.id.set_size_rl).setProgress(40);
        assertEquals(1.2f, FloatSettings.getButtonSize(screen), 0.001f);
        assertEquals("120%", ((TextView) screen.findViewById(R.id.size_tv)).getText().toString());

        openSeekBar(screen, R.id.percentage_rl).setProgress(15);
        assertEquals(0.25f, SettingsStore.getPadding(screen), 0.001f);
        assertEquals(0.25f, touch.dimAlpha, 0.001f);
        Intent padding = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.cyleto.maxtouch.change.view.padding", padding.getAction());

        openSeekBar(screen, R.id.transparency_rl).setProgress(40);
        assertEquals(0.5f, SettingsStore.getButtonAlpha(screen), 0.001f);
        assertEquals(0.5f, touch.bubbleAlpha, 0.001f);
    }

    @Test
    public void positionStyleHiddenAppsAndQuickStart() {
        Application app = RuntimeEnvironment.getApplication();
        SettingFloatingIconActivity screen = Robolectric.buildActivity(SettingFloatingIconActivity.class).setup().get();

        screen.findViewById(R.id.position_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 2, 2);
        assertEquals(402, SettingsStore.getSettingFloatMode(screen));
        Intent mode = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(402, mode.getIntExtra("floatmode", 0));
        assertEquals(screen.getString(R.string.mode_left_right), ((TextView) screen.findViewById(R.id.position_tv)).getText().toString());

        screen.findViewById(R.id.style_rl).performClick();
        List<ThemeStyle> themes = FloatSettings.getIconList();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
        assertEquals(themes.get(1).id, FloatSettings.getFloatIcon(screen).id);
        assertEquals(themes.get(1).id, ((ArcherTouchApplication) app).selectedItem.id);

        screen.findViewById(R.id.hidden_list).performClick();
        assertEquals(EditAppListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        EditAppListActivity apps = Robolectric.buildActivity(EditAppListActivity.class).setup().get();
        ((ListView) apps.findViewById(R.id.editAppListView)).performItemClick(null, 0, 0);
        assertTrue(SettingsStore.getHiddenList(apps).contains(app.getPackageName()));
        Intent hidden = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("update_hidden_list", hidden.getAction());

        ((SwitchButton) screen.findViewById(R.id.quick_start_sb)).setChecked(true);
        assertTrue(screen.getSharedPreferences("key_first_pan", 0).getBoolean("key_change_style", false));
    }

    @Test
    public void storedStyleRowsShowTheirNameAndThumbnail() {
        ThemeStyle stored = new ThemeStyle();
        stored.type = "-Gif";
        stored.name = "Orange";
        stored.setGroupName("/sdcard/orange.gif");
        ClipDbManager.getInstance().save(stored);
        ThemeStyle group = new ThemeStyle();
        group.type = "-Group Gif";
        group.name = "Cat";
        group.imagesJson = "[\"/sdcard/cat-hide.gif\"]";
        ClipDbManager.getInstance().save(group);
        SettingFloatingIconActivity screen = Robolectric.buildActivity(SettingFloatingIconActivity.class).setup().get();
        screen.findViewById(R.id.style_rl).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // the two built-in styles, then the stored one
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Orange -Gif", ((TextView) row.findViewById(R.id.name_option)).getText().toString());
        // a stored animated style's thumbnail is its first frame, read from the store's frame list
        assertNotNull(rows.getAdapter().getView(3, null, rows).findViewById(R.id.icon_choice_img).getTag());
    }
}
