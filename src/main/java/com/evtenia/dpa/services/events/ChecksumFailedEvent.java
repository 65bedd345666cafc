/*
 * Records a failed checksum calculation for a file at ERROR severity under the CHECKSUM command.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class ChecksumFailedEvent extends com.evtenia.dpa.services.events.AfterChecksumEvent
{
	private static final long serialVersionUID = 6784438890162825904L;

	public ChecksumFailedEvent(Object source,WebUserSession session,long time,
			String remarks,ServiceFile file)
	{
		// A null remarks argument is replaced by the fixed text "Checksum calculation failed"; any
		// other value is passed on as given, together with the file.
		super(source,session,Message.Severity.ERROR.getCode(),time,remarks==null?getDefaultRemarks(file):remarks,file);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CHECKSUM_FAILED.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CHECKSUM.getCode();
	}
		
	private static String getDefaultRemarks(ServiceFile file) {
		return "Checksum calculation failed";
	}
}
