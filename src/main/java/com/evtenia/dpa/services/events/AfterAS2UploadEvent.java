/*
 * Base for events that follow an incoming AS2 message; it stores the message and takes the domain
 * from the session's user.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterAS2UploadEvent extends AfterAS2Event {
    private static final long serialVersionUID = 6164503863231067379L;
    protected AS2Message as2 = null;

    public AfterAS2UploadEvent(Object source, WebUserSession user, AS2Message as2, char severity,
            long startTimeInMillis, String remarks) {
        // Dereferences user.getUser().getDomain(), so a session without a user or domain throws
        // NullPointerException here.
        super(source, user, user.getUser().getDomain().getId(), severity, startTimeInMillis, remarks);
        this.as2 = as2;
    }

    public AS2Message getAs2() {
        return as2;
    }
}
