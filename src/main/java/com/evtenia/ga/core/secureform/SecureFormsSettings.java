package com.evtenia.ga.core.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and manages runtime settings for Secure Forms
 *
 */
public class SecureFormsSettings implements Cloneable {

	/**
	 * Each setting is stored in the database under a key that begins with "secureforms.".
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormsSettings.class);


	private static final String SECURE_FORM_PREFIX = "secureforms.";

	private static final String ENABLED = SECURE_FORM_PREFIX + "enabled";

	private static final String FORMS_DIR = SECURE_FORM_PREFIX + "directory";

	private static final String PUBLIC_SESSION_TIMEOUT = SECURE_FORM_PREFIX + "publicSessionTimeout";

	private boolean enabled = false;

	private String formsDirectorySetting = null;

	private ServiceFile formsDirectory = null;

	private int publicSessionTimeout = 0;

	/**
	 * Holds the values last loaded or saved. save() passes this map to SettingsAPI as the previous
	 * state, alongside the new values.
	 */
	private Map<String,String> secureFormsSettingsMap = null;

	/**
	 * Private Constructor
	 */
	private SecureFormsSettings() {
		try {
			loadSettings();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	/**
	 * The holder class defers creating the instance until getInstance() is first called, and JVM
	 * class initialization makes that creation thread-safe.
	 */
	private static class SecureFormsSettingsHolder {
		public static final SecureFormsSettings INSTANCE = new SecureFormsSettings();
	}

	/**
	 * Uses a static inner class to ensure settings are only loaded singularly
	 */
	public static SecureFormsSettings getInstance() {
		return SecureFormsSettingsHolder.INSTANCE;
	}

	/**
	 * Loads the Secure Forms Settings. If no settings are configured, set to defaults
	 * @throws DAOException
	 * @throws FileSystemException
	 */
	private void loadSettings() throws DAOException, FileSystemException {

		secureFormsSettingsMap = new HashMap<String,String>();
		// Defaults are applied first so that any key that is missing or empty in the database
		// keeps its default value.
		setDefaults();
		Map<String,String> settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
				.getSettingsAsMap(SECURE_FORM_PREFIX+"%");

		String settingValue = settings.get(ENABLED);
		if (!StringUtilities.isEmpty(settingValue)) {
			this.enabled = StringUtilities.parseBoolean(settingValue);
			secureFormsSettingsMap.put(ENABLED, settingValue);
		}

		settingValue = settings.get(FORMS_DIR);
		if (!StringUtilities.isEmpty(settingValue)) {
			this.formsDirectorySetting = settingValue;
			// A configured directory that does not exist is created at load time.
			formsDirectory = ServiceFileSystemUtilities.resolveFile(this.formsDirectorySetting,null);
			if (!formsDirectory.exists())
				formsDirectory.mkdirs();
			secureFormsSettingsMap.put(FORMS_DIR, settingValue);
		}

		settingValue = settings.get(PUBLIC_SESSION_TIMEOUT);
		if (!StringUtilities.isEmpty(settingValue)) {
			// A non-numeric value throws NumberFormatException. It is not caught here, so it also
			// escapes the constructor.
			this.publicSessionTimeout = Integer.parseInt(settingValue);
			secureFormsSettingsMap.put(PUBLIC_SESSION_TIMEOUT, settingValue);
		}
	}

	/**
	 * Sets the secure forms settings to defaults
	 */
	private void setDefaults() {
		enabled = true;
		// The default timeout is 300 seconds, which is five minutes.
		publicSessionTimeout = 300;
		formsDirectorySetting = "userdata/secureforms";
		formsDirectory = new ServiceLocalFile(GAFileUtilities.resolveFile(formsDirectorySetting));
		secureFormsSettingsMap.put(ENABLED, String.valueOf(enabled));
		secureFormsSettingsMap.put(PUBLIC_SESSION_TIMEOUT, String.valueOf(publicSessionTimeout));
		secureFormsSettingsMap.put(FORMS_DIR, formsDirectorySetting);
	}

	/**
	 * Returns true if Secure Forms are configured as enabled and is licensed
	 */
	public boolean isEnabled() {
		// Both conditions must hold. The license check runs on every call.
		return (isLicensed() && enabled);
	}

	/**
	 * Returns true if Secure Forms are configured as enabled. This does not mean that Secure Forms are licensed
	 */
	public boolean isEnabledSetting() {
		return enabled;
	}

	/**
	 * Sets if Secure Forms are enabled or not. This does not affect the license
	 * @param enabled
	 */
	public void setEnabledSetting(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the Secure Forms project directory setting
	 */
	public String getFormsDirectorySetting() {
		return formsDirectorySetting;
	}

	/**
	 * Returns the Secure Forms project directory as ServiceFile
	 */
	public ServiceFile getFormsDirectory() {
		return formsDirectory;
	}

	/**
	 * Sets the Secure Forms project directory
	 * @param fileName
	 */
	public void setFormsDirectorySetting(String fileName) {
		// Only the setting string changes here; getFormsDirectory() keeps returning the old
		// directory until the settings are reloaded.
		this.formsDirectorySetting = fileName;
	}

	/**
	 * Retrieves the session timeout (in seconds) for public users (non-authenticated) of Secure Form Job Access
	 */
	public int getPublicSessionTimeout() {
		return publicSessionTimeout;
	}

	/**
	 * Sets the session timeout (in seconds) for public users (non-authenticated) of Secure Form Job Access
	 * @param timeout
	 */
	public void setPublicSessionTimeout(int timeout) {
		this.publicSessionTimeout = timeout;
	}

	/**
	 * Returns the session timeout (in seconds) for users accessing secure form jobs as the guest (non-authenticated) user
	 */
	public int getSessionTimeoutForUnauthenticatedUsers() {
		// Zero or a negative value means there is no specific timeout, and the method reports this
		// as -1. For example, 0 returns -1 and 600 returns 600.
		if (publicSessionTimeout > 0)
			return publicSessionTimeout;
		return -1;
	}

	/**
	 * Reloads settings
	 * @throws DAOException
	 * @throws FileSystemException
	 */
	public void refresh() throws DAOException, FileSystemException {
		loadSettings();
	}

	/**
	 * Returns true if Secure Forms is licensed
	 */
	public boolean isLicensed() {
		// Any failure while checking the license is logged and treated as not licensed.
		boolean isLicensed = false;
		try {
			if (ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_FORMS))
				isLicensed = true;
		} catch (Throwable t) {
			LOGGER.error("Failed to validate the license while loading the Secure Forms Settings: " + t.getMessage());
		}
		return isLicensed;
	}

	/**
	 * Returns a copy of the forms settings
	 */
	@Override
	public SecureFormsSettings clone() {
		// This runs the private constructor, so the copy reloads everything from the database
		// first and then has three fields overwritten. formsDirectory and the settings map reflect
		// the database, not this instance.
		SecureFormsSettings fs = new SecureFormsSettings();
		fs.setEnabledSetting(this.enabled);
		fs.setPublicSessionTimeout(this.publicSessionTimeout);
		fs.setFormsDirectorySetting(this.formsDirectorySetting);
		return fs;
	}

	/**
	 * Saves the current settings to the database
	 * @throws DAOException
	 */
	public void save(UserSession us) throws DAOException {
		List<SettingVO> settings = new ArrayList<SettingVO>();
		settings.add(new SettingVO(ENABLED,String.valueOf(enabled)));
		settings.add(new SettingVO(PUBLIC_SESSION_TIMEOUT,String.valueOf(publicSessionTimeout)));
		settings.add(new SettingVO(FORMS_DIR,formsDirectorySetting));
		Map<String,String> newSettingsMap = SettingsAPI.getSettingsAsMap(settings);
		SettingsAPI.saveSecureFormsSettings(AdminClientUIUtilities.getCurrentUserVO(),settings, secureFormsSettingsMap, newSettingsMap, us);
		// After a save, the values just written become the baseline that the next save compares
		// against.
		secureFormsSettingsMap = newSettingsMap;
	}
}
