/*
 * Folder counterpart of the rename-file event: it holds the source and target folders of a pending
 * rename, both replaceable through setters, and reports the before-rename-folder type with the
 * same RENAME command code.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class BeforeRenameFolderEvent extends BeforeEvent
{
	protected ServiceFile fromFolder=null;
	protected ServiceFile toFolder=null;

	public BeforeRenameFolderEvent(Object source,WebUserSession session,ServiceFile fromFolder,ServiceFile toFolder)
	{
		// Requires a session whose user has a domain, since the domain id comes from there.
		super(source,session,session.getUser().getDomain().getId());
		this.fromFolder=fromFolder;
		this.toFolder=toFolder;
	}

	public ServiceFile getFromFolder() {
		return fromFolder;
	}

	public void setFromFolder(ServiceFile fromFolder) {
		this.fromFolder = fromFolder;
	}

	public ServiceFile getToFolder() {
		return toFolder;
	}

	public void setToFolder(ServiceFile toFolder) {
		this.toFolder = toFolder;
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_RENAME_FOLDER.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.RENAME.getCode();
	}

	public String toString()
	{
		// The output lists type, id and both folders through their getters, then the session, one
		// item per line.
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+
			"fromFolder = "+getFromFolder()+"\n"+
			"toFolder = "+getToFolder()+"\n"+session+"\n";			
	}
}
