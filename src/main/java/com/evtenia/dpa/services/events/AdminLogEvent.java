/*
 * Event carrying an admin action type and an optional override message, with no domain and zero
 * type and command codes.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;

public class AdminLogEvent extends BaseEvent {

    private static final long serialVersionUID = -136067348552556409L;

    private String overrideMessage = null;
    private AdminActionType actionType = null;

    public AdminLogEvent(Object source, UserSession user, AdminActionType type, String overrideMessage) {
        // Passes -1 as the domain id, so the event is not tied to any domain.
        super(source, user, -1);
        this.actionType = type;
        this.overrideMessage = overrideMessage;
    }

    @Override
    public int getTypeCode() {
        // Both codes are fixed at 0; a consumer identifies the action through getActionType.
        return 0;
    }

    @Override
    public int getCommandCode() {
        return 0;
    }

    /**
     * May be null when the caller passes no override.
     */
    public String getOverrideMessage() {
        return overrideMessage;
    }

    public AdminActionType getActionType() {
        return actionType;
    }
}
