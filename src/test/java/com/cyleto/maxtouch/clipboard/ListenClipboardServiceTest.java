package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Text copied in any app becomes a clipboard clip in clip.db and in the notes window. */
@RunWith(RobolectricTestRunner.class)
public class ListenClipboardServiceTest {
    private Application app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        ClipboardTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ClipboardTestSupport.openEmptyStore(app);
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardTestSupport.startClipboardListener(app);
    }

    @Test
    public void copiedTextShowsAsClipInTheNotesWindow() {
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "meet at noon"));
        ClipboardTestSupport.settle(10);

        List<ClipBean> clips = ClipDbManager.getInstance().queryAll(ClipBean.class);
        assertEquals(1, clips.size());
        assertEquals("meet at noon", clips.get(0).getText());
        assertEquals(ClipBean.CLIPBOARD, clips.get(0).getType());

        Intent shown = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("SHOW_CLIPBOARD".equals(intent.getAction())) {
                shown = intent;
            }
        }
        assertNotNull(shown);
        assertEquals("meet at noon", ((ClipBean) shown.getSerializableExtra("clipbean")).getText());

        ClipboardWindow window = ClipboardWindow.getInstance(app);
        window.show();
        ClipboardTestSupport.settle(500);
        assertNotNull(ClipboardTestSupport.findText(window.rootView, "meet at noon"));
    }

    @Test
    public void ownWindowCopiesAndRepeatsAreNotStoredAgain() {
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "once"));
        clipboard.setPrimaryClip(ClipData.newPlainText("window_", "from the notes window"));
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "once"));
        ClipboardTestSupport.settle(10);

        List<ClipBean> clips = ClipDbManager.getInstance().queryAll(ClipBean.class);
        assertEquals(1, clips.size());
        assertEquals("once", clips.get(0).getText());
    }
}
