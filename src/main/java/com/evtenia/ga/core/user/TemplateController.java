/*
 * Wraps template persistence for the admin layer. Every method opens a connection from
 * RDBMSDataSource and closes it in finally, and reads delegate to TemplateDAO. save and delete
 * pair the data change with an admin-log entry on one connection, commit both together, and roll
 * back and rethrow on DAOException. Unlike RoleController, nothing here refreshes caches or
 * notifies other systems after a write.
 */
package com.evtenia.ga.core.user;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogAdminTemplateWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.user.template.TemplateDAO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;

import java.sql.Connection;
import java.util.List;

public class TemplateController 
{	
	/**
	 * Returns TemplateDAO's list; the connection is closed even when the query throws.
	 */
	protected static List<TemplateInfoVO> getTemplates(UserSession session)throws DAOException
	{
		Connection conn = null;
		List<TemplateInfoVO> templates = null;
	    
	    try
	    {
	        conn = RDBMSDataSource.getConnection();
		
			templates = TemplateDAO.getTemplates(conn);
	        
	        return templates;
	    }
	    finally
	    {
	         RDBMSDataSource.closeConnection(conn);
	    }	
	}
	
	/**
	 * Behaves as the three-argument overload called with extended false.
	 */
	protected static List<TemplateInfoVO> getTemplatesByLoginMethod(UserSession session,int loginMethod)throws DAOException
    {
        Connection conn = null;
        List<TemplateInfoVO> templates = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
        
            templates = TemplateDAO.getTemplatesByLoginMethod(conn,loginMethod,false);
            
            return templates;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        } 
    }
	
	/**
	 * extended is handed to TemplateDAO.getTemplatesByLoginMethod unchanged.
	 */
	protected static List<TemplateInfoVO> getTemplatesByLoginMethod(UserSession session,int loginMethod,boolean extended)throws DAOException
    {
        Connection conn = null;
        List<TemplateInfoVO> templates = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
        
            templates = TemplateDAO.getTemplatesByLoginMethod(conn,loginMethod,extended);
            
            return templates;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        } 
    }

	
	/**
	 * Returns what TemplateDAO.getDetails yields for the id.
	 */
	protected static TemplateVO getTemplate(UserSession session,int templateId)throws DAOException
	{
		Connection conn = null;
		TemplateVO myvo = new TemplateVO();
	    
	    try
	    {
	        conn = RDBMSDataSource.getConnection();
			myvo = TemplateDAO.getDetails(conn,templateId);
	        return myvo;
	    }
	    finally
	    {
	         RDBMSDataSource.closeConnection(conn);
	    }
		
	}
	
	/**
	 * Returns the template id in both branches: for a new template (id 0) the id
	 * TemplateDAO.insert yields, and for an existing one its current id, e.g. saving template 42
	 * returns 42.
	 */
	protected static int save(UserSession session,TemplateVO vo)throws DAOException
    {
        Connection conn = null;
        int result = 0;
        
        try
        {
            // Opened with false; the single commit below makes the write and its log entry one
            // unit.
            conn = RDBMSDataSource.getConnection(false);
            if(vo.getId() == 0)
            {
            	result = TemplateDAO.insert(conn,vo,session.getUserName());
            	// Set on vo before logging so the ADD entry refers to the new id rather than 0.
            	vo.setId(result);
            	insertAdminLogTemplateEntry(conn, AdminActionType.ADD, vo, null, session);          
            }
            else
            {
            	// Read before the update so the log compares stored values with the new ones;
            	// after the update both copies would match.
            	TemplateVO oldVo = TemplateDAO.getDetails(conn, vo.getId());
            	TemplateDAO.update(conn,vo,session.getUserName());
            	// The update path returns the existing id, not a value from the DAO.
            	result = vo.getId();
            	insertAdminLogTemplateEntry(conn, AdminActionType.UPDATE, vo, oldVo, session);
            }
            
            RDBMSDataSource.commit(conn);
        }
        catch(DAOException daoex)
        {
            // Rolls back both the write and the log entry, then rethrows so the caller sees the
            // failure.
            RDBMSDataSource.rollback(conn);
            throw daoex;
        }      
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        }
		
       
        return result;
    }
	
	/**
	 * Returns TemplateDAO.delete's result for a one-element id array.
	 */
	protected static int delete(UserSession session,int templateId)throws DAOException
    {
        Connection conn = null;
        int result = 0;
        
        try
        {
            conn = RDBMSDataSource.getConnection(false);
        
            // Loaded before deletion because the row is gone afterwards, and the DELETE log entry
            // needs its details.
            TemplateVO vo = TemplateDAO.getDetails(conn, templateId);
            result = TemplateDAO.delete(conn,new int[]{templateId});
            // Logged after the delete on the same connection, so both commit or roll back
            // together.
            insertAdminLogTemplateEntry(conn, AdminActionType.DELETE, vo, null, session); 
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
                
        return result;
    }
	
	/**
	 * The by-group, by-domain and by-role lookups follow the same open, query and close pattern
	 * and take no session.
	 */
	protected static List<TemplateInfoVO> getTemplatesByGroup(int id)throws DAOException
    {
        Connection conn = null;
        List<TemplateInfoVO> templates = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
        
            templates = TemplateDAO.getTemplatesByGroup(conn,id);
            
            return templates;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        } 
    }
	
	protected static List<TemplateInfoVO> getTemplatesByDomain(int id)throws DAOException
    {
        Connection conn = null;
        List<TemplateInfoVO> templates = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
        
            templates = TemplateDAO.getTemplatesByDomain(conn,id);
            
            return templates;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        } 
    }
	
	protected static List<TemplateInfoVO> getTemplatesByRole(int id)throws DAOException
    {
        Connection conn = null;
        List<TemplateInfoVO> templates = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
        
            templates = TemplateDAO.getTemplatesByRole(conn,id);
            
            return templates;
        }
        finally
        {
             RDBMSDataSource.closeConnection(conn);
        } 
    }
	
	/**
	 * Writes the admin-log event on the caller's connection, so it joins the caller's transaction.
	 * parameters stays null except for an update that has the old template, where it holds
	 * Comparator's list of differences.
	 */
	private static void insertAdminLogTemplateEntry(Connection conn,AdminActionType action,TemplateVO vo,TemplateVO oldVo,
			UserSession session) throws DAOException
    {
		try
		{
			List parameters = null;
            if(oldVo != null && action == AdminActionType.UPDATE)
				parameters = Comparator.compareAdminTemplates(vo,oldVo);
			  AdminLogAdminTemplateWorker worker = new AdminLogAdminTemplateWorker(action,vo,session);		
			 worker.logEvent(conn, parameters, session.getLocale());
		}
		catch(EncodingException ex)
		{
			// EncodingException is not declared, so it leaves as an AdminLogException.
			throw new AdminLogException(ex);
		}	
	}	
}
