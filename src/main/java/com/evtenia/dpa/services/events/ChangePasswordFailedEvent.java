/*
 * Records a failed password change at ERROR severity and can keep the exception behind the failure
 * so handlers can inspect it; the domain id, time and remarks come from the caller.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.security.FailedChangePasswordException;
import com.evtenia.dpa.services.WebUserSession;

public class ChangePasswordFailedEvent extends AfterChangePasswordEvent
{
	private static final long serialVersionUID = 267344443103358820L;
	private FailedChangePasswordException failedChangePasswordException=null;

	public ChangePasswordFailedEvent(Object source,WebUserSession session,int domainId,
			long time,String remarks,FailedChangePasswordException failedChangePasswordException)
	{
		// Severity is fixed to the ERROR code, so callers supply only the time and the remarks.
		super(source,session,domainId,Message.Severity.ERROR.getCode(),time,remarks);
		this.failedChangePasswordException=failedChangePasswordException;
	}
	
	public ChangePasswordFailedEvent(Object source,WebUserSession session,int domainId,long time,String remarks)
	{
		// Shorter form for failures that have no exception; getFailedChangePasswordException then
		// returns null.
		this(source,session,domainId,time,remarks,null);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CHANGE_PASSWORD_FAILED.getCode();
	}

	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CHANGE_PASSWORD.getCode();
	}
		
	public FailedChangePasswordException getFailedChangePasswordException() {
		return failedChangePasswordException;
	}
}
