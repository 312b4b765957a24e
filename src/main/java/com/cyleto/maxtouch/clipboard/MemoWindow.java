/*
 * Lets the user attach a reminder to a ClipBean. The user picks a day and time in a bottom
 * time-picker dialog, picks a repeat mode in the shared RepeatWindow, and types a description. On
 * done, the alarm is scheduled through AlarmScheduler, and the time, repeat mode, ring flag and
 * description are stored on the clip and saved through ClipDbManager. State moves between the
 * callbacks through two fields: remindDate is written by the picker and read on done, and
 * repeatMode is written by the repeat listener and read on done. bindViews looks up views in
 * rootView, so the layout must be inflated before it runs.
 */
package com.cyleto.maxtouch.clipboard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.cyleto.maxtouch.clipboard.alarm.AlarmScheduler;
import com.cyleto.maxtouch.clipboard.alarm.DateFormatter;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

import java.util.Date;

public final class MemoWindow extends BaseWindow {
    public static MemoWindow instance;
    TextView repeatType;
    public ClipBean clip;
    public OnReminderSetListener reminderListener;
    TimePickerView picker;
    RepeatWindow repeatPicker;
    public TextView remindTime;
    /**
     * Starts at the time this window was created. The picker callback overwrites it in place, and
     * the done handler reads it for both the alarm and the stored trigger millis.
     */
    Date remindDate = new Date();
    /**
     * Stays 0, which the repeat listener labels as never, until RepeatWindow reports a choice. The
     * value is passed unchanged to scheduleAlarm and setRepeatType.
     */
    int repeatMode = 0;
    /**
     * Used for both the picker title and the remindTime label, so a chosen time reads the same in
     * both places.
     */
    String datePattern = "yy/MM/dd EEEE  aa hh:mm";
    public TextView memoHolder;
    public EditText memoDes;

    public MemoWindow(Context context) {
        super(context, R.layout.layout_memo);
    }

    @Override
    public final View createView(int layoutResource) {
        // With no parent view, the layout_ attributes on the layout's root element are not
        // applied.
        return inflater.inflate(layoutResource, null, false);
    }

    @Override
    public final void bindViews() {
        // The picker's first title is the creation time held in remindDate.
        String label = DateFormatter.format2(remindDate, datePattern);
        TimePickerBuilder builder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Copies the millis into the existing Date instead of replacing it, so the done
                // handler sees the new time.
                remindDate.setTime(date.getTime());
                remindTime.setText(DateFormatter.format2(remindDate, datePattern));
            }
        });
        builder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                date.toString();
                String text = DateFormatter.format2(date, datePattern);
                // Reads the picker field, which build assigns below, to retitle the dialog as the
                // wheels turn. A layout without the title view is skipped.
                TextView picker_title = (TextView) picker.findViewById(com.bigkoo.pickerview.R.id.tvTitle);
                if (picker_title != null)
                    picker_title.setText(text);
            }
        });
        // In pickerview the flags run year, month, day, hour, minute, second, so only the year and
        // month wheels are hidden.
        builder.setType(new boolean[]{false, false, true, true, true, true});
        builder.isDialog(true);
        builder.setTitleText(label);

        picker = builder.build();
        // A dialog exists here only because isDialog(true) was set. Its container is then
        // stretched to full width at the bottom, with no side margins.
        Dialog mDialog = picker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            picker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // Gives the dialog the overlay window type that PermissionChecker picks, so it
                // opens as an overlay window.
                dialogWindow.setType(PermissionChecker.getOverlayWindowType());
            }
        }

        View back_button = rootView.findViewById(R.id.back_fl);
        View done_button = rootView.findViewById(R.id.right_button);
        View time_view = rootView.findViewById(R.id.select_time);
        View repeat_view = rootView.findViewById(R.id.set_repeat);
        memoDes = (EditText) rootView.findViewById(R.id.memo_des);
        memoHolder = (TextView) rootView.findViewById(R.id.memo_holder);
        repeatType = (TextView) rootView.findViewById(R.id.repeat_type);
        remindTime = (TextView) rootView.findViewById(R.id.remind_time);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means no time was chosen. In this class, remindTime is only
                // written by the picker callback.
                if ("".equals(remindTime.getText().toString())) {
                    Toast.makeText(context, R.string.set_remind_time, Toast.LENGTH_SHORT).show();
                } else {
                    // The alarm is scheduled before the clip fields are set and saved. clip and
                    // reminderListener must be assigned before done is tapped, or this handler
                    // throws NullPointerException.
                    AlarmScheduler.getInstance(context).prepareIntent(ClockActivity.class, clip).scheduleAlarm(remindDate, repeatMode);
                    clip.setRepeatType(repeatMode);
                    clip.setRing(true);
                    clip.setDes(memoDes.getText().toString());
                    clip.setRingData(remindDate.getTime());
                    ClipDbManager.getInstance().update(clip);
                    reminderListener.onReminderSet();
                    dismiss();
                }
            }
        });
        // An empty listener still makes the view clickable, so taps on it are consumed and do
        // nothing.
        memoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        time_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        // One RepeatWindow is created lazily and kept in its static field, and every MemoWindow
        // shares it.
        if (RepeatWindow.instance == null) {
            RepeatWindow.instance = new RepeatWindow(context);
        }
        repeatPicker = RepeatWindow.instance;
        repeat_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatPicker.show();
            }
        });
        // Each bindViews replaces the shared listener, so only the latest MemoWindow gets
        // selections. A value outside 0 to 5 sets repeatMode but leaves the label as it was.
        repeatPicker.listener = new RepeatWindow.RepeatListener() {
            @Override
            public void onRepeatSelected(int selected) {
                repeatMode = selected;
                if (selected == 0) {
                    repeatType.setText(context.getResources().getString(R.string.never));
                } else if (selected == 1) {
                    repeatType.setText(context.getResources().getString(R.string.every_day));
                } else if (selected == 2) {
                    repeatType.setText(context.getResources().getString(R.string.weekly));
                } else if (selected == 3) {
                    repeatType.setText(context.getResources().getString(R.string.every_two_weeks));
                } else if (selected == 4) {
                    repeatType.setText(context.getResources().getString(R.string.every_month));
                } else if (selected == 5) {
                    repeatType.setText(context.getResources().getString(R.string.every_year));
                }
            }
        };
    }

    @Override
    public final void destroy() {
    }

    /**
     * Called after the alarm is scheduled and the clip is saved, just before the window closes.
     */
    public interface OnReminderSetListener {
        void onReminderSet();
    }
}
