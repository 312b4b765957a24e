package com.norlerex.bigbang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LangPrefUtilTest {

    @Test
    public void everyFormReadsWhatAnotherFormWrote() {
        Context context = RuntimeEnvironment.getApplication();
        // LanguageDialog writes "lang" with setPref; LanguageAdapter, LanActivity and the capture
        // window read it with getString, getPrefValue and getPref.
        LangPrefUtil.setPref(context, "lang", "fr");
        assertEquals("fr", LangPrefUtil.getString(context, "lang"));
        assertEquals("fr", LangPrefUtil.getPrefValue(context, "lang"));
        LangPrefUtil.save(context, "lang", "de");
        assertEquals("de", LangPrefUtil.getPref(context, "lang"));
        assertEquals("", LangPrefUtil.getString(context, "search_engines"));

        // The application's first start clears its flag with putBoolean; getFlag reads it.
        assertFalse(LangPrefUtil.getFlag(context, "FIRST_IN_APP"));
        LangPrefUtil.putInt(context, "CLIPBOARD_SIZE", 20);
        assertEquals(20, LangPrefUtil.getInt(context, "CLIPBOARD_SIZE", 50));
    }
}
