/*
 * Carries a file that is about to be deleted by a web user, together with the inherited session
 * and id, and reports the before-delete-file type code and the DELETE command code.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeDeleteFileEvent extends BeforeEvent
{
	protected ServiceFile file=null;

	public BeforeDeleteFileEvent(Object source,WebUserSession session,ServiceFile file)
	{
		// The domain id is read through the session, its user and that user's domain, so none of
		// them may be null here.
		super(source,session,session.getUser().getDomain().getId());
		this.file=file;
	}

	public ServiceFile getFile() {
		return file;
	}

	public void setFile(ServiceFile file) {
		this.file = file;
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_DELETE_FILE.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.DELETE.getCode();
	}

	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+
			"file = "+getFile()+"\n"+session+"\n";			
	}
}
