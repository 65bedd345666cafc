/*
 * Public entry point for agent permission work. Every method forwards its arguments unchanged to
 * the protected method of the same name in AgentPermissionController, in the same package. The id
 * is read according to the AgentType: an agent, an agent group or an agent template. Calls can
 * throw DAOException from the database layer.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.List;

public class AgentPermissionAPI {

	/**
	 * Both lists are applied in one transaction; for agents and agent groups, an entry with an
	 * empty action list removes that user's or group's role.
	 */
	public static void save(int id, AgentType agentType, List<AgentPermission> userPermissions,
							List<AgentPermission> groupPermissions, UserSession session) throws DAOException {
		AgentPermissionController.save(id, agentType, userPermissions, groupPermissions, session);
	}
	
	/**
	 * A single-user save runs through the same transaction and cache refresh as the bulk save,
	 * with an empty group list.
	 */
	public static void saveUserPermission(int id, AgentType agentType, AgentPermission userPermissions,
										  UserSession session) throws DAOException {
		AgentPermissionController.saveUserPermission(id, agentType, userPermissions, session);
	}
	
	public static void saveGroupPermission(int id, AgentType agentType, AgentPermission groupPermissions, 
										   UserSession session) throws DAOException {
		AgentPermissionController.saveGroupPermission(id, agentType, groupPermissions, session);
	}
	
	public static List<AgentPermission> getUserPermissions(int id, AgentType agentType) throws DAOException {
		return AgentPermissionController.getUserPermissions(id, agentType);
	}
	
	public static List<AgentPermission> getGroupPermissions(int id, AgentType agentType) throws DAOException {
		return AgentPermissionController.getGroupPermissions(id, agentType);
	}
	
	/**
	 * The users listed are those the DAO reports as available within the domain of the given
	 * agent, group or template.
	 */
	public static List<UserVO> getAvailableUsers(int id, AgentType agentType) throws DAOException {
		return AgentPermissionController.getAvailableUsers(id, agentType);
	}
	
	public static List<GroupVO> getAvailableGroups(int id, AgentType agentType) throws DAOException {
		return AgentPermissionController.getAvailableGroups(id, agentType);
	}

}
