package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.addressbook.AddressBookUserType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of methods that perform operations on data for the <code>dpa_addr_book_con_group</code> table.
 * <P><B>Note:</B> No queries performed by this class verify that the Address Book in question actually exists.
 * This class assumes the calling logic has already verified the Address Book exists.</P>
 * @see AddressBookContactGroupVO
 */
public class AddressBookContactGroupDAOImpl {

	/** The actual name of this table. */
	public static final String TABLE_NAME = "dpa_addr_book_con_group";

	/**
	 * The columns for the table.
	 * <code>
	 * GROUP_ID, BOOK_ID, GROUP_NAME, GROUP_NAME_LC, GROUP_DESC,
	 * CREATED_BY, CREATED_BY_TYPE, MODIFIED_BY, MODIFIED_BY_TYPE,
	 * CREATED_ON, MODIFIED_ON 
	 * </code>
	 */
	private static final String ALL_COLUMNS =
		"group_id, book_id, group_name, group_name_lc, group_desc, " +
		"created_by, created_by_type, modified_by, modified_by_type, created_on, modified_on";

	/**
	 * Columns common to SELECTs only.
	 */
	private static final String SELECT_COLUMNS =
		"group_id, book_id, group_name, group_desc, " +
		"created_by, created_by_type, modified_by, modified_by_type, created_on, modified_on";

	/**
	 * Inserts a new <code>AddressBookContactGroupVO</code> into the <code>dpa_addr_book_con_group</code> table.
	 * @param conn the JDBC connection to use.
	 * @param addressBookContactGroup the contact group to insert.
	 * @return The primary key of the contact group inserted.
	 * @throws DataIntegrityException if any data integrity constraint is violated.
	 * @throws DAOException for any non DataIntegrity <code>SQLException</code>, or any unexpected <code>Throwable</code>.
	 * @see #update(Connection, AddressBookContactGroupVO)
	 * @see RDBMSDataSource#getNextIntForSequence(String)
	 */
	protected static int insert(Connection conn, AddressBookContactGroupVO addressBookContactGroup) throws DAOException {
		PreparedStatement ps = null;

		try {
			// The key is taken from the sequence before the statement runs, so a failed insert
			// still uses up a sequence value.
			int primaryKey = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			String sql = "insert into " + AddressBookContactGroupDAOImpl.TABLE_NAME +
				" ( group_id, book_id, group_name, group_name_lc, group_desc, created_by, " +
				"created_by_type, modified_by, modified_by_type, created_on, modified_on )  " +
				"values(?, ?, ?, lower(?), ?, ?, ?, ?, ?, current_timestamp, current_timestamp)";

			int index = 0;
			ps = conn.prepareStatement( sql );
			ps.setInt( ++index, primaryKey );
			ps.setInt( ++index, addressBookContactGroup.getBookId() );
			ps.setString( ++index, addressBookContactGroup.getName() );
			// The name is bound twice: once as typed and once for the lower-cased column that
			// case-insensitive sorting relies on.
			ps.setString( ++index, addressBookContactGroup.getName() );
			// An empty description is stored as a single space; reads turn it back into an empty
			// string.
			ps.setString( ++index, RDBMSUtilities.getEmptyStringAsSpace( addressBookContactGroup.getDescription() ) );
			ps.setString( ++index, addressBookContactGroup.getCreatedBy() );
			// Both user types must be set before inserting, or the code lookup fails and is
			// rethrown as a DAOException.
			ps.setString( ++index, addressBookContactGroup.getCreatedByType().getCode() );
			ps.setString( ++index, addressBookContactGroup.getModifiedBy() );
			ps.setString( ++index, addressBookContactGroup.getModifiedByType().getCode() );
			ps.executeUpdate();

			return primaryKey;
		} catch (SQLException e) {
			// Constraint violations, such as a duplicate name, are reported as
			// DataIntegrityException so callers can tell them apart from other database errors.
			if(RDBMSDataSource.isDataIntegrityException( e ))
				throw new DataIntegrityException( e );
			else
				throw new DAOException( e );
		} catch (Throwable e) {
			// Any other failure, including a null field in the value object, is wrapped so callers
			// see only DAOException.
			throw new DAOException( e );
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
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
	protected static void update(Connection conn, AddressBookContactGroupVO addressBookContactGroup) throws DAOException {
		PreparedStatement ps = null;

		try {
			// Created by and created on are left out on purpose, so the original creation audit
			// data survives every update.
			String sql = "update " + AddressBookContactGroupDAOImpl.TABLE_NAME + " " +
				"set book_id=?, group_name=?, group_name_lc=lower(?), group_desc=?, " +
				"modified_by=lower(?), modified_by_type=?, modified_on=current_timestamp " +
				" where group_id=?";

			int index = 0;
			ps = conn.prepareStatement(sql);
			ps.setInt( ++index, addressBookContactGroup.getBookId() );
			ps.setString( ++index, addressBookContactGroup.getName() );
			ps.setString( ++index, addressBookContactGroup.getName() );
			ps.setString( ++index, RDBMSUtilities.getEmptyStringAsSpace( addressBookContactGroup.getDescription() ) );
			// Stored through lower() in the SQL, so the modifier is saved in lower case even
			// though insert keeps the case it is given.
			ps.setString( ++index, addressBookContactGroup.getModifiedBy() );
			ps.setString( ++index, addressBookContactGroup.getModifiedByType().getCode() );
			// The id is bound last because the where clause follows the set list; the bind order
			// must match the placeholder order.
			ps.setInt( ++index, addressBookContactGroup.getId() );
			// An unknown id updates no rows and raises no error.
			ps.executeUpdate();
		} catch (SQLException e) {
			if(RDBMSDataSource.isDataIntegrityException( e ))
				throw new DataIntegrityException( e );
			else
				throw new DAOException( e );
		} catch (Throwable e) {
			throw new DAOException( e );
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Removes an existing contact group.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupId the group id.
	 * @return The number of contact groups deleted (1 or 0).
	 * @throws DAOException for any <code>SQLException</code> that is caught.
	 * @see AddressBookContactGroupDAOImpl#update(java.sql.Connection, AddressBookContactGroupVO)
	 * @see AddressBookContactGroupDAOImpl#deleteMultiple(java.sql.Connection, int[])
	 */
	protected static int delete(Connection conn, int groupId) throws DAOException {
		// A single delete goes through the multi-row path, so both share one counting and error
		// rule.
		int[] groupIds = new int[] { groupId };
		return AddressBookContactGroupDAOImpl.deleteMultiple(conn, groupIds);
	}

	/**
	 * Removes multiple existing contact groups.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupIds an array of the group ids to remove.
	 * @return The number of contact groups deleted.
	 * @throws DAOException for any <code>SQLException</code> that is caught.
	 * @see AddressBookContactGroupDAOImpl#update(java.sql.Connection, AddressBookContactGroupVO)
	 * @see AddressBookContactGroupDAOImpl#delete(java.sql.Connection, int)
	 */
	protected static int deleteMultiple(Connection conn, int[] groupIds) throws DAOException {
		PreparedStatement ps = null;

		try {
			String sql = "delete from " + AddressBookContactGroupDAOImpl.TABLE_NAME + " " +
				"where group_id=?";

			// One statement is prepared and reused for every id; an empty array runs nothing and
			// returns 0.
			ps = conn.prepareStatement( sql );

			int deleted = 0;
			for(int i=0; i<groupIds.length; i++) {
				ps.setInt( 1, groupIds[i] );
				// Adds the number of rows each delete removed, so ids that match no row add 0. For
				// example, [3, 3, 9] with 3 and 9 present returns 2.
				deleted += ps.executeUpdate();
			}

			return deleted;
		} catch(SQLException e) {
			// Unlike insert and update, a constraint failure here is not told apart; every
			// SQLException becomes a plain DAOException.
			throw new DAOException( e );
		} finally {
			RDBMSDataSource.closeStatement( ps );
		}
	}

	/**
	 * Gets the details of a contact group.
	 * @param conn the <code>Connection</code> to use.
	 * @param groupId the primary key designating the contact group to get detail for.
	 * @return the details of a contact group.
	 * @throws DAOException if no group is found or a database error occurs.
	 * @see AddressBookContactGroupDAOImpl#getAddressBookContactGroupCount(java.sql.Connection, int, java.util.List)
	 * @see AddressBookContactGroupDAOImpl#getAddressBookContactGroups(java.sql.Connection, int, java.util.List, int, int, String, SortOrder)
	 */
	protected static AddressBookContactGroupVO getDetails(Connection conn, int groupId) throws DAOException {
		PreparedStatement ps = null;

		try {
			// The correlated subquery fills contact_count, the last column that currentRowToVO
			// reads, so the select order must stay aligned with it.
			String sql = "select " + AddressBookContactGroupDAOImpl.SELECT_COLUMNS + ", " +
				"( select count(*) from dpa_addr_book_con_group_map " +
					"where dpa_addr_book_con_group.group_id=group_id) contact_count " +
				" from " + AddressBookContactGroupDAOImpl.TABLE_NAME + " " +
				"where group_id=? ";
			ps = conn.prepareStatement( sql );
			ps.setInt( 1, groupId );

			ResultSet rs = ps.executeQuery();

			// A missing group is an error here, not a null return.
			if(!rs.next())
				throw new NoDataFoundException( "No Address Book Contact Group data found: " + groupId );

			return AddressBookContactGroupDAOImpl.currentRowToVO( rs );
		} catch (SQLException e) {
			if(RDBMSDataSource.isDataIntegrityException( e ))
				throw new DataIntegrityException( e );
			else
				throw new DAOException( e.getMessage(), e );
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Gets the count of Address Book Contact Groups for a given Address Book.
	 * @param conn the <code>Connection</code> to use.
	 * @param bookId the id of the Address Book.
	 * @param filters a <code>List</code> of filters to apply.
	 * @return the count of Address Book Contact Groups for a given Address Book.
	 * @throws DAOException if any <code>Throwable</code> is caught.
	 * @see AddressBookContactGroupDAOImpl#getAddressBookContactGroups(java.sql.Connection, int, java.util.List, int, int, String, SortOrder)
	 */
	protected static int getAddressBookContactGroupCount(Connection conn, int bookId, List<BaseFilter> filters) throws DAOException {
		PreparedStatement ps = null;

		try {
			// The filter clause is appended after the book condition, so its parameters start
			// after the book id placeholder.
			String sql = "select count(*) " +
				"from " + AddressBookContactGroupDAOImpl.TABLE_NAME + " " +
				"where book_id=? " + RDBMSUtilities.getFiltersClause( conn, true, filters );

			int index = 0;
			ps = conn.prepareStatement( sql );
			ps.setInt( ++index, bookId );

			// Filter parameters continue from the current index (1), so they bind from placeholder
			// 2 onward.
			RDBMSUtilities.setFilterParameters( index, ps, filters );

			ResultSet rs = ps.executeQuery();

			if(!rs.next())
				throw new NoDataFoundException( "No data found on count query for address books." );
			else
				return rs.getInt( 1 );
		} catch (Throwable e) {
			throw new DAOException( e );
		} finally {
			RDBMSDataSource.closeStatement( ps );
		}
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
	 * @see AddressBookContactGroupDAOImpl#getAddressBookContactGroupCount(java.sql.Connection,int, java.util.List)
	 * @see SortOrder
	 */
	protected static List<AddressBookContactGroupVO> getAddressBookContactGroups(Connection conn, int bookId, List<BaseFilter> filters,
			int position, int length, String sortBy, final SortOrder sortOrder) throws DAOException {
		PreparedStatement ps = null;

		try {
			String sql = "select " + AddressBookContactGroupDAOImpl.SELECT_COLUMNS + ", " +
				"( select count(*) from dpa_addr_book_con_group_map " +
					"where dpa_addr_book_con_group.group_id=group_id) contact_count " +
				" from " + AddressBookContactGroupDAOImpl.TABLE_NAME + " " +
				"where book_id=? " + RDBMSUtilities.getFiltersClause( conn, true, filters );

			// only plain column names may be appended to the ORDER BY clause
			if(sortBy != null && sortBy.matches( "[A-Za-z0-9_.]+" )) {
				sql += " order by ";

				if(AddressBookContactGroupDAO.NAME.equalsIgnoreCase( sortBy ))
					sql += AddressBookContactGroupDAO.NAME_LC;
				else
					sql += sortBy;
				// sortOrder is only used when sortBy passes the check, so it may be null if no
				// sorting is asked for.
				sql += " " + sortOrder.getCode();
			}

			ps = conn.prepareStatement( sql );
			// The fetch size hint follows the page length; a negative length makes the driver
			// throw.
			ps.setFetchSize( length );

			int index = 0;
			ps.setInt( ++index, bookId );

			RDBMSUtilities.setFilterParameters( index, ps, filters );

			ResultSet rs = ps.executeQuery();

			// A negative length also fails here, because ArrayList rejects a negative capacity.
			List<AddressBookContactGroupVO> groups = new ArrayList<>(length);

			int skip = 0;
			int added = 0;

			// skip rows before the requested page, then collect up to length rows
			for(; rs.next(); skip++) {

				if(skip < position)
					continue;

				groups.add( AddressBookContactGroupDAOImpl.currentRowToVO( rs ) );
				added++;

				// A length of 0 still adds one row before this check stops the loop.
				if(added >= length)
					break;
			}
			return groups;
		} catch (SQLException e) {
			throw new DAOException( e );
		} finally {
			RDBMSDataSource.closeStatement( ps );
		}
	}

	/**
	 * Builds an <code>AddressBookContactGroupVO</code> from the current row of the ResultSet
	 */
	private static AddressBookContactGroupVO currentRowToVO(ResultSet rs) throws DAOException {
		try {
			int index = 0;
			AddressBookContactGroupVO addressBookContactGroup = new AddressBookContactGroupVO();
			// The columns are read by position in the order of SELECT_COLUMNS followed by
			// contact_count; reordering that constant breaks this mapping.
			addressBookContactGroup.setId( rs.getInt( ++index ) );
			addressBookContactGroup.setBookId( rs.getInt( ++index ) );
			addressBookContactGroup.setName( rs.getString( ++index ) );
			// Turns the stored single-space placeholder back into an empty description.
			addressBookContactGroup.setDescription( RDBMSUtilities.getSpaceAsEmptyString( rs.getString( ++index ) ) );
			addressBookContactGroup.setCreatedBy( rs.getString( ++index ) );
			addressBookContactGroup.setCreatedByType( AddressBookUserType.parse( rs.getString( ++index ) ) );
			addressBookContactGroup.setModifiedBy( rs.getString( ++index ) );
			addressBookContactGroup.setModifiedByType( AddressBookUserType.parse( rs.getString( ++index ) ) );
			addressBookContactGroup.setCreatedOn( rs.getTimestamp( ++index ) );
			addressBookContactGroup.setLastModified( rs.getTimestamp( ++index ) );
			// Present only because both select queries add the contact_count subquery as their
			// last column.
			addressBookContactGroup.setContactCount( rs.getInt( ++index ) );

			return addressBookContactGroup;
		} catch ( SQLException e ) {
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException( e );
			else
				throw new DAOException( e.getMessage(), e );
		}
	}
}
