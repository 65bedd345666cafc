/*
 * Static entry points for storing, listing and deleting AS2 recipient rows; each method hands its
 * connection and arguments unchanged to the matching protected method of AS2RecipientDAOImpl.
 */
package com.evtenia.ga.data.db.as2;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class AS2RecipientDAO {


	public static int insert(Connection conn,AS2RecipientVO recipient)throws DAOException
	{
		return AS2RecipientDAOImpl.insert(conn, recipient);
	}
	
	public static List<AS2RecipientVO> getRecipients(Connection conn)throws DAOException
	{
		return AS2RecipientDAOImpl.getRecipients(conn);
	}
	
	public static void deleteAllRecipients(Connection conn)throws DAOException
	{
		AS2RecipientDAOImpl.deleteAllRecipients(conn);
	}

}
