/*
 * A DAOException subclass that adds no state; each constructor passes its message and cause to the
 * parent.
 */
package com.evtenia.ga.data.db.system.blacklist;

import com.evtenia.dpa.dao.DAOException;

public class IPConflictException extends DAOException
{
	private static final long serialVersionUID = -2873314094568553765L;

	public IPConflictException()
	{
		super();
	}

	public IPConflictException(String message)
	{
		super(message);		
	}
	
	public IPConflictException(String message, Throwable t)
	{
		super(message, t);
	}
	
	/**
	 * Takes its message from the cause, so a null cause throws NullPointerException.
	 */
	public IPConflictException(Throwable t)
	{
		super(t.getMessage(), t);
	}
}
