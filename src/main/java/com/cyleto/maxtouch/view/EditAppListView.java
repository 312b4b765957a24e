/*
 * Full-screen overlay view that lists launcher apps, filters them by label as the user types and
 * reports the picked package through AppSelectListener. AppLoadRunnable builds allApps on a worker
 * thread, then creates the adapter and posts setAdapter through handler. The search TextWatcher
 * rebuilds filteredApps from allApps and hands it to the adapter, which shows a private copy. A
 * pick, a tap outside the content or Back hides the view and calls onDismiss.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class EditAppListView extends LinearLayout {

    private EditText searchEditText;
    private LinearLayout contentLayout;

    private Context context;

    private LinearLayout rootView;
    private WindowManager.LayoutParams editAppParams;

    private InputMethodManager inputMethodManager;
    private boolean focusRequested;

    private ImageView searchIcon;
    private ImageView deleteIcon;
    private RelativeLayout editTextContainer;
    ListView listView;
    private List<ResolveInfo> resolveInfos;

    /**
     * Package whose row shows a checked box; compared in getView.
     */
    private String currentPackageName;

    /**
     * Each launcher package once, in the order the package manager returned them; the base for the
     * full list and every search.
     */
    private List<AppInfo> allApps;
    /**
     * Packages already in allApps, checked so further launcher activities of the same package are
     * skipped.
     */
    private List<String> addedPackageNames;

    /**
     * Stays null until AppLoadRunnable finishes, so delete, search and setCurrentPackageName need
     * the load to be done first.
     */
    AppListAdapter adapter;

    /**
     * Search hits; cleared and refilled on each text change.
     */
    private List<AppInfo> filteredApps;


    /**
     * Created with the view, so posted runnables run on the thread that built it.
     */
    Handler handler = new Handler();

    public final ArcherTouchApplication getApplication() {
        return (ArcherTouchApplication) getContext().getApplicationContext();
    }

    public final WindowManager.LayoutParams getEditAppParams() {
        return editAppParams;
    }

    /**
     * Called directly on picks and dismissals, so it has to be set before the view is shown.
     */
    public AppSelectListener listener;

    public EditAppListView(Context context) {
        super(context);
        this.context = context;

        // Full-screen window at the top-left corner; without FLAG_NOT_FOCUSABLE the window can
        // take key focus, which the search field and the Back handling in dispatchKeyEvent need.
        editAppParams = new WindowManager.LayoutParams();
        editAppParams.type = PermissionChecker.getOverlayWindowType();
        editAppParams.format = PixelFormat.RGBA_8888;
        editAppParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        editAppParams.gravity = Gravity.LEFT | Gravity.TOP;
        editAppParams.x = 0;
        editAppParams.y = 0;
        editAppParams.width = LayoutParams.MATCH_PARENT;
        editAppParams.height = LayoutParams.MATCH_PARENT;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and added to this view below with MATCH_PARENT params.
        rootView = (LinearLayout) inflater.inflate(R.layout.float_edit_app_list, null);

        searchIcon = (ImageView) rootView.findViewById(R.id.app_search_img);

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);

        editTextContainer = (RelativeLayout) rootView.findViewById(R.id.edittext_container_rl);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_ll);
        deleteIcon = (ImageView) rootView.findViewById(R.id.delete_img);

        // Swallow clicks on the content so they don't reach the dismissing outer listener
        contentLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher, which hides this icon and shows
                // the full list.
                searchEditText.getText().clear();
                adapter.updateApps(allApps);
            }
        });

        editTextContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.requestFocus();
                focusRequested = true;
                // Toggles the soft keyboard, so tapping the box again while it is open can close
                // it.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Blank or whitespace-only text counts as no search: full list, delete icon
                // hidden.
                if (text == null || text.trim().length() == 0) {
                    filteredApps.clear();
                    adapter.updateApps(allApps);
                    deleteIcon.setVisibility(INVISIBLE);

                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    filteredApps.clear();

                    // Case-insensitive match of the search text against app labels
                    for (int i = 0; i < allApps.size(); i++) {
                        if (allApps.get(i).label.toUpperCase().contains(text.trim().toUpperCase())) {
                            filteredApps.add(allApps.get(i));
                        }
                    }
                    // The adapter copies the list, so clearing filteredApps on the next change
                    // leaves the shown rows alone until this call runs again.
                    adapter.updateApps(filteredApps);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ListView) rootView.findViewById(R.id.editAppListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the adapter's copy, which holds the search hits while a search
                // is active.
                listener.onAppSelected2(adapter.getAppInfo(position).packageName);
                setVisibility(View.GONE);
                listener.onDismiss();
            }
        });

        allApps = new ArrayList<AppInfo>();
        addedPackageNames = new ArrayList<String>();
        new Thread(new AppLoadRunnable()).start();

        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);

        filteredApps = new ArrayList<AppInfo>();
        // Taps on this outer view, outside contentLayout, close the picker without a choice.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setVisibility(View.GONE);
                listener.onDismiss();
            }
        });
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Clears the search so all apps show again, then redraws so only the row whose package equals
     * packageName is checked; a null name checks none.
     */
    public final void setCurrentPackageName(String packageName) {
        searchEditText.clearFocus();
        searchEditText.getText().clear();
        adapter.updateApps(allApps);
        this.currentPackageName = packageName;
        adapter.notifyDataSetChanged();
    }

    /**
     * Row views kept in each item's tag so recycled rows skip findViewById.
     */
    final class AppViewHolder {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }


    public final class AppInfo {

        String packageName;
        String label;

        @Override
        public boolean equals(Object o) {
            AppInfo that = (AppInfo) o;
            return this.packageName.equals(that.packageName);
        }
    }

    /**
     * Runs on the thread started in the constructor and fills allApps and addedPackageNames there.
     */
    final class AppLoadRunnable implements Runnable {
        @Override
        public void run() {

            // Collect launcher apps, one entry per package
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Returns one ResolveInfo per launcher activity, so one package can appear several
            // times.
            resolveInfos = pm.queryIntentActivities(intent, 0);
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);

                String appPckageName = resolveInfo.activityInfo.packageName;
                // Example: entries for packages A, B, A add only A and B, in that order, each
                // labeled through AppUtils.getAppName.
                if (!addedPackageNames.contains(appPckageName)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = appPckageName;
                    appInfo.label = AppUtils.getAppName(context, appPckageName);
                    allApps.add(appInfo);
                    addedPackageNames.add(appInfo.packageName);
                }
            }
            adapter = new AppListAdapter(allApps);

            // setAdapter has to run on the thread that owns listView, so it goes through handler.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listView.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Shows a private copy of the given apps, so the caller's lists can be cleared and refilled
     * without touching the rows until updateApps.
     */
    final class AppListAdapter extends BaseAdapter {

        private List<AppInfo> items;

        public AppListAdapter(List<AppInfo> items) {
            this.items = new ArrayList<AppInfo>();
            this.items.addAll(items);
        }

        public AppInfo getAppInfo(int position) {
            return items.get(position);
        }


        /**
         * Replaces the rows with a copy of items and redraws the list.
         */
        public void updateApps(List<AppInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes whenever the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Only new rows are inflated and given a holder; recycled rows reuse their tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_edit_app, parent, false);
                AppViewHolder holder = new AppViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.icon_app_img);
                holder.nameView = (TextView) view.findViewById(R.id.name_app_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbBox);
                view.setTag(holder);
            }

            AppViewHolder holder = (AppViewHolder) view.getTag();
            AppInfo app = items.get(position);
            holder.nameView.setText(app.label);
            // If the package is gone, the icon is left as is, which on a recycled row is the
            // previous app's icon.
            try {
                Drawable drawable = context.getPackageManager().getApplicationIcon(app.packageName);
                holder.iconView.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Set both ways because recycled rows keep the old checked state.
            if (app.packageName.equals(currentPackageName)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return view;
        }
    }

    /**
     * Swallows both down and up of Back; only the up hides the view, and onDismiss follows 500 ms
     * later on a new Handler. Other keys go the normal route.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDismiss();
                    }
                }, 500);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    public final void setmSendEditAppListener(AppSelectListener listener) {
        this.listener = listener;
    }


    /**
     * onAppSelected2 gets the picked package name; onDismiss follows each pick, outside tap and
     * Back release.
     */
    public interface AppSelectListener {

        public void onAppSelected2(String app);

        public void onDismiss();
    }


}
