/*
 * Runs the About screen, a list of rows whose clicks all go to one onClick switch keyed on view
 * id. Each row shows a version toast, opens another screen, sends a share text, opens the store
 * listing, or asks the system to uninstall the app. BaseActivity calls initLayout before initTitle
 * and bindListeners, so the views they look up already exist. Leaving by back plays the same slide
 * animation as the back button.
 */
package com.cyleto.maxtouch.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cyleto.maxtouch.PrivacyPolicyActivity;
import com.cyleto.maxtouch.gif.ImageToGifActivity;
import com.cyleto.maxtouch.utils.LockScreen;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.PackageVersion;
import com.zeroapp.maxtouch.R;

public class AboutActivity extends BaseActivity {

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public final void initTitle() {
		((TextView)findViewById(R.id.title_tv)).setText(getString(R.string.about));
	}

	@Override
	public final void initData() {
	}

	@Override
	public final void bindListeners() {
		// Every row registers this activity as its listener, so each click reaches onClick and is
		// told apart only by the view id.
		findViewById(R.id.current_version_ll).setOnClickListener(this);
		findViewById(R.id.privacy_policy_ll).setOnClickListener(this);
		findViewById(R.id.share_ll).setOnClickListener(this);
		findViewById(R.id.rate_us_ll).setOnClickListener(this);
		findViewById(R.id.uninstall_app_ll).setOnClickListener(this);
		findViewById(R.id.gif_ll).setOnClickListener(this);
	}

	@Override
	public final void initViews() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden after super.onBackPressed so that it applies to this
		// finishing activity's exit rather than the default animation.
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.current_version_ll:{
				// The toast reads the label, then ":V", then the version name; a version name of
				// 2.0 gives "<label>:V2.0".
				MiscUtils.showToast(this,getString(R.string.about_current_version)+":V"+PackageVersion.getVersionName(this,getPackageName()));
			}
			break;
			case R.id.privacy_policy_ll:{
				Intent intent = new Intent(this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.share_ll:{
				// The shared text is the share_content string followed directly by the web store
				// link for this package id.
				String content = getString(R.string.share_content)+"https://play.google.com/store/apps/details?id="+getPackageName();
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_SEND);
				intent1.putExtra(Intent.EXTRA_TEXT, content);
				intent1.setType("text/plain");//设置分享内容的类型
				startActivity(intent1);
			}
			break;
			case R.id.rate_us_ll:{
				try {
					// The market scheme opens the store app's page for this package id.
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+ getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No app can open the store link; nothing to open.
				}
			}
			break;
			case R.id.uninstall_app_ll:{
				DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName componentName = new ComponentName(this, LockScreen.class);
				// An app that is an active device administrator cannot be uninstalled, so the
				// LockScreen admin component is deactivated before the uninstall request.
				boolean active = policyManager.isAdminActive(componentName);
				if (active) {
					policyManager.removeActiveAdmin(componentName);
				}
				Uri packageUri = Uri.parse("package:" + getPackageName());
				// ACTION_DELETE with a package URI makes the system show its own uninstall
				// confirmation for this app.
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
				startActivity(uninstallIntent);
			}
			break;
			case R.id.gif_ll:{
				Intent intent = new Intent(this, ImageToGifActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
