/*
 * Runs the SQL behind PreferencesDAO against dpa_preferences, whose rows are keyed by user_id,
 * user_type, pref_type and pref_name and carry a pref_value. Loading fills the maps of a
 * WebUserPreferences object. Saving is a delete followed by a batch insert, and a single
 * preference can also be updated in place. Values pass through
 * RDBMSUtilities.getEmptyStringAsSpace on write and getSpaceAsEmptyString on read. Each method
 * closes its statement in finally and wraps SQLException in DAOException.
 */
package com.evtenia.ga.data.db.preferences;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.preferences.WebUserPreferences;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class PreferencesDAOImpl
{
	/**
	 * Always reads rows of user type WEB_USER_TYPE.
	 */
	protected static void loadWebUserPreferences(Connection connection, int userId, WebUserPreferences userPreferences) 
	throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "select pref_type, pref_name, pref_value from dpa_preferences where user_id=? and user_type=?";
			statement = connection.prepareStatement(query);
			int count = 0;
			statement.setInt(++count, userId);
			statement.setString(++count, PreferencesDAO.WEB_USER_TYPE);
			ResultSet resultSet = statement.executeQuery();

			// Rows are added to the maps the object already holds, so earlier entries stay unless
			// a row with the same name replaces them.
			Map<String, PreferenceVO> configurablePrefs = userPreferences.getConfigurablePrefs();
			Map<String, PreferenceVO> hiddenPrefs = userPreferences.getHiddenPrefs();
			while (resultSet.next())
			{
				count = 0;
				// An unknown pref_type code makes parse throw IllegalArgumentException. It is not
				// caught here and ends the load, though finally still closes the statement.
				PreferenceType type = PreferenceType.parse(resultSet.getString(++count));
				PreferenceVO vo = new PreferenceVO();
				vo.setType(type);
				vo.setName(resultSet.getString(++count));
				vo.setValue(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++count)));
				// Only CONFIGURABLE rows go to the configurable map; SESSION and HIDDEN rows both
				// land in the hidden map.
				if (type == PreferenceType.CONFIGURABLE)
					configurablePrefs.put(vo.getName(), vo);
				else
					hiddenPrefs.put(vo.getName(), vo);
			}
			userPreferences.setConfigurablePrefs(configurablePrefs);
			userPreferences.setHiddenPrefs(hiddenPrefs);
			
		}
		catch (SQLException e){throw new DAOException(e.getMessage(), e);}
		finally{RDBMSDataSource.closeStatement(statement);}
	}

	protected static void deletePreferences(Connection connection, int userId, String userType, PreferenceType type) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "delete from dpa_preferences where user_id=? and user_type=?";
			// For example, type HIDDEN appends " and pref_type=?" and binds "H" third; a null type
			// leaves two placeholders and deletes rows of all types.
			if(type != null)
				query += " and pref_type=?";
			statement = connection.prepareStatement(query);
			int count = 0;
			statement.setInt(++count, userId);
			statement.setString(++count, userType);
			if(type != null)
				statement.setString(++count, type.getCode());
			statement.executeUpdate();
		}
		catch (SQLException e){throw new DAOException(e.getMessage(), e);}
		finally{RDBMSDataSource.closeStatement(statement);}
	}
	
	/**
	 * Every row shares userId, userType and type, so a null type fails on getCode before any row
	 * is batched. An empty map batches nothing.
	 */
	protected static void insertPreferences(Connection connection, int userId, String userType, PreferenceType type, Map<String,PreferenceVO> prefs) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "insert into dpa_preferences (user_id, user_type, pref_type, pref_name, pref_value) values (?,?,?,?,?)";
			statement = connection.prepareStatement(query);
			int count = 0;
			statement.setInt(++count, userId);
			statement.setString(++count, userType);
			statement.setString(++count, type.getCode());
			// Bound values persist across addBatch calls, so only placeholders 4 and 5 are rebound
			// per row. For two prefs the batch is (u,t,c,n1,v1) then (u,t,c,n2,v2).
			for(PreferenceVO pref : prefs.values())
			{
				statement.setString(++count, pref.getName());
				statement.setString(++count, RDBMSUtilities.getEmptyStringAsSpace(pref.getValue()));
				statement.addBatch();
				// the first three parameters are shared by every row
				count = 3;
			}
			statement.executeBatch();
		}
		catch (SQLException e){throw new DAOException(e.getMessage(), e);}
		finally{RDBMSDataSource.closeStatement(statement);}
	}
	
	/**
	 * Changes only pref_value of the row matching all four keys. If no row matches, executeUpdate
	 * changes nothing and no error is raised. pref.getType() must be non-null.
	 */
	protected static void updatePreference(Connection connection, int userId, String userType, PreferenceVO pref) 
	throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "update dpa_preferences set pref_value=? where user_id=? and user_type=? and pref_type=? and pref_name=?";
			statement = connection.prepareStatement(query);
			int count = 0;
			statement.setString(++count, RDBMSUtilities.getEmptyStringAsSpace(pref.getValue()));
			statement.setInt(++count, userId);
			statement.setString(++count, userType);
			statement.setString(++count, pref.getType().getCode());
			statement.setString(++count, pref.getName());
			statement.executeUpdate();
		}
		catch (SQLException e){throw new DAOException(e.getMessage(), e);}
		finally{RDBMSDataSource.closeStatement(statement);}
	}
}
