package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.adapter.LanguageAdapter;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The target language and the search engine are saved where translate and search read them. */
@RunWith(RobolectricTestRunner.class)
public class LanAndSearchSettingTest {

    @Test
    public void chosenLanguageIsSavedAsLang() {
        LanActivity screen = Robolectric.buildActivity(LanActivity.class).setup().get();
        assertEquals("English", ((TextView) screen.findViewById(R.id.lang_tv)).getText().toString());
        screen.findViewById(R.id.lan_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 3, 3);
        assertEquals(LanguageAdapter.LANGUAGES[3][1], LangPrefUtil.getPref(screen, "lang"));
        assertEquals(LanguageAdapter.LANGUAGES[3][0], ((TextView) screen.findViewById(R.id.lang_tv)).getText().toString());
    }

    @Test
    public void chosenEngineIsSavedAsSearchEngines() {
        SearchSettingActivity screen = Robolectric.buildActivity(SearchSettingActivity.class).setup().get();
        assertEquals("google", ((TextView) screen.findViewById(R.id.search_tv)).getText().toString());
        screen.findViewById(R.id.search_rl).performClick();
        ListView engines = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        engines.performItemClick(null, 1, 1);
        String saved = LangPrefUtil.getString(screen, "search_engines");
        assertEquals(((String[]) engines.getAdapter().getItem(1))[0], saved);
        assertEquals(saved, ((TextView) screen.findViewById(R.id.search_tv)).getText().toString());
    }
}
