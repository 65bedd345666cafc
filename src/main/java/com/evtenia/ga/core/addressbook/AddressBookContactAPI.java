/*
 * Static entry point for address-book contacts. Most methods pass their arguments straight to
 * AddressBookContactController. completeContact instead reformats the controller's suggestions
 * into display strings, and the three-argument search picks which controller search to run.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SuggestedContactVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.ui.wc.securemail.RecipientAddress;
import com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

public class AddressBookContactAPI
{
	/**
	 * Builds one string per suggestion, in the controller's order. A non-empty name yields "Name
	 * <email>", otherwise the bare email is used. For name Ann and email E the item is "Ann <E>",
	 * and with an empty name it is just "E".
	 */
	public static List<String> completeContact(String keyword, int maxResult, boolean sorted) throws DAOException
	{
		List<String> list=new ArrayList<String>();
		List<SuggestedContactVO> lst=AddressBookContactController.completeContact(keyword,maxResult,sorted);
		for (SuggestedContactVO v : lst)
		{
			String item="";
			if (!StringUtilities.isEmpty(v.getName()))
				item+=v.getName()+" <";

			// A null email would be appended as the text null, since string concatenation converts
			// it.
			item+=v.getEmail();
			if (!StringUtilities.isEmpty(v.getName()))
				item+=">";

			list.add(item);
		}

		return list;
	}

	public static void save(UserSession session, AddressBookContactVO vo) throws DAOException, ValidationException
	{
		AddressBookContactController.save(session,vo);
	}

	public static int delete(UserSession session, AddressBookContactVO vo) throws DAOException
	{
		return AddressBookContactController.delete(session,vo);
	}

	public static int deleteMultiple(UserSession session, AddressBookContactVO[] vos) throws DAOException
	{
		return AddressBookContactController.deleteMultiple(session,vos);
	}

	public static AddressBookContactVO getDetails(int id) throws DAOException
	{
		return AddressBookContactController.getDetails(id);
	}

	public static GenericSearchResults<AddressBookContactVO> search(UserSession session, AddressBookSearchRequest filter) throws DAOException
	{
		return AddressBookContactController.search(session,filter);
	}

	/**
	 * A non-empty bookName searches that named book with no session; a null or empty bookName
	 * falls back to the session-scoped search.
	 */
	public static GenericSearchResults<AddressBookContactVO> search(UserSession session, AddressBookSearchRequest filter, String bookName) throws DAOException
	{
		if ((bookName!=null) && !StringUtilities.isEmpty(bookName))
			return AddressBookContactController.search(filter,bookName);
		else
			return AddressBookContactController.search(session,filter);
	}

	public static AddressBookContactVO find(int idOwner, String email) throws DAOException
	{
		return AddressBookContactController.find(idOwner,email);
	}

	public static List<AddressBookContactVO> getAllContacts(int idOwner) throws DAOException
	{
		return AddressBookContactController.getAllContacts(idOwner);
	}

	/**
	 * Returns nothing; it either completes normally or throws ValidationException.
	 */
	public static void validateAddresses(InternetAddress[] toAddress, int idWebUser) throws DAOException, ValidationException
	{
		AddressBookContactController.validateAddresses(toAddress,idWebUser);
	}

	public static void updateMobilePhone(List<RecipientAddress> addrs, WebUserVO val) throws DAOException
	{
		AddressBookContactController.updateMobilePhone(addrs,val);
	}

	/**
	 * mustExist is forwarded unchanged, and the controller decides how it affects a missing
	 * contact.
	 */
	public static AddressBookContactVO getLastModifiedContactPhoneForEmail(int idWebUser, String email, boolean mustExist) throws DAOException
	{
		return AddressBookContactController.getLastModifiedContactPhoneForEmail(idWebUser,email,mustExist);
	}

	/**
	 * Produces SMS recipient parameters for the given emails, as the controller resolves them for
	 * this user.
	 */
	public static List<SMSRecipientParameters> getPhoneNumbersForEmails(List<String> emails, WebUserVO user) throws DAOException
	{
		return AddressBookContactController.getPhoneNumbersForEmails(emails,user);
	}
}
