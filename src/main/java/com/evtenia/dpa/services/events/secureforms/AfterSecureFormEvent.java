/*
 * Common base for secure-form events: it hands source, session, id, severity, time and remarks up
 * to AfterEvent and keeps the payload id, which getPayloadId returns as given, null included.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AfterEvent;

public abstract class AfterSecureFormEvent extends AfterEvent {
	
	private static final long serialVersionUID = 6186526742207353122L;
	
	String payloadId;

	
	public AfterSecureFormEvent(Object source,WebUserSession session,int id,char severity,long time,
			String remarks,String payloadId) {
		super(source,session,id,severity,time,remarks);
		this.payloadId=payloadId;
	}
	
	public String getPayloadId() {
		return payloadId;
	}	
}
