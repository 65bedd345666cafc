/*
 * Checked exception for admin-log failures. It extends DAOException, so code that catches
 * DAOException also catches this type. Each constructor hands its message and cause unchanged to
 * the parent.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.dao.DAOException;

public class AdminLogException extends DAOException
{

	private static final long serialVersionUID = -237021751644530101L;

	public AdminLogException()
	{

	}

	public AdminLogException(String msg)
	{

		super(msg);
	}

	public AdminLogException(Throwable th)
	{

		super(th);
	}

	public AdminLogException(String msg,  Throwable th)
	{

		super(msg, th);
	}

}
