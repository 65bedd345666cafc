/*
 * Records a successful checksum calculation for a file at INFO severity under the CHECKSUM
 * command, mirroring the failed-checksum event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class ChecksumSuccessfulEvent extends AfterChecksumEvent
{
	private static final long serialVersionUID = -2082388940288402600L;

	public ChecksumSuccessfulEvent(Object source,WebUserSession session,long time,
			String remarks,ServiceFile file)
	{
		// Null remarks fall back to "Checksum calculation successful"; remarks that are supplied
		// are passed through unchanged.
		super(source,session,Message.Severity.INFO.getCode(),time,remarks==null?getDefaultRemarks(file):remarks,file);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CHECKSUM_SUCCESSFUL.getCode();
	}

	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CHECKSUM.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) {
		return "Checksum calculation successful";
	}
}
