package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.util.List;

/**
 * 
 * Statische Klasse der {@link GroupRoleDAOImpl}
 *
 */
public class GroupRoleDAO {
	
	/**
	 * Insert Groups der Group Role
	 * 
	 * @param con Connection
	 * @param role {@link RoleVO}
	 * @throws DAOException
	 */
	public static void insertRoleGroups(Connection con, RoleVO role) throws DAOException {
		GroupRoleDAOImpl.insertRoleGroups(con, role);
	}
	
	/**
	 * Insert Group der Group Role
	 * 
	 * @param con Connection
	 * @param roleId int
	 * @param groupId int
	 * @throws DAOException
	 */
	public static void insertRoleGroup(Connection con, int roleId, int groupId) throws DAOException {
		GroupRoleDAOImpl.insertRoleGroup(con, roleId, groupId);
	}
	
	/**
	 * Delete Gruppen der Rolle
	 * 
	 * @param con Connection
	 * @param role {@link RoleVO}
	 * @throws DAOException
	 */
	public static void deleteRoleGroups(Connection con, RoleVO role) throws DAOException {
		GroupRoleDAOImpl.deleteRoleGroups(con, role);
	}
	
	/**
	 * Suche alle nicht mit der Rolle verbundene Gruppen einer Domain 
	 * 
	 * @param con Connection
	 * @param objectId int
	 * @param domainId int
	 * @param type {@link AdminRoleType}
	 * @return Liste der {@link GroupVO}
	 * @throws DAOException
	 */
	public static List<GroupVO> getAvailableGroups(Connection con, int objectId, int domainId, AdminRoleType type)
			throws DAOException {
		return GroupRoleDAOImpl.getAvailableGroups(con, objectId, domainId, type);
	}

}
