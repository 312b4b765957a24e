package com.norlerex.bigbang.clipboard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.cyleto.maxtouch.bean.ThemeStyle;
import com.norlerex.bigbang.clipboard.bean.ClipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipDbManagerTest {

    @Test
    public void saveInsertsOnceThenUpdatesTheSameRowAndDeleteRemovesIt() {
        ClipDbManager.init(RuntimeEnvironment.getApplication(), "clip.db");
        ClipDbManager db = ClipDbManager.getInstance();
        db.delete(db.queryAll(ClipBean.class));
        ClipBean clip = new ClipBean("note");
        clip.setType(ClipBean.MEMO);
        db.save(clip);
        int id = clip.getId();
        assertNotEquals(0, id);

        // The list saves the same live bean again on each toggle: one row, updated in place.
        clip.setRing(true);
        clip.setRingData(1234L);
        db.save(clip);
        ClipBean other = new ClipBean("other");
        db.save(other);
        List<ClipBean> rows = db.queryAll(ClipBean.class);
        assertEquals(2, rows.size());
        assertEquals(id, rows.get(0).getId());
        assertTrue(rows.get(0).isRing());
        assertEquals(1234L, rows.get(0).getRingData());
        assertEquals(ClipBean.MEMO, rows.get(0).getType());

        clip.setText("edited");
        db.update(clip);
        assertEquals("edited", db.query(ClipBean.class).get(0).getText());

        db.delete(clip);
        rows = db.queryAll(ClipBean.class);
        assertEquals(1, rows.size());
        assertEquals(other.getId(), rows.get(0).getId());
        db.delete(Arrays.asList(other));
        assertTrue(db.queryAll(ClipBean.class).isEmpty());
    }

    @Test
    public void themesHaveTheirOwnTableAndDeleteByAColumn() {
        ClipDbManager.init(RuntimeEnvironment.getApplication(), "clip.db");
        ClipDbManager db = ClipDbManager.getInstance();
        db.delete(db.queryAll(ThemeStyle.class));
        ThemeStyle theme = new ThemeStyle();
        theme.type = "-Customize";
        theme.setGroupName("/sdcard/a.png");
        theme.images = Arrays.asList("x");
        db.insert(theme);
        ThemeStyle stored = db.queryAll(ThemeStyle.class).get(0);
        assertEquals(theme.id, stored.id);
        assertEquals("/sdcard/a.png", stored.staticPath);
        assertNull(stored.images);

        db.delete(stored, "staticPath");
        assertTrue(db.queryAll(ThemeStyle.class).isEmpty());
    }
}
