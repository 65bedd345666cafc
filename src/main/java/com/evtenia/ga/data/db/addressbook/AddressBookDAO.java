package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

/**
 * A set of methods that perform operations on Address Book data.
 * The personal and shared Address Book distinction is made by the <code>BOOK_TYPE</code> column.
 */
public class AddressBookDAO {

	/**
	 * Column names meant for sortBy and filter arguments passed to the Address Book queries.
	 */
	public static final String BOOK_NAME = "book_name";
	public static final String BOOK_NAME_LC = "book_name_lc";
	public static final String BOOK_DESC = "book_desc";
	public static final String BOOK_ID = "book_id";
	public static final String CREATED_BY = "created_by";
	public static final String CREATED_ON = "created_on";
	public static final String MODIFIED_BY = "modified_by";
	public static final String MODIFIED_ON = "modified_on";
	public static final String BOOK_TYPE = "book_type";
	public static final String DOMAIN = "domain_id";

	/**
	 * Inserts a new <code>AddressBookVO</code>.
	 * @param conn the JDBC connection to use.
	 * @param vo the object to insert.
	 * @return The primary key of the object inserted.
	 * @throws DAOException if the insert fails.
	 * @see #update(Connection, AddressBookVO)
	 */
	public static int insert(Connection conn, AddressBookVO vo) throws DAOException {
		// Delegates; the shape of the insert and any key handling are decided by
		// AddressBookDAOImpl.
		return AddressBookDAOImpl.insert(conn, vo);
	}

	/**
	 * Updates an <code>AddressBookVO</code>.
	 * @param conn the JDBC connection to use.
	 * @param vo the object to update.
	 * @throws DAOException if the update fails.
	 * @see #insert(Connection, AddressBookVO)
	 */
	public static void update(Connection conn, AddressBookVO vo) throws DAOException {
		AddressBookDAOImpl.update(conn, vo);
	}

	/**
	 * Gets an <code>AddressBookVO</code> by its primary key.
	 * @param conn the JDBC connection to use.
	 * @param adBookId the Address Book's primary key (<code>BOOK_ID</code> column in database).
	 * @return A <code>AddressBook</code> for the primary key specified.
	 * @throws DAOException if the query fails.
	 */
	public static AddressBookVO getDetails(Connection conn, int adBookId) throws DAOException {
		return AddressBookDAOImpl.getDetails(conn, adBookId);
	}

	/**
	 * Deletes an Address Book.
	 * @param conn the JDBC connection to use.
	 * @param bookId the Address Book's id (<code>BOOK_ID</code> column in database).
	 * @return The number of address books deleted.
	 * @throws DAOException if the delete fails.
	 * @see #deleteMultiple(Connection, int[])
	 */
	public static int delete(Connection conn, int bookId) throws DAOException {
		// Returns the number of rows removed, so 0 means no Address Book had that id.
		return AddressBookDAOImpl.delete(conn, bookId);
	}

	/**
	 * Deletes multiple Address Books.
	 * @param conn the JDBC connection to use.
	 * @param bookIds the Address Book ids (<code>BOOK_ID</code> column in database).
	 * @return The number of address books deleted.
	 * @throws DAOException if the delete fails.
	 * @see #delete(Connection, int)
	 */
	public static int deleteMultiple(Connection conn, int[] bookIds) throws DAOException {
		return AddressBookDAOImpl.deleteMultiple(conn, bookIds);
	}

	/**
	 * Retrieves the number of Address Books that match the filters.
	 * @param conn the JDBC connection to use.
	 * @param filters a <code>List</code> of filters to apply to rows.
	 * @param domains the domains that Address Books can be found in.
	 * @return the number of Address Books that match the filters.
	 * @throws DAOException if the query fails.
	 * @see AddressBookDAO#getAddressBooks(Connection, List, List, int, int, String, SortOrder)
	 */
	public static int getAddressBookCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {
		// Pass the same filters and domains as getAddressBooks so the count matches the pages.
		return AddressBookDAOImpl.getAddressBookCount(conn, filters, domains);
	}

	/**
	 * Gets a page of Address Books that match the filters.
	 * @param conn the JDBC connection to use.
	 * @param filters a <code>List</code> of filters to apply to rows.
	 * @param domains the domains that Address Books can be found in.
	 * @param position the starting position (zero based row index) of this "page" of data.
	 * @param length the length (or the size of this "page") of data.
	 * @param sortBy the column name to sort by.
	 * @param sortOrder the sort order to apply
	 * @return Address Books that match the filters.
	 * @throws DAOException if the query fails.
	 * @see AddressBookDAO#getAddressBookCount(Connection, List, List)
	 * @see SortOrder
	 */
	public static List<AddressBookVO> getAddressBooks(Connection conn, List<BaseFilter> filters,List<DomainVO> domains,
			int position, int length, String sortBy, SortOrder sortOrder) throws DAOException {
		// The position is zero based; how sortBy is checked is left to AddressBookDAOImpl.
		return AddressBookDAOImpl.getAddressBooks(conn, filters, domains,
				position, length, sortBy, sortOrder);
	}

	/**
	 * Returns an Address Book for the specified name.
	 * @param conn the JDBC connection to use.
	 * @param name the name of the Address Book.
	 * @return an Address Book for the specified name.
	 * @throws DAOException if the query fails.
	 */
	public static AddressBookVO find(Connection conn, String name) throws DAOException {
		// Looks up a book by its name; how a missing book is reported is decided by
		// AddressBookDAOImpl.
		return AddressBookDAOImpl.find(conn, name);
	}

	/**
	 * Returns the personal Address Book for a specific user.
	 * @param conn the JDBC connection to use.
	 * @param user the user to find a personal Address Book for.
	 * @return the personal Address Book for a specific user.
	 * @throws DAOException if the query fails.
	 */
	public static AddressBookVO getPersonalAddressBook(Connection conn, WebUserVO user) throws DAOException {
		// A personal book is told apart from a shared one by the book_type column.
		return AddressBookDAOImpl.getPersonalAddressBook(conn, user);
	}

	/**
	 * Returns the shared Address Books available to a user.
	 * @param conn the JDBC connection to use.
	 * @param admin the user doing the querying.
	 * @return the shared Address Books available to the user.
	 * @throws DAOException if the query fails.
	 */
	public static List<AddressBookVO> getSharedAddressBooks(Connection conn, WebUserVO admin) throws DAOException {
		// Access scoping is based on the querying user; use getAllSharedAddressBooks to list every
		// shared book in a domain.
		return AddressBookDAOImpl.getSharedAddressBooks(conn, admin);
	}

	/**
	 * Returns the count of the shared Address Books available to a user.
	 * @param conn the JDBC connection to use.
	 * @param admin the user doing the querying.
	 * @return the count of the shared Address Books available to the user.
	 * @throws DAOException if the query fails.
	 */
	public static int getSharedAddressBookCount(Connection conn, WebUserVO admin) throws DAOException {
		// Should agree with the size of getSharedAddressBooks for the same user.
		return AddressBookDAOImpl.getSharedAddressBookCount(conn, admin);
	}

	/**
	 * Finds all shared Address Books in the specified domain.
	 * @param conn the JDBC connection to use.
	 * @param domain the domain that owns the books.
	 * @return all shared Address Books in the specified domain.
	 * @throws DAOException if the query fails.
	 */
	public static List<AddressBookVO> getAllSharedAddressBooks(Connection conn, DomainVO domain) throws DAOException {
		// Filters by domain only, not by user, unlike getSharedAddressBooks.
		return AddressBookDAOImpl.getAllSharedAddressBooks(conn, domain);
	}
}
