/*
 * Exposes the contact group operations publicly by passing each call, its arguments and its result
 * straight to AddressBookContactGroupController, whose methods are protected.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;

/**
 * Adds no checks, state or exception handling of its own, so DAOException and ValidationException
 * reach the caller exactly as the controller throws them.
 */
public class AddressBookContactGroupAPI {

	public static void save(UserSession session, AddressBookContactGroupVO vo) throws DAOException, ValidationException {
		AddressBookContactGroupController.save(session, vo);
	}
	
	public static int delete(UserSession session, AddressBookContactGroupVO vo) throws DAOException {
		return AddressBookContactGroupController.delete(session, vo);
	}
	
	/**
	 * The array is handed on as given, so an empty array still reaches the controller.
	 */
	public static int deleteMultiple(UserSession session, AddressBookContactGroupVO[] vo) throws DAOException {
		return AddressBookContactGroupController.deleteMultiple(session, vo);
	}
	
	public static AddressBookContactGroupVO getDetails(int id) throws DAOException {
		return AddressBookContactGroupController.getDetails(id);
	}
	
	public static GenericSearchResults<AddressBookContactGroupVO> search(UserSession session, AddressBookSearchRequest req) throws DAOException {
		return AddressBookContactGroupController.search(session, req);
	}
	
}
