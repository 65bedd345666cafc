/*
 * Runs each preference operation on its own connection from RDBMSDataSource and hands the SQL work
 * to PreferencesDAO. Every method closes the connection in a finally block. The read path logs a
 * DAOException and swallows it, while both write paths let it reach the caller.
 */
package com.evtenia.ga.core.preferences;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.preferences.PreferenceType;
import com.evtenia.ga.data.db.preferences.PreferenceVO;
import com.evtenia.ga.data.db.preferences.PreferencesDAO;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesController {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreferencesController.class);

	protected static WebUserPreferences getWebUserPreferences(int sessionId)  {
		WebUserPreferences prefs = new WebUserPreferences();
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			PreferencesDAO.loadWebUserPreferences(conn, sessionId, prefs);
			PreferenceVO defaultPwdPref = prefs.getConfigurablePrefs().get(WebUserPreferenceConstants.DEFAULT_SECURE_MAIL_PASSWORD);
			// decryptValue is applied in place to the entry keyed by DEFAULT_SECURE_MAIL_PASSWORD
			// before prefs is returned.
			defaultPwdPref.decryptValue();
		} catch (DAOException e) {
			// Logged, not rethrown: prefs comes back holding whatever the DAO filled in before the
			// failure.
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return prefs;
	}

	protected static void savePrefs(int sessionId, boolean userPrefs, PreferenceType prefType, Map<String, PreferenceVO> prefs) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			PreferencesDAO.savePrefs(conn, sessionId, userPrefs, prefType, prefs);
			// The commit happens only after the DAO call returns. On a DAOException the work is
			// rolled back and the same exception is rethrown.
			RDBMSDataSource.commit(conn);
		} catch (DAOException ex) {
			RDBMSDataSource.rollback(conn);
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		
	}

	protected static void updatePreference(int sessionId, boolean userPrefs, PreferenceVO pref) throws DAOException {
		Connection conn = null;

		try {
			// Unlike savePrefs, there is no explicit commit or rollback here, and a DAOException
			// goes straight to the caller once the connection is closed.
			conn = RDBMSDataSource.getConnection();
			PreferencesDAO.updatePreference(conn, sessionId, userPrefs, pref);
		}finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

}
