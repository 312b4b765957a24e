/*
 * Shows a seek-bar dialog for one of three floating-button settings, chosen by type: size, padding
 * percent or transparency. The bar starts at the stored value minus the low end of its range.
 * Every move reports the raw progress to listener; OK and cancel only close the dialog.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.view.MSeekBar;
import com.zeroapp.maxtouch.R;

public final class FloatSizeDialog extends Dialog {

	/**
	 * 0 selects size, 1 padding percent and 2 transparency; any other value leaves the bar range,
	 * progress and title unset.
	 */
	private int type;
	private float scale;
	private int progress;

	public OnSizeChangedListener listener;
	private Context context;

	public FloatSizeDialog(Context context, int type) {
		super(context, R.style.dialogstyle);
		setContentView(R.layout.dialog_floating_size);
		getWindow().setGravity(Gravity.CENTER);
		this.type = type;
		this.context = context;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MSeekBar seekBar = (MSeekBar) this.findViewById(R.id.seek_bar);
		TextView title = (TextView) this.findViewById(R.id.title_tv);
		TextView minTv = (TextView) this.findViewById(R.id.min_tv);
		TextView maxTv = (TextView) this.findViewById(R.id.tv_max);
		seekBar.setType(type);
		// Progress counts from the low end of the range. A stored size of 1.0 gives 100 - 80 = 20,
		// and the bar spans 80% to 200%.
		if (type == 0) {
			seekBar.setMax(120);
			title.setText(R.string.floating_size);
			scale = FloatSettings.getButtonSize(context);
			seekBar.setProgress((int) (scale * 100.0F - 80.0F));
			minTv.setText(80 + "%");
			maxTv.setText(200 + "%");
		} else if (type == 1) {
			// Padding spans 10% to 90%; a stored padding of 0.5 gives progress 40.
			seekBar.setMax(90 - 10);
			title.setText(R.string.floating_percent);
			seekBar.setProgress((int) (SettingsStore.getPadding(context) * 100.0F - 10.0F));

			minTv.setText(10 + "%");
			maxTv.setText(90 + "%");
		} else if (type == 2) {
			// Alpha spans 10% to 100%; a stored alpha of 0.5 gives 50 - 10 = 40.
			seekBar.setMax(90 - 0);
			title.setText(R.string.floating_transparency);
			minTv.setText(10 + "%");
			maxTv.setText(100 + "%");
			int scale = (int) (SettingsStore.getButtonAlpha(context) * 100);
			seekBar.setProgress(scale - 10);
		}

		findViewById(R.id.ok_tv).setOnClickListener(
				new View.OnClickListener() {
					public final void onClick(View v) {
						FloatSizeDialog.this.dismiss();
					}
				});
		findViewById(R.id.cancel_tv).setOnClickListener(
				new View.OnClickListener() {
					public final void onClick(View v) {
						FloatSizeDialog.this.dismiss();
					}
				});

		// This listener is attached after setProgress, so the starting value is not reported. The
		// listener gets raw progress and must add the low end back itself.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public final void onStopTrackingTouch(SeekBar seekBar) {
			}

			public final void onStartTrackingTouch(SeekBar seekBar) {
			}

			public final void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				FloatSizeDialog.this.progress = progress;
				if (listener != null) {
					listener.onValueChanged(FloatSizeDialog.this.progress);
				}
			}
		});
	}

    public interface OnSizeChangedListener {
		void onValueChanged(int progress);
	}
}
