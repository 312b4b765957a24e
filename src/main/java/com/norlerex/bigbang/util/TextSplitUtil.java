package com.norlerex.bigbang.util;

/** Word splitting: letters and digits of space-delimited scripts form words, punctuation stands alone. */
public class TextSplitUtil {

    public static boolean isWordChar(char c) {
        if (!Character.isLetterOrDigit(c)) {
            return false;
        }
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script != Character.UnicodeScript.HAN && script != Character.UnicodeScript.HIRAGANA
                && script != Character.UnicodeScript.KATAKANA && script != Character.UnicodeScript.THAI;
    }

    public static boolean isSymbolChar(char c) {
        return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c);
    }

    public static boolean isWordText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isWordChar(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0;
    }

    public static boolean isSymbolText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isSymbolChar(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0;
    }
}
