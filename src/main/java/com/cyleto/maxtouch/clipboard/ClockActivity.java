/*
 * Alarm screen that loops the default ringtone and vibrates until the user answers it. The
 * intent's "text" extra is shown as the title. "ok" stops the sound and vibration and finishes.
 * "later" copies text and "time" into a new ClipBean and reschedules it through AlarmScheduler for
 * ten minutes after the screen opened, then stops and finishes the same way. onDestroy releases
 * the player and cancels vibration as a fallback.
 */
package com.cyleto.maxtouch.clipboard;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.zeroapp.maxtouch.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ClockActivity extends AppCompatActivity
{
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        final View ok = findViewById(R.id.ok);
        final View later = findViewById(R.id.later);

        final TextView title = (TextView) findViewById(R.id.title);

        final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        final Intent i = getIntent();
        // now is captured once in onCreate, so the snooze is counted from opening rather than from
        // the tap: opened at 9:00 and tapped at 9:04, the alarm is set for 9:10.
        final long now = System.currentTimeMillis();
        final String text = i.getStringExtra("text");
        // The clip's time; it is only copied into the snoozed entry.
        final Long time = i.getLongExtra("time", 0);
        if(mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(this, notification);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e)
        {
            e.printStackTrace();
            // After a failed prepare the player is released and set to null, so the null checks in
            // both click handlers and in onDestroy skip it while vibration still runs.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // start runs only once prepare has succeeded.

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern waits 3000 ms and then vibrates for 3000 ms. Repeat index 0 loops it from
        // the start until cancel is called in a click handler or in onDestroy.
        vibrator.vibrate(new long[]{3000, 3000},0);

        title.setText(text);

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                vibrator.cancel();
                finish();
            }
        });

        later.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipBean clipBean = new ClipBean();
                clipBean.setText(text);
                clipBean.setTime(time);
                // Snooze: ring again ten minutes after the alarm was shown
                Date date = new Date(now + 10 * 60 * 1000);
                // prepareIntent receives this activity class and the copied clip and returns the
                // scheduler whose alarmManager and pendingIntent are used below. Its calendar is
                // replaced with the snooze date before the trigger time is read.
                AlarmScheduler scheduler = AlarmScheduler.getInstance(getApplicationContext()).prepareIntent(ClockActivity.class,clipBean);
                scheduler.calendar = Calendar.getInstance();
                scheduler.calendar.setTime(date);
                long timeInMillis = scheduler.calendar.getTimeInMillis();
                scheduler.alarmManager.set(0, timeInMillis, scheduler.pendingIntent);

                if (mediaPlayer != null)
                    mediaPlayer.stop();
                vibrator.cancel();
                finish();
            }
        });

    }


    private Vibrator vibrator;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any exception here is swallowed, so a player in a bad state or a failed cancel does not
        // surface while the activity is being torn down.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            vibrator.cancel();
        }catch (Exception e) {}
    }
}
