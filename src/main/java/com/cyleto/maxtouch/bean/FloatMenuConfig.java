/*
 * Builds the slot list of a two-sided floating menu and turns it into icon views. loadItems reads
 * a stored list from shared preferences; if there is none, it builds thirteen default slots from
 * ranked packages plus four action slots. populateMenus then puts slots 0 to 4 on the left ArcMenu
 * and the remaining slots on the right, tagging each view with its slot index. highlightSelected
 * finds views by those tags in the combined views list, so it must run after populateMenus.
 */
package com.cyleto.maxtouch.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.maxtouch.utils.AppLaunchRanking;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.view.floatmenu.ArcMenu;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class FloatMenuConfig {
    public ArcMenu menuLeft, menuRight;
    public List<View> views;
    public ImageView icon;
    /**
     * Slot list shared by loadItems and fillAppNames; it stays null until loadItems runs.
     */
    List<FloatItem> items = null;
    public Context context = null;

    public FloatMenuConfig(Context context, ArcMenu leftMenu, ArcMenu rightMenu) {
        this.context = context;
        this.menuLeft = leftMenu;
        this.menuRight = rightMenu;
    }

    /**
     * Gives each disabled slot without an action key an app package, in slot order. Packages are
     * taken from the front of a list that leaves out the packages already held by enabled slots.
     * Each such slot uses up one package, so the list needs at least as many entries as there are
     * such slots.
     */
    private void fillAppNames(Context context) {
        List<String> selectedPackages = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).enabled) {
                selectedPackages.add(items.get(i).packageName);
            }
        }
        List<String> availablePackages = AppLaunchRanking.getPackagesExcluding(selectedPackages, context);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).enabled && TextUtils.isEmpty(items.get(i).actionKey)) {
                items.get(i).packageName = availablePackages.get(0);
                availablePackages.remove(0);
            }
        }
    }

    /**
     * Returns the slot list and also keeps it in items for fillAppNames.
     */
    public final List<FloatItem> loadItems() {
        // Cleared first so that a failed or empty read falls through to the defaults below.
        items = null;
        if (context != null) {
            String savedData;
            if (context == null) {
                savedData = null;
            } else {
                savedData = context.getSharedPreferences(
                        "key_float_app_path", Context.MODE_PRIVATE).getString("key_float_app", "");
            }
            String storedString = savedData;
            // An empty string is also the default when nothing was saved; it skips parsing and
            // leads to the default list.
            if (!TextUtils.isEmpty(storedString)) {
                items = SettingsStore.parseHiddenItemList(storedString);
            }
        }

        // Trace of the defaults with nine ranked packages p0 to p8. Settings at 0 gives [settings,
        // p0..p8]. Screenshot at 5 gives [settings, p0..p3, screenshot, p4..p8]. Video at 6 and
        // translate at 7 then follow it, for thirteen slots.
        if (items == null || items.size() == 0) {
            // Default items
            items = new ArrayList<>();
            // Needs at least nine ranked packages, since indexes 0 to 8 are read.
            List<String> rankedPackages = AppLaunchRanking.getRankedPackages(context);
            for (int i = 0; i < 9; i++) {
                FloatItem item = new FloatItem();
                item.packageName = rankedPackages.get(i);
                item.enabled = false;
                items.add(item);
            }
            FloatItem settingsItem = new FloatItem();
            settingsItem.actionKey = "action_open_setting";
            FloatItem screenshotItem = new FloatItem();
            screenshotItem.actionKey = "action_screen_shortcut";
            FloatItem videoItem = new FloatItem();
            videoItem.actionKey = "action_screen_recorder";
            FloatItem translateItem = new FloatItem();
            translateItem.actionKey = "action_translate";
            // The insert order matters: each index assumes the earlier inserts, because the
            // settings slot at 0 shifts the packages before the other actions are placed.
            items.add(0, settingsItem);
            items.add(5, screenshotItem);
            items.add(6, videoItem);
            items.add(7, translateItem);
        } else {
            // A stored list keeps its enabled slots and gets fresh packages in its other app
            // slots.
            fillAppNames(context);
        }
        return items;
    }

    /**
     * Enlarges the view whose integer tag equals selectedIndex to 1.3 times with no animation
     * time, and shrinks back to normal any view marked as enlarged. The "1.3" mark kept under
     * tag_img lets later calls find the enlarged view without touching views that were never
     * scaled.
     */
    public final void highlightSelected(int selectedIndex) {
        int idx = 0;
        while (idx < views.size()) {
            // The plain tag holds the slot index set in populateMenus; a view without an Integer
            // tag would fail this cast.
            int targetIndex = (Integer) views.get(idx).getTag();
            if (selectedIndex == targetIndex) {
                views.get(idx).animate().scaleX(1.3f).scaleY(1.3f).setDuration(0L).start();
                views.get(idx).setTag(R.id.tag_img, "1.3");
            } else {
                Object tagImg = views.get(idx).getTag(R.id.tag_img);
                if (tagImg != null && "1.3".equals((String) tagImg)) {
                    views.get(idx).animate().scaleX(1f).scaleY(1f).setDuration(0L).start();
                    views.get(idx).setTag(R.id.tag_img, "1");
                }
            }
            idx++;
        }
    }

    /**
     * Expects items in the order loadItems gives. Slots 0 to 4 go to the left menu and the rest to
     * the right, so a list shorter than five slots throws in the first loop.
     */
    public final void populateMenus(Context context, List<FloatItem> items, View.OnClickListener clickListener) {
        int padding = DisplayUtils.dpToPx(context, 7.0F);

        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setTag(i);
            // On the left, only the settings action has its own icon; any other slot is treated as
            // an app package.
            if ("action_open_setting".equals(items.get(i).actionKey)) {
                imageView.setImageResource(R.drawable.long_clipboard);
                imageView.setBackgroundResource(R.drawable.green_bg_circle);
            } else {
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(items.get(i).packageName);
                    imageView.setImageDrawable(icon);
                    imageView.setBackgroundResource(R.drawable.white_bg_circle);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            menuLeft.addItem(imageView, clickListener);
        }

        // Right-side action slots are matched by key; any other slot is treated as an app package.
        for (int i = 5; i < items.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setTag(i);
            if ("action_screen_shortcut".equals(items.get(i).actionKey)) {
                imageView.setImageResource(R.drawable.long_screenshot);
                imageView.setBackgroundResource(R.drawable.blue_bg_circle);
            } else if ("action_screen_recorder".equals(items.get(i).actionKey)) {
                imageView.setImageResource(R.drawable.long_video);
                imageView.setBackgroundResource(R.drawable.yellow_bg_circle);
            } else if ("action_translate".equals(items.get(i).actionKey)) {
                imageView.setImageResource(R.drawable.long_translate);
                imageView.setBackgroundResource(R.drawable.blue_bg_circle);
            } else {
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(items.get(i).packageName);
                    imageView.setImageDrawable(icon);
                    imageView.setBackgroundResource(R.drawable.white_bg_circle);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            menuRight.addItem(imageView, clickListener);
        }

        // highlightSelected matches views by tag, so it does not depend on the order of this
        // joined list.
        views = menuLeft.getItems();
        views.addAll(menuRight.getItems());
    }
}
