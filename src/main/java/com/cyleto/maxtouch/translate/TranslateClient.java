/*
 * Wraps two calls to the Google Cloud Translation v2 REST API that return their raw string
 * response through a callback. Both requests are tagged with this client instance.
 */
package com.cyleto.maxtouch.translate;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.net.http.HttpClient;
import com.net.http.callback.StringCallback;
import com.net.http.model.HttpParams;
import com.zeroapp.maxtouch.R;

public class TranslateClient {
    private static final String TAG = TranslateClient.class.getSimpleName();
    public static final String apiKey;

    static {
        // The key is read once, when the class is first loaded, so the application instance must
        // already exist at that point.
        apiKey = ArcherTouchApplication.getInstance().getString(R.string.google_api_key);
    }

    public final void listLanguages(final StringCallback callback) {
        final HttpParams params = new HttpParams();
        params.put("key", TranslateClient.apiKey);
        // Asks for the supported languages with their display names in English.
        params.put("target", "en");
        params.put("model", "base");
        HttpClient.post("https://translation.googleapis.com/language/translate/v2/languages").tag(this).params(params).execute(callback);
    }

    public final void translate(final HttpParams params, final String s, final StringCallback callback) {
        // Writes the target language into the caller's params object in place. The caller must
        // supply the rest of the request in that object.
        params.put("target", s);
        HttpClient.post("https://translation.googleapis.com/language/translate/v2").tag(this).params(params).execute(callback);
    }
}
