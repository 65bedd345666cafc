/*
 * Stores blacklisted IP addresses with a reason code, remarks, creation time and an expiry held as
 * epoch milliseconds. In the queries a negative expiry means permanent, and a positive one is
 * compared with System.currentTimeMillis. Each public method takes a connection from
 * RDBMSDataSource, closes it in finally and wraps failures in DAOException. insert acts as an
 * upsert: on an integrity violation it falls back to the private update on the same still-open
 * connection. The read methods map columns to SystemBlacklistVO in the same fixed order.
 * getAllAddresses and purge use complementary expiry filters, so live entries are loaded and
 * expired ones deleted.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.ExpiringSet;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistDAO;
import com.evtenia.dpa.dao.SystemBlacklistVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * SystemBlacklistDAOImpl is an implementation of SystemBlacklistDAO interface using
 * JDBC. 
 * 
 * <p>
 *
 * @see SystemBlacklistDAO
 * 
 */
public class SystemBlacklistDAOImpl implements SystemBlacklistDAO {
	
	/**
	 * 
	 * InstanceHolder is nested static class used to hold a singleton
	 *
	 */
	private static class InstanceHolder {
		/**
		 * The JVM initialises the holder class on the first getInstance call, which creates
		 * exactly one instance lazily without an explicit lock.
		 */
		static SystemBlacklistDAOImpl instance = new SystemBlacklistDAOImpl();
	}

	/**
	 * 
	 * SystemBlacklistDAOImpl is made private to prevent instantiating of this class
	 * by changing it's constructor visibility to private.
	 * 
	 */
	private SystemBlacklistDAOImpl() {
	}

	/**
	 * 
	 * This method is used to get instance of this class.
	 * 
	 * @return SystemBlacklistDAO
	 * 
	 */
	public static SystemBlacklistDAO getInstance() {
		return (InstanceHolder.instance);
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getAllAddresses()
	 * 
	 */
	@Override
	public ExpiringSet<String> getAllAddresses() throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();
			
			// A negative expiry is kept as permanent, and a positive one only while it is still in
			// the future. With now at 2000, an expiry of 1000 is dropped and -1 is kept. An expiry
			// of exactly 0 matches neither branch.
			pstmt = conn.prepareStatement("select ip_address, expires_on from dpa_system_blacklist where expires_on < 0 or expires_on > ?");
			pstmt.setLong(1, System.currentTimeMillis());

			results = pstmt.executeQuery();
			ExpiringSet<String> addresses = new ExpiringSet<String>(50, -1L);

			while (results.next()) {
				// Each address is added together with its stored expiry value.
				addresses.add(results.getString(1), results.getLong(2));
			}

			return (addresses);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#insert(SystemBlacklistVO)
	 * 
	 */
	@Override
	public void insert(SystemBlacklistVO vo) throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = RDBMSDataSource.getConnection();
			
			// created_on comes from the database clock, not from the value object.
			pstmt = conn.prepareStatement("insert into dpa_system_blacklist" +
									"(ip_address, reason_code, remarks, created_on, expires_on) " +
									"values (?, ?, ?, current_timestamp, ?)");

			// Reserve placeholder for next parameter
			int placeHolder = 0;

			pstmt.setString(++placeHolder, vo.getAddress());
			// The char reason code is stored as a one-character string; the readers take its first
			// character back.
			pstmt.setString(++placeHolder, String.valueOf(vo.getReasonCode()));
			pstmt.setString(++placeHolder, vo.getRemarks());
			pstmt.setLong  (++placeHolder, vo.getExpiresOn());
			pstmt.executeUpdate();

		} catch (SQLException e) {
			// A duplicate address raises an integrity violation, and the existing row is then
			// overwritten. The connection is still open at this point because finally has not yet
			// run.
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				try {
					// Only integrity violations lead to the update; other SQL errors are
					// rethrown.
					this.update(vo, conn);
				} catch (SQLException e2) {
					// Only a failure of the fallback update reaches the caller here; the original
					// integrity error is dropped.
					throw (new DAOException(e2));
				}
			} else {
				throw (new DAOException(e));
			}
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * Method to update a record so to avoid DataIntegrityException when
	 * inserting.
	 * 
	 * @param vo
	 * @param conn
	 * @throws SQLException
	 * 
	 */
	private void update(SystemBlacklistVO vo, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// Every field except the address is overwritten, and created_on is reset, so
			// re-blacklisting an address restarts its timestamp.
			pstmt = conn.prepareStatement("update dpa_system_blacklist " + 
							"set reason_code=?, remarks=?, created_on=current_timestamp, expires_on=? " +
							"where ip_address=?");
			
			int placeHolder=0;
			pstmt.setString(++placeHolder, String.valueOf(vo.getReasonCode()));
			pstmt.setString(++placeHolder, vo.getRemarks());
			pstmt.setLong  (++placeHolder, vo.getExpiresOn());
			pstmt.setString(++placeHolder, vo.getAddress());
			pstmt.executeUpdate();
		} finally {
			// Only the statement is closed here; the connection belongs to the caller, which
			// closes it in its own finally.
			if (pstmt != null)
				RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#remove(SystemBlacklistVO)
	 * 
	 */
	@Override
	public int remove(SystemBlacklistVO vo) throws DAOException {
		List<SystemBlacklistVO> list = new ArrayList<SystemBlacklistVO>(1);
		list.add(vo);
		// A single entry is delegated to the list form and gets the same count back, 0 or 1.
		return (remove(list));
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#remove(List)
	 * 
	 */
	@Override
	public int remove(List<SystemBlacklistVO> list) throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = RDBMSDataSource.getConnection();
			pstmt = conn.prepareStatement("delete from dpa_system_blacklist where ip_address=?");

			int removed = 0;
			
			// Counts are summed over all items. An address not in the table adds 0, and a repeated
			// address adds 0 on its second pass. An empty list returns 0.
			for (SystemBlacklistVO vo : list) {

				pstmt.setString(1, vo.getAddress());
				removed += pstmt.executeUpdate();
			}

			return (removed);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getEntry(String)
	 * 
	 */
	@Override
	public SystemBlacklistVO getEntry(String address) throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();

			pstmt = conn.prepareStatement("select ip_address, reason_code, remarks, created_on, expires_on " +
				"from dpa_system_blacklist " +
				"where ip_address = ?");

			pstmt.setString(1, address);

			results = pstmt.executeQuery();

			// No row for the address raises NoDataFoundException. The separate catch below
			// rethrows it unwrapped, while every other failure is wrapped in DAOException.
			if (!results.next()) {
				throw (new NoDataFoundException());
			}

			SystemBlacklistVO vo = new SystemBlacklistVO();
			String formatedString;
			int columnIndex = 0;

			// columnIndex follows the select-list order, so reordering the query's columns means
			// reordering these reads too.
			vo.setAddress(results.getString(++columnIndex));
			
			formatedString = results.getString(++columnIndex);
			// A null or empty reason column leaves the reason code at its default rather than
			// failing on charAt.
			if (formatedString != null && formatedString.length() > 0)
				vo.setReasonCode(formatedString.charAt(0));

			vo.setRemarks(results.getString(++columnIndex));
			vo.setCreatedOn(results.getTimestamp(++columnIndex));
			// JDBC getLong returns 0 for a SQL NULL expiry.
			vo.setExpiresOn(results.getLong(++columnIndex));
			return (vo);
		} catch (NoDataFoundException e) {
			throw (e);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getEntries()
	 * 
	 */
	@Override
	public List<SystemBlacklistVO> getEntries() throws DAOException {

		Connection conn = null;
		Statement stmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();

			// Newest entries come first.
			results = stmt.executeQuery("select ip_address, reason_code, remarks, created_on, expires_on " + 
					"from dpa_system_blacklist order by created_on desc");
			List<SystemBlacklistVO> list = new ArrayList<SystemBlacklistVO>();
			SystemBlacklistVO vo;
			String formatedString;
			int columnIndex;

			while (results.next()) {
				vo = new SystemBlacklistVO();
				columnIndex = 0;
				
				vo.setAddress(results.getString(++columnIndex));
				
				formatedString = results.getString(++columnIndex);
				if (formatedString != null && formatedString.length() > 0)
					vo.setReasonCode(formatedString.charAt(0));

				vo.setRemarks(results.getString(++columnIndex));
				vo.setCreatedOn(results.getTimestamp(++columnIndex));
				vo.setExpiresOn(results.getLong(++columnIndex));
				list.add(vo);
			}

			return (list);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getEntries(int, int)
	 * 
	 */
	@Override
	public List<SystemBlacklistVO> getEntries(int offset, int count) throws DAOException {

		Connection conn = null;
		Statement stmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();

			results = stmt.executeQuery("select ip_address, reason_code, remarks, created_on, expires_on " + 
					"from dpa_system_blacklist order by created_on desc");
			List<SystemBlacklistVO> list = new ArrayList<SystemBlacklistVO>();
			SystemBlacklistVO vo;
			String formatedString;
			int columnIndex;
			int skipped = 0;
			int added = 0;

			// Paging runs in Java over the full result. With offset 10 and count 5, rows 1 to 10
			// are skipped and rows 11 to 15 returned.
			while (results.next()) {
				// Check to skip
				if (skipped < offset) {
					skipped++;
					continue;
				}
				
				vo = new SystemBlacklistVO();
				columnIndex = 0;

				vo.setAddress(results.getString(++columnIndex));
				
				formatedString = results.getString(++columnIndex);
				if (formatedString != null && formatedString.length() > 0)
					vo.setReasonCode(formatedString.charAt(0));

				vo.setRemarks(results.getString(++columnIndex));
				vo.setCreatedOn(results.getTimestamp(++columnIndex));
				vo.setExpiresOn(results.getLong(++columnIndex));
				list.add(vo);
				
				// Check required count reached
				if (++added >= count) {
					break;
				}
			}

			return (list);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getEntries(Timestamp, Timestamp)
	 * 
	 */
	@Override
	public List<SystemBlacklistVO> getEntries(Timestamp fromDate, Timestamp toDate) throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();
			pstmt = conn.prepareStatement("select ip_address, reason_code, remarks, created_on, expires_on " + 
					"from dpa_system_blacklist " +
					"where created_on >= ? and created_on < ? order by created_on desc");
			
			int placeholder = 0;

			// The range is half-open: fromDate is inclusive and toDate is exclusive, so
			// consecutive ranges do not overlap.
			pstmt.setTimestamp(++placeholder, fromDate);
			pstmt.setTimestamp(++placeholder, toDate);

			results = pstmt.executeQuery();
			
			List<SystemBlacklistVO> list = new ArrayList<SystemBlacklistVO>();
			
			SystemBlacklistVO vo;
			String formatedString;
			int columnIndex;

			while (results.next()) {
				vo = new SystemBlacklistVO();
				columnIndex = 0;

				vo.setAddress(results.getString(++columnIndex));
				
				formatedString = results.getString(++columnIndex);
				if (formatedString != null && formatedString.length() > 0)
					vo.setReasonCode(formatedString.charAt(0));

				vo.setRemarks(results.getString(++columnIndex));
				vo.setCreatedOn(results.getTimestamp(++columnIndex));
				vo.setExpiresOn(results.getLong(++columnIndex));
				list.add(vo);
			}

			return (list);
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#getEntryCount()
	 * 
	 */
	@Override
	public int getEntryCount() throws DAOException {

		Connection conn = null;
		Statement stmt = null;
		ResultSet results = null;

		try {
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();

			results = stmt.executeQuery("select count(*) from dpa_system_blacklist");

			// count(*) without grouping returns one row. If this exception is raised, the
			// Throwable catch wraps it in DAOException, unlike in getEntry.
			if (!results.next()) {
				throw (new NoDataFoundException("Nothing to count."));
			}

			return (results.getInt(1));
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}

	/**
	 * 
	 * @see SystemBlacklistDAO#purge()
	 * 
	 */
	@Override
	public int purge() throws DAOException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = RDBMSDataSource.getConnection();
			
			// Deletes only non-negative expiries already in the past, which is the complement of
			// getAllAddresses' filter, and returns the number of rows removed. Permanent negative
			// entries are never purged.
			pstmt = conn.prepareStatement("delete from dpa_system_blacklist where expires_on >= 0 and expires_on < ?");
			pstmt.setLong(1, System.currentTimeMillis());
			
			return (pstmt.executeUpdate());
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}
}
