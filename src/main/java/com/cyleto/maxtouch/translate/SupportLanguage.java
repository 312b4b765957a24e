/*
 * Gson holders for a list of supported languages, each with a code and a display name; they are
 * Serializable so a language can be passed as an intent extra.
 */
package com.cyleto.maxtouch.translate;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SupportLanguage implements Serializable {
    public LanguageResponseList data;

    @Keep
    public static class Language implements Serializable {
        public String language;
        public String name;

        @Override
        public boolean equals(final Object o) {
            if (o != null && o instanceof Language) {
                // Two languages are equal when their codes match, whatever their names; a null
                // code in this object throws NullPointerException.
                return this.language.equals(((Language) o).language);
            }
            return false;
        }

        @Override
        public String toString() {
            // Returns the display name, not the code.
            return this.name;
        }
    }

    @Keep
    public static class LanguageResponseList {
        public List<Language> languages;
    }
}
