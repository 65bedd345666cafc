/*
 * Event for a successful form creation, fixed to INFO severity, the CREATE_FORM_SUCCESSFUL type
 * code and the CREATE_FORM command code, with the payload id kept by AfterSecureFormEvent.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class CreateFormSuccessfulEvent extends AfterSecureFormEvent {

	private static final long serialVersionUID = -2558514865919057638L;

	public CreateFormSuccessfulEvent(Object source,WebUserSession session,int id,long time,
									 String remarks, String payloadId) {
		// When remarks is null it is replaced by "Creation Successful"; any non-null value is
		// stored unchanged, so callers choose between a custom message and the default.
		super(source,session,id,Message.Severity.INFO.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(),payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.CREATE_FORM_SUCCESSFUL.getCode();
	}
	
	@Override
	public int getCommandCode() {
		return Command.CREATE_FORM.getCode();
	}
	
	private static String getDefaultRemarks() {
		return "Creation Successful";
	}
}
