package com.cyleto.maxtouch.clipboard.capture;

import android.net.Uri;
import android.view.View;

import com.cyleto.maxtouch.clipboard.ClipboardPanel;
import com.norlerex.bigbang.util.LangPrefUtil;

public final class SearchClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public SearchClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    /**
     * Uses the engine saved in the search settings, else the fixed default prefix. The text
     * priority matches the engine list: a non-empty BigBang selection while the wrapper is
     * visible, otherwise the whole field. The text is URL encoded, spaces aside, before it is
     * appended, and both URLs are identical.
     */
    @Override
    public void onClick(View v) {
        String searchUrl = CaptureResultWindow.searchUrl;
        for (String[] engine : window.engineAdapter.engines) {
            if (engine[0].equals(LangPrefUtil.getString(window.context, "search_engines"))) {
                searchUrl = engine[1];
            }
        }
        if (window.bigBangWrapper.getVisibility() == View.VISIBLE) {
            if (!"".equals(window.bigBangWrapper.getSelectText())) {
                window.resultUrl = searchUrl + Uri.encode(window.bigBangWrapper.getSelectText(), " ");
                window.resultUrlCopy = searchUrl + Uri.encode(window.bigBangWrapper.getSelectText(), " ");
            } else {
                window.resultUrl = searchUrl + Uri.encode(window.ocrText.getText().toString(), " ");
                window.resultUrlCopy = searchUrl + Uri.encode(window.ocrText.getText().toString(), " ");
            }

        }
        else {
            window.resultUrl = searchUrl + Uri.encode(window.ocrText.getText().toString(), " ");
            window.resultUrlCopy = searchUrl + Uri.encode(window.ocrText.getText().toString(), " ");
        }
        ClipboardPanel.getInstance(window.context).loadUrl(window.resultUrl, window.resultUrlCopy);
    }
}
