/*
 * Describes an upload to a project file that is about to be made. It extends the base event
 * directly rather than the before-event parent, keeps the target file and an optional link, and
 * exposes the file's name and size to handlers.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.filesystem.GoDriveProjectFile;

public class BeforeGoDriveUploadEvent extends BaseEvent
{
	private static final long serialVersionUID = -4926574630220613388L;
	private GoDriveProjectFile file=null;
	private String link=null;

	public BeforeGoDriveUploadEvent(Object source,UserSession session,int domainId,GoDriveProjectFile file)
	{
		super(source,session,domainId);
		this.file=file;
	}
	
	public BeforeGoDriveUploadEvent(Object source,UserSession session,int domainId,GoDriveProjectFile file,String link)
	{
		super(source,session,domainId);
		this.file=file;
		this.link=link;
	}

	public GoDriveProjectFile getFile() {
		return this.file;
	}

	/**
	 * Delegates to the file, so the file given at construction must be non-null.
	 */
	public String getFileName() {
		return this.file.getName();
	}
	
	public long getFileSize() {
		return this.file.getSize();
	}
	
	/**
	 * Returns null when the event was built with the constructor that takes no link.
	 */
	public String getLink() {
		return link;
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_GODRIVE_UPLOAD.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.UPLOAD.getCode();
	}
}
