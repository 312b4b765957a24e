/*
 * When the boot-start setting is on, any broadcast this receiver gets looks up the service
 * answering a fixed action, starts it through an explicit component and shows a short toast. Every
 * exception in that path is printed and otherwise ignored, so a failed start does not crash the
 * receiver.
 */
package com.cyleto.maxtouch.receive;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.cyleto.maxtouch.settings.FloatSettings;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (FloatSettings.isBootStart(context)) {
            Intent i = new Intent();
            i.setAction("com.cyleto.maxtouch.service.ArcherTouchService");
            try {

                List<ResolveInfo> info = context.getPackageManager().queryIntentServices(i, 0);
                Intent finalService = null;
                // An explicit component is set only when exactly one installed service answers the
                // action; a match from any package is accepted.
                if (info != null && info.size() == 1) {
                    ResolveInfo resolveInfo = info.get(0);
                    String packageName = resolveInfo.serviceInfo.packageName;
                    String className = resolveInfo.serviceInfo.name;
                    ComponentName component = new ComponentName(packageName, className);
                    finalService = new Intent(i);
                    finalService.setComponent(component);
                }

                Intent startIntent = new Intent(finalService);
                context.startService(startIntent);
                Toast.makeText(context, "自启动", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
