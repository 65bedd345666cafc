/*
 * Runs contact group operations against the relational database like the contact controller, but
 * also keeps the membership map between groups and contacts. Each write takes a connection from
 * getConnection(false), validates or loads the address book, changes the group row and its map
 * rows, writes an admin log entry on that connection, then commits, or rolls back on DAOException.
 * Reads load a group together with its member contacts. The paged search counts filtered groups,
 * corrects the request's offset and fetches a page only when something matched.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminLogAddressBookContactGroupWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.addressbook.AddressBookContactDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.addressbook.ContactGroupMapDAO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AddressBookContactGroupController {

	protected static void save(UserSession session, AddressBookContactGroupVO vo) throws DAOException, ValidationException {
		Connection conn = null;
		AddressBookContactGroupVO oldVO = null;
		AdminActionType action = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			AddressBookVO addressBook = validateForSave(conn, session, vo);
			vo.setModifiedBy(session.getUserName());
			vo.setModifiedByType(AddressBookWorker.identifySessionType(session));
			// An id below 1 means a new group: insert assigns the key, and it is stored on vo
			// before the map update below uses it.
			if (vo.getId() < 1) {
				vo.setCreatedBy(session.getUserName());
				vo.setCreatedByType(AddressBookWorker.identifySessionType(session));
				vo.setId(AddressBookContactGroupDAO.insert(conn, vo));
				action = AdminActionType.ADD;
			} else {
				// The old group and its contacts are read before both the group update and the map
				// update, so the log compares the prior membership with the new one.
				oldVO = getDetailsAndComposedObjects(conn, vo.getId());
				AddressBookContactGroupDAO.update(conn, vo);
				action = AdminActionType.UPDATE;
			}

			// The membership map is updated from vo for new and existing groups alike, after the
			// group row exists.
			ContactGroupMapDAO.updateContactGroupMap(conn, vo);
			// Logged on the same connection before the single commit, so the entry shares the
			// transaction with the group and map changes.
			insertAdminLogAddressBookContactGroupEntry(conn, action, session, vo, oldVO, addressBook);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static int delete(UserSession session, AddressBookContactGroupVO vo) throws DAOException {
		Connection conn = null;
		int resultCount = 0;
		try {
			conn = RDBMSDataSource.getConnection(false);
			AddressBookVO addressBook = AddressBookDAO.getDetails(conn, vo.getBookId());
			// Map rows referring to the group are removed before the group row itself.
			ContactGroupMapDAO.deleteContactGroupMap(conn, new int[] { vo.getId() });
			resultCount = AddressBookContactGroupDAO.delete(conn, vo.getId());
			insertAdminLogAddressBookContactGroupEntry(conn, AdminActionType.DELETE, session, vo, null, addressBook);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return resultCount;
	}

	protected static int deleteMultiple(UserSession session, AddressBookContactGroupVO[] vo) throws DAOException {
		Connection conn = null;
		int resultCount = 0;
		AddressBookVO addressBook = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// The first group's book serves every log entry; an empty array leaves it null and
			// produces empty id arrays for the batch deletes.
			if(vo.length > 0 && vo[0] != null)
				addressBook = AddressBookDAO.getDetails(conn, vo[0].getBookId());
			int ids[] = new int[vo.length];
			for(int i = 0; i < vo.length; i++)
				ids[i] = vo[i].getId();
			ContactGroupMapDAO.deleteContactGroupMap(conn, ids);
			resultCount = AddressBookContactGroupDAO.deleteMultiple(conn, ids);
			// One DELETE log entry is written per group after the batch deletes and before the
			// commit.
			for(int i = 0; i < vo.length; i++)
				insertAdminLogAddressBookContactGroupEntry(conn, AdminActionType.DELETE, session, vo[i], null, addressBook);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return resultCount;
	}

	protected static AddressBookContactGroupVO getDetails(int id) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			// The group and its contacts are both read on this one connection.
			return getDetailsAndComposedObjects(conn, id);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	private static AddressBookContactGroupVO getDetailsAndComposedObjects(Connection conn, int id) throws DAOException {
		// The contact list is attached after the group row is loaded, so callers get the group
		// with its members; both queries use the same id.
		AddressBookContactGroupVO vo = AddressBookContactGroupDAO.getDetails(conn, id);
		vo.setContacts(AddressBookContactDAO.getGroupContacts(conn, id));
		return vo;
	}

	protected static GenericSearchResults<AddressBookContactGroupVO> search(UserSession session, AddressBookSearchRequest req) throws DAOException {
		Connection conn = null;
		GenericSearchResults<AddressBookContactGroupVO> results = new GenericSearchResults<>();
		try {
			conn = RDBMSDataSource.getConnection();
			int totalCount = AddressBookContactGroupDAO.getAddressBookContactGroupCount(conn, req.getAddressBookId(), req.getFilters());
			// The offset is corrected in place on the caller's request before the page query uses
			// it.
			req.setOffset(LazyDataUtilities.determineProperOffset(totalCount, req.getItemsPerPage(), req.getOffset()));
			results.setTotalRecords(totalCount);
			// A zero count skips the page query and leaves the default results in place.
			if (totalCount > 0)
				results.setResults(AddressBookContactGroupDAO.getAddressBookContactGroups(conn, req.getAddressBookId(), req.getFilters(), req.getOffset(), req.getItemsPerPage(), req.getSortColumn(), req.getSortOrder()));
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return results;
	}

	private static void insertAdminLogAddressBookContactGroupEntry(Connection conn, AdminActionType adminActionType, UserSession session, AddressBookContactGroupVO contactGroup, AddressBookContactGroupVO oldContactGroup, AddressBookVO addressBook) throws AdminLogException {
		// changes made from web user sessions are not written to the admin log
		if (session instanceof WebUserSession)
			return;
		try {
			List differences = null;
			// A difference list is built only for an update that has an old group; adds and
			// deletes pass null.
			if (oldContactGroup != null && adminActionType == AdminActionType.UPDATE)
				differences = Comparator.compareAddressBookContactGroups(contactGroup, oldContactGroup);
			AdminLogAddressBookContactGroupWorker worker = new AdminLogAddressBookContactGroupWorker(adminActionType, contactGroup, addressBook, session);
			worker.logEvent(conn, differences, session.getLocale());
		} catch (DAOException e) {
			// A DAO failure while logging reaches the caller as an AdminLogException.
			throw new AdminLogException(e);
		}
	}

	private static AddressBookVO validateForSave(Connection conn, UserSession session, AddressBookContactGroupVO vo) throws ValidationException, DAOException {
		List<Message> msgs = new ArrayList<>();
		AddressBookVO addressBook = null;
		try {
			addressBook = AddressBookDAO.getDetails(conn, vo.getBookId());
		} catch (NoDataFoundException nde) {
			msgs.add(new Message(Message.Severity.ERROR, AddressBookMessages.getLocalizedString(session.getLocale(), "error.addressBookOnContactGroupDoesNotExist")));
		}
		if (StringUtilities.isEmpty(vo.getName()))
			msgs.add(new Message(Message.Severity.ERROR, AddressBookMessages.getLocalizedString(session.getLocale(), "error.contactGroupNameRequired")));
		if (CollectionsUtilities.isNotEmpty(msgs))
			throw new ValidationException(msgs);
		return addressBook;
	}

}
