package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

/**
 * Superclasse abstract di evento scatenato dopo il rinomino di un file.
 * 
 */
public abstract class AfterRenameFileEvent extends AfterRenameEvent 
{
	private static final long serialVersionUID = -4784231186517625150L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the rename remarks
	 * @param fromFile the source file to rename
	 * @param toFile the destination file
	 */	
	public AfterRenameFileEvent(Object source, WebUserSession session, char eventType, long startTime,
			String reason, ServiceFile fromFile, ServiceFile toFile) 
	{
		// The domain id is taken from the session user, so session, its user and the user's domain
		// must all be non-null.
		super(source, session, session.getUser().getDomain().getId(), eventType, startTime, reason, fromFile, toFile);
	}
}
