/*
 * Base for events that follow deleting a file; it also passes an origin value on.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterDeleteFileEvent extends AfterFileEvent {

    private static final long serialVersionUID = -6952296393450028392L;

    public AfterDeleteFileEvent(Object source, WebUserSession user, char severity,
            long startTimeInMillis, String remarks, ServiceFile file, long origin) {
        // The domain id is taken from the session's user. The origin argument is handed to
        // AfterFileEvent unchanged.
        super(source, user, user.getUser().getDomain().getId(), severity, startTimeInMillis, remarks, file, origin);

    }
}
