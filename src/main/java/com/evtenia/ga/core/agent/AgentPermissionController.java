/*
 * Reads and writes per-user and per-group permissions on agents, agent groups and agent templates,
 * using two storage schemes chosen by AgentType. Agents and agent groups keep permissions as
 * roles: saving creates or deletes one role per user or group through RoleWorker, and reading
 * loads the roles attached to the object and takes the actions from each role's IAM policy.
 * Templates keep them in separate user and group permission tables. Saves run in one transaction
 * and refresh the policy cache afterwards, while each read opens and closes its own connection.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupDAO;
import com.evtenia.ga.data.agent.AgentGroupPermissionDAO;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.agent.AgentUserPermissionDAO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.role.GroupRoleDAO;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.role.UserRoleDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentPermissionController {
	
	protected static void save(int id, AgentType agentType, List<AgentPermission> userPermissions, 
							   List<AgentPermission> groupPermissions, UserSession session) throws DAOException {
		Connection conn = null;
		try {
			// Taken with the false flag; the work ends in the explicit commit or rollback below,
			// so the user and group changes are committed together.
			conn = RDBMSDataSource.getConnection(false);

			if (!agentType.equals(AgentType.AGENT_TEMPLATE)) {
				boolean agent = agentType.equals(AgentType.AGENT);
				// Any non-template type other than AGENT maps to AGENT_GROUP, so for example
				// AGENT_GROUP gives AdminRoleType.AGENT_GROUP and agent set to false.
				AdminRoleType type = agent ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP;
				
				for (AgentPermission p: userPermissions) {
					// An empty action list means revoke: the user's existing role on this object
					// is found by type, object id and user id, loaded without details and deleted.
					// A non-empty list creates the role instead.
					if (CollectionsUtilities.isEmpty(p.getActionList())) {
						int roleId = RoleDAO.getObjectRoleIdForUser(conn, type, id, p.getId());
						RoleVO role = RoleDAO.getDetails(conn, roleId, false);
						RoleWorker.deleteRole(conn, role, true);
					}
					else {
						RoleWorker.createAgentRoleForUser(conn, p, id, agent, session);
					}
				}	
				
				for (AgentPermission p: groupPermissions) {
					// Same revoke-or-create rule as for users, but the role is looked up by group
					// id.
					if (CollectionsUtilities.isEmpty(p.getActionList())) {
						int roleId = RoleDAO.getObjectRoleIdForGroup(conn, type, id, p.getId());
						RoleVO role = RoleDAO.getDetails(conn, roleId, false);
						RoleWorker.deleteRole(conn, role, true);
					}
					else {
						RoleWorker.createAgentRoleForGroup(conn, p, id, agent, session);
					}
				}
			}
			else {
				for (AgentPermission p: userPermissions) {
					// Template entries are replaced, not merged: the old rows for this user and
					// template are deleted first, and new rows are inserted only for a non-zero
					// permissions value, so a value of 0 clears the entry.
					AgentUserPermissionDAO.deletePermissionsByUser(conn, p.getId(), id);
					if (p.getPermissions() != 0)
						AgentUserPermissionDAO.insertPermissions(conn, id, p);
				}
				for (AgentPermission p: groupPermissions) {
					AgentGroupPermissionDAO.deletePermissionsByGroup(conn, p.getId(), id);
					if (p.getPermissions() != 0)
						AgentGroupPermissionDAO.insertPermissions(conn, id, p);
				}
			}

			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e) {		
			// Only DAOException triggers the rollback. It is rethrown, which also skips the cache
			// refresh below.
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(conn);
		}
		// Runs after the connection is closed and only when the save completed, so the policy
		// cache sees the new roles.
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
	}
	
	protected static void saveUserPermission(int id, AgentType agentType, AgentPermission permission, 
											 UserSession session) throws DAOException {
		// Arrays.asList gives a one-element fixed-size list; the empty group list makes the group
		// loop do nothing.
		save(id, agentType, Arrays.asList(permission), new ArrayList<AgentPermission>(), session);
	}
	
	protected static void saveGroupPermission(int id, AgentType agentType, AgentPermission permission, 
											  UserSession session) throws DAOException {
		save(id, agentType, new ArrayList<AgentPermission>(), Arrays.asList(permission), session);
	}
	
	protected static List<AgentPermission> getUserPermissions(int id, AgentType agentType) throws DAOException {
		Connection conn = null;
        try {
    		conn = RDBMSDataSource.getConnection();
    		List<AgentPermission> list = new ArrayList<AgentPermission>();
    		
    		if (!agentType.equals(AgentType.AGENT_TEMPLATE)) {
    			AdminRoleType type = agentType.equals(AgentType.AGENT) ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP;
    			List<RoleVO> roles = RoleDAO.getAllRolesForObject(conn, type, id);			
    			for (RoleVO role: roles) {
    				// The summary roles are reloaded with details set to true so their user lists
    				// are filled; roles without users are skipped.
    				role = RoleDAO.getDetails(conn, role.getId(), true);
    				if (CollectionsUtilities.isEmpty(role.getUsers()))
    					continue;
    				// Only the first statement of the role's policy and only the first user of the
    				// role are read, so each role gives exactly one AgentPermission.
    				IAMPolicy policy = AuthorizationWorker.getRole(role.getId());
    				UserVO u = role.getUsers().get(0);
    				list.add(new AgentPermission(policy.getStatements().get(0).getActions(), u.getId(), 
    						u.getName(), u.getDescription()));
    			}
    		}
    		else {
    			// The template branch replaces the empty list with the rows from the template
    			// permission table.
    			list = AgentUserPermissionDAO.getPermissions(conn, id);
    		}
    		return list;
        }
        finally {                
            RDBMSDataSource.closeConnection(conn); 
        }
        
	}
	
	protected static List<AgentPermission> getGroupPermissions(int id, AgentType agentType) throws DAOException {
		Connection conn = null;
        try {
    		conn = RDBMSDataSource.getConnection();
    		List<AgentPermission> list = new ArrayList<AgentPermission>();
    		
    		if (!agentType.equals(AgentType.AGENT_TEMPLATE)) {
    			AdminRoleType type = agentType.equals(AgentType.AGENT) ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP;
    			List<RoleVO> roles = RoleDAO.getAllRolesForObject(conn, type, id);			
    			for (RoleVO role: roles) {
    				role = RoleDAO.getDetails(conn, role.getId(), true);
    				// Roles without groups are skipped, so the user roles on the same object do
    				// not show up in this list.
    				if (CollectionsUtilities.isEmpty(role.getGroups()))
    					continue;
    				
    				IAMPolicy policy = AuthorizationWorker.getRole(role.getId());
    				GroupVO g = role.getGroups().get(0);
    				list.add(new AgentPermission(policy.getStatements().get(0).getActions(), g.getId(), 
    						g.getName(), g.getDescription()));    				
    			}
    		}
    		else {
    			list = AgentGroupPermissionDAO.getPermissions(conn, id);
    		}
    		return list;
        }
        finally {                
            RDBMSDataSource.closeConnection(conn); 
        }
	}
	
	protected static List<UserVO> getAvailableUsers(int id,  AgentType agentType) throws DAOException {
		Connection conn = null;
        try {
    		conn = RDBMSDataSource.getConnection();
    		if (!agentType.equals(AgentType.AGENT_TEMPLATE)) {
    			AdminRoleType type = agentType.equals(AgentType.AGENT) ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP;
    			// The domain id comes from the agent or agent group record, loaded with false, and
    			// is passed with the object id and role type to the role-based lookup.
    			int domainId = agentType.equals(AgentType.AGENT) ? AgentDAO.getAgent(conn, id, false).getDomain().getId() :
    				AgentGroupDAO.getGroup(conn, id, false).getDomain().getId();
    			return UserRoleDAO.getAvailableUsers(conn, id, domainId, type);
    		}
    		else {
    			// Templates take the domain from the template record and use the template
    			// permission table's query instead of the role-based one.
    			int domainId = AgentTemplateDAO.getTemplate(conn, id, false).getDomain().getId();
    			return AgentUserPermissionDAO.getAvailableUsers(conn, id, domainId);
    		}
    	}
    	finally {                
            RDBMSDataSource.closeConnection(conn); 
        }
	}
	
	protected static List<GroupVO> getAvailableGroups(int id,  AgentType agentType) throws DAOException {
		Connection conn = null;
        try {
    		conn = RDBMSDataSource.getConnection();
    		if (!agentType.equals(AgentType.AGENT_TEMPLATE)) {
    			AdminRoleType type = agentType.equals(AgentType.AGENT) ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP;
    			// Same domain resolution as in getAvailableUsers, using the group role DAO for the
    			// lookup.
    			int domainId = agentType.equals(AgentType.AGENT) ? AgentDAO.getAgent(conn, id, false).getDomain().getId() :
    				AgentGroupDAO.getGroup(conn, id, false).getDomain().getId();
    			return GroupRoleDAO.getAvailableGroups(conn, id, domainId, type);
    		}
    		else {
    			int domainId = AgentTemplateDAO.getTemplate(conn, id, false).getDomain().getId();
    			return AgentGroupPermissionDAO.getAvailableGroups(conn, id, domainId);
    		}
    	}
    	finally {                
            RDBMSDataSource.closeConnection(conn); 
        }
	}

}
