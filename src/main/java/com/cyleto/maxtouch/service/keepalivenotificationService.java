package com.cyleto.maxtouch.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The app's notification listener. Once the user grants notification access (PermissionActivity),
 * the system keeps it bound, which keeps the app's process and its floating button alive. The
 * Application toggles its component at start so the system binds it again.
 */
public class keepalivenotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
