/*
 * Runs address book contact operations against the relational database, with each method taking
 * its own connection from RDBMSDataSource and closing it in a finally block. The writes (save,
 * both deletes, mobile phone updates) get their connection from getConnection(false) and call
 * commit at the end, or rollback when a DAOException escapes. Reads delegate to
 * AddressBookContactDAO. The two paged searches count matching rows, correct the request's offset
 * and only then fetch a page. The phone helpers turn recipients into recent-contact rows and
 * stored contacts into SMS recipient parameters.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.SuggestedContactVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminLogAddressBookContactWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.addressbook.AddressBookContactDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.addressbook.ContactGroupMapDAO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.ga.ui.wc.securemail.RecipientAddress;
import com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Has no fields and every member is static, so calls share no state within this class.
 */
public class AddressBookContactController {
	
	/**
	 * Returns the contacts suggested for completing the given string.
	 */
	protected static List<SuggestedContactVO> completeContact(String strToComplete, int addressBookId, boolean isConsolidatedAllowPersonalAddressBook) throws DAOException { 
		Connection conn = null;
		List<SuggestedContactVO> contacts = new ArrayList<>();

		// A DAOException from the DAO is rethrown unchanged, and the finally block still closes
		// the connection before it reaches the caller.
		try {
			conn = RDBMSDataSource.getConnection();
			contacts = AddressBookContactDAO.completeContact(conn, strToComplete, addressBookId, isConsolidatedAllowPersonalAddressBook);
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return contacts;
	}
	
	protected static void save(UserSession session, AddressBookContactVO vo) throws DAOException, ValidationException {
		Connection conn = null;
		AddressBookContactVO oldVO = null;
		AdminActionType action = null;
		try {
			// The connection from getConnection(false) is committed or rolled back here, so the
			// insert or update and the admin log entry below go through the single commit at the
			// end.
			conn = RDBMSDataSource.getConnection(false);
			// Validation runs first, on the same connection, so nothing is written when the book
			// is missing or the email is empty; the returned book is reused for the log entry.
			AddressBookVO addressBook = validateForSave(conn, session, vo);
			// Modifier fields are stamped on every save, and creation fields only on a new
			// contact, both from the session's user name and its identified session type.
			vo.setModifiedBy(session.getUserName());
			vo.setModifiedByType(AddressBookWorker.identifySessionType(session));
			// An id below 1 marks an unsaved contact: id 0 goes to insert and takes the key that
			// insert returns, while id 42 is treated as an update of row 42.
			if(vo.getId() < 1) {
				vo.setCreatedBy(session.getUserName());
				vo.setCreatedByType(AddressBookWorker.identifySessionType(session));
				vo.setId(AddressBookContactDAO.insert(conn, vo));
				action = AdminActionType.ADD;
			}
			else {
				// The stored row is read before the update so the admin log can compare old and
				// new values; reading it afterwards would show no differences.
				oldVO = AddressBookContactDAO.getDetails(conn, vo.getId());
				AddressBookContactDAO.update(conn, vo);
				action = AdminActionType.UPDATE;
			}
			// Logged on the same connection before commit, so the log entry belongs to the same
			// transaction as the contact change.
			insertAdminLogAddressBookContactEntry(conn, action, session, vo, oldVO, addressBook);
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e) {
			// Undoes the insert or update when a DAOException escapes, then rethrows it to the
			// caller.
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static int delete(UserSession session, AddressBookContactVO vo) throws DAOException {
		Connection conn = null;
		int resultCount = 0;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// The book is loaded only to describe the admin log entry, and it is read before
			// anything is deleted.
			AddressBookVO addressBook = AddressBookDAO.getDetails(conn, vo.getBookId());
			// Group membership rows for the contact are removed before the contact row itself,
			// within the same transaction.
			ContactGroupMapDAO.deleteContactMapForContact(conn, new int[]{vo.getId()});
			// The count the DAO reports is returned to the caller only after the commit succeeds.
			resultCount = AddressBookContactDAO.delete(conn, vo.getId());
			// No old contact is passed, so no difference list is built for a deletion.
			insertAdminLogAddressBookContactEntry(conn, AdminActionType.DELETE, session, vo, null, addressBook);
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return resultCount;
	}
	
	protected static int deleteMultiple(UserSession session, AddressBookContactVO[] contacts) throws DAOException {
		Connection conn = null;
		AddressBookVO addressBook = null;
		int resultCount = 0;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// The address book of the first element is used for every log entry, so the contacts
			// are expected to share one book; with an empty array the book stays null.
			if(contacts.length > 0 && contacts[0] != null)
				addressBook = AddressBookDAO.getDetails(conn, contacts[0].getBookId());
			// Ids are copied in array order, so contacts with ids 4 and 9 give {4, 9}, and the map
			// rows and contact rows are each removed with one batch call.
			int ids[] = new int[contacts.length];
			for(int i = 0; i < contacts.length; i++)
				ids[i] = contacts[i].getId();
			ContactGroupMapDAO.deleteContactMapForContact(conn, ids);
			resultCount = AddressBookContactDAO.deleteMultiple(conn, ids);
			// One DELETE log entry is written per contact, all before the single commit.
			for(int i = 0; i < contacts.length; i++)
				insertAdminLogAddressBookContactEntry(conn, AdminActionType.DELETE, session, contacts[i], null, addressBook);
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return resultCount;
	}
	
	protected static AddressBookContactVO getDetails(int id) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			// Exceptions from the DAO pass straight to the caller, and the finally block still
			// closes the connection.
			return AddressBookContactDAO.getDetails(conn, id);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static GenericSearchResults<AddressBookContactVO> search(UserSession session, AddressBookSearchRequest req) throws DAOException {
		Connection conn = null;
		GenericSearchResults<AddressBookContactVO> results = new GenericSearchResults<>();
		try {
			conn = RDBMSDataSource.getConnection();
		    // Counts rows under the same book and filters that the page query uses, so the total
		    // and the page agree.
		    int totalCount = AddressBookContactDAO.getAddressBookContactCount(conn, req.getAddressBookId(), req.getFilters());
	        // The request's offset is overwritten in place with the value computed from the total
	        // and page size; the page query uses this corrected offset, and the caller's request
	        // object keeps it.
	        req.setOffset(LazyDataUtilities.determineProperOffset(totalCount, req.getItemsPerPage(), req.getOffset()));
	        results.setTotalRecords(totalCount);
	        // With no matching rows the page query is skipped, and results keep whatever
	        // GenericSearchResults holds by default.
	        if(totalCount > 0)
	        	results.setResults(AddressBookContactDAO.getAddressBookContacts(conn, req.getAddressBookId(), req.getFilters(), req.getOffset(), req.getItemsPerPage(), req.getSortColumn(), req.getSortOrder()));
			} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return results;
	}

	private static void insertAdminLogAddressBookContactEntry(Connection conn, AdminActionType adminActionType, UserSession session, AddressBookContactVO contact, AddressBookContactVO oldContact, AddressBookVO addressBook) throws AdminLogException {
		// changes made from web user sessions are not written to the admin log
		if(session instanceof WebUserSession)
			return;
		try {
			// A difference list is built only for an update that has an old contact; adds and
			// deletes are logged with a null list.
			List differences = null;
			if(oldContact != null && adminActionType == AdminActionType.UPDATE)
				differences = Comparator.compareAddressBookContacts(contact, oldContact);
			AdminLogAddressBookContactWorker worker = new AdminLogAddressBookContactWorker(adminActionType, contact, addressBook, session);
			// Uses the caller's connection, so the entry shares that transaction, and passes the
			// session locale to the worker.
			worker.logEvent(conn, differences, session.getLocale());
		}
		catch(DAOException e) {
			// A DAO failure while logging reaches the caller as an AdminLogException.
			throw new AdminLogException(e);
		}
	}
	
	private static AddressBookVO validateForSave(Connection conn, UserSession session, AddressBookContactVO vo) throws ValidationException, DAOException {
		List<Message> msgs = new ArrayList<>();
		AddressBookVO addressBook = null;
		try {
			// A missing book is recorded as a message instead of being thrown, so an empty email
			// can be reported in the same ValidationException.
			addressBook = AddressBookDAO.getDetails(conn, vo.getBookId());
		}
		catch(NoDataFoundException nde) {
			msgs.add(new Message(Message.Severity.ERROR, AddressBookMessages.getLocalizedString(session.getLocale(), "error.addressBookOnContactDoesNotExist")));
		}
		if(StringUtilities.isEmpty(vo.getEmail()))
			msgs.add(new Message(Message.Severity.ERROR, AddressBookMessages.getLocalizedString(session.getLocale(), "error.contactEmailRequired")));
		// Throws once with every collected message, so a missing book and a blank email together
		// yield two ERROR messages; otherwise it returns the loaded book.
		if(CollectionsUtilities.isNotEmpty(msgs))
			throw new ValidationException(msgs);
		return addressBook;
	}
	
	protected static AddressBookContactVO find(int bookId, String searchString) throws DAOException {
		Connection conn = null;
		AddressBookContactVO vo = null;
		try {
			conn = RDBMSDataSource.getConnection();
			// Returns the DAO's result for this book and search string unchanged.
			vo = AddressBookContactDAO.find(conn, bookId, searchString);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return vo;
	}

	protected static List<AddressBookContactVO> getAllContacts(int addressBookId) throws DAOException {
		Connection conn = null;
		List<AddressBookContactVO> contacts = new ArrayList<>();
		try {
			conn = RDBMSDataSource.getConnection();
			contacts = AddressBookContactDAO.getAllContacts(conn, addressBookId);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return contacts;
	}

	protected static GenericSearchResults<AddressBookContactVO> search(AddressBookSearchRequest req, String userName) throws DAOException {
		Connection conn = null;
		GenericSearchResults<AddressBookContactVO> results = new GenericSearchResults<>();
		try {
			conn = RDBMSDataSource.getConnection();
			// Unlike the filter-based overload, counting and paging are scoped by user name
			// instead of the request's filters; offset correction works the same way.
			int totalCount = AddressBookContactDAO.getAddressBookContactCount(conn, req.getAddressBookId(), userName);
			req.setOffset(LazyDataUtilities.determineProperOffset(totalCount, req.getItemsPerPage(), req.getOffset()));
			results.setTotalRecords(totalCount);
			if(totalCount > 0)
				results.setResults(AddressBookContactDAO.getAddressBookContacts(conn, req.getAddressBookId(), req.getOffset(), req.getItemsPerPage(), req.getSortColumn(), req.getSortOrder(), userName));
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return results;
	}

	protected static void validateAddresses(InternetAddress[] addresses, int addressBookId) throws DAOException, ValidationException{
		Connection conn = null;
		List<Message> msgs = new ArrayList<>();
		try {
			conn = RDBMSDataSource.getConnection();
			// Stops at the first address the DAO rejects and throws a ValidationException holding
			// one message with that address string; if every address passes, the method returns
			// normally.
			for(InternetAddress address : addresses) {
				if(!AddressBookContactDAO.validateAddress(conn, address, addressBookId)) {
					msgs.add(new Message(address.getAddress()));
					throw new ValidationException(msgs);
				}
			}
		}
		finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static void updateMobilePhone(List<RecipientAddress> recipients, WebUserVO user) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// Recent-contact phones are updated for every recipient first, in the same transaction
			// as the address book updates below.
			updateRecentContactPhone(conn, recipients, user.getId());
			for(RecipientAddress recipient : recipients) {
				// Address book contacts change only when the user's consolidated personal address
				// book flag is on and the recipient is a contact; the email is lowercased, as it
				// is for the recent-contact rows.
				if(user.getConsolidatedAllowPersonalAddressBook() && recipient.isContact())
					AddressBookContactDAO.updatePhone(conn, recipient.getCountry().getCountryName(), recipient.getSmsPhone(), recipient.getEmail().toLowerCase(), user);
			}
			// One commit covers both the recent-contact and the address book updates.
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally{
			RDBMSDataSource.close(conn);
		}
	}

	private static void updateRecentContactPhone(Connection conn, List<RecipientAddress> recipients, int userId) throws DAOException {
		List<RecentContactVO> vos = new ArrayList<>();
		for(RecipientAddress recipient : recipients) {
			RecentContactVO vo = new RecentContactVO();
			vo.setUserId(userId);
			// Each recipient's email and country are dereferenced here, so both must be non-null.
			vo.setEmail(recipient.getEmail().toLowerCase());
			vo.setCountryName(recipient.getCountry().getCountryName());
			vo.setMobilePhone(recipient.getSmsPhone());
			vos.add(vo);
		}
		// All rows go to the recent-contact DAO in one call on the caller's connection, leaving
		// commit or rollback to the caller.
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRecentContactDAO().updateMobilePhone(conn, vos);
	}

	protected static AddressBookContactVO getLastModifiedContactPhoneForEmail(int userId, String email, boolean isConsolidatedAllowPersonalAddressBook) throws DAOException {
		Connection conn = null;
		AddressBookContactVO vo = null;
		try {
			conn = RDBMSDataSource.getConnection();
			vo = AddressBookContactDAO.getLastModifiedContactPhoneForEmail(conn, userId, email, isConsolidatedAllowPersonalAddressBook);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return vo;
	}

	protected static List<com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters> getPhoneNumbersForEmails(List<String> emails, WebUserVO user) throws DAOException {
		Connection conn = null;
		List<com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters> rParams = new ArrayList<>();
		try {
			conn = RDBMSDataSource.getConnection();
			// The flag is read once and reused for every email.
			boolean isConsolidatedAllowPersonalAddressBook = user.getConsolidatedAllowPersonalAddressBook();
			// Each email gets one lookup and one parameter object, in input order, so three emails
			// give three entries on a single shared connection.
			for(String email : emails) {
				AddressBookContactVO contact = AddressBookContactDAO.getLastModifiedContactPhoneForEmail(conn, user.getId(), email, isConsolidatedAllowPersonalAddressBook);
				rParams.add(convertContactToRecipient(contact));
			}
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return rParams;
	}
	
	private static SMSRecipientParameters convertContactToRecipient(AddressBookContactVO contact) {
		SMSRecipientParameters rParams = new SMSRecipientParameters();
		rParams.setEmail(contact.getEmail());
		// Country and phone are copied only when present, so a contact without a phone yields
		// parameters with just the email plus whatever SMSRecipientParameters holds by default.
		if(contact.getCountryName() != null)
			rParams.setCountryName(contact.getCountryName());
		if(contact.getMobilePhone() != null)
			rParams.setPhoneNumber(contact.getMobilePhone());
		return rParams;
	}
	
}
