package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C5: the clip-history panel the application's SHOW_CLIPBOARD receiver fills. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPanelTest {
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

    private List<String> texts(List<ClipBean> clips) {
        List<String> texts = new ArrayList<>();
        for (ClipBean clip : clips) {
            texts.add(clip.getText());
        }
        return texts;
    }

    @Test
    public void copiedClipShowsUnderToday() {
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "panel text"));
        ClipboardTestSupport.settle(100);

        ClipboardPanel panel = ClipboardPanel.getInstance(app);
        assertTrue(panel.rootView.isAttachedToWindow());
        assertEquals(app.getString(R.string.toady), panel.groupData.titles.get(0));
        assertEquals("panel text", panel.groupData.getChildren(0).get(0).getText());
        assertEquals("panel text", panel.clipListAdapter.items.get(0).getText());
    }

    @Test
    public void historyIsTrimmedToTheOldestBeyondTheSize() {
        LangPrefUtil.putInt(app, "CLIPBOARD_SIZE", 2);
        for (String text : new String[]{"first", "second"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("browser", text));
            ClipboardTestSupport.settle(100);
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "third"));
        ClipboardTestSupport.settle(100);

        assertEquals(Arrays.asList("second", "third"), texts(ClipDbManager.getInstance().queryAll(ClipBean.class)));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheChosenClip() {
        clipboard.setPrimaryClip(ClipData.newPlainText("browser", "to delete"));
        ClipboardTestSupport.settle(100);
        ClipboardPanel panel = ClipboardPanel.getInstance(app);

        panel.groupListView.getOnItemLongClickListener().onItemLongClick(panel.groupListView, null, 0, 0);
        assertEquals(View.VISIBLE, panel.rootView.findViewById(R.id.delete).getVisibility());
        panel.new ChildClickListener().onChildClick(panel.groupListView, null, 0, 0, 0);
        panel.rootView.findViewById(R.id.delete_chosen).performClick();

        assertTrue(!texts(ClipDbManager.getInstance().queryAll(ClipBean.class)).contains("to delete"));
        assertEquals(View.GONE, panel.rootView.findViewById(R.id.delete).getVisibility());
    }
}
