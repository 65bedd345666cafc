/*
 * Maintains the dpa_group_role link table between groups and roles over a caller-supplied
 * connection. The insert methods write one row per group and role pair, deleteRoleGroups removes
 * all links of a role, and getAvailableGroups lists the groups of a domain that are not yet linked
 * to the roles of a given type and object. Each method closes its statement in finally and leaves
 * commit and rollback to the caller.
 */
package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung der {@link GroupRoleDAO}
 *
 */
public class GroupRoleDAOImpl {

	/**
	 * Reuses one prepared statement and runs one insert per group. An empty group list inserts
	 * nothing, and a failure part-way leaves the earlier rows written unless the caller rolls
	 * back.
	 */
	protected static void insertRoleGroups(Connection con, RoleVO role) throws DAOException {
		List<GroupVO> groups = role.getGroups();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("insert into dpa_group_role(group_id, role_id) values(?, ?)");
			for (GroupVO group : groups) {
				stmt.setInt(1, group.getId());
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
	 * The first parameter is groupId even though the method takes roleId first.
	 */
	protected static void insertRoleGroup(Connection con, int roleId, int groupId) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("insert into dpa_group_role(group_id, role_id) values(?, ?)");
			stmt.setInt(1, groupId);
			stmt.setInt(2, roleId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static void deleteRoleGroups(Connection con, RoleVO role) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete from dpa_group_role where role_id=?");
			stmt.setInt(1, role.getId());
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static List<GroupVO> getAvailableGroups(Connection con, int objectId, int domainId, AdminRoleType type)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Excludes groups already linked to any role whose role_type equals the type code and
			// whose object_id equals objectId, and keeps only groups in the domain; for example,
			// PROJECT binds role_type 3.
			StringBuilder sb1 = new StringBuilder(
					"select group_id, group_name from dpa_group where group_id not in(select group_id from dpa_group_role where role_id in (select role_id from dpa_role where role_type = ? and object_id = ?)) and group_id in(select group_id from dpa_group_domain where domain_id=?)");

			stmt = con.prepareStatement(sb1.toString());
			stmt.setInt(1, type.getCode());
			stmt.setInt(2, objectId);
			stmt.setInt(3, domainId);
			ResultSet rs = stmt.executeQuery();
			List<GroupVO> list = new ArrayList<>(25);
			while (rs.next()) {
				GroupVO vo = new GroupVO();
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
