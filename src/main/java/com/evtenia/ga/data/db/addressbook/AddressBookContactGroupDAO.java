package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * A set of methods that perform operations on data for the <code>dpa_addr_book_con_group</code> table.
 * <P><B>Note:</B> No queries performed by this class verify that the Address Book in question actually exists.
 * This class assumes the calling logic has already verified the Address Book exists.</P>
 * @see AddressBookContactGroupVO
 */
public class AddressBookContactGroupDAO {


	/**
	 * Name of the <code>GROUP_NAME</code> column.
	 */
	public static final String NAME = "group_name";

	/**
	 * Name of the <code>GROUP_NAME_LC</code> column.
	 */
	public static final String NAME_LC = "group_name_lc";

	/**
	 * Name of <code>GROUP_ID</code> column.
	 */
	public static final String COLUMN_GROUP_ID = "group_id";

	/**
	 * Inserts a new <code>AddressBookContactGroupVO</code> into the <code>dpa_addr_book_con_group</code> table.
	 * @param conn the JDBC connection to use.
	 * @param addressBookContactGroup the contact group to insert.
	 * @return The primary key of the contact group inserted.
	 * @throws DataIntegrityException if any data integrity constraint is violated.
	 * @throws DAOException for any non DataIntegrity <code>SQLException</code>, or any unexpected <code>Throwable</code>.
	 * @see #update(Connection, AddressBookContactGroupVO)
	 */
	public static int insert(Connection conn, AddressBookContactGroupVO addressBookContactGroup) throws DAOException {
		// Delegates directly; the group's book id is never checked against an existing Address
		// Book, so callers must confirm the book exists before inserting.
		return AddressBookContactGroupDAOImpl.insert(conn, addressBookContactGroup);
	}

	/**
	 * Updates an <code>AddressBookContactGroup</code>.
	 * Provides a mechanism to update all the fields except create date and created by.
	 * <STRONG>Note:</STRONG> The modification time is set to <code>CURRENT_TIMESTAMP</code> and
	 * <code>modifiedBy</code> is stored in lower case.
	 * @param conn the JDBC connection to use.
	 * @param addressBookContactGroup the contact group to update.
	 * @throws DataIntegrityException if any data integrity constraint is violated.
	 * @throws DAOException for any non DataIntegrity <code>SQLException</code>, or any unexpected <code>Throwable</code>.
	 * @see #insert(Connection, AddressBookContactGroupVO)
	 * @see #delete(Connection, int)
	 * @see #deleteMultiple(Connection, int[])
	 */
	public static void update(Connection conn, AddressBookContactGroupVO addressBookContactGroup) throws DAOException {
		// Rows are matched by group id only, so an update can also move the group to another book
		// through its book id.
		AddressBookContactGroupDAOImpl.update(conn, addressBookContactGroup);
	}

	/**
	 * Removes an existing contact group.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupId the group id.
	 * @return The number of contact groups deleted (1 or 0).
	 * @throws DAOException for any <code>SQLException</code> that is caught.
	 * @see AddressBookContactGroupDAO#update(java.sql.Connection, AddressBookContactGroupVO)
	 * @see AddressBookContactGroupDAO#deleteMultiple(java.sql.Connection, int[])
	 */
	public static int delete(Connection conn, int groupId) throws DAOException {
		// Returns 0 rather than failing when the id matches no row, so callers cannot tell a
		// missing group from a failure by exception.
		return AddressBookContactGroupDAOImpl.delete(conn, groupId);
	}

	/**
	 * Removes multiple existing contact groups.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupIds an array of the group ids to remove.
	 * @return The number of contact groups deleted.
	 * @throws DAOException for any <code>SQLException</code> that is caught.
	 * @see AddressBookContactGroupDAO#update(java.sql.Connection, AddressBookContactGroupVO)
	 * @see AddressBookContactGroupDAO#delete(java.sql.Connection, int)
	 */
	public static int deleteMultiple(Connection conn, int[] groupIds) throws DAOException {
		// Each id is deleted on its own; duplicate ids count once, since the second delete matches
		// no row.
		return AddressBookContactGroupDAOImpl.deleteMultiple(conn, groupIds);
	}

	/**
	 * Gets the details of a contact group.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupId the primary key designating the contact group to get detail for.
	 * @return the details of a contact group.
	 * @throws DAOException if no group is found or a database error occurs.
	 * @see AddressBookContactGroupDAO#getAddressBookContactGroupCount(java.sql.Connection, int, java.util.List)
	 * @see AddressBookContactGroupDAO#getAddressBookContactGroups(java.sql.Connection, int, java.util.List, int, int, String, SortOrder)
	 */
	public static AddressBookContactGroupVO getDetails(Connection conn, int groupId) throws DAOException {
		// Throws rather than returning null when the group is absent, so callers that only want to
		// test existence must catch the exception.
		return AddressBookContactGroupDAOImpl.getDetails(conn, groupId);
	}

	/**
	 * Gets the count of Address Book Contact Groups for a given Address Book.
	 * @param conn the <code>Connection</code> to use.
	 * @param bookId the id of the Address Book.
	 * @param filters a <code>List</code> of filters to apply.
	 * @return the count of Address Book Contact Groups for a given Address Book.
	 * @throws DAOException if any <code>Throwable</code> is caught.
	 * @see AddressBookContactGroupDAO#getAddressBookContactGroups(java.sql.Connection, int, java.util.List, int, int, String, SortOrder)
	 */
	public static int getAddressBookContactGroupCount(Connection conn, int bookId, List<BaseFilter> filters) throws DAOException {
		// The filters given here should match those given to the page query, or the count and the
		// pages will disagree.
		return AddressBookContactGroupDAOImpl.getAddressBookContactGroupCount(conn, bookId, filters);
	}

	/**
	 * Gets Address Book Contact Groups for a given Address Book.
	 * @param conn the <code>Connection</code> to use.
	 * @param bookId the id of the Address Book.
	 * @param filters a <code>List</code> of filters to apply.
	 * @param position the starting position (0 based index) of this "page" of data.
	 * @param length the length (or the size of this "page") of data.
	 * @param sortBy the column name to sort by.
	 * @param sortOrder the sort order to apply
	 * @return Address Book Contact Groups for a given Address Book.
	 * @throws DAOException if a <code>SQLException</code> is caught.
	 * @see AddressBookContactGroupDAO#getAddressBookContactGroupCount(java.sql.Connection,int, java.util.List)
	 * @see SortOrder
	 */
	public static List<AddressBookContactGroupVO> getAddressBookContactGroups(Connection conn, int bookId, List<BaseFilter> filters,
			int position, int length, String sortBy, SortOrder sortOrder) throws DAOException {
		// Sorting by the name column actually orders by the lower-cased copy, so name order
		// ignores case.
		return AddressBookContactGroupDAOImpl.getAddressBookContactGroups(conn, bookId, filters, position, length, sortBy, sortOrder);
	}
}
