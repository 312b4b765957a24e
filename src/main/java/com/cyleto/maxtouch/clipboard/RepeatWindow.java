/*
 * Shows a page of six repeat choices and reports the chosen one to a RepeatListener. Tapping a row
 * checks the radio inside that row and stores its index in selectedRepeat: never 0, day 1, week 2,
 * two weeks 3, month 4, year 5. The right button passes selectedRepeat to the listener and
 * dismisses the window; the back view dismisses it without calling the listener.
 */
package com.cyleto.maxtouch.clipboard;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

public final class RepeatWindow extends BaseWindow {

	static RepeatWindow instance;

	public interface RepeatListener {
		void onRepeatSelected(int type);
	}

	/**
	 * Must be set before the right button is tapped, because that click calls it directly.
	 */
	RepeatListener listener;
	/**
	 * Starts at 0, so confirming without tapping any row reports 0, the never choice.
	 */
	int selectedRepeat = 0;

	public RepeatWindow(Context context) {
		super(context, R.layout.layout_repeat);
	}

	@Override
	public View createView(int layoutId) {
		return inflater.inflate(layoutId, null, false);
	}

	@Override
	public void bindViews() {
		View back = rootView.findViewById(R.id.back_fl);
		View right = rootView.findViewById(R.id.right_button);
		final RelativeLayout repeat_never = (RelativeLayout) rootView.findViewById(R.id.repeat_never);
		final RelativeLayout repeat_day = (RelativeLayout) rootView.findViewById(R.id.repeat_day);
		final RelativeLayout repeat_week = (RelativeLayout) rootView.findViewById(R.id.repeat_week);
		final RelativeLayout repeat_two_week = (RelativeLayout) rootView.findViewById(R.id.repeat_two_week);
		final RelativeLayout repeat_month = (RelativeLayout) rootView.findViewById(R.id.repeat_month);
		final RelativeLayout repeat_year = (RelativeLayout) rootView.findViewById(R.id.repeat_year);

		TextView title = (TextView) rootView.findViewById(R.id.title_tv);
		title.setText(R.string.repeat);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepeatWindow.this.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRepeatSelected(selectedRepeat);
				RepeatWindow.this.dismiss();
			}
		});
		// Each radio is looked up inside the tapped row, so every row layout must contain its own
		// radio id. Tapping the two-week row, for example, checks radio_4 and stores 3.
		repeat_never.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_1)).setChecked(true);
				selectedRepeat = 0;
			}
		});
		repeat_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_2)).setChecked(true);
				selectedRepeat = 1;
			}
		});
		repeat_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_3)).setChecked(true);
				selectedRepeat = 2;
			}
		});
		repeat_two_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_4)).setChecked(true);
				selectedRepeat = 3;
			}
		});
		repeat_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_5)).setChecked(true);
				selectedRepeat = 4;
			}
		});
		repeat_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) v.findViewById(R.id.radio_6)).setChecked(true);
				selectedRepeat = 5;
			}
		});
	}



	@Override
	public void destroy() {

	}
}
