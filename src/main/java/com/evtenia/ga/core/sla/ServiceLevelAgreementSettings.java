/*
 * Lazily created singleton holding whether the service level agreement engine is enabled. The
 * constructor loads the flag from the settings store. `save` persists the old and new values,
 * updates the in-memory flag, and then asks the system worker dispatcher to refresh the matching
 * cache. `refresh` rereads the store, and the flag can also be set in memory without persisting.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementSettings {

	private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementSettings.class);

	public static final String SERVICE_LEVEL_AGREEMENTS_ENGINE_ENABLED = "serviceLevelAgreementEngine.enabled";

	/**
	 * Defaults to true, and keeps its current value when the stored setting is missing or empty or
	 * the load fails.
	 */
	private boolean engineEnabled = true;

	private ServiceLevelAgreementSettings() {
		loadSettings();
	}

	/**
	 * Initialization-on-demand holder: `INSTANCE` is built, and settings loaded, only when
	 * `getInstance` first touches this class, and JVM class initialization runs that once.
	 */
	private static class ServiceLevelAgreementSettingsHolder {

		public static final ServiceLevelAgreementSettings INSTANCE = new ServiceLevelAgreementSettings();

	}

	public final static synchronized ServiceLevelAgreementSettings getInstance() {
		return ServiceLevelAgreementSettingsHolder.INSTANCE;
	}

	/**
	 * @param serviceLevelAgreementEngineEnabled the serviceLevelAgreementEngineEnabled to set
	 */
	public void setEngineEnabled(boolean serviceLevelAgreementEngineEnabled) {
		this.engineEnabled = serviceLevelAgreementEngineEnabled;
	}

	/**
	 * @return the engineEnabled
	 */
	public boolean isEngineEnabled() {
		return engineEnabled;
	}

	private void loadSettings() {
		try {
			// Fetches the engine's settings by key pattern as a map keyed by setting name. The
			// cast below assumes the stored value is a `String`.
			Map<?, ?> values = SettingsAPI.getSettingsAsMap("serviceLevelAgreementEngine%");// $NON-NLS-N$
			String valueString = (String) values.get(SERVICE_LEVEL_AGREEMENTS_ENGINE_ENABLED);
			if (StringUtilities.isNotEmpty(valueString)) {
				// Only a non-empty value replaces the flag, so a blank stored setting leaves the
				// default true in place.
				this.engineEnabled = StringUtilities.parseBoolean(valueString);
			} // end if
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		} // end try/catch
	}

	public void save(boolean slaEngineEnabled) throws DAOException {
		List<SettingVO> oldSettings = new ArrayList<SettingVO>(1);
		// The old setting records the flag before the change, so the store receives both the
		// before and after values.
		oldSettings.add(new SettingVO(SERVICE_LEVEL_AGREEMENTS_ENGINE_ENABLED, this.engineEnabled));

		List<SettingVO> newSettings = new ArrayList<SettingVO>(1);
		newSettings.add(new SettingVO(SERVICE_LEVEL_AGREEMENTS_ENGINE_ENABLED, slaEngineEnabled));
		SettingsAPI.saveServiceLevelAgreementSettings(AdminClientUIUtilities.getCurrentUserVO(), newSettings,
				oldSettings, AdminClientUIUtilities.getAdminUserSession());
		// Reached only if the store save did not throw, so a failed save leaves both the flag and
		// the cache untouched.
		this.engineEnabled = slaEngineEnabled;
		SystemWorkerDispatcher.refreshCache(CacheType.SERVICE_LEVEL_AGREEMENTS_SETTINGS);
	}

	public void refresh() {
		loadSettings();
	}
}
// end class ServiceLevelAgreementSettings
