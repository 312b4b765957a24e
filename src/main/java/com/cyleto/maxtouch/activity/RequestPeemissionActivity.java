/*
 * Runs the ThemeManager setup from a one-pixel window in the top-left corner. ThemeManager.init
 * runs at once when the accessibility service is enabled; otherwise WRITE_EXTERNAL_STORAGE is
 * requested, and init runs from the result callback only if that permission ends up granted. A
 * receiver for the "destroy" action finishes the activity from outside; it is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.cyleto.maxtouch.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.ThemeManager;

public class RequestPeemissionActivity extends AppCompatActivity{

    private DestroyReceiver destroyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗体宽高和位置
        final Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height of 1 at x 0, y 0 with START|TOP gravity shrink the window to a single
        // pixel in the corner.
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);

        if(PermissionChecker.isAccessibilityServiceEnabled(this)){
            ThemeManager.init();
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
        destroyReceiver = new DestroyReceiver();
        // This registration must stay paired with the unregister call in onDestroy; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(destroyReceiver, new IntentFilter("destroy"));

    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(destroyReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 判断存储权限是否已经授权
        if(ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0){
            ThemeManager.init();
        }
    }

    final class DestroyReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RequestPeemissionActivity.this.finish();
        }
    }
}
