/*
 * Carries both the old and the new file of a rename that has not happened yet. Setters let either
 * side be replaced after construction, and the event reports the before-rename-file type and the
 * RENAME command.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeRenameFileEvent extends BeforeEvent
{
	protected ServiceFile fromFile=null;
	protected ServiceFile toFile=null;

	public BeforeRenameFileEvent(Object source,WebUserSession session,ServiceFile fromFile,ServiceFile toFile)
	{
		// The domain id is read from the session's user, so the session must carry a user that has
		// a domain.
		super(source,session,session.getUser().getDomain().getId());
		this.fromFile=fromFile;
		this.toFile=toFile;
	}

	public ServiceFile getFromFile() {
		return fromFile;
	}

	public void setFromFile(ServiceFile fromFile) {
		this.fromFile = fromFile;
	}

	public ServiceFile getToFile() {
		return toFile;
	}

	public void setToFile(ServiceFile toFile) {
		this.toFile = toFile;
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_RENAME_FILE.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.RENAME.getCode();
	}

	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+
			"fromFile = "+getFromFile()+"\n"+
			"toFile = "+getToFile()+"\n"+session+"\n";			
	}
}
