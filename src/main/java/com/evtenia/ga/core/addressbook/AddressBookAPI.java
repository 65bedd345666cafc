/*
 * Static entry point for address-book operations. Each method hands its arguments unchanged to the
 * matching AddressBookController method and returns that method's result. It holds no state of its
 * own, so DAOException and ValidationException from the controller reach the caller as thrown.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class AddressBookAPI
{
	/**
	 * Also declares ValidationException, so a save can fail validation as well as in the data
	 * layer.
	 */
	public static void save(UserSession session, AddressBookVO vo) throws DAOException, ValidationException
	{
		AddressBookController.save(session,vo);
	}

	/**
	 * Looks up by id alone, with no session passed, unlike save and delete.
	 */
	public static AddressBookVO getDetails(int id) throws DAOException
	{
		return AddressBookController.getDetails(id);
	}

	public static int delete(UserSession session, AddressBookVO vo) throws DAOException
	{
		return AddressBookController.delete(session,vo);
	}

	public static int deleteMultiple(UserSession session, AddressBookVO[] vos) throws DAOException
	{
		return AddressBookController.deleteMultiple(session,vos);
	}

	public static GenericSearchResults<AddressBookVO> search(UserSession session, AddressBookSearchRequest filter) throws DAOException
	{
		return AddressBookController.search(session,filter);
	}

	public static AddressBookVO find(String bookName) throws DAOException
	{
		return AddressBookController.find(bookName);
	}
	
	public static AddressBookVO getPersonalAddressBook(WebUserVO webUser) throws DAOException
	{
		return AddressBookController.getPersonalAddressBook(webUser);
	}
	
	public static List<AddressBookVO> getSharedAddressBooks(WebUserVO webUser) throws DAOException
	{
		return AddressBookController.getSharedAddressBooks(webUser);
	}
	
	public static int getSharedAddressBookCount(WebUserVO webUser) throws DAOException
	{
		return AddressBookController.getSharedAddressBookCount(webUser);
	}
	
	/**
	 * Argument order matters, because contents go from source into destination.
	 */
	public static void duplicateContents(UserSession session, AddressBookVO source, AddressBookVO destination) throws DAOException
	{
		AddressBookController.duplicateContents(session,source,destination);
	}
	
	/**
	 * Scoped by domain rather than by a web user.
	 */
	public static List<AddressBookVO> getAllSharedAddressBooks(DomainVO domain) throws DAOException
	{
		return AddressBookController.getAllSharedAddressBooks(domain);
	}
}
