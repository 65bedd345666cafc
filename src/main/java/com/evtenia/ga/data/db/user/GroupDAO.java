/*
 * Static entry point for group persistence that passes the caller's connection and arguments
 * straight to GroupDAOImpl and returns its result unchanged. Only updateGroupDomains combines two
 * calls: it deletes the group's domain links and then inserts those held by the group. For users
 * and roles the delete and insert steps are exposed separately, so callers replacing them must
 * call both in that order themselves.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public class GroupDAO
{
	public static List<GroupVO> getGroups(Connection connection, boolean excludeInactive, boolean loadDetails) throws DAOException
	{
		return GroupDAOImpl.getGroups(connection, excludeInactive, loadDetails);
	}

	public static int getGroupCount(Connection connection) throws DAOException
	{
		return GroupDAOImpl.getGroupCount(connection);
	}

	public static GroupVO findGroup(Connection connection, String groupName) throws DAOException
	{
		return GroupDAOImpl.findGroup(connection, groupName);
	}

	public static List<String> searchGroupNames(Connection connection, String groupName) throws DAOException
	{
		return GroupDAOImpl.searchGroupNames(connection, groupName);
	}

	public static GroupVO getDetails(Connection connection, int groupId) throws DAOException
	{
		return GroupDAOImpl.getDetails(connection, groupId);
	}

	public static int insert(Connection connection, GroupVO group) throws DAOException
	{
		return GroupDAOImpl.insert(connection, group);
	}

	public static void update(Connection connection, GroupVO group) throws DAOException
	{
		GroupDAOImpl.update(connection, group);
	}

	public static int delete(Connection connection, int[] groupIds) throws DAOException
	{
		return GroupDAOImpl.delete(connection, groupIds);
	}

	public static List<UserVO> getUsers(Connection connection, int groupId) throws DAOException
	{
		return GroupDAOImpl.getUsers(connection, groupId);
	}

	public static List<RoleVO> getRoles(Connection connection, int groupId, boolean onlyActiveRoles) throws DAOException
	{
		return GroupDAOImpl.getRoles(connection, groupId, onlyActiveRoles);
	}

	/**
	 * Pair with insertGroupUsers to replace a group's users; run the delete first.
	 */
	public static void deleteGroupUsers(Connection connection, int groupId) throws DAOException
	{
		GroupDAOImpl.deleteGroupUsers(connection, groupId);
	}

	public static void deleteGroupRoles(Connection connection, int groupId) throws DAOException
	{
		GroupDAOImpl.deleteGroupRoles(connection, groupId);
	}

	public static void insertGroupUsers(Connection connection, GroupVO group) throws DAOException
	{
		GroupDAOImpl.insertGroupUsers(connection, group);
	}

	/**
	 * Pair with deleteGroupRoles to replace a group's roles; run the delete first.
	 */
	public static void insertGroupRoles(Connection connection, GroupVO group) throws DAOException
	{
		GroupDAOImpl.insertGroupRoles(connection, group);
	}
	
	public static void insertGroupDomains(Connection connection, GroupVO group) throws DAOException
	{
		GroupDAOImpl.insertGroupDomains(connection, group);
	}
	
	/**
	 * Replaces the stored domain links with those on the group; both calls use the same
	 * connection, so whether a failed insert leaves the group with no domain rows depends on the
	 * caller's commit and rollback handling.
	 */
	public static void updateGroupDomains(Connection connection, GroupVO group) throws DAOException
	{
		// The delete must run first; in the other order it would remove the rows just inserted.
		// group.getId() must already identify the group.
		GroupDAOImpl.deleteGroupDomains(connection, group.getId());
		GroupDAOImpl.insertGroupDomains(connection, group);		
	}
	
	public static List<GroupVO> getGroupsByDomain(Connection connection, int domainId) throws DAOException
	{
		return GroupDAOImpl.getGroupsByDomain(connection, domainId);
	}

	public static List<GroupVO> getGroupsByDomains(Connection connection, List<DomainVO> domains) throws DAOException
	{
		return GroupDAOImpl.getGroupsByDomains(connection, domains);
	}
	
	public static List<GroupVO> getGroupsByLoginMethod(Connection connection, int loginMethodId) throws DAOException
	{
		return GroupDAOImpl.getGroupsByLoginMethod(connection, loginMethodId);
	}
	
	public static void deleteDomainGroups(Connection connection, DomainVO domain) throws DAOException
	{
		GroupDAOImpl.deleteDomainGroups(connection, domain);
	}
	
	public static List<GroupVO> getConfigurableGroups(Connection connection) throws DAOException
	{
		return GroupDAOImpl.getConfigurableGroups(connection);
	}

}
