package com.evtenia.dpa.j2ee.forms.admin;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to represent the current preferences for the Audit Log Event
 * Filters list.
 * 
 */
public class AuditLogEventFilterPreferences implements Cloneable, Serializable {

	//logger
	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogEventFilterPreferences.class);
	
	private static final long serialVersionUID = -336430092434375161L;
	
	public static final String AUDIT_LOG_EVENT_FILTERS_ENABLED = "auditlogeventfilters.enabled";
	
	private String enabled = null;
	
	/**
	 * This class represents the holder of the singleton instance of the AuditLogEventFilterPreferences.
	 *
	 */
	private static class AuditLogEventFilterPreferencesHolder {
		/**
		 * The holder class is initialised on first use, so the singleton and its database load are
		 * created lazily and thread-safely by class loading.
		 */
		public static final AuditLogEventFilterPreferences INSTANCE = new AuditLogEventFilterPreferences();
	}
	
	/**
	 * Constructor
	 */
	private AuditLogEventFilterPreferences() {
		// The default is "true" and stays if loading fails or finds no stored value.
		enabled = "true";
		loadPreferences();
	}
	
	/**
	 * Returns the current AuditLogEventFilterPreferences singleton instance
	 * 
	 * @return the current AuditLogEventFilterPreferences singleton 
	 *   instance
	 */
	public static AuditLogEventFilterPreferences getCurrentPreferences() {
		return AuditLogEventFilterPreferencesHolder.INSTANCE;
	}
	
	/**
	 * Returns the value of the enabled flag
	 * 
	 * @return String representation of the enabled flag
	 */
	public String getEnabled() {
		return enabled;
	}
	
	/**
	 * Sets the value of the enabled flag
	 * 
	 * @param enabled String representation of the enabled flag.
	 */
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns true if the preference value of enabled is equal to (ignoring case) true
	 * 
	 * @return true if the preference value of enabled is equal to (ignoring case) true
	 */
	public boolean isAuditLogEventFiltersEnabled() {
		// Anything other than "true" in any case counts as disabled; a null set through setEnabled
		// throws here.
		return enabled.equalsIgnoreCase("true");
	}
	
	/**
	 * Method used to load the preferences from the settings table in the database 
	 */
	public void loadPreferences() {
		try {
			// Fetches every setting whose key starts with "auditlogeventfilters.", using % as the
			// pattern wildcard.
			Map<String, ?> settingsMap = SettingsAPI.getSettingsAsMap("auditlogeventfilters.%"); 
			String getEnabled = (String) settingsMap.get(AUDIT_LOG_EVENT_FILTERS_ENABLED);
		
			//update only if we actually got it
			if(getEnabled != null) {
				// A missing key leaves the current value in place, so a reload never clears it.
				enabled = getEnabled;
			}
		} catch (DAOException e) {
			// Load errors are only logged; the object keeps its previous value.
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Stores the current preferences in the database.
	 * 
	 * @throws DAOException
	 */
	public void save() throws DAOException {
		List<SettingVO> settings = new ArrayList<SettingVO>(1);
		settings.add(new SettingVO(AUDIT_LOG_EVENT_FILTERS_ENABLED, enabled));
		SettingsAPI.saveLogExemptionSettings(AdminClientUIUtilities.getCurrentUserVO(), AdminClientUIUtilities.getAdminUserSession(), 
										     settings, Boolean.valueOf(enabled));
		// Other workers are told to refresh after saving so their cached preferences pick up the
		// change.
		SystemWorkerDispatcher.refreshCache(CacheType.AUDIT_LOG_EVENT_FILTER_PREFERENCES);
	}
	
	/**
	 * Refreshes the preferences by reloading them from the database.
	 */
	public void refresh() {
		loadPreferences();
	}
	
	@Override
	public Object clone() {
		// The private constructor also reloads from the database; the copied enabled field then
		// overrides what was loaded.
		AuditLogEventFilterPreferences clonedPreferences = new AuditLogEventFilterPreferences();
		clonedPreferences.enabled = this.enabled;
		return clonedPreferences;
	}
}
