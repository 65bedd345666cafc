/*
 * Wraps role persistence for the admin layer. Each method opens its own connection from
 * RDBMSDataSource and closes it in finally, and reads go straight to RoleDAO. The two writes,
 * saveRole and deleteRole, run their data changes and an admin-log entry on one connection and
 * commit them together, or roll back on DAOException. Only after that finally has run without an
 * exception do they refresh the policy cache and push the permission scheme through
 * HS1ClientHelper.
 */
package com.evtenia.ga.core.user;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogAdminRoleWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.role.GroupRoleDAO;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.role.UserRoleDAO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.util.List;

public class RoleController 
{		
	
	
	/**
	 * Returns RoleDAO's list as is; the connection is released in finally whether the query
	 * returns or throws.
	 */
	protected static List<RoleVO> getRoles(UserSession session)throws DAOException
	{
        Connection conn = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            
            return RoleDAO.getRoles(conn);
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }
		
		
	}
	
	/**
	 * domainExtended is passed to RoleDAO.getDetails unchanged, and the result is whatever that
	 * call returns.
	 */
	protected static RoleVO getRoleDetails(UserSession session,int id,boolean domainExtended)throws DAOException
	{
        Connection conn = null;
        RoleVO myvo = new RoleVO();
        
        try
        {
            conn = RDBMSDataSource.getConnection();

            myvo = RoleDAO.getDetails(conn,id,domainExtended);
            
            return myvo;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }		
		
	}
	
	/**
	 * Creates the role when its id is 0, otherwise updates it, then rewrites its user and group
	 * links, all on one connection committed once.
	 */
	protected static void saveRole(UserSession session,RoleVO vo)throws DAOException
	{
        Connection conn = null;
        
        try
        {
            // Opened with false; the steps below are committed together by the single commit call,
            // and a DAOException from any of them rolls all of them back.
            conn = RDBMSDataSource.getConnection(false);
            
            if(vo.getId()==0)
            {
                RoleWorker.addRole(conn, session, vo);
                // There is no old role on insert, so the log entry carries no change list.
                insertAdminLogRoleEntry(conn, AdminActionType.ADD, vo, null, session);
            }
            else
            {
                vo.setModifiedBy(session.getUserName());
                
                // Read before updateRole so the log can compare stored values with the new ones;
                // reading after the update would compare the role with itself.
                RoleVO oldRole = RoleDAO.getDetails(conn,vo.getId(),true);
                
                RoleDAO.updateRole(conn,vo);
                insertAdminLogRoleEntry(conn, AdminActionType.UPDATE, vo, oldRole, session);
                
            }
               
            // Deleting then inserting replaces the stored user links with those on vo, e.g. stored
            // {A,B} and vo {B,C} end as {B,C}.
            UserRoleDAO.deleteRoleUsers(conn,vo);
            UserRoleDAO.insertRoleUsers(conn,vo);
             
            // Same replacement for the role's group links.
            GroupRoleDAO.deleteRoleGroups(conn,vo);
            GroupRoleDAO.insertRoleGroups(conn,vo);
            
            RDBMSDataSource.commit(conn);
        }
        catch(DAOException daoex)
        {
            // Undoes every step above, then rethrows so the caller still sees the failure; the
            // cache refresh and HS1 call below are then skipped.
            RDBMSDataSource.rollback(conn);
            throw daoex;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }
		
		// Deve essere richiesto il refresh della cache delle policy
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        
        //Serve per avvisare HS1
        HS1ClientHelper.updateHS1PermissionScheme(session);
	}
	
	/**
	 * Writes one admin-log event on the caller's connection, so it is committed or rolled back
	 * with the caller's transaction.
	 */
	private static void insertAdminLogRoleEntry(Connection conn,AdminActionType action,RoleVO role,RoleVO oldRole,
		UserSession session) throws DAOException
	{
		try
		{
			AdminLogAdminRoleWorker worker = new AdminLogAdminRoleWorker(action,role,session);
			List parameters = null;
			
			// A change list is built only for an update that supplied the old role; adds and
			// deletes log with null parameters.
			if(oldRole != null && action == AdminActionType.UPDATE)
                parameters = Comparator.compareAdminRoles(role,oldRole);
			
			worker.logEvent(conn,parameters,session.getLocale());
		}
		catch(EncodingException ex)
		{
			// EncodingException is not in the throws clause, so it leaves wrapped in
			// AdminLogException.
			throw new AdminLogException(ex);
		}
	}
	
	protected static RoleVO findRole(String roleName)throws DAOException
	{
        Connection conn = null;
        RoleVO myvo = new RoleVO();
        
        try
        {
            conn = RDBMSDataSource.getConnection();

            myvo = RoleDAO.findRole(conn,roleName);
            
            return myvo;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }		
	}
	
	protected static void deleteRole(UserSession session,RoleVO vo)throws DAOException
	{
        Connection conn = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection(false);           
            RoleWorker.deleteRole(conn, vo,false);
            // Logged after the delete on the same connection, so the delete and its log entry
            // commit together.
            insertAdminLogRoleEntry(conn, AdminActionType.DELETE, vo, null, session);
            RDBMSDataSource.commit(conn);
        }
        catch(DAOException daoex)
        {
            RDBMSDataSource.rollback(conn);
            throw daoex;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }
		
		// Deve essere richiesto il refresh della cache delle policy
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        
        //Serve per avvisare HS1
        HS1ClientHelper.updateHS1PermissionScheme(session);
	}
}
