/*
 * Marks a file download that is about to start. The file and the domain lookup come from the
 * transfer base class, and this class adds only the before-download type code, the DOWNLOAD
 * command code and its text form.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeDownloadEvent extends BeforeTransferEvent
{	

	public BeforeDownloadEvent(Object source,WebUserSession session,ServiceFile file)
	{
		super(source,session,file);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_DOWNLOAD.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.DOWNLOAD.getCode();
	}

	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+session+"\n"+
			"endTime = "+time+"\n"+
			"file = "+file+"\n";
	}
}
