/*
 * Public entry point for preference storage. It maps the webuser flag to the user_type code, "W"
 * for web users and "A" otherwise, and passes each call to PreferencesDAOImpl without adding SQL
 * of its own. The connection comes from the caller and stays with it.
 */
package com.evtenia.ga.data.db.preferences;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.preferences.WebUserPreferences;

import java.sql.Connection;
import java.util.Map;

public class PreferencesDAO
{
	/**
	 * These are the user_type codes in dpa_preferences; the methods below repeat the same letters
	 * as literals.
	 */
	protected static final String WEB_USER_TYPE = "W";
	protected static final String ADMIN_USER_TYPE = "A";

	public static void loadWebUserPreferences(Connection connection,
											  int userId,
											  WebUserPreferences userPreferences) throws DAOException
	{
		PreferencesDAOImpl.loadWebUserPreferences(connection, userId, userPreferences);
	}
	
	public static void savePrefs(Connection connection, int userId, boolean webuser, PreferenceType type, Map<String,PreferenceVO> prefs) 
	throws DAOException
	{
		String utype = "W";
		if(!webuser)
			utype = "A";
		// Deleting before inserting makes the call replace every preference of this type for the
		// user; the reverse order would remove the rows just written. Preferences of other types
		// are left alone. Both steps run on the caller's connection, so whether they commit
		// together depends on its transaction settings.
		PreferencesDAOImpl.deletePreferences(connection, userId, utype, type);
		PreferencesDAOImpl.insertPreferences(connection, userId, utype, type,prefs);
	}
	
	public static void updatePreference(Connection connection, int userId, boolean webuser, PreferenceVO pref) 
	throws DAOException
	{
		String utype = "W";
		if(!webuser)
			utype = "A";
		PreferencesDAOImpl.updatePreference(connection, userId, utype, pref);
	}
	
	public static void deletePreferences(Connection connection, int userId,boolean webuser) throws DAOException
	{
		String utype = "W";
		if(!webuser)
			utype = "A";
		// A null type drops the pref_type condition, so every preference of this user and user
		// type is deleted.
		PreferencesDAOImpl.deletePreferences(connection, userId, utype, null);
	}
}
