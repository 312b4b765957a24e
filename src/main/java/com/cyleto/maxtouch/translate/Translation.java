/*
 * Gson target for a translation reply. Callback reads data.translations by position, matching each
 * entry to the texts sent in order.
 */
package com.cyleto.maxtouch.translate;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Translation {
    public TranslateTextResponseList data;

    @Keep
    static class TranslateTextResponseList {
        public List<TranslateTextResponse> translations;
    }

    @Keep
    static class TranslateTextResponse {
        public String translatedText;
        public String detectedSourceLanguage;
    }
}
