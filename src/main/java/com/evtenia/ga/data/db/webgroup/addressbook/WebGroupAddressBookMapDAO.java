/*
 * Static facade over the many-to-many table linking address books and web groups, forwarding each
 * call to WebGroupAddressBookMapDAOImpl with the caller's Connection.
 */
package com.evtenia.ga.data.db.webgroup.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.sql.Connection;
import java.util.List;

public class WebGroupAddressBookMapDAO {
	
	public static List<WebGroupVO> getWebGroups(Connection db, int book_id) throws DAOException {
		return WebGroupAddressBookMapDAOImpl.getWebGroups(db, book_id);
	}
	
	/**
	 * Replaces every group mapping for the book with book.getGroups().
	 */
	public static void updateMapForBook(Connection db, AddressBookVO book) throws DAOException {
		WebGroupAddressBookMapDAOImpl.updateMapForBook(db, book);
	}

	public static List<AddressBookVO> getAddressBooks(Connection db, int group_id) throws DAOException {
		return WebGroupAddressBookMapDAOImpl.getAddressBooks(db, group_id);
	}
		
	/**
	 * Replaces every address-book mapping for the group with group.getAddressBooks().
	 */
	public static void updateMapForGroup(Connection db, WebGroupVO group) throws DAOException {
		WebGroupAddressBookMapDAOImpl.updateMapForGroup(db, group);
	}
	
}
