/*
 * Manages forgot-password requests in dpa_wu_fp_req, each holding a user id, a token and a
 * creation time taken from the database clock. insertOrUpdate probes for the user's row with the
 * private getDetails on a shared connection, then updates that row, or inserts one when the probe
 * throws NoDataFoundException. Lookups go by user id or, joined to dpa_web_user, by user name
 * through its lowercased column. Deletes go by user id or token, and purge removes requests older
 * than a cutoff. Public methods open and close their own connection, while the private helpers
 * reuse the caller's and close only their statements.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserForgotPasswordDAO;
import com.evtenia.dpa.dao.WebUserForgotPasswordVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class WebUserForgotPasswordDAOImpl implements WebUserForgotPasswordDAO {

	private final static String TABLE = "dpa_wu_fp_req";

	private WebUserForgotPasswordDAOImpl() {
	}

	private static class WebUserForgotPasswordDAOImplHolder {
		public static final WebUserForgotPasswordDAOImpl INSTANCE = new WebUserForgotPasswordDAOImpl();
	}

	public static final WebUserForgotPasswordDAOImpl getInstance() {
		return WebUserForgotPasswordDAOImplHolder.INSTANCE;
	}

	/**
	 * Deletes by the VO's user id, removing every request row of that user and returning the
	 * count.
	 */
	public int delete(WebUserForgotPasswordVO vo) throws DAOException {
		return delete(vo.getWebUserID());
	}

	public int delete(int webUserID) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();
			stmt = con.prepareStatement("delete from " + TABLE
					+ " where user_id=?");
			stmt.setInt(1, webUserID);
			return (stmt.executeUpdate());
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	@Override
	public int delete(String token) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();
			stmt = con.prepareStatement("delete from " + TABLE
					+ " where token=?");
			stmt.setString(1, token);
			return (stmt.executeUpdate());
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * True when a request with this token exists for the named user; the name is passed through
	 * lower before it is compared with user_name_lc, so its case does not matter.
	 */
	public boolean entryExists(String userName, String token)
			throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = RDBMSDataSource.getConnection();
			stmt = con
					.prepareStatement("select dpa_wu_fp_req.user_id from dpa_wu_fp_req, dpa_web_user where dpa_wu_fp_req.user_id=dpa_web_user.user_id and dpa_web_user.user_name_lc=lower(?) and dpa_wu_fp_req.token=?");
			int indx = 0;
			stmt.setString(++indx, userName);
			stmt.setString(++indx, token);
			ResultSet rs = stmt.executeQuery();
			return rs.next();
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}

	/**
	 * Reads one user's request on the caller's connection, using only the first row; absence is
	 * signalled by NoDataFoundException, which insertOrUpdate uses to choose the insert path.
	 */
	private WebUserForgotPasswordVO getDetails(Connection con, int webUserID)
			throws DAOException, SQLException {
		PreparedStatement stmt = null;
		final String sql = "select user_id, token, created_on from dpa_wu_fp_req where user_id=?";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, webUserID);
			ResultSet result = stmt.executeQuery();
			int indx = 0;

			if (result.next()) {
				WebUserForgotPasswordVO vo = new WebUserForgotPasswordVO();
				vo.setWebUserID(result.getInt(++indx));
				vo.setToken(result.getString(++indx));
				vo.setCreatedOn(result.getTimestamp(++indx));
				return vo;
			}
			throw new NoDataFoundException("No Record(s) found.");
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * NoDataFoundException is rethrown as is, so callers can tell a missing request from a
	 * database failure wrapped in DAOException.
	 */
	public WebUserForgotPasswordVO getDetails(int webUserID)
			throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return getDetails(con, webUserID);
		} catch (NoDataFoundException e) {
			throw e;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Same lookup keyed by user name through the join, returning the first matching request or
	 * throwing NoDataFoundException.
	 */
	public WebUserForgotPasswordVO getDetails(String userName)
			throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = RDBMSDataSource.getConnection();
			stmt = con
					.prepareStatement("select dpa_wu_fp_req.user_id, dpa_wu_fp_req.token, dpa_wu_fp_req.created_on from dpa_wu_fp_req, dpa_web_user where dpa_wu_fp_req.user_id=dpa_web_user.user_id and dpa_web_user.user_name_lc=lower(?)");

			stmt.setString(1, userName);
			ResultSet result = stmt.executeQuery();
			int indx = 0;
			if (result.next()) {
				WebUserForgotPasswordVO vo = new WebUserForgotPasswordVO();
				vo.setWebUserID(result.getInt(++indx));
				vo.setToken(result.getString(++indx));
				vo.setCreatedOn(result.getTimestamp(++indx));
				return vo;
			}

			throw new NoDataFoundException("No Record(s) found.");
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * Both paths set created_on to the database's current time, so a repeated request refreshes
	 * its age as well as its token.
	 */
	public void insertOrUpdate(WebUserForgotPasswordVO vo) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();

			// throws NoDataFoundException when no request exists yet
			getDetails(con, vo.getWebUserID());
			update(con, vo);
		} catch (NoDataFoundException e) {
			// The insert reuses the still-open connection, since finally closes it only after this
			// catch has run.
			try {
				insert(con, vo);
			} catch (SQLException e1) {
				throw new DAOException(e1.getMessage(), e1);
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	private void insert(Connection con, WebUserForgotPasswordVO vo)
			throws DAOException, SQLException {
		PreparedStatement stmt = null;
		final String sql = "insert into " + TABLE
				+ " (user_id, token, created_on) values (?, ?, current_timestamp)";

		try {
			stmt = con.prepareStatement(sql);
			int indx = 0;
			stmt.setInt(++indx, vo.getWebUserID());
			stmt.setString(++indx, vo.getToken());
			stmt.executeUpdate();
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Deletes requests created strictly before d and returns the number removed.
	 */
	public int purge(Timestamp d) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();
			stmt = con.prepareStatement("delete from " + TABLE
					+ " where created_on<?");
			stmt.setTimestamp(1, d);
			return (stmt.executeUpdate());
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	private void update(Connection con, WebUserForgotPasswordVO vo)
			throws DAOException, SQLException {
		PreparedStatement stmt = null;
		final String sql = "update "
				+ TABLE
				+ " set token=?, created_on=current_timestamp where user_id=?";

		try {
			stmt = con.prepareStatement(sql);
			int indx = 0;
			stmt.setString(++indx, vo.getToken());
			stmt.setInt(++indx, vo.getWebUserID());
			stmt.executeUpdate();
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
