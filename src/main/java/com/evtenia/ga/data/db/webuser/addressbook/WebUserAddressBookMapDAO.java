/*
 * Public entry point for the web-user to address-book mapping: each static method passes the
 * caller's connection and arguments straight to the matching method of
 * WebUserAddressBookMapDAOImpl and returns its result unchanged. No method in this class commits,
 * rolls back or closes the connection, so transaction control stays with the caller.
 */
package com.evtenia.ga.data.db.webuser.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.sql.Connection;
import java.util.List;

public class WebUserAddressBookMapDAO 
{
	public static List<WebUserVO> getWebUsers(Connection conn, int bookId) throws DAOException
	{
		return(WebUserAddressBookMapDAOImpl.getWebUsers(conn,bookId));
	}
	
	public static void updateMapForBook(Connection conn, AddressBookVO book) throws DAOException
	{
		WebUserAddressBookMapDAOImpl.updateMapForBook(conn,book);
	}
	
	public static List<AddressBookVO> getAddressBooks(Connection conn, int userId) throws DAOException
	{
		return(WebUserAddressBookMapDAOImpl.getAddressBooks(conn, userId));
	}
	
	public static void updateMapForUser(Connection conn, int userId, List<AddressBookVO> books) throws DAOException
	{
		WebUserAddressBookMapDAOImpl.updateMapForUser(conn, userId,
			books);
	}
}
