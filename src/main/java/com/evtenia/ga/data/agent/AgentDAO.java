/*
 * Facade over the agent data-access classes: each static method delegates to AgentDAOImpl,
 * AgentGroupDAOImpl, AgentAuthDAOImpl or AgentNameSequenceDAOImpl, and all but getNextAgentId and
 * getNextSequence work on a connection the caller passes in. Where an agent spans several tables
 * it orders the calls. Inserts write the agent row before its group links. Updates rewrite the row
 * and then replace the links by deleting and reinserting them. Deletes remove the links before the
 * row. Lookups can attach group memberships after the agent is loaded, and paged search counts
 * matches before fetching a page.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class AgentDAO {

	public static final String COLUMN_AGENT_ID="agent_id";
	public static final String COLUMN_AGENT_NAME="agent_name";
	public static final String COLUMN_DESCRIPTION="description";
	public static final String COLUMN_STATUS="status";
	public static final String COLUMN_ENABLED="enabled";
	public static final String COLUMN_VERSION="version";
	public static final String COLUMN_DOMAIN_ID="domain_id";
	public static final String COLUMN_REGISTRATION_CODE="reg_code";
	public static final String COLUMN_REGISTERED="registered";
	public static final String COLUMN_CONNECTED="connected";
	public static final String COLUMN_MODIFIED_ON="modified_on";
	public static final String COLUMN_MODIFIED_BY="modified_by";
	public static final String COLUMN_CREATED_ON="created_on";
	public static final String COLUMN_CREATED_BY="created_by";
	public static final String COLUMN_APPROVED_ON="approved_on";
	public static final String COLUMN_APPROVED_BY="approved_by";
	
	/**
	 * Takes no connection, unlike most methods here.
	 */
	public static Integer getNextAgentId() throws DAOException {
		return AgentDAOImpl.getNextAgentId();
	}
	
	/**
	 * Writes the agent row with the given id first, then its group links, both on the same
	 * caller-supplied connection.
	 */
	public static void insertAgent(Connection connection, Integer agentId, AgentVO agent) throws DAOException {
		AgentDAOImpl.insertAgent(connection, agentId, agent);
		AgentDAOImpl.insertGroups(connection, agent);
	}
	
	/**
	 * Allocates the next id itself, then delegates to the overload that takes an explicit id.
	 */
	public static void insertAgent(Connection connection, AgentVO agent) throws DAOException {
		Integer id=AgentDAOImpl.getNextAgentId();
		insertAgent(connection, id, agent);
	}
	
	/**
	 * The agent's group links are deleted and then reinserted from the agent object, so the stored
	 * links follow its current group list.
	 */
	public static void updateAgent(Connection connection, AgentVO agent) throws DAOException {
		AgentDAOImpl.updateAgent(connection, agent);
		
		AgentDAOImpl.deleteGroups(connection, agent);
		AgentDAOImpl.insertGroups(connection, agent);
	}
	
	public static void updateAgentVersion(Connection connection, int agentId, int major, int minor, int build) throws DAOException {
		AgentDAOImpl.updateAgentVersion(connection, agentId, major, minor, build);
	}
	
	/**
	 * Links an authentication fingerprint to an agent id; integrity failures come back as
	 * DataIntegrityException from AgentAuthDAOImpl.insert.
	 */
	public static void insertFingerprint(Connection connection, int id, String fingerprint) throws DAOException {
		AgentAuthDAOImpl.insert(connection, id, fingerprint);
	}
	
	/**
	 * Counts matching agents first and sets that as the total. It then adjusts the requested
	 * offset against the count and the page size, and fetches a page only when the count is
	 * positive.
	 */
	public static AgentSearchResponse getAgents(Connection connection, AgentSearchRequest dataReq) throws DAOException {
		AgentSearchResponse resp=new AgentSearchResponse();

		int count=AgentDAOImpl.getAgentCount(connection, dataReq);
		resp.setTotalRecords(count);

		int offset=LazyDataUtilities.determineProperOffset(count, dataReq.getItemsPerPage(), dataReq.getOffset());
		// The page query receives only the request, so the adjusted offset must be set on it
		// before that call.
		dataReq.setOffset(offset);
		
		// With zero matches the page query is skipped and the response's agent list is never set.
		if (count > 0) {
			List<AgentVO> data=AgentDAOImpl.getAgents(connection, dataReq);
			resp.setAgents(data);
		}

		return resp;
	}
	
	/**
	 * Group memberships are loaded with a second query only when requested; otherwise the agent is
	 * returned as getAgent built it.
	 */
	public static AgentVO getAgent(Connection connection, int agentId, boolean groups) throws DAOException {
		AgentVO agent=AgentDAOImpl.getAgent(connection, agentId);
		
		if (groups) {
			agent.setGroups(AgentGroupDAOImpl.getGroupsForAgent(connection, agentId));
		}
		
		return agent;
	}
	
	public static List<AgentVO> getAllAgents(Connection connection) throws DAOException {
		return AgentDAOImpl.getAllAgents(connection);
	}
	
	public static List<AgentVO> getAgents(Connection connection, List<DomainVO> domains) throws DAOException {
		return AgentDAOImpl.getAgents(connection, domains);
	}
	
	public static List<AgentVO> getAgents(Connection connection, List<DomainVO> domains, List<BaseFilter> filters) throws DAOException {
		return AgentDAOImpl.getAgents(connection, domains, filters);
	}
	
	public static int getAgentCount(Connection connection) throws DAOException {
		return AgentDAOImpl.getAgentCount(connection);
	}
	
	public static int getAgentCountByFeatureSet(Connection connection, String featureSetCode) throws DAOException {
		return AgentDAOImpl.getAgentCountByFeatureSet(connection, featureSetCode);
	}
	
	public static int getOutdatedAgentCount(Connection connection, boolean includeUnversioned, int major, int minor, int patch) throws DAOException {
		// Passes null for the domain list to the shared implementation that also serves the
		// domain-aware overload.
		return AgentDAOImpl.getOutdatedAgentCount(connection, includeUnversioned, null, major, minor, patch);
	}

	public static int getOutdatedAgentCount(Connection connection, boolean includeUnversioned, List<DomainVO> domains, int major, int minor, int patch) throws DAOException {
		return AgentDAOImpl.getOutdatedAgentCount(connection, includeUnversioned, domains, major, minor, patch);
	}

	public static List<AgentVO> getOutdatedAgents(Connection connection, List<DomainVO> domains, int major, int minor, int patch) throws DAOException {
		return AgentDAOImpl.getOutdatedAgents(connection, domains, major, minor, patch);
	}
	
	public static void updateAgentUpgradeStatus(Connection connection, int agentId, AgentUpgradeStatus status, String modifiedBy) throws DAOException {
		AgentDAOImpl.updateAgentUpgradeStatus(connection, agentId, status, modifiedBy);
	}
	
	public static AgentVO findAgent(Connection connection, int agentId, String agentName) throws DAOException {
		return AgentDAOImpl.findAgent(connection, agentId, agentName);
	}
	
	public static List<AgentGroupVO> getGroupsForAgent(Connection connection, int agentId) throws DAOException {
		return AgentGroupDAOImpl.getGroupsForAgent(connection, agentId);
	}
	
	/**
	 * Always attaches groups, unlike getAgent, using the id read from the agent that was found.
	 */
	public static AgentVO findPrebuiltAgent(Connection connection, String registrationCode) throws DAOException {
		AgentVO agent=AgentDAOImpl.findPrebuiltAgent(connection, registrationCode);
		agent.setGroups(AgentGroupDAOImpl.getGroupsForAgent(connection, agent.getId()));
		return agent;
	}
	
	public static String getAgentName(Connection connection, int agentId) throws DAOException {
		return AgentDAOImpl.getAgentName(connection, agentId);
	}
	
	public static void updateRegistrationStatus(Connection connection, int agentId, AgentRegistrationStatus regStatus, String user) throws DAOException {
		AgentDAOImpl.updateRegistrationStatus(connection, agentId, regStatus, user);
	}
	
	/**
	 * Resolves the fingerprint to an agent id first; when no row matches, AgentAuthDAOImpl.find
	 * throws NoDataFoundException and no agent query runs.
	 */
	public static AgentVO findAgentByFingerprint(Connection connection, String fingerprint, boolean groups) throws DAOException {
		int id=AgentAuthDAOImpl.find(connection, fingerprint);
		
		AgentVO agent=AgentDAOImpl.getAgent(connection, id);
		
		if (groups) {
			agent.setGroups(AgentGroupDAOImpl.getGroupsForAgent(connection, id));
		}
		
		return agent;
	}
	
	/**
	 * Removes only fingerprint rows; the agent record and its group links stay.
	 */
	public static void deleteAgentAuth(Connection connection, int agentId) throws DAOException {
		AgentAuthDAOImpl.delete(connection, agentId);
	}
	
	/**
	 * The group lookup uses the id of the agent found by name within the given domain.
	 */
	public static AgentVO findByName(Connection connection, String name, int domainId, boolean withGroups) throws NoDataFoundException, DAOException {
		AgentVO agent=AgentDAOImpl.findByName(connection, name, domainId);
		
		if (withGroups) {
			agent.setGroups(AgentGroupDAOImpl.getGroupsForAgent(connection, agent.getId()));
		}
		
		return agent;
	}

	/**
	 * Links are deleted before the agent row, the reverse of the insert order.
	 */
	public static void deleteAgent(Connection connection, AgentVO agent) throws DAOException {
		AgentDAOImpl.deleteGroups(connection, agent);
		AgentDAOImpl.deleteAgent(connection, agent);
	}
	
	public static void updateRegistrationCode(Connection connection, int agentId, String registrationCode, String user) throws DAOException {
		AgentDAOImpl.updateRegistrationCode(connection, agentId, registrationCode, user);
	}
	
	public static Map<String,String> validateRegistrationCodes(Connection connection, List<String> codes) throws DAOException {
		return AgentDAOImpl.validateRegistrationCodes(connection, codes);
	}
	
	public static void approveAgent(Connection connection, int agentId, String userId) throws DAOException {
		AgentDAOImpl.approveAgent(connection, agentId, userId);
	}
	
	public static void clearApprovedInfo(Connection connection, int agentId) throws DAOException {
		AgentDAOImpl.clearApprovedInfo(connection, agentId);
	}
	
	public static List<AgentVO> getAgentsForGroup(Connection connection, int groupId) throws DAOException {
		return AgentDAOImpl.getAgentsForGroup(connection, groupId);
	}
	
	public static int getNextSequence(int domainId, String namePattern) throws DAOException {
		return AgentNameSequenceDAOImpl.getNextSequence(domainId, namePattern);
	}
}
