// Stand-in for com.google.firebase.messaging.RemoteMessage (not the real library): a pushed message
// carrying a notification with title, body and image url.
package com.google.firebase.messaging;

import android.net.Uri;

public final class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(String title, String body, Uri imageUrl) {
        notification = new Notification(title, body, imageUrl);
    }

    /**
     * This is never null here, where Firebase returns null for a data-only message.
     */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
