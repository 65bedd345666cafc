/*
 * Static data layer for admin groups: each method opens its own connection from RDBMSDataSource
 * and closes it in a finally block, so callers never hold one. Reads pass straight through to
 * GroupDAO. Insert, update and delete run their group, user, role and domain writes plus an admin
 * log entry on one connection taken with getConnection(false). They commit at the end, or roll
 * back and rethrow on DAOException. Only after a successful commit do they refresh the role cache
 * and push the HS1 permission scheme, so a failed write leaves both untouched.
 */
package com.evtenia.ga.core.user;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogAdminGroupWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.user.GroupDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.util.List;

public class GroupController 
{
	/**
	 * Always loads users and roles with each group; the overload below lets callers skip either.
	 */
	protected static List<GroupVO> getGroups(UserSession context) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.getGroups(conn, true, true);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<GroupVO> getGroups(UserSession context, boolean getUsers, boolean getRoles) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.getGroups(conn, getUsers, getRoles);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static GroupVO findGroup(String groupName) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.findGroup(conn, groupName);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<String> searchGroupNames(String groupName) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.searchGroupNames(conn, groupName);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static GroupVO getDetails(UserSession context, GroupVO group, boolean getAll) throws DAOException
	{
		Connection conn = null;
		GroupVO value = new GroupVO();
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			// Delegates to the private connection-taking overload, so only the group's id is read
			// from the argument.
			value = getDetails(conn, group.getId(), getAll);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		
		return value;
	}
	
	protected static int insert(UserSession context, GroupVO group) throws DAOException
	{
		Connection conn = null;
		int res = 0;
		
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			res = GroupDAO.insert(conn, group);
			// The group row goes in first; user and role links are added only when their lists are
			// non-empty, while domain links are always passed to GroupDAO.
			insertGroupUsers(conn, group);
			insertGroupRoles(conn, group);
			GroupDAO.insertGroupDomains(conn, group);
			// The audit entry is written on the same connection before commit, so a DAOException
			// while logging rolls back the group insert too.
			insertAdminLogGroupEntry(conn, AdminActionType.ADD, context.getUserName(), context.getUserId(), group, null, context);
			
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException daoe)
		{
			RDBMSDataSource.rollback(conn);
			throw daoe;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		
		SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
		HS1ClientHelper.updateHS1PermissionScheme(context);
		
		return res;
	}
	
	protected static void update(UserSession context, GroupVO group) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// Snapshot of the group with roles, users and domains taken before any change, so the
			// audit diff can compare old against new.
			GroupVO oldGroup = getDetails(conn, group.getId(), true);
			
			GroupDAO.update(conn, group);
			// Users and roles are replaced, not merged: all existing links are deleted and the new
			// lists reinserted, so an update whose user list is null or empty leaves the group
			// with no users.
			GroupDAO.deleteGroupUsers(conn, group.getId());
			GroupDAO.deleteGroupRoles(conn, group.getId());
			
			insertGroupUsers(conn, group);
			insertGroupRoles(conn, group);			
			GroupDAO.updateGroupDomains(conn, group);
			insertAdminLogGroupEntry(conn, AdminActionType.UPDATE, context.getUserName(), context.getUserId(), group, oldGroup, context);					
						
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException daoe)
		{
			RDBMSDataSource.rollback(conn);
			throw daoe;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
        HS1ClientHelper.updateHS1PermissionScheme(context);
	}
	
	protected static int delete(UserSession context, int groupId) throws DAOException
	{
		Connection conn = null;
		int res = 0;
		
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// Full details are read before deletion because the audit entry written afterwards
			// needs the group that will no longer exist.
			GroupVO group = getDetails(conn, groupId, true);
			
			// Find role's associated with this Group and delete them as well.
			List<RoleVO> groupRoles = RoleDAO.getGroupObjectRoles(conn, groupId);
			// Roles tied to this group object are removed first, inside the same transaction,
			// before the group row itself.
			for (RoleVO nextRole : groupRoles)
			{
				RoleWorker.deleteRole(conn, nextRole, false);				
			}

			// The DAO takes an array of ids; here it holds just this group, and its result is what
			// the method returns.
			res = GroupDAO.delete(conn, new int[] { groupId });
			insertAdminLogGroupEntry(conn, AdminActionType.DELETE, context.getUserName(), context.getUserId(), group, null, context);
			
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException daoe)
		{
			RDBMSDataSource.rollback(conn);
			throw daoe;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		
		SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
		HS1ClientHelper.updateHS1PermissionScheme(context);
		
		return res;
	}
	
	protected static List<GroupVO> getGroupsByDomain(int domainId) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.getGroupsByDomain(conn, domainId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<GroupVO> getGroupsByDomains(List<DomainVO> domains) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();			
			return GroupDAO.getGroupsByDomains(conn, domains);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<GroupVO> getGroupsByLoginMethod(int loginMethod) throws DAOException
	{
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			return GroupDAO.getGroupsByLoginMethod(conn, loginMethod);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	private static void insertGroupUsers(Connection conn, GroupVO group) throws DAOException
	{
		List userList = group.getUsers();
		
		// Skips the DAO call for a null or empty list, so nothing is inserted when there are no
		// users to link.
		if(userList!=null && !userList.isEmpty())
		{
			GroupDAO.insertGroupUsers(conn, group);
		}
	}
	
	private static void insertGroupRoles(Connection conn, GroupVO group) throws DAOException
	{
		List roles = group.getRoles();
		
		if(roles!=null && !roles.isEmpty())
		{
			GroupDAO.insertGroupRoles(conn, group);
		}
	}
	
	/**
	 * Without getAll only the fields GroupDAO.getDetails returns are filled; with it, roles, users
	 * and domains are each loaded by a separate call on the same connection.
	 */
	private static GroupVO getDetails(Connection conn,int id, boolean getAll) throws DAOException
	{
		GroupVO value = new GroupVO();
		
		value = GroupDAO.getDetails(conn, id);
		
		if(getAll)
		{
			value.setRoles(GroupDAO.getRoles(conn, id, false));
			value.setUsers(GroupDAO.getUsers(conn, id));
			value.setDomains(DomainWorker.getDomainsForGroup(conn, id));
		}
		
		return value;
	}
	
	private static void insertAdminLogGroupEntry(Connection conn, AdminActionType actionType, 
        String adminLoginName, int adminUserId, GroupVO group, GroupVO previousGroup, UserSession context) throws DAOException
    {
        try
        {
            List diffList = null;
            // A diff is built only for an UPDATE that has a previous group; ADD and DELETE entries
            // are logged with a null diff list.
            if (previousGroup != null && actionType == AdminActionType.UPDATE)
            {
                diffList = Comparator.compareAdminGroups(group, previousGroup);
            }

            AdminLogAdminGroupWorker worker = new AdminLogAdminGroupWorker(actionType, group, context);
            worker.logEvent(conn, diffList, context.getLocale());
        }
        catch (EncodingException e)
        {                             
            // Encoding failures from the log worker surface as AdminLogException rather than
            // EncodingException.
            throw new AdminLogException(e);
        }
    }
}
