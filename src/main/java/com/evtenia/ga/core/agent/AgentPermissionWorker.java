/*
 * Builds a default group permission with id 101 and the job manager, project designer, project
 * executor and resource manager flags set. It stores that permission either as a row in the group
 * permission table or as a group role on an agent or agent group. Both methods use the caller's
 * connection and leave commit and close to the caller.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.agent.AgentGroupPermissionDAO;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.role.RoleWorker;

import java.sql.Connection;

public class AgentPermissionWorker {
	
	/**
	 * Writes through the same group permission table that the controller uses for agent templates.
	 */
	public static void insertDefaultGroupPermissions(Connection conn, int id) throws DAOException {
		AgentPermission permission = new AgentPermission();
		permission.setId(101);
		permission.setJobManager(true);
		permission.setProjectDesigner(true);
		permission.setProjectExecutor(true);
		permission.setResourceManager(true);
		
		AgentGroupPermissionDAO.insertPermissions(conn, id, permission);
	}
	
	public static void createDefaultGroupRole(Connection conn, AgentType agentType, int id,
											  UserSession session) throws DAOException {
		// Only AGENT sets the flag; any other type makes the role as an agent group role, the same
		// rule the controller's save applies.
		boolean agent = false;
		if (agentType.equals(AgentType.AGENT))
			agent = true;
			
		AgentPermission permission = new AgentPermission();
		permission.setId(101);
		permission.setJobManager(true);
		permission.setProjectDesigner(true);
		permission.setProjectExecutor(true);
		permission.setResourceManager(true);
		RoleWorker.createAgentRoleForGroup(conn, permission, id, agent, session);
	}

}
