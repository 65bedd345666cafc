/*
 * Audit event for a successfully received AS2 MDN, whose severity the caller chooses.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.projects.tasks.as.process.ASReceivedMDN;

public class AS2MDNReceivedSuccessfulEvent extends AfterAS2MDNReceivedEvent {
    private static final long serialVersionUID = 8377529371327154715L;

    public AS2MDNReceivedSuccessfulEvent(Object source, WebUserSession session, ASReceivedMDN mdn,
            Message.Severity severity, long startTimeInMillis, String remarks) {
        // The severity argument must be non-null because its code is read here. Null remarks
        // become the default text.
        super(source, session, severity.getCode(), startTimeInMillis,
                remarks == null ? getDefaultRemarks() : remarks, mdn);
    }

    @Override
    public int getTypeCode() {
        return EventType.AS2_MDN_RECEIVED_SUCCESSFUL.getCode();
    }

    @Override
    public int getCommandCode() {
        // Same command code as the failed MDN event; getTypeCode is what separates success from
        // failure.
        return Command.MDN_RECEIVED.getCode();
    }

    private static String getDefaultRemarks() {
        return "MDN received successfully";
    }
}
