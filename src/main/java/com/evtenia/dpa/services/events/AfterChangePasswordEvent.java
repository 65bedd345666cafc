/*
 * Base for events that follow a password change.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterChangePasswordEvent extends AfterEvent {

    public AfterChangePasswordEvent(Object source, WebUserSession user, int parentId, char severity,
            long startTimeInMillis, String remarks) {
        // parentId is passed on in AfterEvent's domain id position.
        super(source, user, parentId, severity, startTimeInMillis, remarks);

    }

}
