/*
 * Marks a file upload that is about to start. File and domain-id handling are inherited from the
 * transfer base, and this class adds the before-upload type, the UPLOAD command and a text form.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeUploadEvent extends BeforeTransferEvent
{
	private static final long serialVersionUID = -3310103602120491622L;
	
	public BeforeUploadEvent(Object source,WebUserSession session,ServiceFile file)
	{
		super(source,session,file);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_UPLOAD.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.UPLOAD.getCode();
	}

	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+
			"startTime = "+time+"\n"+session+"\n"+
			"file = "+file+"\n"; 
	}
}
