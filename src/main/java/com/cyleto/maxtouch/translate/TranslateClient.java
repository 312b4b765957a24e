package com.cyleto.maxtouch.translate;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.zeroapp.maxtouch.R;

public class TranslateClient {
    private static final String TAG = TranslateClient.class.getSimpleName();
    public static final String apiKey;

    static {
        // Read once when the class loads, so the application instance must exist before first use.
        apiKey = ArcherTouchApplication.getInstance().getString(R.string.google_api_key);
    }

    public final void listLanguages(final com.c.a.c.d callback) {
        final com.c.a.j.b_2 params = new com.c.a.j.b_2();
        params.a("key", TranslateClient.apiKey);
        // Language names come back in English.
        params.a("target", "en");
        params.a("model", "base");
        ((com.c.a.k.b_2) ((com.c.a.k.b_2) com.c.a.a_2.b("https://translation.googleapis.com/language/translate/v2/languages").a(this)).a(params)).a(callback);
    }

    /**
     * Writes target into the caller's params, so a reused params object keeps the last target.
     */
    public final void translate(final com.c.a.j.b_2 params, final String s, final com.c.a.c.d callback) {
        params.a("target", s);
        ((com.c.a.k.b_2) ((com.c.a.k.b_2) com.c.a.a_2.b("https://translation.googleapis.com/language/translate/v2").a(this)).a(params)).a(callback);
    }
}
