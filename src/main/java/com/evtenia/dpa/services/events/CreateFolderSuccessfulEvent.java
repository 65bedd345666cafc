/*
 * Records a successful folder creation at INFO severity under the same MKD command as the failed
 * case.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class CreateFolderSuccessfulEvent extends AfterCreateFolderEvent
{
	private static final long serialVersionUID = 6593447553443597580L;

	public CreateFolderSuccessfulEvent(Object source,WebUserSession session,long time,
			String remarks,ServiceFile folder)
	{
		// When remarks is null, the default "Directory creation successful" is used instead.
		super(source,session,Message.Severity.INFO.getCode(),time,remarks==null?getDefaultRemarks(folder):remarks,folder);
	}
	
	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CREATE_FOLDER_SUCCESSFUL.getCode();
	}

	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.MKD.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) {
		return "Directory creation successful";
	}
}
