/*
 * Records a blocked IP address as a warning-severity event. The command code and reason come from
 * the caller rather than from a fixed constant.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class IPAddressBlacklistedEvent extends AfterEvent
{

	private static final long serialVersionUID = -350090344195131844L;

	/**
	 * Holds the one-character reason as a string, so a reason 'x' is returned as "x".
	 */
	private String reasonCode = null;
	
	private int commandCode = 0;
	
	public IPAddressBlacklistedEvent(Object source, UserSession session,
			long startTime, String remarks,char reason,int commandCode,
			String systemName) 
	{
		// Passes -1 as the domain ID. The inherited systemName field is set only after the parent
		// constructor returns.
		super(source, session, -1,Message.Severity.WARN.getCode(),startTime, remarks);
		this.reasonCode = String.valueOf(reason);
		this.commandCode = commandCode;
		this.systemName = systemName;
	}
	
	public int getTypeCode()
	{
		return EventType.IP_ADDRESS_BLOCKED.getCode();
	}
	
	public int getCommandCode()
	{
		return commandCode;
	}
	
	public String getReasonCode()
	{
		return reasonCode;
	}
}
