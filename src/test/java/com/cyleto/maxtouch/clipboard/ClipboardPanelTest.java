package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The clip-history panel the application's SHOW_CLIPBOARD receiver fills. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPanelTest {
    private Application app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        notJustBeforeMidnight();
        ClipboardTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ClipboardTestSupport.openEmptyStore(app);
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardTestSupport.startClipboardListener(app);
    }

    /**
     * The panel files clips by the wall-clock day (DateBucketer): a clip copied in the last minutes
     * before midnight would be read back under yesterday, so such a run waits into the new day.
     */
    private static void notJustBeforeMidnight() throws InterruptedException {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long left = midnight.getTimeInMillis() - System.currentTimeMillis();
        if (left < 120000) {
            Thread.sleep(left + 1000);
        }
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

    /** Ticks a clip of today's group; the panel then settles instead of laying out on every pass. */
    private void tick(ClipboardPanel panel, String text) {
        int child = texts(panel.groupData.getChildren(0)).indexOf(text);
        panel.new ChildClickListener().onChildClick(panel.groupListView, null, 0, child, 0);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; !looper.getNextScheduledTaskTime().isZero(); task++) {
            assertTrue("the main looper never goes idle", task < 100);
            looper.runOneTask();
        }
    }

    @Test
    public void longPressSelectsCancelUnticksAndDeleteRemovesOnlyTheClipTickedAfter() {
        for (String text : new String[]{"first", "second", "third"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("browser", text));
            ClipboardTestSupport.settle(100);
        }
        ClipboardPanel panel = ClipboardPanel.getInstance(app);

        panel.groupListView.getOnItemLongClickListener().onItemLongClick(panel.groupListView, null, 0, 0);
        assertEquals(View.VISIBLE, panel.rootView.findViewById(R.id.delete).getVisibility());
        tick(panel, "second");
        tick(panel, "third");
        panel.rootView.findViewById(R.id.delete_cancel).performClick();
        panel.groupListView.getOnItemLongClickListener().onItemLongClick(panel.groupListView, null, 0, 0);
        tick(panel, "first");
        panel.rootView.findViewById(R.id.delete_chosen).performClick();

        assertEquals(Arrays.asList("second", "third"), texts(ClipDbManager.getInstance().queryAll(ClipBean.class)));
        assertEquals(View.GONE, panel.rootView.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void copyingAnImageClipSharesItAsAContentUri() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "clip.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        ClipboardPanel panel = ClipboardPanel.getInstance(app);
        new ClipboardPanel.ClipCopyListener(panel).onCopy(image.getPath(), true);

        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(3, in.available());
        }
    }
}
