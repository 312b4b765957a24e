/*
 * An activity shown as a dialog that asks the user to enable the accessibility service, optionally
 * naming the gesture that needs it. onCreate reads the gestureType extra, fills a collapsible list
 * of gesture names, and wires the outer container, OK and cancel to finish. It sets the hint from
 * FloatSettings.findActionItem or, for code 198, from the app switcher name. Tapping the switch
 * sends a remove_window broadcast and calls ServiceLauncher.launch, and onResume resyncs the
 * switch with PermissionChecker each time the screen returns.
 */
package com.cyleto.maxtouch.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.ServiceLauncher;
import com.zeroapp.maxtouch.R;

public class RequestPermissionView extends Activity implements View.OnClickListener{
    private SwitchButton switchButton;
    private LinearLayout gestureList;
    private RelativeLayout accessRR;
    private ImageView chek_img;
    private TextView gesture_hint;
    /**
     * Whether the gesture list is shown; it starts collapsed and tapping access_rl toggles it.
     */
    private boolean isExpand = false;
    /**
     * Gesture code from the launching intent, or -1 when the extra is absent.
     */
    private int gestureType;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.access_permisstion_switch:
                Intent intent = new Intent("com.cyleto.maxtouch.remove_window");
                sendBroadcast(intent);
                // The state is read before ServiceLauncher.launch, and the switch is set to it,
                // which undoes the toggle the click itself made; onResume updates it when the
                // screen comes back.
                boolean isEnable = PermissionChecker.isAccessibilityServiceEnabled( this );
                ServiceLauncher.launch( RequestPermissionView.this );
                switchButton.setCheckedImmediately( isEnable );
                break;
            case R.id.access_rl:
                isExpand = !isExpand;
                gestureList.setVisibility( isExpand ? View.VISIBLE : View.GONE );
                chek_img.setImageResource( isExpand ? R.drawable.common_up : R.drawable.common_down );
                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.window_permission_notice_warning );
        gestureType = getIntent().getIntExtra("gestureType",-1);
        switchButton = (SwitchButton) findViewById( R.id.access_permisstion_switch );
        switchButton.setOnClickListener( this );
        TextView access_permssion_tv = (TextView) findViewById( R.id.access_permssion_tv );
        access_permssion_tv.setText( Html.fromHtml( getString( R.string.access_title ) ));
        gestureList = (LinearLayout) findViewById( R.id.gest_list );
        accessRR = (RelativeLayout) findViewById( R.id.access_rl );
        accessRR.setOnClickListener( this );
        chek_img = (ImageView) findViewById( R.id.access_check_img );
        gesture_hint = (TextView) findViewById(R.id.gesture_hint);
        // Eleven gesture names, each inflated as its own row in gestureList.
        int[] texts = new int[]{R.string.gesture_back,R.string.gesture_home,R.string.gesture_recent_list, R.string.gesture_open_last,R.string.gesture_paste,
                R.string.gesture_usage,R.string.gesture_hide_list,R.string.gesture_app_switcher,R.string.gesture_auto,R.string.gesture_select,R.string.gesture_auto_chara};
        for(int i =0;i < texts.length;i++){
            // The row is inflated without a parent, so its size comes from params: full width and
            // 28 dp tall via DisplayUtils.dpToPx.
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.permissition_tv,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this,28f));
            tv.setText(texts[i]);
            gestureList.addView(tv,params);
        }

        // Tapping the outer container closes the page, while rl_container2 swallows taps on the
        // dialog body.
        findViewById(R.id.container_ll).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(-1, -1);
            }
        } );
        
        // 拦截点击，防止传递到外层容器而关闭页面
        findViewById( R.id.rl_container2 ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        } );
        
        findViewById( R.id.ok_tv ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(-1, -1);
            }
        } );
        
        findViewById( R.id.cancel_tv ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(-1, -1);
            }
        } );

        int gestureY = gestureType;
        // With no extra, -1 is passed to findActionItem.
        GestureAction gestureAction =
                FloatSettings.findActionItem(this, gestureY);
        if (gestureAction != null) {
            String text = getString(R.string.permission_gesture_content, gestureAction.name);
            if (!TextUtils.isEmpty(text)) {
                gesture_hint.setText(text);
            }
        } else if (gestureY == 198) {
            String text = getString(R.string.permission_gesture_content, getString(R.string.app_switcher));
            if (!TextUtils.isEmpty(text)) {
                gesture_hint.setText(text);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the switch shows the current service state whenever this
        // screen returns to the foreground.
        if (PermissionChecker.isAccessibilityServiceEnabled(this)) {
            switchButton.setCheckedImmediately(true);
        } else {
            switchButton.setCheckedImmediately(false);
        }
    }
}
