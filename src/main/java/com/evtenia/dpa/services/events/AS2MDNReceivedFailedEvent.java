/*
 * Audit event for a failed AS2 MDN receipt, with severity fixed at ERROR.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.projects.tasks.as.process.ASReceivedMDN;

public class AS2MDNReceivedFailedEvent extends AfterAS2MDNReceivedEvent {
    private static final long serialVersionUID = -8650115972579895519L;

    public AS2MDNReceivedFailedEvent(Object source, WebUserSession session, ASReceivedMDN mdn,
            long startTimeInMillis, String remarks) {
        // Null remarks become the default text; AfterEvent then trims whatever is passed.
        super(source, session, Message.Severity.ERROR.getCode(), startTimeInMillis,
                remarks == null ? getDefaultRemarks() : remarks, mdn);
    }

    @Override
    public int getTypeCode() {
        return EventType.AS2_MDN_RECEIVED_FAILED.getCode();
    }

    /**
     * Shares this command code with the successful MDN event; only the type code tells the two
     * apart.
     */
    @Override
    public int getCommandCode() {
        return Command.MDN_RECEIVED.getCode();
    }

    private static String getDefaultRemarks() {
        return "MDN receive failed";
    }
}
