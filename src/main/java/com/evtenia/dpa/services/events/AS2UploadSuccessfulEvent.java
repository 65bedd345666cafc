/*
 * Audit event for a successfully received AS2 message, logged as an upload with caller-chosen
 * severity.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AS2UploadSuccessfulEvent extends AfterAS2UploadEvent {
    private static final long serialVersionUID = 8377529371327154715L;

    public AS2UploadSuccessfulEvent(Object source, WebUserSession user, AS2Message as2, Message.Severity severity,
            long startTimeInMillis, String remarks) {
        // Severity must be non-null. The session must carry a user with a domain, because the
        // parent constructor reads its id. Null remarks fall back to the default.
        super(source, user, as2, severity.getCode(), startTimeInMillis,
                remarks == null ? getDefaultRemarks() : remarks);
    }

    @Override
    public int getTypeCode() {
        return EventType.AS2_MESSAGE_RECEIVED_SUCCESSFUL.getCode();
    }

    @Override
    public int getCommandCode() {
        return Command.UPLOAD.getCode();
    }

    private static String getDefaultRemarks() {
        return "Message received successfully";
    }
}
