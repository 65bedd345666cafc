/*
 * Keeps a capped, per-user history of stored password hashes through one shared instance.
 * getPasswords reads the newest hashes on its own connection from RDBMSDataSource. insert works on
 * a connection the caller passes in and only closes its statements. It counts the user's rows and
 * either adds one directly or first deletes the lowest-hist_id rows and then calls itself again,
 * so the recount takes the plain insert path.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserPasswordHistoryDAO;
import com.evtenia.dpa.dao.WebUserPasswordHistoryVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WebUserPasswordHistoryDAOImpl implements WebUserPasswordHistoryDAO {

	private static final String TABLE = "dpa_wu_pass_hist";
	/**
	 * Cap on stored rows per user; it bounds the read size in getPasswords and is the count at
	 * which insert starts deleting.
	 */
	private static final int MAX_PASSWORDS = 25;

	private WebUserPasswordHistoryDAOImpl() {
	}

	private static class WebUserPasswordHistoryDAOImplHolder {

		public static final WebUserPasswordHistoryDAOImpl INSTANCE = new WebUserPasswordHistoryDAOImpl();
	}

	public static final synchronized WebUserPasswordHistoryDAOImpl getInstance() {
		return WebUserPasswordHistoryDAOImplHolder.INSTANCE;
	}

	/**
	 * Returns at most numberOfPasswords entries, newest created_on first; zero gives an empty
	 * list. A value above 25 throws IllegalArgumentException before any connection is opened,
	 * while a negative value makes the ArrayList constructor throw inside the try, which surfaces
	 * as a DAOException.
	 */
	@Override
	public List<WebUserPasswordHistoryVO> getPasswords(int userId, int numberOfPasswords) throws DAOException {
		if (numberOfPasswords > MAX_PASSWORDS) {
			throw new IllegalArgumentException("A web user can only have at most " + MAX_PASSWORDS + " password(s) stored in the database");
		}
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = RDBMSDataSource.getConnection();
			String query = "select pass_val, pass_val_alg from " + TABLE + " where user_id=? order by created_on desc";
			stmt = con.prepareStatement(query);
			stmt.setInt(1, userId);
			final ResultSet rs = stmt.executeQuery();
			int counter = 0;
			final List<WebUserPasswordHistoryVO> ret = new ArrayList<WebUserPasswordHistoryVO>(numberOfPasswords);
			// The counter stops reading once enough rows are collected, since the query itself has
			// no row limit.
			while (counter < numberOfPasswords && rs.next()) {
				final WebUserPasswordHistoryVO pwVO = new WebUserPasswordHistoryVO();
				pwVO.setHashedPassword(rs.getString(1));
				pwVO.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(2)));
				ret.add(pwVO);
				counter += 1;
			}
			return ret;
		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	@Override
	public int insert(Connection con, int userId, String password, PasswordHashAlgorithm hashAlg) throws DAOException {
		PreparedStatement stmt = null;

		try {

			final String query = "select count(pass_val) from dpa_wu_pass_hist where user_id=?";
			stmt = con.prepareStatement(query);
			stmt.setInt(1, userId);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				//	check the number of record

				final int cnt = rs.getInt(1);
				RDBMSDataSource.closeStatement(stmt);
				// For example, 10 stored rows go straight to insertNewPassword and return 0, while
				// 25 stored rows go to deleteThenInsert, which returns the number of rows deleted.
				return (cnt < MAX_PASSWORDS) ? insertNewPassword(con, userId, password, hashAlg) : deleteThenInsert(con, cnt, userId, password, hashAlg);
			} else {
				throw new NoDataFoundException("Nothing to count.");
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Adds one row with a sequence-generated hist_id and the database's current_timestamp as
	 * created_on. An empty password is rejected before any statement is prepared.
	 */
	private int insertNewPassword(Connection con, int userId, String password, PasswordHashAlgorithm hashAlg) throws DAOException, SQLException {
		if (StringUtilities.isEmpty(password)) {
			throw new NoDataFoundException("No new password to be inserted");
		}

		PreparedStatement stmt = null;
		final String query = "insert into " + TABLE + " (hist_id, user_id, pass_val, created_on, pass_val_alg) values (?, ?, ?, current_timestamp, ?)";
		int col;
		try {
			stmt = con.prepareStatement(query);
			col = 0;
			stmt.setInt(++col, RDBMSDataSource.getNextIntForSequence(TABLE));
			stmt.setInt(++col, userId);
			stmt.setString(++col, password);
			stmt.setInt(++col, hashAlg.getCode());
			stmt.executeUpdate();
			return 0;
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	private int deleteThenInsert(Connection con, int count, int userId, String password, PasswordHashAlgorithm hashAlg) throws DAOException, SQLException {
		if (StringUtilities.isEmpty(password)) {
			throw new NoDataFoundException("No new password to be inserted");
		}
		int deleteCount = 0;
		PreparedStatement stmt = null;

		try {
			// Delete the oldest password(s)
			for (int i = 0; i < ((count - MAX_PASSWORDS) + 1); i++) {
				// Runs count minus 25 plus one times: 25 stored rows delete one and 27 delete
				// three, leaving 24 in both cases. Each pass looks up the user's lowest hist_id
				// again, so each pass removes the row that is lowest at that moment.
				String query = "select min(hist_id) from " + TABLE + " where user_id=?";
				stmt = con.prepareStatement(query);
				stmt.setInt(1, userId);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					query = "delete from " + TABLE + " where hist_id=?";
					stmt = con.prepareStatement(query);
					stmt.setInt(1, rs.getInt(1));
					deleteCount += stmt.executeUpdate();
				} else {
					throw new NoDataFoundException("No hist_id's found");
				}
			}

			// Insert the new password
			insert(con, userId, password, hashAlg);
			// The recursive insert recounts, finds 24 rows and takes the insertNewPassword path;
			// its result is dropped and the delete total is returned.
			return deleteCount;
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
