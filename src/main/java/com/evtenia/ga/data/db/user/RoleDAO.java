/*
 * Public static entry point for role data. Each method passes the caller's Connection straight to
 * RoleDAOImpl and returns its result unchanged, so transactions and connection lifetime stay with
 * the caller. Only getDetails combines several implementation calls.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.role.AdminRoleType;

import java.sql.Connection;
import java.util.List;

public class RoleDAO {

	/* returns collection of RoleVO */
	public static List<RoleVO> getAllRoles(Connection conn) throws DAOException {
		return RoleDAOImpl.getAllRoles(conn);
	}

	public static List<RoleVO> getRoles(Connection conn) throws DAOException {
		return RoleDAOImpl.getRoles(conn);
	}

	public static List<RoleVO> getUserObjectRoles(Connection conn, int userId) throws DAOException {
		return RoleDAOImpl.getUserObjectRoles(conn, userId);
	}

	public static List<RoleVO> getGroupObjectRoles(Connection conn, int groupId) throws DAOException {
		return RoleDAOImpl.getGroupObjectRoles(conn, groupId);
	}

	/**
	 * Loads the role row first. With fullData true, it then runs two further lookups using the
	 * loaded role to attach the groups and users linked to it. With fullData false, those lists
	 * are left as RoleDAOImpl.getDetails set them.
	 */
	public static RoleVO getDetails(Connection conn, int roleId, boolean fullData) throws DAOException {
		RoleVO roleVO = RoleDAOImpl.getDetails(conn, roleId);
		if (fullData) {
			roleVO.setGroups(RoleDAOImpl.getGroups(conn, roleVO));
			roleVO.setUsers(RoleDAOImpl.getUsers(conn, roleVO));
		}
		return roleVO;
	}

	public static void deleteRoleTemplates(Connection conn, RoleVO roleVO) throws DAOException {
		RoleDAOImpl.deleteRoleTemplates(conn, roleVO);
	}

	public static void updateRole(Connection conn, RoleVO roleVO) throws DAOException {
		RoleDAOImpl.updateRole(conn, roleVO);
	}

	public static void insertRole(Connection conn, RoleVO roleVO) throws DAOException {
		RoleDAOImpl.insertRole(conn, roleVO);
	}

	public static RoleVO findRole(Connection conn, String name) throws DAOException {
		return RoleDAOImpl.findRole(conn, name);
	}

	public static void deleteRole(Connection conn, RoleVO roleVO) throws DAOException {
		RoleDAOImpl.deleteRole(conn, roleVO);
	}

	public static int getObjectRoleIdForUser(Connection conn, AdminRoleType objectType, int objectId, int userId)
			throws DAOException {
		return RoleDAOImpl.getObjectRoleIdForUser(conn, objectType, objectId, userId);
	}

	public static int getObjectRoleIdForGroup(Connection conn, AdminRoleType objectType, int objectId, int groupId)
			throws DAOException {
		return RoleDAOImpl.getObjectRoleIdForGroup(conn, objectType, objectId, groupId);
	}

	public static List<RoleVO> getAllRolesForObject(Connection conn, AdminRoleType objectType, int objectId) throws DAOException {
		return RoleDAOImpl.getAllRolesForObject(conn, objectType, objectId);
	}

}
