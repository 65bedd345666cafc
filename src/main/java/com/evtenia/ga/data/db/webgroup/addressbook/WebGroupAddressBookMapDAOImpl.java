/*
 * Reads and rewrites the table of (book_id, group_id) pairs that link address books to web groups.
 * The reads join the pairs to the group or book table and return name-sorted value objects. Each
 * update deletes every pair for one side, then inserts one pair per item in that side's list. The
 * private helpers throw raw SQLException, which the protected entry points wrap in DAOException.
 * No commit or rollback happens here, so atomicity depends on the caller's transaction settings on
 * db.
 */
package com.evtenia.ga.data.db.webgroup.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WebGroupAddressBookMapDAOImpl {
	
	/**
	 * Public so other code can name the same mapping table.
	 */
	public final static String TABLE_NAME = "dpa_addr_book_wugroup_map";
	/**
	 * Column order shared by both insert statements, so the first placeholder is always the book
	 * ID and the second the group ID.
	 */
	private final static String MAP_COLUMNS = "book_id, group_id";

	protected static List<WebGroupVO> getWebGroups(Connection db, int book_id) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Only groups that exist in dpa_web_group come back, because the map is inner-joined
			// to it. Results are ordered by lowercase group name.
			String sql = "select wg.group_id, group_name, group_desc from "
						+ TABLE_NAME + " b, dpa_web_group wg " 
						+ "  where b.book_id=? and "
						+ "b.group_id=wg.group_id  "
						+ "order by wg.group_name_lc asc";
			
			stmt = db.prepareStatement(sql);
			stmt.setInt(1, book_id);
			ResultSet rs = stmt.executeQuery();
			
			List<WebGroupVO> groups = new ArrayList<WebGroupVO>();
			while(rs.next()) {
				WebGroupVO group = new WebGroupVO();
				int index = 1;
				group.setId(rs.getInt(index++));
				group.setName(rs.getString(index++));
				group.setDescription(rs.getString(index++));
				groups.add(group);
			}
			
			return(groups);

		} catch (SQLException se) {
			throw new DAOException(se);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
		
	/**
	 * Method to update all the mappings for a book.
	 * @param book
	 * @throws DAOException
	 */
	protected static void updateMapForBook(Connection db, AddressBookVO book) throws DAOException {
		// Delete must run before insert so the book ends with exactly its current list. If db
		// auto-commits, the delete and each insert commit separately, so an error partway through
		// leaves a partial set of mappings.
		try {
			// delete existing groups in map
			deleteMapForBook(db, book);
			
			// add mapped groups
			if (book.getGroups() != null && book.getGroups().size() > 0) {
				// A null or empty group list skips the insert, so the book is left with no group
				// mappings at all.
				insertMapForBook(db, book);
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} 
	}
	
	private static void deleteMapForBook(Connection db, AddressBookVO book) throws SQLException {
		PreparedStatement stmt = null;
		try {
			String sql = "delete from " + TABLE_NAME + " where book_id=?";
			stmt = db.prepareStatement(sql);
			stmt.setInt(1, book.getId());
			stmt.executeUpdate();
			
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	private static void insertMapForBook(Connection db, AddressBookVO book) throws SQLException {
		PreparedStatement stmt = null;
		
		try {
			String sql = "insert into " + TABLE_NAME + " ( " + MAP_COLUMNS + " ) "
					+ " values(?, ?)";
			
			stmt = db.prepareStatement(sql);
			// Reuses one prepared statement and runs one insert per group. A list naming the same
			// group twice issues two identical inserts.
			for (WebGroupVO u : book.getGroups()) {					
				stmt.setInt(1, book.getId());
				stmt.setInt(2, u.getId());
				stmt.executeUpdate();			
			}
			
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static List<AddressBookVO> getAddressBooks(Connection db, int group_id) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Mirror of getWebGroups from the group side: only books present in dpa_addr_book
			// appear, sorted by lowercase book name.
			String sql = "select b.book_id, book_name, book_desc " 
						+ " from " + TABLE_NAME + " b, dpa_addr_book ab "
						+ "  where b.group_id=? and "
						+ "b.book_id=ab.book_id "
						+ " order by ab.book_name_lc asc";
			
			stmt = db.prepareStatement(sql);
			stmt.setInt(1, group_id);
			ResultSet rs = stmt.executeQuery();
			List<AddressBookVO> books = new ArrayList<AddressBookVO>();
			while(rs.next()) {
				AddressBookVO book = new AddressBookVO();
				// Columns are read by fixed position 1 to 3, matching the select list order.
				book.setId(rs.getInt(1));
				book.setName(rs.getString(2));
				book.setDescription(rs.getString(3));
				books.add(book);
			}
			
			return(books);

		} catch (SQLException se) {
			throw new DAOException(se);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Method to update all the mappings for a group.
	 * @param group
	 * @throws DAOException
	 */
	protected static void updateMapForGroup(Connection db, WebGroupVO group) throws DAOException {
		// Same delete-then-insert replacement as updateMapForBook. A null or empty book list
		// leaves the group with no mappings.
		try {
			// delete existing books in map
			deleteMapForGroup(db, group);
			
			// add mapped books
			if (group.getAddressBooks() != null && group.getAddressBooks().size() > 0) {
				insertMapForGroup(db, group);
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} 
	}
	
	private static void deleteMapForGroup(Connection db, WebGroupVO group) throws SQLException {
		PreparedStatement stmt = null;
		try {
			String sql = "delete from " + TABLE_NAME + " where group_id=?";
			stmt = db.prepareStatement(sql);
			stmt.setInt(1, group.getId());
			stmt.executeUpdate();
			
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	private static void insertMapForGroup(Connection db, WebGroupVO group) throws SQLException {
		PreparedStatement stmt = null;
		
		try {
			String sql = "insert into " + TABLE_NAME + " ( " + MAP_COLUMNS + " ) "
					+ " values(?, ?)";
			
			stmt = db.prepareStatement(sql);
			// Parameters are set book first and group second to match MAP_COLUMNS, which is the
			// reverse of the roles in this method's arguments.
			for (AddressBookVO book : group.getAddressBooks()) {					
				stmt.setInt(1, book.getId());
				stmt.setInt(2, group.getId());
				stmt.executeUpdate();			
			}
			
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
}
