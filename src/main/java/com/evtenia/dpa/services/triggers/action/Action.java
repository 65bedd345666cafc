package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.services.events.BaseEvent;

/**
 * Base class for the actions available to be called when a trigger fires.
 */
public abstract class Action extends ActionComponent 
{
	private static final long serialVersionUID = 8247392236700049637L;
	
	/**
	 * Domain ID of this action.
	 */
	protected int domainId = 0;
	
	/**
	 * Constructs an instance capable of creating children.
	 * @param parent The parent of this component.
	 * @param domainId Domain ID of this action.
	 */
	public Action(ActionComponent parent, int domainId)
	{
		super(parent);
		// The domain ID is stored for the action's own use; execute() still receives a domain ID
		// per call, so the two may differ.
		this.domainId = domainId;
	}
	
	/**
	 * Runs the action.
	 * @param incomingEvent Incoming event.
	 * @param domainId Domain ID.
	 * @return Outgoing event.
	 * @throws ExecutionException
	 */
	public abstract Object execute(BaseEvent incomingEvent, int domainId) throws ExecutionException;
}
