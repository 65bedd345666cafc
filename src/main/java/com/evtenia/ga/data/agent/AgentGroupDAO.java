/*
 * Facade for agent group persistence that mirrors AgentDAO from the group side. Each static method
 * works on a connection the caller supplies and delegates to AgentGroupDAOImpl, or to AgentDAOImpl
 * when a group's agents are loaded. Writes are ordered: the group row comes before its agent
 * links, and on update the links are replaced by a delete followed by an insert. On delete the
 * links are removed before the group. Paged search counts first, adjusts the offset on the
 * request, and queries a page only when there are matches.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.util.List;

public class AgentGroupDAO {
	public static final String COLUMN_GROUP_ID="group_id";
	public static final String COLUMN_GROUP_NAME="group_name";
	public static final String COLUMN_DESCRIPTION="description";
	public static final String COLUMN_ENABLED="enabled";
	public static final String COLUMN_DOMAIN_ID="domain_id";
	public static final String COLUMN_MODIFIED_ON="modified_on";
	public static final String COLUMN_MODIFIED_BY="modified_by";
	public static final String COLUMN_CREATED_ON="created_on";
	public static final String COLUMN_CREATED_BY="created_by";
	
	/**
	 * Group row first, then its agent links, both on the same connection.
	 */
	public static void insertGroup(Connection connection, AgentGroupVO group) throws DAOException {
		AgentGroupDAOImpl.insertGroup(connection, group);
		AgentGroupDAOImpl.insertAgents(connection, group);
	}
	
	/**
	 * Deletes the group's agent links and reinserts them from the group object, so the stored
	 * links follow its current agent list.
	 */
	public static void updateGroup(Connection connection, AgentGroupVO group) throws DAOException {
		AgentGroupDAOImpl.updateGroup(connection, group);
		AgentGroupDAOImpl.deleteAgents(connection, group);
		AgentGroupDAOImpl.insertAgents(connection, group);
	}
	
	public static AgentGroupSearchResponse getGroups(Connection connection, AgentGroupSearchRequest dataReq) throws DAOException {
		AgentGroupSearchResponse resp=new AgentGroupSearchResponse();

		int count=AgentGroupDAOImpl.getGroupCount(connection, dataReq);
		resp.setTotalRecords(count);

		// Written back to the request because the page query receives only the request.
		int offset=LazyDataUtilities.determineProperOffset(count, dataReq.getItemsPerPage(), dataReq.getOffset());
		dataReq.setOffset(offset);
		
		// Zero matches skip the page query, leaving the groups list unset on the response.
		if (count > 0) {
			List<AgentGroupVO> data=AgentGroupDAOImpl.getGroups(connection, dataReq);
			resp.setGroups(data);
		}

		return resp;
	}
	
	public static List<AgentGroupVO> getGroups(Connection connection, List<DomainVO> domains) throws DAOException {
		return AgentGroupDAOImpl.getGroups(connection, domains);
	}
	
	/**
	 * Agents are read through AgentDAOImpl, not the group implementation, and only when asked for.
	 */
	public static AgentGroupVO getGroup(Connection connection, int groupId, boolean agents) throws DAOException {
		AgentGroupVO group=AgentGroupDAOImpl.getGroup(connection, groupId);
		
		if (agents) {
			group.setAgents(AgentDAOImpl.getAgentsForGroup(connection, groupId));
		}
		
		return group;
	}
	
	public static String getGroupName(Connection connection, int groupId) throws DAOException {
		return AgentGroupDAOImpl.getGroupName(connection, groupId);
	}
	
	public static int getGroupCount(Connection connection) throws DAOException {
		return AgentGroupDAOImpl.getGroupCount(connection);
	}
	
	public static AgentGroupVO find(Connection connection, String groupName, int domainId) throws NoDataFoundException, DAOException {
		return AgentGroupDAOImpl.find(connection, groupName, domainId);
	}
	
	/**
	 * Links are removed before the group row, the reverse of insertion.
	 */
	public static void deleteGroup(Connection connection, AgentGroupVO group) throws DAOException {
		AgentGroupDAOImpl.deleteAgents(connection, group);
		AgentGroupDAOImpl.deleteGroup(connection, group);
	}
	
	/**
	 * Links for the listed groups are removed before the groups themselves; the returned value
	 * comes from AgentGroupDAOImpl.deleteGroups alone and does not include the link deletion's
	 * result.
	 */
	public static int deleteGroups(Connection connection, List<AgentGroupVO> groups) throws DAOException {
		AgentGroupDAOImpl.deleteAgents(connection, groups);
		return AgentGroupDAOImpl.deleteGroups(connection, groups);
	}
}
