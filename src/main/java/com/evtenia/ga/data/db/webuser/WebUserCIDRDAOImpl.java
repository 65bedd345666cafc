/*
 * Stores and loads the CIDR network ranges attached to a web user, one row per (user_id, cidr
 * text). Values are written with CIDR.toString() and read back through the CIDR string
 * constructor, so the two must round-trip. Each method wraps failures in DAOException and closes
 * its statement but not the connection.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

public class WebUserCIDRDAOImpl {

	private final static String TABLE = "dpa_web_user_cidr";
	
	protected static Set<CIDR> get(Connection db, int user_id) throws DAOException {
		PreparedStatement ps = null;
		try {
			String sql = "select cidr from " + TABLE + " where user_id=?";
			ps = db.prepareStatement(sql);
			ps.setInt(1, user_id);
			ResultSet rs = ps.executeQuery();
			// LinkedHashSet keeps database row order and drops rows equal under CIDR's own
			// equality.
			Set<CIDR> set = new LinkedHashSet<CIDR>();
			while (rs.next()) {
				set.add(new CIDR(rs.getString(1)));
			}
			
			return(set);
			
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	protected static void insert(Connection db, int user_id, CIDR cidr) throws DAOException {
		PreparedStatement ps = null;
		try {
			String sql = "insert into " + TABLE 
					+ "(user_id, cidr) "
					+ "values (?, ?)";
			ps = db.prepareStatement(sql);
			ps.setInt(1, user_id);
			ps.setString(2, cidr.toString());
			ps.executeUpdate();
			
		} catch (SQLException t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Removes every CIDR row for the user in one statement. Deleting a user with no rows is not an
	 * error.
	 */
	protected static void delete(Connection db, int user_id) throws DAOException {
		PreparedStatement ps = null;
		try {
			String sql = "delete from " + TABLE + " where user_id=?";
			ps = db.prepareStatement(sql);
			ps.setInt(1, user_id);
			ps.executeUpdate();
			
		} catch (SQLException t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
}
