package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.cyleto.maxtouch.activity.SearchSettingActivity;
import com.cyleto.maxtouch.clipboard.capture.CaptureResultWindow;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.norlerex.bigbang.util.SearchEngines;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.WindowTreeStandIn;

/** The word-split window opened from a card, its search and translate pages in the panel. */
@RunWith(RobolectricTestRunner.class)
public class CaptureResultWindowTest {
    private Application app;
    private CaptureResultWindow cap;

    @Before
    public void setUp() throws Exception {
        ClipboardTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ClipboardTestSupport.openEmptyStore(app);
    }

    private void openCard(String text) {
        ClipBean bean = new ClipBean(text);
        bean.setTime(System.currentTimeMillis());
        ClipDbManager.getInstance().save(bean);
        ClipboardWindow window = ClipboardWindow.getInstance(app);
        window.show();
        ClipboardTestSupport.settle(600);
        window.clipList.getChildAt(0).findViewById(R.id.item_bang).performClick();
        cap = CaptureResultWindow.getInstance(app);
    }

    private String loadedUrl() {
        ClipboardTestSupport.settle(100);
        return shadowOf(ClipboardPanel.getInstance(app).webView).getLastLoadedUrl();
    }

    @Test
    public void searchWithTheChosenEngineLoadsTheSelectedWords() {
        openCard("hello big world");
        cap.capBigBang.performClick();
        ClipboardTestSupport.findText(cap.bigBangLayout, "hello").performClick();
        ClipboardTestSupport.findText(cap.bigBangLayout, "world").performClick();

        cap.textSearch.performLongClick();
        assertEquals(View.VISIBLE, cap.searchEnginesList.getVisibility());
        cap.searchEnginesList.performItemClick(null, 1, 1);
        assertEquals(SearchEngines.ENGINES[1][1] + "hello world", loadedUrl());
    }

    @Test
    public void translateUsesTheSavedLanguageAndAPickedOneIsSaved() {
        LangPrefUtil.save(app, "lang", "fr");
        openCard("good morning");
        cap.textTrans.performClick();
        assertEquals("https://translate.google.cn/#auto/fr/good morning", loadedUrl());

        cap.textChange.performClick();
        cap.langList.performItemClick(null, 5, 5);
        assertEquals("de", LangPrefUtil.getString(app, "lang"));
        cap.textTrans.performClick();
        assertEquals("https://translate.google.cn/#auto/de/good morning", loadedUrl());
    }

    @Test
    public void plainSearchUsesTheEngineChosenInTheSearchSettings() {
        SearchSettingActivity settings = Robolectric.buildActivity(SearchSettingActivity.class).setup().get();
        settings.findViewById(R.id.search_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 2, 2);
        openCard("weather today");
        cap.textSearch.performClick();
        assertEquals(SearchEngines.ENGINES[2][1] + "weather today", loadedUrl());
    }

    @Test
    public void pasteButtonPutsTheWindowsTextIntoTheFieldBelow() {
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(below);
        below.setContentView(field);
        openCard("paste this");
        TouchAccessibilityService service = Robolectric.setupService(TouchAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        shadowOf(service).setRootInActiveWindow(WindowTreeStandIn.rootOfCurrentWindows());

        cap.textCopyPut.performClick();
        assertEquals("paste this", field.getText().toString());
        service.onDestroy();
    }
}
