/*
 * Static entry point for email notifications: it passes file and comment requests, and the send
 * trigger, straight to EmailNotificationController and returns that controller's responses
 * unchanged.
 */
package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.godrive.comm.request.InsertCommentNotificationRequest;
import com.evtenia.ga.core.godrive.comm.request.InsertFileNotificationRequest;
import com.evtenia.ga.core.godrive.comm.response.InsertNotificationResponse;

public class EmailNotificationAPI {

    public static InsertNotificationResponse insertFileNotification(InsertFileNotificationRequest req) {
        return EmailNotificationController.insertFileNotification(req);
    }

    public static InsertNotificationResponse insertCommentNotification(InsertCommentNotificationRequest req) {
        return EmailNotificationController.insertCommentNotification(req);
    }

    public static void sendNotifications() { EmailNotificationController.sendNotifications(); }

}
