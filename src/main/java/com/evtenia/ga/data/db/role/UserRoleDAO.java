package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The admin users of a role, in the dpa_user_role table, the way {@link GroupRoleDAO} keeps its
 * groups. Every method works on the caller's connection and never commits or closes it.
 */
public class UserRoleDAO {

	/**
	 * Links each user of the role to it.
	 */
	public static void insertRoleUsers(Connection con, RoleVO role) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The statement is prepared once and run once per user, so an empty user list inserts
			// nothing. A failure partway through leaves the earlier links in the transaction for
			// the caller to commit or roll back.
			stmt = con.prepareStatement("insert into dpa_user_role(user_id, role_id) values(?, ?)");
			for (UserVO user : role.getUsers()) {
				stmt.setInt(1, user.getId());
				stmt.setInt(2, role.getId());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes every user from the role.
	 */
	public static void deleteRoleUsers(Connection con, RoleVO role) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete from dpa_user_role where role_id=?");
			stmt.setInt(1, role.getId());
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns the users of the domain (directly or through one of their groups) that have no role
	 * of the given type on the object.
	 */
	public static List<UserVO> getAvailableUsers(Connection con, int objectId, int domainId, AdminRoleType type)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The union counts a user as in the domain either directly or through a group. Only a
			// direct user link to a role of the type on the object excludes a user; a role held
			// through one of the user's groups does not.
			stmt = con.prepareStatement("select user_id, user_name from dpa_user where user_id not in"
					+ "(select user_id from dpa_user_role where role_id in (select role_id from dpa_role where role_type = ? and object_id = ?)) "
					+ "and user_id in(select user_id from dpa_user_domain where domain_id=? union "
					+ "select user_id from dpa_user_group where group_id in (select group_id from dpa_group_domain where domain_id=?))");
			// The parameters are, in order: the role type code, the object id, then the domain id
			// twice, once for each branch of the union.
			int index = 0;
			stmt.setInt(++index, type.getCode());
			stmt.setInt(++index, objectId);
			stmt.setInt(++index, domainId);
			stmt.setInt(++index, domainId);
			ResultSet rs = stmt.executeQuery();
			List<UserVO> list = new ArrayList<>(25);
			while (rs.next()) {
				UserVO vo = new UserVO();
				vo.setId(rs.getInt(1));
				vo.setName(rs.getString(2));
				list.add(vo);
			}
			return list;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
