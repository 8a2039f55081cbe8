package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase's push message, which no registry here serves: it carries the title and
 * body ("title" and "body") of the extras it is made from.
 */
public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        notification = new Notification(extras.getString("title"), extras.getString("body"));
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
