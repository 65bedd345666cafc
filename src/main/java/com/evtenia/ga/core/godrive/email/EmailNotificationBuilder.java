/*
 * Turns a GoDriveEvent into an email notification request and submits it through
 * EmailNotificationAPI. It first picks the item from the event, a file if present and otherwise a
 * folder, along with its name, size and the id of the shared item it belongs to. It then maps the
 * event type to a notification type: upload, trash and download events go through
 * insertFileNotification, and file or folder comment events go through insertCommentNotification.
 * Problems are logged and never thrown, whether the event type is unknown, the response is
 * unsuccessful or processing raises an exception.
 */
package com.evtenia.ga.core.godrive.email;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.workers.DeviceNotificationWorker;
import com.evtenia.ga.core.godrive.comm.request.InsertCommentNotificationRequest;
import com.evtenia.ga.core.godrive.comm.request.InsertFileNotificationRequest;
import com.evtenia.ga.core.godrive.comm.response.InsertNotificationResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailNotificationBuilder {

    private static Logger LOGGER = LoggerFactory.getLogger(DeviceNotificationWorker.class);

    public static void build(GoDriveEvent event) {
        InsertNotificationResponse response = null;
        try {
            UserSession userSession = event.getUserSession();
            int userId = userSession.getUserId();

            // These defaults remain when the event has neither a file id nor a folder id, and the
            // request is still built with 0 and null.
            int itemId = 0;
            String itemName = null;
            long itemSize = 0;
            int sharedItemId = 0;
            // The file branch takes precedence, so an event carrying both ids is treated as a file
            // event.
            if (event.getFileItemId() != null) {
                itemId = event.getFileItemId();
                itemName = event.getFileName();
                itemSize = event.getFileSize();
                // For JOB sources the parent folder is used as the shared item. Otherwise the file
                // itself is used if it is shared, else the event's share item id.
                if (event.getSourceType() == GoDriveSourceType.JOB) {
                    sharedItemId = event.getParentFolderId();
                } else {
                    if (event.isFileShared()) {
                        sharedItemId = event.getFileItemId();
                    } else {
                        sharedItemId = event.getShareItemId();
                    }
                }

            } else if (event.getFolderItemId() != null) {
                // Folders set no size, so itemSize stays 0 for folder events.
                itemId = event.getFolderItemId();
                itemName = event.getFolderName();
                if (event.isFolderShared()) {
                    sharedItemId = event.getFolderItemId();
                } else {
                    sharedItemId = event.getShareItemId();
                }
            }
            String comment = event.getComment();

            final int userFromId = userId;
            final int itemFromId = itemId;
            final int sharedItemFromId = sharedItemId;
            final String itemFromName = itemName;
            final long itemFromSize = itemSize;
            final String commentFrom = comment;
            switch (event.getEventType()) {
                case FILEUPLOADED:
                    response = EmailNotificationAPI.insertFileNotification(new InsertFileNotificationRequest(userSession,
                            userFromId,
                            itemFromId,
                            itemFromName,
                            itemFromSize,
                            EmailNotificationType.UPLOAD,
                            sharedItemFromId,
                            event.getSourceType()));
                    break;
                case FILETRASHED:
                    response = EmailNotificationAPI.insertFileNotification(new InsertFileNotificationRequest(userSession,
                            userFromId,
                            itemFromId,
                            itemFromName,
                            itemFromSize,
                            EmailNotificationType.DELETE,
                            sharedItemFromId,
                            event.getSourceType()));
                    break;
                case FILEDOWNLOADED:
                    response = EmailNotificationAPI.insertFileNotification(new InsertFileNotificationRequest(userSession,
                            userFromId,
                            itemFromId,
                            itemFromName,
                            itemFromSize,
                            EmailNotificationType.DOWNLOAD,
                            sharedItemFromId,
                            event.getSourceType()));
                    break;
                // Both comment events share one request type; the comment text is passed and the
                // item size is not.
                case FILECOMMENTADDED:
                case FOLDERCOMMENTADDED:
                    response = EmailNotificationAPI.insertCommentNotification(new InsertCommentNotificationRequest(userSession,
                            userFromId,
                            itemFromId,
                            itemFromName,
                            commentFrom,
                            EmailNotificationType.COMMENT,
                            sharedItemFromId,
                            event.getSourceType()));
                    break;
                // Event types not handled above only log an error built from a message template
                // and the event type. The response stays null, so the check below is skipped.
                default:
                    final String errMsg = MessageFormat.format(EmailNotificationMessages.getSystemString("error.unknownNotificationType"), event.getEventType());
                    LOGGER.error(errMsg);
            }
            // A response only counts as a failure when one was returned and reports itself
            // unsuccessful; its exception is then logged with its stack trace.
            if (response != null && !response.isSuccessful()) {
                Exception exception = response.getException();
                LOGGER.error(exception.getMessage(), exception);
            }
        } catch (Exception ex) {
            final String errMsg = MessageFormat.format(EmailNotificationMessages.getSystemString("error.processingEvent"), event.getEventType());
            LOGGER.error(errMsg, ex);
        }
    }
}
