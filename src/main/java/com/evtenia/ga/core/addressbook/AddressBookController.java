/*
 * Static entry points that read, save, delete, search and copy address books through the DAO
 * classes. Each protected method opens its own connection from RDBMSDataSource and closes it in a
 * finally block. Writes (save, delete, deleteMultiple, duplicateContents) open the connection with
 * false, commit once at the end and roll back on DAOException, so every step of one call lands or
 * fails together. Save and delete also write an admin-log entry on that same connection, but only
 * for sessions that are not a WebUserSession. getDetailsAndComposedObjects is shared by reads and
 * by save so both build the same composed book.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminLogAddressBookWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.addressbook.AddressBookContactDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.addressbook.ContactGroupMapDAO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.webgroup.addressbook.WebGroupAddressBookMapDAO;
import com.evtenia.ga.data.db.webuser.addressbook.WebUserAddressBookMapDAO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookController {

    /**
     * Validates, then inserts or updates the book, rewrites its user and group mappings and logs
     * the action, all in one transaction; the passed book is modified in place (modifiedBy, and
     * createdBy and id for a new book).
     */
    protected static void save(
        UserSession pSession,
        AddressBookVO pAddressBook
    ) throws DAOException, ValidationException {
        // Runs before any connection is opened, so invalid input throws ValidationException
        // without touching the database.
        validateForSave(pSession, pAddressBook);
        Connection lConnection = null;
        AdminActionType lActionType = null;
        int lAge = 0;
        AddressBookVO lOldAddressBook = null;

        try {
            lConnection = RDBMSDataSource.getConnection(false);
            pAddressBook.setModifiedBy(pSession.getUserName());
            // An id below 1 marks a new book: for example id 0 is inserted and gets the id
            // returned by insert, while id 5 is updated.
            if (pAddressBook.getId() < 1) {
                pAddressBook.setCreatedBy(pSession.getUserName());
                // The id must be set here because the mapping updates and the log entry below key
                // on it.
                pAddressBook.setId(
                    AddressBookDAO.insert(lConnection, pAddressBook));
                lActionType = AdminActionType.ADD;

            } else {
                // The old state, including users and groups, is read before the update so the
                // admin log can compare old and new values; reading it after would compare the
                // book with itself.
                lOldAddressBook = getDetailsAndComposedObjects(
                    lConnection, pAddressBook.getId()
                );
                AddressBookDAO.update(lConnection, pAddressBook);
                lActionType = AdminActionType.UPDATE;
            }
            // Runs for both new and existing books, after the id is known, so the mappings follow
            // whatever users and groups the passed book carries.
            WebUserAddressBookMapDAO.updateMapForBook(
                lConnection, pAddressBook
            );
            WebGroupAddressBookMapDAO.updateMapForBook(
                lConnection, pAddressBook
            );
            insertAdminLogAddressBookEntry(
                lConnection,
                lActionType, pSession, pAddressBook, lOldAddressBook);
            RDBMSDataSource.commit(lConnection);
        } catch (DAOException eDAOE) {
            RDBMSDataSource.rollback(lConnection);
            throw eDAOE;
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    protected static AddressBookVO getDetails(
        int pAddressBookId
    ) throws DAOException {
        Connection lConnection = null;
        try {
            lConnection = RDBMSDataSource.getConnection();
            return getDetailsAndComposedObjects(lConnection, pAddressBookId);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    /**
     * Loads a book and attaches its mapped web users and web groups, all on the caller's
     * connection so save can read it inside its open transaction.
     */
    private static AddressBookVO getDetailsAndComposedObjects(
        Connection pConnection,
        int pAddressBookId
    ) throws DAOException {
        AddressBookVO lAddressBook =
            AddressBookDAO.getDetails(pConnection, pAddressBookId);
        lAddressBook.setUsers(
            WebUserAddressBookMapDAO.getWebUsers(pConnection, pAddressBookId)
        );
        lAddressBook.setGroups(
            WebGroupAddressBookMapDAO.getWebGroups(
                pConnection, pAddressBookId)
        );
        return lAddressBook;
    }

    /**
     * Deletes one book in a transaction and returns the count that AddressBookDAO.delete reports.
     */
    protected static int delete(
        UserSession pSession,
        AddressBookVO pAddressBook
    ) throws DAOException {
        Connection lConnection = null;
        int lAge = 0;

        try {
            lConnection = RDBMSDataSource.getConnection(false);
            // Contact-group mapping rows for the book are removed first, in the same transaction,
            // before the book row itself.
            ContactGroupMapDAO.deleteContactMapForBook(
                lConnection, new int[] {pAddressBook.getId()});
            lAge = AddressBookDAO.delete(lConnection, pAddressBook.getId());
            // A null old book means no modification list is computed for a delete.
            insertAdminLogAddressBookEntry(
                lConnection, AdminActionType.DELETE,
                pSession, pAddressBook, null);
            RDBMSDataSource.commit(lConnection);
        } catch (DAOException eDAOE) {
            RDBMSDataSource.rollback(lConnection);
            throw eDAOE;
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
        return lAge;
    }

    /**
     * Same steps as delete but for a batch: the ids are collected into one array so the mapping
     * cleanup and the delete each run once, and the returned count comes from
     * AddressBookDAO.deleteMultiple.
     */
    protected static int deleteMultiple(
        UserSession pSession,
        AddressBookVO[] pAddressBooks
    ) throws DAOException {

        Connection lConnection = null;
        int lAge = 0;

        try {
            lConnection = RDBMSDataSource.getConnection(false);
             int[] lToDelete = new int[pAddressBooks.length];
             for (int lLoop = 0; lLoop < pAddressBooks.length; lLoop++) {
                 lToDelete[lLoop] = pAddressBooks[lLoop].getId();
             }
             ContactGroupMapDAO.deleteContactMapForBook(lConnection, lToDelete);
             lAge = AddressBookDAO.deleteMultiple(lConnection, lToDelete);

             // One admin-log entry is written per book, after the batch delete, still inside the
             // transaction.
             for (int lLoop = 0; lLoop < pAddressBooks.length; lLoop++) {
                 insertAdminLogAddressBookEntry(
                     lConnection, AdminActionType.DELETE,
                     pSession, pAddressBooks[lLoop], null);
             }
             RDBMSDataSource.commit(lConnection);
        } catch (DAOException eDAOE) {
            RDBMSDataSource.rollback(lConnection);
            throw eDAOE;
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
        return lAge;
    }

    /**
     * Counts matching books first, corrects the requested offset against that count, and fetches a
     * page only when the count is above zero; otherwise the results are left unset on the returned
     * object.
     */
    protected static GenericSearchResults<AddressBookVO> search(
        UserSession pSession,
        AddressBookSearchRequest pRequest
    ) throws DAOException {
        Connection lConnection = null;
        GenericSearchResults<AddressBookVO> lSearchResult =
            new GenericSearchResults<AddressBookVO>();

        try {
            lConnection = RDBMSDataSource.getConnection();
            int lResultSize = AddressBookDAO.getAddressBookCount(
                lConnection, pRequest.getFilters(), pRequest.getDomains());
            // The corrected offset is written back into the request, so the caller sees the offset
            // actually used for the page.
            pRequest.setOffset(
                LazyDataUtilities.determineProperOffset(
                    lResultSize, pRequest.getItemsPerPage(), pRequest.getOffset()));
            lSearchResult.setTotalRecords(lResultSize);
            if (lResultSize > 0) {
                List<AddressBookVO> lAddressBooks =
                    AddressBookDAO.getAddressBooks(
                        lConnection,
                        pRequest.getFilters(),
                        pRequest.getDomains(),
                        pRequest.getOffset(),
                        pRequest.getItemsPerPage(),
                        pRequest.getSortColumn(),
                        pRequest.getSortOrder());
                lSearchResult.setResults(lAddressBooks);
            }
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
        return lSearchResult;
    }

    /**
     * Plain read wrappers follow: each opens a default connection, delegates to AddressBookDAO and
     * closes the connection even when the DAO throws.
     */
    protected static AddressBookVO find(
        String pName
    ) throws DAOException {
        Connection lConnection = null;
        try {
            lConnection= RDBMSDataSource.getConnection();
            return AddressBookDAO.find(lConnection, pName);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    protected static AddressBookVO getPersonalAddressBook(
        WebUserVO pUser
    ) throws DAOException {
        Connection lConnection = null;
        try {
            lConnection= RDBMSDataSource.getConnection();
            return AddressBookDAO.getPersonalAddressBook(lConnection, pUser);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    protected static List<AddressBookVO> getSharedAddressBooks(
        WebUserVO pUser
    ) throws DAOException {
        Connection lConnection = null;
        try {
            lConnection= RDBMSDataSource.getConnection();
            return AddressBookDAO.getSharedAddressBooks(lConnection, pUser);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    /**
     * Writes one admin-log entry for the action; a modification list is built only for an UPDATE
     * with an old book, and other actions log with a null list.
     */
    private static void insertAdminLogAddressBookEntry(Connection pConnection,
                                                       AdminActionType pActionType,
                                                       UserSession pSession,
                                                       AddressBookVO pAddressBook,
                                                       AddressBookVO pOldAddressBook)
        throws AdminLogException {

        // Actions taken through a WebUserSession are not logged at all; only other session types
        // produce entries.
        if (pSession instanceof WebUserSession) return;
        try {
            List lModifications = null;

            if (pOldAddressBook != null
                && pActionType == AdminActionType.UPDATE
            ) {
                lModifications = Comparator.compareAddressBooks(
                    pAddressBook,
                    pOldAddressBook
                );
            }
            AdminLogAddressBookWorker lWorker = new AdminLogAddressBookWorker(
                pActionType,
                pAddressBook,
                pSession);
            lWorker.logEvent(
                pConnection, lModifications, pSession.getLocale());
        } catch (DAOException eDAOE) {
            throw new AdminLogException(eDAOE);
        }
    }

    /**
     * Collects every error before throwing, so a book with an unknown domain and an empty name
     * reports both messages in one ValidationException.
     */
    private static void validateForSave(
        UserSession pSession,
        AddressBookVO pAddressBook
    ) throws ValidationException {
        List<Message> lMessages = new ArrayList<Message>();

        // The domain check only needs the id, so a DomainVO holding just the book's domain id is
        // passed; a non-null result is the error text.
        DomainVO lDomain = new DomainVO();
        lDomain.setId(pAddressBook.getDomainId());
        String lDMessage = DomainWorker.validateDomainExists(lDomain);

        if (lDMessage != null) {
            lMessages.add(new Message(Message.Severity.ERROR, lDMessage));
        }
        if (StringUtilities.isEmpty(pAddressBook.getName())) {
            lMessages.add(new Message(
                Message.Severity.ERROR,
                AddressBookMessages.getLocalizedString(pSession.getLocale(),
                    "error.addressBookNameRequired")));
        }

        if (CollectionsUtilities.isNotEmpty(lMessages)) {
            throw new ValidationException(lMessages);
        }
    }

    protected static int getSharedAddressBookCount(
        WebUserVO pUser
    ) throws DAOException {
        Connection lConnection = null;
        try {
            lConnection= RDBMSDataSource.getConnection();
            return AddressBookDAO.getSharedAddressBookCount(lConnection, pUser);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    /**
     * Copies every contact and contact group of the source book into the target book in one
     * transaction, giving the copies the target's createdBy and modifiedBy and fresh ids.
     */
    protected static void duplicateContents(
        UserSession pSession,
        AddressBookVO pSourceAddressBook,
        AddressBookVO pTargetAddressBook
    ) throws DAOException {
        Connection lConnection = null;
        try {
            int lResultSize = 0;
            lConnection = RDBMSDataSource.getConnection(false);
            lResultSize = AddressBookContactDAO.getAddressBookContactCount(
                lConnection, pSourceAddressBook.getId(), (List)null);
            int lOffset = 0;
            List<AddressBookContactVO> lContacts = null;
            // Maps each source contact id to the id of its copy; it is filled completely before
            // groups are copied, because group memberships are translated through it.
            Map<Integer, Integer> lContactIdMap = new HashMap<Integer, Integer>();
            // Pages through the source contacts 100 at a time in contact_id order, counting down
            // from the total: 250 contacts are read as 100, 100 and 50 at offsets 0, 100 and 200,
            // leaving 150, 50 and 0.
            while (lResultSize > 0) {
                lContacts = AddressBookContactDAO.getAddressBookContacts(
                    lConnection, pSourceAddressBook.getId(), null,
                    lOffset, 100, "contact_id",
                    SortOrder.ASCENDING);

                for (AddressBookContactVO lContact : lContacts) {
                    int lOldId = lContact.getId();
                    lContact.setBookId(pTargetAddressBook.getId());
                    lContact.setCreatedBy(pTargetAddressBook.getCreatedBy());
                    lContact.setModifiedBy(pTargetAddressBook.getModifiedBy());
                    // Id 0 plus the target book id makes insert create a new row instead of
                    // touching the source contact.
                    lContact.setId(0);
                    int lNewId = AddressBookContactDAO.insert(lConnection, lContact);
                    lContactIdMap.put(lOldId, lNewId);
                }
                lOffset += lContacts.size();
                lResultSize -= lContacts.size();
            }

            lResultSize = AddressBookContactGroupDAO.getAddressBookContactGroupCount(
                lConnection, pSourceAddressBook.getId(), null);
            lOffset = 0;
            List<AddressBookContactGroupVO> lGroups = null;
            // Groups are paged the same way, 100 at a time in group_id order.
            while (lResultSize > 0) {
                lGroups = AddressBookContactGroupDAO.getAddressBookContactGroups(
                    lConnection, pSourceAddressBook.getId(), null,
                    lOffset, 100, "group_id",
                    SortOrder.ASCENDING);
                for (AddressBookContactGroupVO lGroup : lGroups) {
                    int lOldGroupId = lGroup.getId();
                    lGroup.setBookId(pTargetAddressBook.getId());
                    lGroup.setCreatedBy(pTargetAddressBook.getCreatedBy());
                    lGroup.setModifiedBy(pTargetAddressBook.getModifiedBy());
                    lGroup.setId(0);
                    // Contacts are cleared before the insert and set again only after their ids
                    // have been translated to the copied contacts.
                    lGroup.setContacts(null);
                    lGroup.setId(AddressBookContactGroupDAO.insert(lConnection, lGroup));
                    // Membership is read from the source group through its old id, saved before
                    // the id was overwritten.
                    List<AddressBookContactVO> lGroupContacts =
                        AddressBookContactDAO.getGroupContacts(lConnection, lOldGroupId);

                    for (AddressBookContactVO lContact : lGroupContacts) {
                        // Replaces each member's source id with the id of its copy, so the target
                        // group points at the target book's contacts.
                        lContact.setId(lContactIdMap.get(lContact.getId()));
                    }
                    lGroup.setContacts(lGroupContacts);
                    ContactGroupMapDAO.updateContactGroupMap(lConnection, lGroup);
                }
                lOffset += lGroups.size();
                lResultSize -= lGroups.size();
            }
            RDBMSDataSource.commit(lConnection);
        } catch (DAOException eDAOE) {
            RDBMSDataSource.rollback(lConnection);
            throw eDAOE;
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

    protected static List<AddressBookVO> getAllSharedAddressBooks(
        DomainVO pDomain
    ) throws DAOException{
        Connection lConnection = null;
        try {
            lConnection = RDBMSDataSource.getConnection();
            return AddressBookDAO.getAllSharedAddressBooks(lConnection, pDomain);
        } finally {
            RDBMSDataSource.closeConnection(lConnection);
        }
    }

}
