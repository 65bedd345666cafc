/*
 * Writes the link table between secure forms and web users. deleteUserForms removes every form
 * link for one user, and insert adds one form-user pair. Both prepare a statement on the caller's
 * connection, rethrow SQLException as DAOException with its message, and close the statement in
 * finally, leaving commit to the caller.
 */
package com.evtenia.ga.data.db.webuser.association;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class WebUserSecureFormAssociationDAOImpl 
{
	private static final String TABLE="dpa_sf_web_user";
	
	/**
	 * Deleting a user who has no form links affects zero rows and is not an error.
	 */
	protected static void deleteUserForms(Connection conn,int userId) throws DAOException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("delete from ").append(WebUserSecureFormAssociationDAOImpl.TABLE);
		sql.append(" where user_id=?");
		
		try 
		{
			stmt=conn.prepareStatement(sql.toString());
			stmt.setInt(1, userId);
			stmt.executeUpdate();
		} 
		catch(SQLException sql1) {
			throw new DAOException(sql1.getMessage(),sql1);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static void insert(Connection conn,int userId,int formId) throws DAOException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into ");
		sql.append(WebUserSecureFormAssociationDAOImpl.TABLE);
		// The column order is sf_id then user_id, so formId is bound first even though the method
		// takes userId before formId.
		sql.append("(sf_id, user_id)");
		sql.append(" values(?,?)");
		
		try 
		{
			stmt=conn.prepareStatement(sql.toString());
			stmt.setInt(1, formId);
			stmt.setInt(2,userId);
			stmt.executeUpdate();
		} 
		catch (SQLException sql1) {
			throw new DAOException(sql1.getMessage(),sql1);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
