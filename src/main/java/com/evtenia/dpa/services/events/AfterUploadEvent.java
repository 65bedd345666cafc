package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

/**
 * Superclasse abstract di evento scatenato dopo un upload di un file.
 *
 */
public abstract class AfterUploadEvent extends AfterTransferEvent 
{
	private static final long serialVersionUID = 1952715585801400171L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the upload remarks
	 * @param file the destination file to upload to
	 */
	public AfterUploadEvent(Object source, WebUserSession session, char eventType, long startTime,
			String reason, ServiceFile file) 
	{
		// The domain id is taken from the session user, so session, its user and the user's domain
		// must all be non-null.
		super(source, session, session.getUser().getDomain().getId(), eventType, startTime, reason, file);
	}

	public AfterUploadEvent(Object source, WebUserSession session,
			char eventType, long startTime, String reason, ServiceFile file,
			long fileSize) 
	{
		// Same domain rule as above; the given size overrides the file's length.
		super(source, session, session.getUser().getDomain().getId(), eventType, startTime, reason, file, fileSize);
	}
}
