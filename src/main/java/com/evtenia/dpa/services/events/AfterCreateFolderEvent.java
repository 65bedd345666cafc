/*
 * Base for events that follow creation of a folder.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterCreateFolderEvent extends AfterFileEvent {

    private static final long serialVersionUID = -8094483389976491203L;

    public AfterCreateFolderEvent(Object source, WebUserSession user, char severity,
            long startTimeInMillis, String remarks, ServiceFile file) {
        // Reads the domain id through the session's user record, so that record and its domain
        // must be non-null.
        super(source, user, user.getUser().getDomain().getId(), severity, startTimeInMillis, remarks, file);

    }
}
