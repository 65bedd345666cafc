/*
 * Base for events that follow receipt of an AS2 MDN; it stores the received MDN for subclasses and
 * consumers.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.projects.tasks.as.process.ASReceivedMDN;

public abstract class AfterAS2MDNReceivedEvent extends AfterEvent {
    private static final long serialVersionUID = 1952715585801400171L;
    protected ASReceivedMDN mdn = null;

    public AfterAS2MDNReceivedEvent(Object source, WebUserSession user, char severity, long startTimeInMillis,
            String remarks, ASReceivedMDN mdn) {
        // Passes -1 as the domain id and never reads the user record, so a session without a user
        // is accepted here.
        super(source, user, -1, severity, startTimeInMillis, remarks);
        this.mdn = mdn;
    }

    public ASReceivedMDN getMdn() {
        return mdn;
    }

}
