package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

/**
 * Superclasse abstract di evento scatenato dopo un trasferimento di un file. 
 *
*/
public abstract class AfterTransferEvent extends AfterFileEvent 
{
	private static final long serialVersionUID = -1591114888938359619L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the transfer remarks
	 * @param file the transferred file
	 */
	public AfterTransferEvent(Object source, WebUserSession session, int domainId, char eventType, long startTime,
			String reason, ServiceFile file) 
	{
		// The size is read from the file when it exists.
		super(source, session, domainId, eventType, startTime, reason, file);
	}

	/**
	 * Uses the given size instead of the file's length, so it applies even when the file is
	 * missing.
	 */
	public AfterTransferEvent(Object source, WebUserSession session,
			int domainId, char eventType, long startTime, String reason,
			ServiceFile file, long fileSize) 
	{
		super(source, session, domainId, eventType, startTime, reason, file, fileSize);
	}
}
