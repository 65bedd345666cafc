package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;

import java.sql.Connection;

/**
 * Data Access Object for AS4 Partner IDs.
 *
 */
public class AS4PartnerIdDAO
{
	/**
	 * Stores the ID as given and in lower case; a duplicate rejected by the database surfaces as
	 * AS4PartnerIdDataIntegrityException.
	 */
	public static void insertId(Connection conn, String partnerId, int userId) throws DAOException
	{
		AS4PartnerIdDAOImpl.insertId(conn, partnerId, userId);
	}
	
	public static void deleteId(Connection conn, int userId) throws DAOException
	{
		AS4PartnerIdDAOImpl.deleteId(conn, userId);
	}
	
	/**
	 * @returns null if not found
	 * @throws DAOException
	 */
	public static String getId(Connection conn, int userId) throws DAOException
	{
		return AS4PartnerIdDAOImpl.getId(conn, userId);
	}
	
	/**
	 * Retrieves a count of AS4 User Partner IDs EXCLUDING this user.
	 */
	public static int getAS4UserCount(Connection conn, WebUserVO theUser) throws DAOException
	{
		return AS4PartnerIdDAOImpl.getAS4UserCount(conn, theUser);
	}
}
