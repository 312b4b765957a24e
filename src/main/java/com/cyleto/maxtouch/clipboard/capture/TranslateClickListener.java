package com.cyleto.maxtouch.clipboard.capture;

import android.net.Uri;
import android.view.View;

import com.cyleto.maxtouch.clipboard.ClipboardPanel;

public final class TranslateClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public TranslateClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    /**
     * Target language is window.language; the source is detected automatically. The text priority
     * matches search. While language is null, string concatenation puts the word "null" into the
     * path. The text is appended URI-encoded, spaces aside, and both URLs are the same.
     */
    @Override
    public void onClick(View v) {
        if (window.bigBangWrapper.getVisibility() == View.VISIBLE) {
            if (!"".equals(window.bigBangWrapper.getSelectText())) {
                window.resultUrl = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.bigBangWrapper.getSelectText(), " ");
                window.resultUrlCopy = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.bigBangWrapper.getSelectText(), " ");
            } else {
                window.resultUrl = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.ocrText.getText().toString(), " ");
                window.resultUrlCopy = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.ocrText.getText().toString(), " ");
            }

        }
        else {
            window.resultUrl = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.ocrText.getText().toString(), " ");
            window.resultUrlCopy = "https://translate.google.cn/#auto/" + window.language + "/" + Uri.encode(window.ocrText.getText().toString(), " ");
        }
        ClipboardPanel.getInstance(window.context).loadUrl(window.resultUrl, window.resultUrlCopy);
    }
}
