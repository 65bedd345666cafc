/*
 * Base for events that follow a checksum operation on a file.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterChecksumEvent extends AfterFileEvent {

    private static final long serialVersionUID = 8717017901529230039L;

    public AfterChecksumEvent(Object source, WebUserSession user, char severity,
            long startTimeInMillis, String remarks, ServiceFile file) {
        // The domain id comes from the session's user record, which must therefore be present with
        // a domain.
        super(source, user, user.getUser().getDomain().getId(), severity, startTimeInMillis, remarks, file);

    }
}
