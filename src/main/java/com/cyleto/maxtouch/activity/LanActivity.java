/*
 * Language settings screen: initTitle shows the display name for the saved "lang" preference, and
 * tapping the row opens a LanguageDialog. The dialog reports back through onLanguageSelected,
 * which reads the preference again and refreshes the shown name.
 */
package com.cyleto.maxtouch.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.dialog.LanguageDialog;
import com.zeroapp.maxtouch.R;

public class LanActivity extends BaseActivity implements LanguageDialog.LanguageListener {

    /**
     * Each entry pairs a display name with the code stored under "lang"; lookups compare the code
     * at index 1 and show the name at index 0.
     */
    public static String languages[][] = {{"English", "en"}, {"Arabic", "ar"}, {"中文简体", "zh"}, {"Dutch", "nl"}, {"French", "fr"}, {"German", "de"}, {"Italian", "it"}, {"Spanish", "es"}, {"Hindi", "hi"}, {"Japanese", "ja"}, {"Swedish", "sv"}};
    private View languageRow;
    private TextView languageText;
    private LanguageDialog languageDialog;

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_lan);
    }

    @Override
    public final void initTitle() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.language);
        languageRow = findViewById(R.id.lan_rl);
        languageText = (TextView) findViewById(R.id.lang_tv);
        languageRow.setOnClickListener(this);
        String pref = LangPrefUtil.getPrefValue(this, "lang");
        // A missing or empty preference shows "English" without a lookup; a code not in the table
        // leaves the text as it was laid out.
        if (TextUtils.isEmpty(pref)) {
            languageText.setText("English");
        } else {
            for (int i = 0; i < languages.length; i++) {
                if (languages[i][1].equals(pref)) {
                    languageText.setText(languages[i][0]);
                }
            }
        }
    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final void onLanguageSelected() {
        // Same lookup as initTitle but with no empty fallback, so an unmatched code leaves the
        // previous name shown.
        String pref = LangPrefUtil.getPrefValue(this, "lang");
        for (int i = 0; i < languages.length; i++) {
            if (languages[i][1].equals(pref)) {
                languageText.setText(languages[i][0]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lan_rl:
                // A new dialog is built on each tap, and its listener is set before show so the
                // selection reaches onLanguageSelected.
                languageDialog = new LanguageDialog(this);
                languageDialog.listener = this;
                languageDialog.show();
                break;

            default:
                break;
        }
    }
}
