/*
 * Event for a failed form deletion, fixed to ERROR severity, the DELETE_FORM_FAILED type code and
 * the DELETE_FORM command code, with the payload id kept by AfterSecureFormEvent.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class DeleteFormFailedEvent extends AfterSecureFormEvent {

	private static final long serialVersionUID = -3304465869713129397L;

	public DeleteFormFailedEvent(Object source,WebUserSession session,int id,long time,
							   	 String remarks, String payloadId) {
		// When remarks is null it is replaced by "Delete Failed"; any non-null value is stored
		// unchanged, so callers choose between a custom message and the default.
		super(source,session,id,Message.Severity.ERROR.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(),payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.DELETE_FORM_FAILED.getCode();
	}
	
	@Override
	public int getCommandCode() {
		return Command.DELETE_FORM.getCode();
	}
	
	private static String getDefaultRemarks() {
		return "Delete Failed";
	}
}
