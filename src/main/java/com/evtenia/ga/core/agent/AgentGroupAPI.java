package com.evtenia.ga.core.agent;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.agent.AgentGroupSearchRequest;
import com.evtenia.ga.data.agent.AgentGroupSearchResponse;
import com.evtenia.ga.data.agent.AgentGroupVO;

import java.util.List;

/**
 * Public API for interacting with Agent Groups.
 * 
 */
public class AgentGroupAPI {

	//----------------------------------------------------------------------------------------------
	//									Agent Group Management
	//----------------------------------------------------------------------------------------------

	/**
	 * Returns the specified Agent Group.  
	 * @param name Name of group to return
	 * @param withAgents If true, the agents in the group will be retrieved along with their contact and location
	 * 	information - if requested.
	 * @return AgentGroupVO
	 * @throws NoDataFoundException
	 * @throws DAOException
	 */
	public static AgentGroupVO find(String name, int domainId, boolean withAgents, boolean withContacts, boolean withLocation) throws NoDataFoundException, DAOException {
		// withContacts and withLocation have an effect only when withAgents is true.
		return AgentGroupController.find(name, domainId, withAgents, withContacts, withLocation);
	}

	/**
	 * Saves the specified Agent Group.  If an exception is thrown, the information will not be saved.
	 * If agent group's ID is 0, then a new group is created.  
	 * @param session User session
	 * @param vo AgentGroupVO to save
	 * @throws Exception
	 */
	public static void saveGroup(UserSession session, AgentGroupVO vo) throws Exception {
		AgentGroupController.saveGroup(session, vo);
	}

	/**
	 * Retrieves matching Agent Group records based on the specified criteria.
	 * @param request AgentGroupSearchRequest
	 * @return AgentGroupSearchResponse
	 */
	public static AgentGroupSearchResponse getGroups(AgentGroupSearchRequest request) {
		return AgentGroupController.getGroups(request);
	}

	/**
	 * Retrieves and optionally locks the Agent Group with the specified ID
	 * @param groupId Group ID to retrieve
	 * @param lock Whether to lock the record in the DB
	 * @return
	 * 		AgentGroupVO, or null on error
	 */
	public static AgentGroupVO getGroup(int groupId, boolean lock) {
		// Failures are logged and give null, so callers must check for null rather than catch an
		// exception.
		return AgentGroupController.getGroup(groupId, lock, false);
	}

	/**
	 * Retrieves and optionally locks the Agent Group with the specified ID
	 * @param groupId Group ID to retrieve
	 * @param lock Whether to lock the record in the DB
	 * @param loadAlert - loads the alert if one is defined
	 * @return
	 * 		AgentGroupVO, or null on error
	 */
	public static AgentGroupVO getGroup(int groupId, boolean lock, boolean loadAlert) {
		return AgentGroupController.getGroup(groupId, lock, loadAlert);
	}

	/**
	 * Retrieves the agent group name
	 * 
	 * @param groupId
	 * @return name of agent group
	 * @throws DAOException
	 */
	public static String getGroupName(int groupId) throws DAOException {
		return AgentGroupController.getGroupName(groupId);
	}
	
	/**
	 * Deletes the specified Agent Group.  On failure, the object will not be removed from the DB.
	 * @param session User session
	 * @param vo AgentGroupVO to delete
	 * @return boolean true if successful, false otherwise
	 */
	public static boolean deleteGroup(UserSession session, AgentGroupVO vo) {
		// All changes roll back together on failure, and the policy cache is refreshed only after
		// a successful delete.
		return AgentGroupController.deleteGroup(session, vo);
	}

	/**
	 * Deletes the specified Agent Groups.  On failure, the objects will not be removed from the DB.
	 * @param session User session
	 * @param groups List&lt;AgentGroupVO&gt; to delete
	 * @return int number of groups deleted, 0 on failure
	 */
	public static int deleteGroups(UserSession session, List<AgentGroupVO> groups) {
		// Either every group in the list is deleted or none is.
		return AgentGroupController.deleteGroups(session, groups);
	}


	
}
