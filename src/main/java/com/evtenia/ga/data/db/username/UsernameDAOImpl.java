package com.evtenia.ga.data.db.username;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The statement is closed in finally, but the connection is never closed here; the caller owns it
 * and any transaction.
 */
public class UsernameDAOImpl 
{
	protected static List<String> getUsernames(Connection connection, int userId, UserType userType) throws DAOException 
	{
		PreparedStatement stmt=null;
		List<String> aliases=new ArrayList<String>();
		
		try {
			// Filtering on user_type matters because web and admin users can share the same
			// numeric id.
			String sql="select alias from dpa_username where user_id=? and user_type=?";
			stmt=connection.prepareStatement(sql);
			int index=0;
			stmt.setInt(++index, userId);
			stmt.setString(++index, userType.getCode());
			// The result set is not closed explicitly; it is released when the statement is
			// closed.
			ResultSet rs=stmt.executeQuery();
			while(rs.next()) {
				aliases.add(rs.getString(1));
			}
		}catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);			
		}
		return aliases;
	}

	/**
	* La seguente metodo inserisce una utenza alias per un utente web o di amministrazione
	* o web-user ed effettua il controllo di univocità dell'alias.
	* In caso di violazione dell'univocità è lanciata una {@link com.evtenia.ga.data.db.username.AuthenticationAliasIntegrityException}
	* @param connection la connessione al database
	* @param userId l'id dell'utenza alla quale deve essere assegnato l'alias
	* @param alias l'alias di utenza da inserire
	* @param userType il tipo di utente
	* @throws DAOException 
	*/
	protected static void insert(Connection connection, int userId, String alias, UserType userType) throws DAOException 
	{
		PreparedStatement stmt=null;
		try {
			// alias_lc keeps a lower-cased copy, so a uniqueness constraint on it makes aliases
			// clash regardless of case.
			String sql="insert into dpa_username (user_id, user_type, alias, alias_lc) values (?, ?, ?, lower(?)) ";
			stmt=connection.prepareStatement(sql);
			// Four placeholders, with the alias bound twice: once as given and once for lower().
			int index=1;
			stmt.setInt(index++,userId);
			stmt.setString(index++, userType.getCode());
			stmt.setString(index++,alias);
			stmt.setString(index++,alias);
			stmt.executeUpdate();
		}catch(SQLException e) {
			// A constraint violation becomes AuthenticationAliasIntegrityException without the SQL
			// cause; other SQL errors keep the cause.
			if(RDBMSDataSource.isDataIntegrityException(e)) {
				throw new AuthenticationAliasIntegrityException();
			}else {
				throw new DAOException(e);
			}
		}finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static void delete(Connection connection, int userId, UserType userType) throws DAOException 
	{
		PreparedStatement stmt=null;
		try {
			String sql="delete from dpa_username where user_id = ? and user_type=?";
			stmt=connection.prepareStatement(sql);
			stmt.setInt(1, userId);
			stmt.setString(2,userType.getCode());
			stmt.executeUpdate();
		}catch(SQLException e) {
			throw new DAOException(e);
		}finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
