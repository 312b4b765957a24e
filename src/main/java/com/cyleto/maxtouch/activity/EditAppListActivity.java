/*
 * Lists the packages that have a launcher activity and lets the user tick which ones belong to the
 * stored hidden list. initViews queries the package manager, marks each entry pinned when its
 * package is already in the list read from SettingsStore, sorts the entries and hands them to
 * AppListAdapter. A row tap flips pinned, writes the changed list back through SettingsStore and
 * sends an "update_hidden_list" broadcast. The adapter reads the same appInfos list that the click
 * handler changes, so row positions and entries always match.
 */
package com.cyleto.maxtouch.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.bean.AppEntry;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edit App List
 *
 */

public class EditAppListActivity extends BaseActivity {

    private ListView listView;

    /**
     * Raw query result with one element per launcher activity, so a package with several launcher
     * activities appears several times.
     */
    private List<ResolveInfo> resolvedActivities;

    /**
     * One entry per package after de-duplication, sorted; row positions index into this list.
     */
    private List<AppEntry> appInfos;

    /**
     * In-memory copy of the persisted hidden list; each change is saved whole through
     * SettingsStore.saveHiddenList.
     */
    private List<String> hiddenPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_edit_app);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initTitle() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.hidden_app_list));
    }

    @Override
    public void bindListeners() {

    }

    /**
     * Builds the data and wires the list in one pass; the click handler uses the adapter and the
     * lists created here.
     */
    @Override
    public void initViews() {

        listView = (ListView) findViewById(R.id.editAppListView);

        // load apps info
        PackageManager pm = getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities shown in the launcher, so apps
        // without a launcher entry are not offered.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolvedActivities = pm.queryIntentActivities(mainIntent, 0);
        appInfos = new ArrayList<AppEntry>();
        hiddenPackages = new ArrayList<>();

        hiddenPackages.clear();
        hiddenPackages.addAll(SettingsStore.getHiddenList(EditAppListActivity.this));
        for (int i = 0; i < resolvedActivities.size(); i++) {
            AppEntry info = new AppEntry();
            // label holds the package name, not a display name; getView resolves the visible name
            // and icon from it.
            info.label = resolvedActivities.get(i).activityInfo.packageName;
            if (hiddenPackages.contains(info.label)) {
                info.pinned = true;
            } else {
                info.pinned = false;
            }

            // Duplicate packages are skipped only as far as AppEntry.equals treats two entries for
            // the same package as equal.
            if (!appInfos.contains(info)) {
                appInfos.add(info);
            }
        }

        // With no launcher apps the method returns before the adapter and click listener are set,
        // leaving the list empty.
        if (appInfos == null || appInfos.size() == 0) {
            return;
        }

        // Sorted by AppEntry's natural ordering, which decides the entry each row position maps
        // to.
        Collections.sort(appInfos);
        // push data into list view for display
        final AppListAdapter adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position indexes the sorted appInfos that the adapter shows, so the tapped row's
                // own entry is toggled.
                appInfos.get(position).pinned = !appInfos.get(position).pinned;
                // Saving and broadcasting happen only when the hidden list really changes; a
                // package already present, or already absent, causes no write.
                if (appInfos.get(position).pinned) {
                    if (!hiddenPackages.contains(appInfos.get(position).label)) {
                        hiddenPackages.add(appInfos.get(position).label);
                        SettingsStore.saveHiddenList(EditAppListActivity.this,
                                hiddenPackages);
                        sendBroadcast(new Intent("update_hidden_list"));
                    }
                } else {
                    if (hiddenPackages.contains(appInfos.get(position).label)) {
                        hiddenPackages.remove(appInfos.get(position).label);
                        SettingsStore.saveHiddenList(EditAppListActivity.this,
                                hiddenPackages);
                        sendBroadcast(new Intent("update_hidden_list"));
                    }
                }
                // Re-sorted after the toggle so AppEntry's ordering is reapplied before the rows
                // are redrawn.
                Collections.sort(appInfos);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * add list layout adapter
     */
    final class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated once and its child views cached in a
            // ViewHolder tag; a reused row takes the holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(EditAppListActivity.this).inflate(
                        R.layout.item_edit_app, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.iconImage = (ImageView) convertView
                        .findViewById(R.id.icon_app_img);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.name_app_tv);
                viewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cbBox);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String packageStr = appInfos.get(position).label;

            viewHolder.nameText.setText(AppUtils.getAppName(
                    EditAppListActivity.this, packageStr));
            // If the package can no longer be found, the exception is logged and the icon view
            // keeps the image it already held.
            try {
                Drawable icon = getPackageManager().getApplicationIcon(packageStr);
                viewHolder.iconImage.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Every bind sets the checkbox from pinned, so a recycled row never keeps another
            // entry's tick.
            viewHolder.checkBox.setChecked(appInfos.get(position).pinned);

            return convertView;
        }
    }

    final class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        CheckBox checkBox;
    }

    @Override
    public void onClick(View v) {
    }

}
