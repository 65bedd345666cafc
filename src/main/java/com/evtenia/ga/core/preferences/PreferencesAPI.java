/*
 * Static entry point for loading and saving a session's web-user preferences. Each method passes
 * its arguments unchanged to PreferencesController, whose methods are protected.
 */
package com.evtenia.ga.core.preferences;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.preferences.PreferenceType;
import com.evtenia.ga.data.db.preferences.PreferenceVO;

import java.util.Map;

public class PreferencesAPI {

	
	/**
	 * A DAOException during loading is logged by the controller, not thrown, so a preferences
	 * object still comes back.
	 */
	public static  WebUserPreferences getWebUserPreferences(int sessionId) {
		return PreferencesController.getWebUserPreferences(sessionId);
	}
	
	public static void savePrefs(int sessionId, boolean userPrefs, PreferenceType prefType, Map<String, PreferenceVO> prefs) throws DAOException {
		PreferencesController.savePrefs(sessionId, userPrefs, prefType, prefs);
	}
	
	public static void updatePreference(int sessionId, boolean userPrefs, PreferenceVO pref) throws DAOException {
		PreferencesController.updatePreference(sessionId, userPrefs, pref);
	}
	
}
