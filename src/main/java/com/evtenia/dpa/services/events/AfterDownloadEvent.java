/*
 * Base for events that follow a download. The caller supplies the parent id and may pass an
 * explicit size.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterDownloadEvent extends AfterTransferEvent {

    private static final long serialVersionUID = 2299260387278655525L;

    public AfterDownloadEvent(Object source, WebUserSession user, int parentId, char severity,
            long startTimeInMillis, String remarks, ServiceFile file) {
        // Without a size argument, AfterTransferEvent's own constructor decides the size.
        super(source, user, parentId, severity, startTimeInMillis, remarks, file);

    }

    public AfterDownloadEvent(Object source, WebUserSession user, int parentId, char severity,
            long startTimeInMillis, String remarks, ServiceFile file, long size) {
        // Use this form when the transferred byte count is known separately from the file.
        super(source, user, parentId, severity, startTimeInMillis, remarks, file, size);
    }
}
