/*
 * Audit event for a failed incoming AS2 message, logged as an upload at ERROR severity.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AS2UploadFailedEvent extends AfterAS2UploadEvent {
    private static final long serialVersionUID = 264000086783486418L;

    public AS2UploadFailedEvent(Object source, WebUserSession user, AS2Message as2, long startTimeInMillis,
            String remarks) {
        // The parent constructor reads the domain id from the session's user, so user and its user
        // record must be non-null. Null remarks become the default text.
        super(source, user, as2, Message.Severity.ERROR.getCode(), startTimeInMillis,
                remarks == null ? getDefaultRemarks() : remarks);
    }

    @Override
    public int getTypeCode() {
        return EventType.AS2_MESSAGE_RECEIVED_FAILED.getCode();
    }

    @Override
    public int getCommandCode() {
        // Paired with the successful upload event under the UPLOAD command; the type code marks
        // the failure.
        return Command.UPLOAD.getCode();
    }

    private static String getDefaultRemarks() {
        return "Message receive failed";
    }
}
