package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

/**
 * Classe che rappresenta un evento scatenato prima del cambio password di un utente ai servizi.
 *
 */
public class BeforeChangePasswordEvent extends BeforeEvent 
{
	public BeforeChangePasswordEvent(Object source, WebUserSession session, int domainId) 
	{
		super(source, session, domainId);
	}

	@Override
	public int getTypeCode() 
	{
		return EventType.BEFORE_CHANGE_PASSWORD.getCode();
	}

	@Override
	public int getCommandCode() 
	{
		return Command.CHANGE_PASSWORD.getCode();
	}
	
	@Override
	public String toString()
	{
		// Prints the id field directly, so it shows 0 until getId has run.
		return "type = " + getTypeCode() + "\n"
		+ "ID = " + id + "\n"
		+ session + "\n";		
	}
}
