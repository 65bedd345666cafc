/*
 * Records a request made without a logged-in user as an error-severity event with fixed remarks
 * and a domain ID of -1. The caller supplies the command code, and toString gives a multi-line
 * dump of the inherited fields.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class NotLoggedInEvent extends AfterEvent{

	/**
	 * getCommandCode returns this value unchanged. It is 0 until the constructor sets it.
	 */
	protected int command = 0;
	
	public NotLoggedInEvent(Object source, WebUserSession session,
			long startTime,int command) 
	{
		super(source, session, -1,Message.Severity.ERROR.getCode(),startTime,
				"User Not Logged In");//$NON-NLS-1$
		this.command = command;
	}
	
	public int getTypeCode()
	{
		return EventType.NOT_LOGGED_IN.getCode();
	}


	public int getCommandCode()
	{
		return command;
	}
	
    /**
     * Each field sits on its own line, and the session is appended through its own toString. The
     * value labelled endTime is read from the inherited time field.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("type = ").append(getTypeCode()); //$NON-NLS-1$
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append("ID = ").append(id); //$NON-NLS-1$
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append(session);
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append("startTime = ").append(startTimeInMillis); //$NON-NLS-1$
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append("endTime = ").append(time); //$NON-NLS-1$
        buffer.append("\n"); //$NON-NLS-1$
        
        return buffer.toString();
    }
}
