/*
 * JDBC queries over the web-group tables that back WebGroupDAO. Each method prepares a statement
 * on the caller's Connection and maps the rows into value objects. Any SQLException is rethrown
 * wrapped in a DAOException. The statement is closed in a finally block, so the connection itself
 * stays open and is never committed here.
 */
package com.evtenia.ga.data.db.webgroup;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.BasicVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WebGroupDAOImpl {
	
	protected static List<WebUserVO> getWebUsers(Connection db, String name) throws DAOException {
		PreparedStatement stmt = null;
		List<WebUserVO> list = new ArrayList<WebUserVO>();
		try {
			// Matches the group by lowercasing the argument and comparing it with group_name_lc,
			// so "Admins" and "admins" find the same group. Users come back sorted by their
			// lowercase user name.
			stmt = db.prepareStatement("select user_name, user_fname, user_lname, user_org from dpa_web_user "
									+ " wu, dpa_web_user_group wug, dpa_web_group wg "
									+ "where wug.group_id = wg.group_id "
									+ "and wg.group_name_lc = lower(?) "
									+ "and wug.user_id = wu.user_id " 
									+ "order by user_name_lc asc");
			stmt.setString(1, name);		
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				WebUserVO user = new WebUserVO();
				user.setName(rs.getString(index++));
				user.setFirstName(rs.getString(index++));
				user.setLastName(rs.getString(index++));
				user.setOrganization(rs.getString(index++));
				list.add(user);
			}
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}

		return(list);
	}

	protected static int getWebGroupCount(Connection db) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = db.prepareStatement("select count(*) from dpa_web_group");
			int count = 0;
			ResultSet rs = stmt.executeQuery();
			// count(*) returns one row. The 0 default applies only if no row comes back.
			if (rs.next()) {
				count = rs.getInt(1);
			}

			return(count);
			
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static List<BasicVO> getBasicGroups(Connection db) throws DAOException {
		PreparedStatement stmt = null;
		List<BasicVO> list = new ArrayList<BasicVO>();
		String sql = "select group_id, group_name, group_desc from dpa_web_group";

		try {
			
			stmt = db.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				// Starts at 0 because each read pre-increments, which gives columns 1, 2 and 3 in
				// the same order as the select list.
				int index = 0;
				BasicVO grp = new BasicVO();
				grp.setId(rs.getInt(++index));
				grp.setName(rs.getString(++index));
				grp.setDescription(rs.getString(++index));
				list.add(grp);
			}

			return(list);
			
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(stmt);
		}
	}

}
