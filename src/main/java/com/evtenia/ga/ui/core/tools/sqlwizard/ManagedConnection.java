package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.ga.core.conmanager.ManagedEntry;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wrapper class for connections that can be kept in the connection manager
 * queues.
 */
public class ManagedConnection implements ManagedEntry
{
	/** The managed Connection. */
	private Connection con = null;

	/**
	 * Constructor.
	 * 
	 * @param con
	 *            The connection to manage.
	 */
	public ManagedConnection(Connection con)
	{
		this.con = con;
	}

	/**
	 * Returns the managed connection.
	 * 
	 * @return The managed connection.
	 */
	public Connection getConnection()
	{
		return (con);
	}

	/**
	 * Closes the managed connection, ignoring any error.
	 * 
	 * @see ManagedEntry#expire()
	 */
	public void expire()
	{
		try
		{
			if (con != null)
			{
				con.close();
			}
		}
		catch (SQLException sqle)
		{
		}
	}
}
