/*
 * Forms a template base for the app's screens: onCreate calls the abstract hooks in a fixed order
 * of layout, title, back button, data and listeners, then opens the clipboard database, calls
 * initViews and starts an anonymous Firebase sign-in. Subclasses fill in the hooks and onClick,
 * because the base class declares View.OnClickListener. onDestroy cancels OkHttp calls whose
 * request tag equals this activity, so only requests built with the activity as their tag are
 * stopped.
 */
package com.cyleto.maxtouch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.net.http.HttpClient;
import com.zeroapp.maxtouch.R;

import okhttp3.Call;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	 
	protected final void setTitleText(String title) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
	}
	 
	public abstract void initTitle();

	public abstract void initData();
 
	public abstract void bindListeners();

	public abstract void initLayout();
 
	public abstract void initViews();

	/**
	 * Every layout set in initLayout must contain back_fl, or findViewById returns null here.
	 */
	protected void setupBackButton() {
		findViewById(R.id.back_fl).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout has to come first, because initTitle and setupBackButton look up views in the
		// content it sets.
		initLayout();
		initTitle();
		setupBackButton();
		initData();
		bindListeners();
		// The clip database is opened on each screen's creation, after bindListeners and before
		// initViews.
		ClipDbManager.init(this, "clip.db");
		initViews();

		// The listeners are registered with this activity as their scope, so Play Services removes
		// them when the activity stops.
		FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(this, new OnSuccessListener<Object>() {
			@Override
			public final void onSuccess(Object result) {
				AuthResult authResult = (AuthResult) result;
				new StringBuilder("authResult:").append(authResult);
			}
		}).addOnFailureListener(this, new OnFailureListener() {
			@Override
			public final void onFailure(Exception e) {

			}
		});

		FirebaseApp.initializeApp(this);
		FirebaseApp.getInstance();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel the queued and running requests tagged with this activity
		HttpClient requestClient = HttpClient.getInstance();
		if (this != null) {
			// The dispatcher keeps queued and running calls in separate lists, so both are scanned
			// to cancel every matching request.
			for (Call call : requestClient.getOkHttpClient().dispatcher().queuedCalls()) {
				if (equals(call.request().tag())) {
					call.cancel();
				}
			}
			for (Call call : requestClient.getOkHttpClient().dispatcher().runningCalls()) {
				if (equals(call.request().tag())) {
					call.cancel();
				}
			}
		}
	}
	 
	/**
	 * On a "finish" broadcast it unregisters itself from the delivering context before it
	 * finishes, so one registration acts at most once.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent i) {
			if ("finish".equals(i.getAction())) {
				context.unregisterReceiver(this);
				finish();
			}
		}
	};
}
