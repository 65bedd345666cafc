/*
 * Base for events that follow deleting a folder, with the same shape as the file-delete event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterDeleteFolderEvent extends AfterFileEvent {
    private static final long serialVersionUID = -7645405457905031369L;

    public AfterDeleteFolderEvent(Object source, WebUserSession user, char severity,
                                  long startTimeInMillis, String remarks, ServiceFile file, long origin) {
        // Takes the domain id from the session's user record, which must be non-null, and forwards
        // origin unchanged.
        super(source, user, user.getUser().getDomain().getId(), severity, startTimeInMillis, remarks, file, origin);

    }

}
