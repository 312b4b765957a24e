/*
 * Runs a search with the engine the user tapped: it closes the list, builds the URL and hands it
 * to the clipboard panel.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.cyleto.maxtouch.clipboard.ClipboardPanel;

public final class EngineItemClickListener implements AdapterView.OnItemClickListener {

    final CaptureResultWindow window;

    public EngineItemClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        window.searchEnginesList.setVisibility(View.GONE);

        // Column 1 of row i is the URL prefix, and the encoded query is appended to it.
        String searchUrl = window.engineAdapter.engines[i][1];

        // A non-empty BigBang selection wins only while the wrapper is visible. Otherwise the
        // whole field text is used, so hidden chips never supply the query.
        if (window.bigBangWrapper.getVisibility() == View.VISIBLE) {
            if (!"".equals(window.bigBangWrapper.getSelectText())) {
                // Passing " " as the allowed characters keeps spaces literal: "a b&c" becomes "a
                // b%26c".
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
