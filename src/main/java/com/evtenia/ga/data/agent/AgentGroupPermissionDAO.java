/*
 * A public entry point whose static methods forward their arguments unchanged to the protected
 * AgentGroupPermissionDAOImpl methods. This lets callers outside the package reach agent group
 * permission rows on a connection they supply.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.GroupVO;

import java.sql.Connection;
import java.util.List;

/**
 * Class AgentGroupPermissionDAO 
 *
 */
public class AgentGroupPermissionDAO {
	public static void insertPermissions(Connection conn, int agentId, AgentPermission perm) throws DAOException {
		AgentGroupPermissionDAOImpl.insertPermissions(conn,agentId,perm);
	}
	
	public static void deletePermissionsByAgent(Connection conn, int agentId) throws DAOException {
		AgentGroupPermissionDAOImpl.deletePermissionsByAgent(conn,agentId);
	}
	
	/**
	 * An agentId of 0 or less deletes the group's permission rows for every agent.
	 */
	public static void deletePermissionsByGroup(Connection conn, int groupId, int agentId) throws DAOException {
		AgentGroupPermissionDAOImpl.deletePermissionsByGroup(conn,groupId,agentId);
	}
 	
 	public static List<AgentPermission> getPermissions(Connection conn,int agentId) throws DAOException  {
 		return AgentGroupPermissionDAOImpl.getPermissions(conn,agentId);
 	}
 	
 	public static List<GroupVO> getAvailableGroups(Connection conn, int agentId, int domainId) throws DAOException {
 		return AgentGroupPermissionDAOImpl.getAvailableGroups(conn,agentId,domainId);
 	}  	
 }
