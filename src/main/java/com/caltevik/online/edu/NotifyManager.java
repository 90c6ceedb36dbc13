/*
 * Posts custom-layout notifications that open MainActivity when tapped. One shared instance keeps
 * the Context from the first getInstance call; later calls return that instance and ignore their
 * argument. The two-argument overload builds a collapsed, text-only notification at once. The Uri
 * overload first loads the image as a Bitmap through Glide, then builds both a collapsed and an
 * expanded view, and falls back to the text-only overload if the load fails. Both paths post on
 * channel id "indiansir" with sound, vibration and auto-cancel.
 */
package com.caltevik.online.edu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class NotifyManager {
    private static NotifyManager mInstance;
    /**
     * Set once and kept for the life of the process, so it is always the context of the first
     * caller.
     */
    private Context mCtx;

    private NotifyManager(Context context) {
        mCtx = context;
    }

    /**
     * synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized NotifyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotifyManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title , String description){
        // Uses the same title and description slots as the small view in the image overload.
        RemoteViews remoteViewSmall = new RemoteViews(mCtx.getPackageName(), R.layout.notify_layout_small);
        remoteViewSmall.setTextViewText(R.id.notification_title, title);
        remoteViewSmall.setTextViewText(R.id.notification_description, description);
        // setContent and setCustomContentView both receive the same small view, so the collapsed
        // content is set through both builder paths.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, "indiansir")
                .setSmallIcon(R.drawable.ic_notify)
                .setContent(remoteViewSmall)
                .setCustomContentView(remoteViewSmall);
        Intent intent = new Intent(mCtx, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent for MainActivity, which is updated rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            Notification mNotification = mBuilder.build();
            // The flags and defaults are or-ed onto the Notification after build(). Tapping it
            // removes it, and it plays the default sound and vibration.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            // The ID is random from 0 to 799. Posting with an ID that is still on screen replaces
            // that notification instead of adding a new one.
            final int NOTIFY_ID = (int)(Math.random() * 800);
            mNotificationManager.notify(NOTIFY_ID, mNotification);
        }
    }

    public void displayNotification(String title , String description , Uri uri) {
        // Glide loads asynchronously, so nothing is posted until onResourceReady or onLoadFailed
        // runs.
        Glide.with(mCtx).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                RemoteViews remoteViewSmall = new RemoteViews(mCtx.getPackageName(), R.layout.notify_layout_small);
                RemoteViews remoteViewBig = new RemoteViews(mCtx.getPackageName(), R.layout.notify_layout_exp);
                remoteViewSmall.setTextViewText(R.id.notification_title, title);
                remoteViewSmall.setTextViewText(R.id.notification_description, description);
                remoteViewBig.setTextViewText(R.id.notification_title, title);
                remoteViewBig.setTextViewText(R.id.notification_description, description);
                // Only the expanded view gets the bitmap; the collapsed view stays text-only.
                remoteViewBig.setImageViewBitmap(R.id.notification_img, resource);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, "indiansir")
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContent(remoteViewSmall)
                        .setCustomContentView(remoteViewSmall)
                        .setCustomBigContentView(remoteViewBig);
                Intent intent = new Intent(mCtx, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                NotificationManager mNotificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != mNotificationManager) {
                    Notification mNotification = mBuilder.build();
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    mNotification.defaults |= Notification.DEFAULT_VIBRATE;
                    final int NOTIFY_ID = (int)(Math.random() * 800);
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                }
            }

            // Without its image the notification is still shown, as a plain one.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                displayNotification(title, description);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
