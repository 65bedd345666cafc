package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

/**
 * Superclasse abstract di evento scatenato dopo la condivisione di una risorsa.
 *
 */
public abstract class AfterShareEvent extends AfterFileEvent 
{
	private static final long serialVersionUID = 1345726956286178320L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the share remarks
	 * @param fromFile the source file to share
	 */
	public AfterShareEvent(Object source, WebUserSession session, char eventType, long startTime,
			String reason, ServiceFile fromFile) 
	{
		// The domain id is taken from the session user, so session, its user and the user's domain
		// must all be non-null. The file is loaded without a caller-given size.
		super(source, session, session.getUser().getDomain().getId(), eventType, startTime, reason, fromFile);
	}
}
