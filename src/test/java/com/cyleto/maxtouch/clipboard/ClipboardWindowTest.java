package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.WindowTreeStandIn;

/** The notes window and its card actions, read back from clip.db. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardWindowTest {
    private Application app;
    private ClipboardWindow window;

    @Before
    public void setUp() throws Exception {
        ClipboardTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ClipboardTestSupport.openEmptyStore(app);
        window = ClipboardWindow.getInstance(app);
    }

    private List<ClipBean> stored() {
        return ClipDbManager.getInstance().queryAll(ClipBean.class);
    }

    private View firstCard() {
        return window.clipList.getChildAt(0);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        ClipboardTestSupport.settle(600);
    }

    private void typeInto(View card, String text) {
        EditText edit = (EditText) card.findViewById(R.id.item_editText);
        edit.requestFocus();
        ClipboardTestSupport.settle(600);
        edit.setText(text);
    }

    @Test
    public void noteIsAddedEditedRetypedAndDeletedInTheStore() {
        window.show();
        click(window.rootView, R.id.add_item);
        typeInto(firstCard(), "buy milk");
        click(firstCard(), R.id.btn_complete);
        assertEquals(1, stored().size());
        assertEquals("buy milk", stored().get(0).getText());
        assertEquals(ClipBean.NOTES, stored().get(0).getType());

        typeInto(firstCard(), "buy oat milk");
        click(firstCard(), R.id.btn_complete);
        assertEquals(1, stored().size());
        assertEquals("buy oat milk", stored().get(0).getText());

        typeInto(firstCard(), "buy oat milk");
        click(firstCard(), R.id.change_to_task);
        click(firstCard(), R.id.btn_complete);
        assertEquals(ClipBean.TASK, stored().get(0).getType());

        click(firstCard(), R.id.item_delete);
        assertTrue(stored().isEmpty());
        assertEquals(0, window.clipList.getChildCount());
    }

    @Test
    public void copyPastesIntoTheAppBelowAndReadLaterOpensItsLink() {
        TouchAccessibilityService service = Robolectric.setupService(TouchAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        field.setEditable(true);
        shadowOf(root).addChild(field);
        ReflectionHelpers.callInstanceMethod(root, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(field, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(service).setRootInActiveWindow(root);
        ClipBean link = new ClipBean("see https://example.com/page soon");
        link.setType(ClipBean.READ_LATER);
        link.setTime(1000L);
        ClipDbManager.getInstance().save(link);
        ClipBean clip = new ClipBean("pay rent");
        clip.setType(ClipBean.CLIPBOARD);
        clip.setTime(2000L);
        ClipDbManager.getInstance().save(clip);
        window.show();
        ClipboardTestSupport.settle(600);

        click(firstCard(), R.id.item_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pay rent", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(field).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_PASTE));
        assertEquals(View.GONE, window.rootView.getVisibility());

        window.show();
        ClipboardTestSupport.settle(600);
        click(window.clipList.getChildAt(1), R.id.simple_circle);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/page", open.getDataString());
        service.onDestroy();
    }

    @Test
    public void selectAllDeletesEveryCardAndFilterShowsOneType() {
        for (int type = 0; type < 3; type++) {
            ClipBean bean = new ClipBean("clip " + type);
            bean.setType(type);
            bean.setTime(1000L + type);
            ClipDbManager.getInstance().save(bean);
        }
        window.show();
        ClipboardTestSupport.settle(600);
        // newest first
        assertNotNull(ClipboardTestSupport.findText(firstCard(), "clip 2"));

        click(window.rootView, R.id.to_filter);
        click(window.rootView, R.id.chose_memo);
        int shown = 0;
        for (int i = 0; i < window.clipList.getChildCount(); i++) {
            shown += window.clipList.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        click(window.rootView, R.id.chose_all);
        assertTrue(((RadioButton) window.rootView.findViewById(R.id.check_all)).isChecked());
        assertFalse(((RadioButton) window.rootView.findViewById(R.id.check_memo)).isChecked());

        click(window.rootView, R.id.to_set);
        click(window.rootView, R.id.all_select);
        click(window.rootView, R.id.all_delete);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void scrollingAnEmptyWindowDoesNotCrash() {
        window.show();
        ReflectionHelpers.callInstanceMethod(window.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void slideOutLeavesATabThatBringsTheWindowBack() {
        window.show();
        click(window.rootView, R.id.diss_miss);
        OffWindow tab = OffWindow.getInstance(app, window);
        assertTrue(tab.rootView.isAttachedToWindow());
        assertEquals(View.GONE, window.rootView.getVisibility());

        tab.rootView.performClick();
        ClipboardTestSupport.settle(600);
        assertFalse(tab.rootView.isAttachedToWindow());
        assertEquals(View.VISIBLE, window.rootView.getVisibility());
    }

    private void store(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ClipBean bean = new ClipBean(texts[i]);
            bean.setTime(1000L + i);
            ClipDbManager.getInstance().save(bean);
        }
        window.show();
        ClipboardTestSupport.settle(600);
    }

    @Test
    public void aStoredCardsFirstTapExpandsIt() {
        store("a stored note");
        View card = firstCard().findViewById(R.id.item_group);
        int oneLine = card.getHeight();
        click(firstCard(), R.id.item_group);
        assertTrue(card.getHeight() > oneLine);
    }

    @Test
    public void cancelOnAClearedCardRemovesThatCardAfterAnotherWasDeleted() {
        store("older", "newer");
        click(firstCard(), R.id.item_delete);
        View card = firstCard();
        click(card, R.id.item_group);
        typeInto(card, "");
        click(card, R.id.btn_cancel);
        assertEquals(0, window.clipList.getChildCount());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cardDraggedOntoAFieldIsPastedThere() {
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(below);
        below.setContentView(field);
        TouchAccessibilityService service = Robolectric.setupService(TouchAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        store("dropped text");
        View card = firstCard().findViewById(R.id.item_group);
        int[] at = new int[2];
        card.getLocationOnScreen(at);
        touch(card, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        ClipboardTestSupport.settle(1000);

        shadowOf(service).setRootInActiveWindow(WindowTreeStandIn.rootOfCurrentWindows());
        field.getLocationOnScreen(at);
        touch(card, MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + 20);
        touch(card, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20);
        ClipboardTestSupport.settle(300);
        assertEquals("dropped text", field.getText().toString());
        service.onDestroy();
    }
}
