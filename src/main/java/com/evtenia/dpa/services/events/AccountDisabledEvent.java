/*
 * Audit event, at WARN severity, for an action refused because the account is disabled. It records
 * which command was attempted, with login as the default.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AccountDisabledEvent extends AfterEvent {

    private static final long serialVersionUID = -3849787720215679602L;
    /**
     * Always replaced by the constructor's argument, so this initial value does not outlast
     * construction.
     */
    private Command command = Command.LOGIN;

    public AccountDisabledEvent(Object source, WebUserSession user, long startTimeInMillis, String remarks) {
        // The short form records the attempt as a login.
        this(source, user, startTimeInMillis, remarks, Command.LOGIN);
    }

    public AccountDisabledEvent(Object source, WebUserSession user, long startTimeInMillis, String remarks,
            Command command) {
        // The domain id is read from the session's user record, so user, its record and its domain
        // must all be non-null.
        super(source, user, user.getUser().getDomain().getId(), Message.Severity.WARN.getCode(), startTimeInMillis,
                remarks);
        this.command = command;
    }

    @Override
    public int getTypeCode() {
        return EventType.ACCOUNT_DISABLED.getCode();
    }

    @Override
    public int getCommandCode() {
        // Reports the command given at construction, so one event type can cover refusals of
        // different commands.
        return command.getCode();
    }
}
