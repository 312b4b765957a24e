package com.cyleto.maxtouch.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Date;

/** A reminder picked in the memo window rings ClockActivity through the alarm manager. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        ClipboardTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ClipboardTestSupport.openEmptyStore(app);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the device's ringtone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void reminderPickedInTheMemoWindowFiresClockActivityAndSnoozes() {
        ClipBean memo = new ClipBean("call the bank");
        memo.setType(ClipBean.MEMO);
        memo.setTime(5000L);
        ClipDbManager.getInstance().save(memo);
        ClipboardWindow window = ClipboardWindow.getInstance(app);
        window.show();
        ClipboardTestSupport.settle(600);
        View card = window.clipList.getChildAt(0);
        card.findViewById(R.id.item_ring).performClick();
        ClipboardTestSupport.settle(100);

        MemoWindow memoWindow = MemoWindow.instance;
        assertTrue(memoWindow.rootView.isAttachedToWindow());
        memoWindow.rootView.findViewById(R.id.select_time).performClick();
        // the hour, minute and second wheels turned to 9:30:00
        ViewGroup wheels = (ViewGroup) memoWindow.picker.getDialogContainerLayout().getChildAt(1);
        ((NumberPicker) wheels.getChildAt(3)).setValue(9);
        ((NumberPicker) wheels.getChildAt(4)).setValue(30);
        ((NumberPicker) wheels.getChildAt(5)).setValue(0);
        ClipboardTestSupport.findText(memoWindow.picker.getDialogContainerLayout(), "OK").performClick();

        memoWindow.rootView.findViewById(R.id.set_repeat).performClick();
        ClipboardTestSupport.settle(100);
        RepeatWindow.instance.rootView.findViewById(R.id.repeat_day).performClick();
        RepeatWindow.instance.rootView.findViewById(R.id.right_button).performClick();
        memoWindow.memoDes.setText("before noon");
        memoWindow.rootView.findViewById(R.id.right_button).performClick();
        ClipboardTestSupport.settle(100);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9 * 3600 + 30 * 60, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        ClipBean saved = ClipDbManager.getInstance().queryAll(ClipBean.class).get(0);
        assertTrue(saved.isRing());
        assertEquals(ClipBean.EVERY_DAY, saved.getRepeatType());
        assertEquals("before noon", saved.getDes());

        shadowOf(alarmManager).fireAlarm(alarm);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), ring.getComponent().getClassName());
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, ring).setup().get();
        assertEquals("call the bank", ((TextView) clock.findViewById(R.id.title)).getText().toString());

        clock.findViewById(R.id.later).performClick();
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(snooze);
        assertEquals(5000L, shadowOf(snooze.operation).getSavedIntent().getLongExtra("time", 0));
        assertTrue(clock.isFinishing());
    }

    @Test
    public void repeatModesScheduleTheirIntervalsAndAnUnknownOneNothing() {
        long day = AlarmManager.INTERVAL_DAY;
        long[] intervals = {0, day, 7 * day, 14 * day, 30 * day, 365 * day};
        Date at = new Date(System.currentTimeMillis() + 60000);
        for (int mode = 0; mode <= 6; mode++) {
            ClipBean clip = new ClipBean("repeat " + mode);
            clip.setTime(100 + mode);
            AlarmScheduler.getInstance(app).prepareIntent(ClockActivity.class, clip).scheduleAlarm(at, mode);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
            if (mode == 6) {
                assertNull(alarm);
            } else {
                assertEquals(intervals[mode], alarm.getIntervalMs());
            }
        }
    }
}
