package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

/**
 * Superclasse abstract di event scatenato dopo un invito ad una utente. 
 * 
*/
public abstract class AfterInvitationEvent extends AfterEvent 
{
	private static final long serialVersionUID = 7961122814772043466L;

	/**
	 * Set by the constructor and changeable later through setInvitee, so listeners may see a value
	 * different from the one passed at creation.
	 */
	private String invitee = null;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param invitee the invited user
	 * @param reason the invitation remarks
	 */
	public AfterInvitationEvent(Object source, UserSession session, int domainId, char eventType, long startTime,
								String invitee, String reason) 
	{
		super(source, session, domainId, eventType, startTime, reason);

		// Stored as given; null is accepted.
		this.invitee = invitee;
	}
	
	/**
	 * Restituisce l'utente invitato
	 * @return invited user
	 */
	public String getInvitee()
	{
		return invitee;
	}
	
	/**
	 * Modifica il valore dell'utente invitato
	 * @param invitee invited user
	 */
	public void setInvitee(String invitee)
	{
		this.invitee = invitee;
	}	
}
