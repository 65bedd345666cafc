/*
 * Event for a failed form creation, fixed to ERROR severity, the CREATE_FORM_FAILED type code and
 * the CREATE_FORM command code, with the payload id kept by AfterSecureFormEvent.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class CreateFormFailedEvent extends AfterSecureFormEvent {

	private static final long serialVersionUID = 3602097933396246146L;

	public CreateFormFailedEvent(Object source,WebUserSession session,int id,long time,
							  String remarks,String payloadId) {
		// When remarks is null it is replaced by "Creation Failed"; any non-null value is stored
		// unchanged, so callers choose between a custom message and the default.
		super(source,session,id,Message.Severity.ERROR.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(),payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.CREATE_FORM_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.CREATE_FORM.getCode();
	}
	
	private static String getDefaultRemarks() {
		return "Creation Failed";
	}
}
