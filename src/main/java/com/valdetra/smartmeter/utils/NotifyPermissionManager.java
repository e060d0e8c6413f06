/*
 * Manages notification listener access for MyReceiveNotifyService. isNotifyEnabled tells whether
 * the user has granted it. notifyListenerSettings sends the user to grant it. startNotifyService
 * asks the system to connect the listener afterwards.
 */
package com.valdetra.smartmeter.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import androidx.core.app.NotificationManagerCompat;

import com.valdetra.smartmeter.service.MyReceiveNotifyService;

/**
 * Notification access, which MyReceiveNotifyService needs to pass calls and messages to the meter.
 */
public class NotifyPermissionManager {

    public static boolean isNotifyEnabled(Context context) {
        // The enabled list holds package names, so any enabled listener in this package makes this
        // true.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system screen where the user grants notification access.
     */
    public static void notifyListenerSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // startActivity throw. An Activity can start it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the system to bind the notification listener again, once access is granted.
     */
    public static void startNotifyService(Context context) {
        // The ComponentName is built from this package and MyReceiveNotifyService, so it names the
        // listener service itself.
        NotificationListenerService.requestRebind(new ComponentName(context, MyReceiveNotifyService.class));
    }
}
