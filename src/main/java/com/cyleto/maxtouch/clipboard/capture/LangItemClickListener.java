/*
 * Applies a chosen translation target: it stores the row's column 1 in window.language for
 * TranslateClickListener, marks the row selected, hides the list and saves the choice under the
 * "lang" key.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;
import android.widget.AdapterView;

import com.norlerex.bigbang.component.LanguageAdapter;
import com.norlerex.bigbang.util.LangPrefUtil;

public final class LangItemClickListener implements AdapterView.OnItemClickListener {

    final CaptureResultWindow window;
    final LanguageAdapter adapter;

    public LangItemClickListener(CaptureResultWindow window, LanguageAdapter adapter) {
        this.window = window;
        this.adapter = adapter;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        window.language = adapter.languages[i][1];
        adapter.setSelectedPosition(i);
        window.langList.setVisibility(View.GONE);
        LangPrefUtil.save(window.context, "lang", window.language);
    }
}
