/*
 * Manages the agent group records for the public group API: save, search, fetch, lookup by name
 * and delete. Each write opens its own connection, runs the group row, its dependents, its roles
 * and the admin log entry in one transaction, and commits or rolls back as a whole. The policy
 * cache refresh and any agent notification are dispatched only after a successful commit. On
 * update, the previous group row is locked and loaded first. Its domain, agent membership and
 * field differences are then compared with the incoming group to cascade domain changes, queue
 * monitor requests and build the audit diff.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.MonitorDefinitionRequest;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogAgentGroupWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.contact.ComponentContactWorker;
import com.evtenia.ga.core.location.ComponentLocationWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupDAO;
import com.evtenia.ga.data.agent.AgentGroupSearchRequest;
import com.evtenia.ga.data.agent.AgentGroupSearchResponse;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.contact.ComponentContactVO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class to manage Agent Group CRUD operations.  Changes are committed to the DB and the policy cache
 *  is refreshed afterwards.
 * 
 *
 */
public class AgentGroupController {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentGroupController.class);

//----------------------------------------------------------------------------------------------
//									Agent Group Management
//----------------------------------------------------------------------------------------------

	
	/**
		Saves the agent group to the DB, inserting it if its ID is 0 and updating it otherwise.  All changes are
		committed on success and rolled back locally for errors.
	*/
	protected static void saveGroup(UserSession session, AgentGroupVO vo) throws Exception {
		Connection con=null;
		boolean insert=false;
		AgentGroupVO previousGroup = null;
		boolean notify=false;
		// The alert is validated before any connection is opened, so an invalid alert fails
		// without touching the DB.
		AgentWorker.validateAlert(session, vo.getOfflineAlert());
		try {
			// The connection is opened with the false flag and finished by the commit or rollback
			// below, so every write in this method is one unit.
			con=RDBMSDataSource.getConnection(false);
			vo.setModifiedOn(new Timestamp(System.currentTimeMillis()));
			vo.setModifiedBy(session.getUserName());
			if (vo.getId()==0) {
				insert=true;
				vo.setCreatedBy(session.getUserName());
				// On insert, created and modified share one timestamp.
				vo.setCreatedOn(vo.getModifiedOn());
				AgentGroupDAO.insertGroup(con, vo);
				// The default role is keyed by vo.getId(), which is read after insertGroup, so the
				// insert must run first.
				AgentPermissionWorker.createDefaultGroupRole(con, AgentType.AGENT_GROUP, vo.getId(), session);
			}
			else {
				// The stored row is read with lock set, together with its current offline alert.
				// It must be read before updateGroup overwrites it, because the membership compare
				// and the audit diff both need the old state.
				previousGroup = AgentGroupDAO.getGroup(con, vo.getId(), true);
				AgentWorker.loadAlert(con, previousGroup.getId(), AlertComponentType.AGENT_GROUP, AlertType.AGENT_OFFLINE, previousGroup::setOfflineAlert);
				if (previousGroup.getDomain().getId() != vo.getDomain().getId()) {
					// The domain change is cascaded to the group's dependents inside the same
					// transaction as the group update.
					switchDomainCascade(con, vo.getId(), vo.getDomain().getId());
				}
				
				AgentGroupDAO.updateGroup(con, vo);
				// This only queues notifications in the DB. The dispatch waits until after the
				// commit.
				notify = notifyAgentsForMonitors(con, previousGroup, vo);
			}
			// Runs for both insert and update, so the group's offline alert settings always follow
			// vo.
			AlertNotificationDAO.updateNotification(con, vo.getOfflineAlert(), vo.getId());
			if (session != null) {
				// On insert, previousGroup is null, so the log entry carries no field differences.
				insertAdminLogAgentGroupEntry(con, insert ? AdminActionType.ADD : AdminActionType.UPDATE, previousGroup, vo, session);
			}
			RDBMSDataSource.commit(con);
		}
		catch(Exception e) {
			RDBMSDataSource.rollback(con);
			LOGGER.error(e.getMessage(), e);
			// The exception is rethrown after the rollback, so the cache refresh and agent
			// dispatch below are skipped on failure.
			throw e;
			
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		if (notify) {	//done after the transaction has been committed
			SystemWorkerDispatcher.agentNotification();
		}
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
	}
	
	/*
	 * Queues Agent Monitor add or delete requests for the agents that were added to or removed from the group.
	 * Returns true if any notification was queued.
	 */
	private static boolean notifyAgentsForMonitors(Connection con, AgentGroupVO prev, AgentGroupVO cur) throws DAOException {
		// Every monitor of the group gets an ADD request for each added agent and a DELETE request
		// for each removed agent. With 2 monitors, 1 added agent and 1 removed agent, that makes 2
		// ADD and 2 DELETE notifications. If the group has no monitors, the result is false even
		// when membership changed.
		boolean ret=false;
		
		List<AgentVO> added = new ArrayList<>();
		List<AgentVO> removed = new ArrayList<>();
		// The added and removed lists are filled in place by compareMembership.
		compareMembership(prev.getAgents(), cur.getAgents(), added, removed);
		List<MonitorVO> monitors = MonitorDAO.getMonitorsForAgentGroup(con, cur.getId());

		for (MonitorVO mon : monitors) {
			MonitorDefinitionRequest msg = new MonitorDefinitionRequest(MonitorDefinitionRequest.MonitorDefRequestType.ADD, mon.getId(), mon.getName(), mon.getStatus(), mon.getMonitorType().getCode(), mon.getTriggerDefinition(), false, false, mon.getMonitorDefinitionXml());
			for (AgentVO agent : added) {
				AgentNotificationVO n = new AgentNotificationVO();
				n.setAgentId(agent.getId());
				n.setMessage(AgentWorker.getRequestMessageBytes(msg));
				AgentNotificationWorker.addNotification(con, n);
				ret = true;
			}
		}
		
		for (MonitorVO mon : monitors) {
			MonitorDefinitionRequest msg = new MonitorDefinitionRequest(MonitorDefinitionRequest.MonitorDefRequestType.DELETE, mon.getId(), mon.getName(), mon.getStatus(), mon.getMonitorType().getCode(), mon.getTriggerDefinition(), false, false, mon.getMonitorDefinitionXml());
			for (AgentVO agent : removed) {
				AgentNotificationVO n = new AgentNotificationVO();
				n.setAgentId(agent.getId());
				n.setMessage(AgentWorker.getRequestMessageBytes(msg));
				AgentNotificationWorker.addNotification(con, n);
				ret = true;
			}
		}
		return ret;
	}
	
	/*
	 * Compares the old and new Agent membership in an agent group to see which agents have been added and which have been removed.
	 */
	private static void compareMembership(List<AgentVO> old, List<AgentVO> cur, List<AgentVO> added, List<AgentVO> removed) {
		// Membership is decided with List.contains, so it rests on AgentVO.equals. With old [A,B]
		// and cur [B,C], added becomes [C] and removed becomes [A].
		for (AgentVO a : cur) {
			if (old.contains(a) == false) {
				added.add(a);
			}
		}
		for (AgentVO a : old) {
			if (cur.contains(a) == false) {
				removed.add(a);
			}
		}
	}
	/*
		Retrieves matching Agent Group records
	*/
	protected static AgentGroupSearchResponse getGroups(AgentGroupSearchRequest request) {
		AgentGroupSearchResponse resp = new AgentGroupSearchResponse();
		Connection con=null;
		try {
			con=RDBMSDataSource.getConnection();
			resp = AgentGroupDAO.getGroups(con, request);
		}
		catch(DAOException e) {
			// On a DAO failure the caller gets an empty response carrying the exception, not null.
			resp.setException(e);
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		return resp;
	}
	
	/*
		Retrieves and optionally locks the Agent Group with the specified ID
	*/
	protected static AgentGroupVO getGroup(int groupId, boolean lock, boolean loadAlert) {
		AgentGroupVO vo=null;
		Connection con=null;
		try {
			con=RDBMSDataSource.getConnection();
			// Locking here only lasts until the connection is closed below.
			vo=AgentGroupDAO.getGroup(con, groupId, lock);
			if (loadAlert && vo != null) {
				// A missing group leaves vo null, so the alert is loaded only for a group that was
				// found.
				AgentWorker.loadAlert(con, vo.getId(), AlertComponentType.AGENT_GROUP, AlertType.AGENT_OFFLINE, vo::setOfflineAlert);
			}
		}
		catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			// A DAO failure is logged and turned into null, so callers cannot tell it apart from a
			// missing group.
			return null;
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		return vo;
	}
	
	protected static String getGroupName(int groupId) throws DAOException {
		String name=null;
		Connection con=null;
		try {
			con=RDBMSDataSource.getConnection();
			name=AgentGroupDAO.getGroupName(con, groupId);
		}
		catch(DAOException e) {
			// A DAO failure is logged and the method returns null; the exception is not passed on.
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		return name;
	}

	/*
	 * Finds the AgentGroup with the specified name and returns the associated AgentGroupVO with the agents and their associations
	 */
	protected static AgentGroupVO find(String name, int domainId, boolean deep, boolean contacts, boolean location) throws NoDataFoundException, DAOException {
		Connection con=null;
		AgentGroupVO vo=null;
		try {
			con=RDBMSDataSource.getConnection();
			vo = AgentGroupDAO.find(con, name, domainId);

			if (deep) {
				// In deep mode, each agent of the group is filled with its own group list, and
				// with its location and contacts when those flags are set.
				vo.setAgents(AgentDAO.getAgentsForGroup(con, vo.getId()));
				for (AgentVO a : vo.getAgents()) {
					a.setGroups(AgentDAO.getGroupsForAgent(con, a.getId()));
					if (location) {
						ComponentLocationVO loc = ComponentLocationWorker.getDetails(con, a.getId(), ComponentType.AGENT);
						if (loc != null) {
							a.setLocation(loc);
						}
					}
					if (contacts) {
						List<ComponentContactVO> ctcts = ComponentContactWorker.getContacts(con, a.getId(), ComponentType.AGENT);
						for (ComponentContactVO c : ctcts) {
							// The first primary contact goes to the primary slot. Each non-primary
							// contact overwrites the secondary slot, so the last one listed wins.
							if (c.isPrimary())	a.setPrimaryContact(c);
							else				a.setSecondaryContact(c);
						}
					}
				}
			}
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		return vo;
	}
	
	/*
		Deletes the agent group, its dependent components and its roles from the DB.
	*/
	protected static boolean deleteGroup(UserSession session, AgentGroupVO vo) {
		//be sure to remove the group permissions associated to this group
		Connection con=null;
		try {
			con=RDBMSDataSource.getConnection(false);
			// Dependents are removed before the group row itself, then the group's roles, then the
			// audit entry, all in one transaction.
			deleteCascade(con, vo);
			AgentGroupDAO.deleteGroup(con, vo);
			
			for (RoleVO r : RoleDAO.getAllRolesForObject(con, AdminRoleType.AGENT_GROUP, vo.getId())) {
				RoleWorker.deleteRole(con, r, true);
			}
			insertAdminLogAgentGroupEntry(con, AdminActionType.DELETE, null, vo, session);
			RDBMSDataSource.commit(con);
		}
		catch(DAOException e) {
			RDBMSDataSource.rollback(con);
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		// The cache is refreshed only after a successful commit; a failure returns false before
		// this point.
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
		return true;
	}
	
	/*
		Deletes the agent groups from the DB and returns the number of groups deleted.
	*/
	protected static int deleteGroups(UserSession session, List<AgentGroupVO> arry) {

		int cnt=0;
		Connection con=null;
		try {
			con=RDBMSDataSource.getConnection(false);
			// Every group's dependents, roles and log entry are handled first, then all group rows
			// are removed in one batch call. A failure on any group rolls back the whole batch and
			// returns 0.
			for (int i = 0; i < arry.size(); i++) {
				AgentGroupVO vo = arry.get(i);
				deleteCascade(con, vo);
				for (RoleVO r : RoleDAO.getAllRolesForObject(con, AdminRoleType.AGENT_GROUP, vo.getId())) {
					RoleWorker.deleteRole(con, r, true);
				}
				insertAdminLogAgentGroupEntry(con, AdminActionType.DELETE, null, vo, session);
			}
			
			// The returned count comes from the batch delete.
			cnt=AgentGroupDAO.deleteGroups(con, arry);
			RDBMSDataSource.commit(con);
		}
		catch(DAOException e) {
			RDBMSDataSource.rollback(con);
			LOGGER.error(e.getMessage(), e);
			return 0;
		}
		finally {
			RDBMSDataSource.closeConnection(con);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
		return cnt;
	}
	
	/*
	 	Deletes the dependent components for this agent group.
	 */
	private static void deleteCascade(Connection con, AgentGroupVO vo) throws DAOException {

		// Removes the scheduled jobs, resources, monitors, projects and categories tied to the
		// group, takes the group out of agent templates and deletes its alert notifications. All
		// of it runs on the caller's connection, so it shares the caller's transaction.
		ScheduledJobDAO.delete(con, 0, vo.getId());
		ResourceDAO.delete(con, 0, vo.getId());
		MonitorDAO.delete(con, 0, vo.getId());
		ProjectDAO.delete(con, 0, vo.getId());
		CategoryDAO.delete(con, 0, vo.getId());
		AgentTemplateDAO.deleteGroupFromTemplates(con, vo.getId());
		AlertNotificationDAO.deleteNotifications(con, vo.getId(), AlertComponentType.AGENT_GROUP);
	
	}
	
	private static void insertAdminLogAgentGroupEntry(Connection con, AdminActionType opt1, AgentGroupVO previousGroup, AgentGroupVO group, UserSession session) throws DAOException {
		List<DifferenceResult> diffs = null;
		// Field differences are computed only for an update that has a previous group. Adds and
		// deletes are logged with null diffs.
		if (previousGroup != null && opt1 == AdminActionType.UPDATE) {
			diffs = Comparator.compareAgentGroups(previousGroup, group);
		}
		// The log text uses the session's locale.
		new AdminLogAgentGroupWorker(opt1, group, session).logEvent(con, diffs, session.getLocale());
	}

	private static void switchDomainCascade(Connection con, int groupId, int domainId) throws DAOException {
		// Moves the group's scheduled jobs, resources, monitors, projects and categories to the
		// new domain before the group row is updated.
		ScheduledJobDAO.switchDomain(con, 0, groupId, domainId);
		ResourceDAO.switchDomain(con, 0, groupId, domainId);
		MonitorDAO.switchDomain(con, 0, groupId, domainId);
		ProjectDAO.switchDomain(con, 0, groupId, domainId);
		CategoryDAO.switchDomain(con, 0, groupId, domainId);
	}

	
}
