package com.evtenia.ga.ui.wc.fileupload;

import com.evtenia.commons.Message;
import com.evtenia.commons.Message.Severity;
import com.evtenia.commons.io.SizeLimitExceededException;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.core.upload.exception.FileUploadPermissionDeniedException;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Singleton.
 * 
 */
public class FileUploadMessageHandler {
    /**
     * Constructor.
     */
    private FileUploadMessageHandler() {
    }

    /**
     * Static holder for the singleton's instance.
     * 
     */
    private static class FileUploadMessageHandlerHolder {
        /**
         * Holder idiom: the instance is created when the holder class is first loaded. Class
         * initialization makes that lazy and thread safe with no locking.
         */
        public static final FileUploadMessageHandler INSTANCE = new FileUploadMessageHandler();
    }

    /**
     * The only way you can obtain an instance of this singleton.
     */
    public static FileUploadMessageHandler getInstance() {
        return FileUploadMessageHandlerHolder.INSTANCE;
    }

    /**
     * Determines which message to dispatch (client and event) depending on
     * whether the saved file was overwritten, renamed, or skipped.
     */
    public FileUploadMessageInfo manageSuccessfulUploadMessages(WebClientFileItem fileItem) {
        // Builds the client and event messages for a saved file from its status.
        FileUploadMessageInfo messageInfo = new FileUploadMessageInfo();
        Message eventMessage = null;
        Message clientMessage = null;

        // Based on the status of the pending file...
        switch (fileItem.getWfeStatus()) {
        case OVERWRITTEN:
            clientMessage = new Message(Severity.WARN,
                    FileUploadMessages.getEnglishString("warn.overwritten"));
            eventMessage = new Message(Severity.WARN,
                    WebClientMessages.getEnglishString("log.info.fileUploaded"));
            break;
        case RENAMED:
            clientMessage = new Message(Severity.WARN,
                    FileUploadMessages.getEnglishString("warn.renamed"));
            eventMessage = new Message(Severity.WARN,
                    WebClientMessages.getEnglishString("log.info.fileUploaded"));
            break;
        // A skipped file gets no event message, so callers must accept a null event message.
        case SKIPPED:
            clientMessage = new Message(Severity.WARN,
                    FileUploadMessages.getEnglishString("warn.skipped"));
            break;
        case NONE:
            clientMessage = new Message(Severity.INFO,
                    FileUploadMessages.getEnglishString("info.success"));
            eventMessage = new Message(Severity.INFO,
                    WebClientMessages.getEnglishString("log.info.fileUploaded"));
            // A status that matches none of these cases leaves both messages null.
            break;
        }

        // The status code is always 200 in this case.
        messageInfo.setStatusCode(HttpServletResponse.SC_OK);
        // Set the retrieved messages.
        messageInfo.setClientMessage(clientMessage);
        messageInfo.setEventMessage(eventMessage);
        return messageInfo;
    }

    /**
     * Based on the exception thrown, this method determines different messages
     * to display both to the client and to the event viewer.
     */
    public FileUploadMessageInfo manageFailedUploadMessages(WebClientFileItem fileItem,
            Exception exception) {
        // Maps a failed upload's exception to messages and an HTTP status. The first matching
        // check wins, so the order of the branches matters.
        FileUploadMessageInfo messageInfo = new FileUploadMessageInfo();
        Message eventMessage = null;
        Message clientMessage = null;

        // We've caught a file name already exists exception.
        if (exception instanceof FileAlreadyExistsException) {
            eventMessage = new Message(Severity.ERROR,
                    WebClientMessages.getEnglishString("log.error.fileAlreadyExists"));
            clientMessage = new Message(Severity.ERROR,
                    FileUploadMessages.getEnglishString("error.fileAlreadyExists"));

            // HTTP status code for FORBIDDEN.
            messageInfo.setStatusCode(HttpServletResponse.SC_FORBIDDEN);
        } else if (exception instanceof FileUploadBase.FileSizeLimitExceededException
                || exception instanceof SizeLimitExceededException) {
            // We've caught an exception indicating that the file size was
            // exceeded.
            long maxFileSizeSpecial = GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes();
            // The limit is passed as String.valueOf so MessageFormat does not group its digits.
            // For example, 1048576 stays "1048576" instead of becoming "1,048,576".
            String messageString = WebClientMessages.getEnglishString("error.exceedsMaxSize");

            eventMessage = new Message(Severity.ERROR, MessageFormat.format(messageString, fileItem.getName(),
                    String.valueOf(maxFileSizeSpecial)));
            clientMessage = new Message(Severity.ERROR,
                    FileUploadMessages.getEnglishString("error.filesize"));

            // HTTP status code for BAD_REQUEST.
            messageInfo.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
        } else {
            // The event message uses the exception's own message, which may be null.
            eventMessage = new Message(Severity.ERROR, exception.getMessage());

            // We've caught a privilege error.
            if (exception instanceof FileUploadPermissionDeniedException) {
                clientMessage = new Message(Severity.ERROR,
                        WebClientMessages.getEnglishString("error.permissionDenied"));

                // HTTP status code for FORBIDDEN.
                messageInfo.setStatusCode(HttpServletResponse.SC_FORBIDDEN);
            } else if (exception instanceof FileNameLengthException) {
                // The file name is too long.
                clientMessage = new Message(Severity.ERROR,
                        FileUploadMessages.getEnglishString("error.filenamelengthexceeded128"));

                // HTTP status code for BAD_REQUEST.
                messageInfo.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
            } else if (exception instanceof FileExtensionException) {
                // File extension not allowed
                clientMessage = new Message(Severity.ERROR,
                        FileUploadMessages.getEnglishString("error.fileextension"));

                // HTTP status code for BAD_REQUEST.
                messageInfo.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
            } else if (exception instanceof DiskQuotaException
                    || exception.getCause() instanceof DiskQuotaException) {
                // The disk quota has been exceeded.
                clientMessage = new Message(Severity.ERROR,
                        WebClientMessages.getEnglishString("error.upload.diskQuotaExceeded"));

                // The HTTP status code for BAD_REQUEST.
                messageInfo.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
            } else if (exception instanceof FileUploadException) {
                // Commons FileUpload's FileSizeLimitExceededException is itself a
                // FileUploadException. It is matched earlier and so never reaches this branch.
                // This is the only branch that asks for the partial file to be deleted.
                clientMessage = new Message(Severity.ERROR, exception.getMessage());

                // Delete the partial file. Tell the client the call failed.
                messageInfo.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
                messageInfo.setDelete(true);
            } else {
                // An internal error has occurred. Set an INTERNAL SERVER ERROR
                // status code.
                clientMessage = new Message(Severity.ERROR, exception.getMessage());
                // Any other exception becomes a 500 with the exception's own message shown to the
                // client.
                messageInfo.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

        // Set the retrieved messages.
        messageInfo.setClientMessage(clientMessage);
        messageInfo.setEventMessage(eventMessage);
        return messageInfo;
    }
}
