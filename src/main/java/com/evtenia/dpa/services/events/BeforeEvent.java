/*
 * Abstract parent of the before-events; it passes source, session and domain id straight to the
 * base event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

public abstract class BeforeEvent extends BaseEvent
{
	public BeforeEvent(Object source,UserSession session,int domainId) {
		super(source,session,domainId);
	}
}
