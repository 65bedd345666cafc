/*
 * Holds the folder about to be created, with the domain id taken from the session user's domain
 * and the MKD command code.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

/**
 * Classe che rappresenta un evento scatenato prima della creazione di un file folder.
 * 
 */
public class BeforeCreateFolderEvent extends BeforeEvent 
{
	protected ServiceFile folder = null;

	public BeforeCreateFolderEvent(Object source, WebUserSession session, ServiceFile folder) 
	{
		// Unlike the AS4 events, this constructor needs the session, its user and the user's
		// domain all to be non-null.
		super(source, session, session.getUser().getDomain().getId());

		this.folder = folder;
	}

	public ServiceFile getFolder() 
	{
		return folder;
	}

	public void setFolder(ServiceFile folder) 
	{
		this.folder = folder;
	}

	@Override
	public int getTypeCode() 
	{
		return EventType.BEFORE_CREATE_FOLDER.getCode();
	}

	@Override
	public int getCommandCode() 
	{
		return Command.MKD.getCode();
	}

	@Override
	public String toString()
	{
		// Prints the raw id field, which stays 0 unless getId has been called.
		return "type = " + getTypeCode() + "\n"
		+ "ID = " + id + "\n"
		+ "folder = " + folder + "\n"
		+ session + "\n";
	}
}
