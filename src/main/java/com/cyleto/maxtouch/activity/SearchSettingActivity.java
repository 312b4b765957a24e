/*
 * Shows the chosen search engine and lets the user change it. initTitle reads the "search_engines"
 * value through LangPrefUtil and shows "google" when it is empty. Tapping the row opens a
 * SearchEngineDialog with this activity as its listener, and onEngineSelected reads the stored
 * value again to update the label.
 */
package com.cyleto.maxtouch.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.dialog.SearchEngineDialog;
import com.zeroapp.maxtouch.R;

public class SearchSettingActivity extends BaseActivity implements SearchEngineDialog.SearchEngineListener{
    private RelativeLayout searchLayout;
    private TextView searchText;
    private SearchEngineDialog searchDialog;

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_search_setting);
    }

    @Override
    public final void initTitle() {
        final TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText(R.string.search);
        searchLayout = (RelativeLayout)findViewById(R.id.search_rl);
        searchText = (TextView)findViewById(R.id.search_tv);
        // The "google" fallback only affects the label; nothing is written back to the preference.
        String selectedEngine = LangPrefUtil.getString(this, "search_engines");
        if(TextUtils.isEmpty(selectedEngine)){
            selectedEngine = "google";
        }
        searchText.setText(selectedEngine);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void onEngineSelected() {
        // Runs after the dialog reports a choice and shows the stored string as it is, without the
        // empty-value fallback used in initTitle.
        String selectedEngine = LangPrefUtil.getString(this, "search_engines");
        searchText.setText(selectedEngine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_rl:
                // A new dialog is built on every tap; the field keeps only the latest one.
                searchDialog = new SearchEngineDialog(this);
                searchDialog.listener = this;
                searchDialog.show();
                break;
            default:
                break;
        }
    }
}
