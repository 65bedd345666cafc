/*
 * Works like the file-deletion event but for a folder: it holds the folder about to be deleted,
 * reports the before-delete-folder type and the DELETE command, and prints type, id, folder and
 * session.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeDeleteFolderEvent extends BeforeEvent
{
	protected ServiceFile folder=null;

	public BeforeDeleteFolderEvent(Object source,WebUserSession session,ServiceFile folder)
	{
		// The session must have a user with a domain, because the domain id is taken from there.
		super(source,session,session.getUser().getDomain().getId());
		this.folder=folder;
	}

	public ServiceFile getFolder() {
		return folder;
	}

	public void setFolder(ServiceFile folder) {
		this.folder = folder;
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_DELETE_FOLDER.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.DELETE.getCode();
	}

	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+
			"folder = "+getFolder()+"\n"+session+"\n";			
	}
}
