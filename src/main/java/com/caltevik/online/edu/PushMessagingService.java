/*
 * Shows each incoming push message as a local notification. The service first makes sure the
 * notification channel exists, then passes the message's title and body to NotifyManager, adding
 * the image URL when the message carries one.
 */
package com.caltevik.online.edu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // NotifyManager posts to the "indiansir" channel, which must exist from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel id that already exists does not reset its importance; Android
            // only updates its name, so running this on every message keeps any settings the user
            // changed.
            NotificationChannel channel = new NotificationChannel("indiansir", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification.getImageUrl() == null) {
            NotifyManager.getInstance(this).displayNotification(notification.getTitle(), notification.getBody());
        } else {
            NotifyManager.getInstance(this).displayNotification(notification.getTitle(), notification.getBody(), notification.getImageUrl());
        }
    }
}
