package com.cyleto.maxtouch.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleto.maxtouch.activity.RequestPeemissionActivity;

/**
 * Keeps the process in the foreground while the screen is off: the screen going off opens the
 * 1-pixel RequestPeemissionActivity, the screen coming back (or the user unlocking) closes it again
 * through its "destroy" broadcast.
 */
public class ScreenCloseReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent onePixel = new Intent(context, RequestPeemissionActivity.class);
            onePixel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(onePixel);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            context.sendBroadcast(new Intent("destroy"));
        }
    }
}
