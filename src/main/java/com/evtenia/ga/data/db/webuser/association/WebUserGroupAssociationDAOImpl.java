/*
 * Runs single SQL statements against the user-to-group link table, which holds one row per
 * (user_id, group_id) pair. insert adds one pair, deleteUserGroups removes all pairs for a user,
 * and getWebUserIds reads every user id for a group. Each method prepares its own statement on the
 * caller's connection and wraps SQLException in DAOException.
 */
package com.evtenia.ga.data.db.webuser.association;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class WebUserGroupAssociationDAOImpl 
{
	private static final String TABLE="dpa_web_user_group";
	
	/**
	 * Binds the user id first and the group id second, matching the column list in the SQL.
	 */
	protected static void insert(Connection conn,int userId,int groupId) throws DAOException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into ").append(WebUserGroupAssociationDAOImpl.TABLE);
		sql.append("(user_id, group_id) values(?, ?)");
			
		try 
		{
			stmt=conn.prepareStatement(sql.toString());
			stmt.setInt(1, userId);
			stmt.setInt(2, groupId);
			stmt.executeUpdate();
		} 
		catch(SQLException sql1) {
			throw new DAOException(sql1);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Removing a user who has no group rows is not an error: executeUpdate simply affects zero
	 * rows.
	 */
	protected static void deleteUserGroups(Connection conn, int userId) throws DAOException
	{
		PreparedStatement stmt=null;
		StringBuilder sql = new StringBuilder();
		
		sql.append("delete from ");
		sql.append(WebUserGroupAssociationDAOImpl.TABLE);
		sql.append(" where user_id=?");
		
		try 
		{
			stmt=conn.prepareStatement(sql.toString());
			stmt.setInt(1, userId);
			stmt.executeUpdate();
		} 
		catch (SQLException sql1) {
			throw new DAOException(sql1);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	protected static Set<Integer> getWebUserIds(Connection connection,int groupId) throws DAOException
	{
		// Try-with-resources closes the statement on return. The result set is fully read before
		// then, because closing a statement also closes its open result set.
		try (PreparedStatement statement=connection.prepareStatement(
					"select user_id from "+WebUserGroupAssociationDAOImpl.TABLE+" where group_id=?"))
		{
			statement.setInt(1,groupId);
			
			ResultSet rset=statement.executeQuery();
			Set<Integer> itemIds=new HashSet<Integer>();
			
			while(rset.next()) {
				// The HashSet drops repeats, so a user linked twice to the same group appears only
				// once.
				itemIds.add(rset.getInt(1));
			}
			
			return itemIds;
		}
		catch(SQLException sql) {
			// This wrapper passes along the SQL message, whereas insert and deleteUserGroups wrap
			// only the exception.
			throw new DAOException(sql.getMessage(),sql);
		}		
	}
}
