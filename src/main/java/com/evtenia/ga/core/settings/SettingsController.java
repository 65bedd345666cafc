package com.evtenia.ga.core.settings;

import com.google.gson.Gson;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminActionLogger;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogSettingsWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeDAO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.security.crl.CRLsNotFetchedException;
import com.evtenia.security.data.GlobalSecuritySettingsVO;
import com.evtenia.security.settings.SecuritySettingsAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Manages retrieval and saving of all Admin Module settings.
 */
public class SettingsController
{
	private static final String GLOBAL_SETTINGS_LABEL = "Global Settings";

	public SettingsController()
	{
		// Default Constructor
	}

	/**
	 * Converts a List of SettingVO objects to a Map.
	 *
	 * @param settingList The List to be converted.
	 * @return A Map that contains all of the settings in the specified List.
	 */
	protected static Map<String, String> getSettingsAsMap(List<SettingVO> settingList)
	{
		if (settingList == null || settingList.size() == 0)
			return Collections.emptyMap();

		Map<String, String> settingsMap = new HashMap<>(settingList.size());
		for (SettingVO settingVO : settingList)
		{
			settingsMap.put(settingVO.getName(), settingVO.getValue());
		}
		return settingsMap;
	}

	/**
	 * Saves updated global settings.
	 * @param userVO The UserVO of the user on whose behalf this save is being made.
	 * @param settingList A List of SettingVO objects that contain the settings to be saved.
	 * @param previousSettingsMap A Map of the previous settings before this update.
	 * @param countryCodeList A List of CountryCodeVO objects that contain the updated country codes to be saved.
	 * @param previousCountryCodeList A List of CountryCodeVO objects that contain the previous country codes before this update.
	 * @param sessionData A UserSession object.
	 * @throws DAOException
	 */
	protected static void saveGlobalSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> previousSettingsMap,
	                                         List<CountryCodeVO> countryCodeList, List<CountryCodeVO> previousCountryCodeList, UserSession sessionData) throws DAOException
	{
		// The SMS delete, settings update, country code update and admin log entry share one
		// connection and one commit, so the log is never written without the data change it
		// describes.
		Connection conn = null;
		// Built before the transaction so the same map feeds both the change comparison and the
		// post-commit merge into previousSettingsMap.
		Map<String, String> newSettingsMap = getSettingsAsMap(settingList);
		try
		{
			// The false flag is the one passed everywhere a commit or rollback follows, so work on
			// this connection stays pending until the explicit commit.
			conn = RDBMSDataSource.getConnection(false);

			// Delete all sms settings
			SettingDAO.delete(conn, "sms.%", true);

			//Set the values in the database
			SettingDAO.update(conn, settingList);

			// Update country codes
			CountryCodeDAO.updateCountryCodes(conn, countryCodeList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareGlobalSettings(previousSettingsMap,
			                newSettingsMap, previousCountryCodeList, countryCodeList, sessionData.getLocale());
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.GLOBAL_SETTINGS,
			                GLOBAL_SETTINGS_LABEL, sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			// Only an EncodingException triggers an explicit rollback here; any other failure
			// leaves the connection uncommitted and it is closed in the finally block.
			RDBMSDataSource.commit(conn);

		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			// Runs on every path, including after rollback, so the connection is always returned.
			RDBMSDataSource.closeConnection(conn);
		}

		// Update settings map
		previousSettingsMap.putAll(newSettingsMap);

		// Send Refresh message to server
		SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);

	}

	/**
	 * Gets the map provider settings.
	 * @return MapSettings instance
	 */
	protected static MapSettings getMapSettings()
	{
		return MapSettings.getInstance();
	}

	/**
	 * Refreshes the map provider settings.
	 */
	protected static void refreshMapSettings()
	{
		MapSettings.getInstance().refresh();
	}

	/**
	 * Gets the Admin Security Settings object.
	 * @return The AdminSecuritySettings object.
	 */
	protected static AdminSecuritySettings getAdminSecuritySettings()
	{
		return AdminSecuritySettings.getInstance();
	}

	/**
	 * Saves the Admin Security settings that has been
	 * changed by the administrator and logs the changes.
	 * @param userVO The UserVO that contains the security being changed.
	 * @param settings The AdminSecuritySettings object with the updated values.
	 * @param sessionData The UserSession object of the user providing the current session.
	 * @throws DAOException If an error occurs saving the settings.
	 */
	protected static void saveAdminSecuritySettings(UserVO userVO, AdminSecuritySettings settings, UserSession sessionData) throws DAOException
	{
		// The settings are written through the DAO factory outside the logging transaction, so a
		// failure while logging does not undo the saved settings.
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings.getSettings());

		Connection conn = null;
		// Read before the cache refresh below, so the cached instance still holds the old values
		// to compare against.
		AdminSecuritySettings previousSettings = AdminSecuritySettings.getInstance();
		try
		{
			List valueList = Comparator.compareSecuritySettings(settings, previousSettings);
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SECURITY_SETTINGS,"Admin Security Settings", sessionData);
			// The connection is opened only after the comparison, so a comparison failure never
			// acquires one.
			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Refresh the cache
		SystemWorkerDispatcher.refreshCache(CacheType.ADMIN_SECURITY_SETTINGS);
	}

	/**
	 * Saves Log Manager settings and makes a log entry for it.
	 * @param userVO The UserVO object the user whose logs are involved.
	 * @param settingList A List of SettingVO objects that contain the settings to be saved.
	 * @param previousSettings A Map of the previous settings.
	 * @param newSettings A Map of the new settings.
	 * @param sessionData A UserSession object.
	 * @throws DAOException If an error occurs saving the setting.
	 */
	protected static void saveLogManagerSettings(UserVO userVO, List<SettingVO> settingList, Map<String, String> previousSettings,
	                                             Map<String, String> newSettings, UserSession sessionData) throws DAOException
	{
		// Same split as the other saves: settings persist independently of the log entry written
		// below.
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settingList);

		Connection conn = null;
		try
		{
			// This method has no EncodingException handler, so such a failure propagates without
			// an explicit rollback; the finally block still closes the connection.
			List valueList = Comparator.compareLogManagerSettings(previousSettings,
			                newSettings, sessionData.getLocale());
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(
			                ComponentType.LOG_MANAGER_SETTINGS, "Log Manager Settings", sessionData);
			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Next lets refresh the cache
		SystemWorkerDispatcher.refreshCache(CacheType.LOG_MANAGER_SETTINGS);
	}

	/**
	 * Refreshes the Admin Security Settings.
	 */
	protected static void refreshAdminSecuritySettings()
	{
		AdminSecuritySettings.getInstance().refresh();
	}

	/**
	 * Gets the Gateway settings.
	 * @return The GatewaySettings object.
	 */
	protected static GatewaySettings getGatewaySettings()
	{
		return SettingsWorker.getGatewaySettings();
	}

	/**
	 * Saves the Gateway settings that have been changed by
	 * the administrator and logs the changes.
	 * @param userVO The UserVO that contains the security being changed.
	 * @param settings The GatewaySettings object with the updated values.
	 * @param sessionData The UserSession object of the user providing the current session.
	 * @throws DAOException If an error occurs saving the settings.
	 */
	protected static void saveGatewaySettings(UserVO userVO, GatewaySettings settings,
	                                          UserSession sessionData) throws DAOException
	{
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings.getSettings());

		Connection conn = null;
		// Captured before the refresh so the comparison sees the pre-save values.
		GatewaySettings previousSettings = GatewaySettings.getInstance();
		try
		{
			// Log setting changes
			List valueList = Comparator.compareGatewaySettings(settings, previousSettings);
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.GATEWAY_SETTINGS, "Gateway Settings", sessionData);
			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Refresh the cache
		SystemWorkerDispatcher.refreshCache(CacheType.GATEWAY_SETTINGS);

		// Update Gateway situation
		GatewayNotifier.updateIPFilterStatus(settings.isIpFilterEnabled());
		// The notifier calls run only after the cache refresh, and they use the new object's
		// values rather than the cached instance.
		GatewayNotifier.updateIPFilterLogRejections(settings.isIpFilterLogRejections());

	}

	/**
	 * Refreshes the Gateway settings.
	 */
	protected static void refreshGatewaySettings()
	{
		GatewaySettings.getInstance().refresh();
	}

	/**
	 * Saves web user settings and makes a log entry for it.
	 * @param userVO The UserVO of the user whose settings are being saved.
	 * @param settingList A List containing SettingVO objects with the settings to be saved.
	 * @param previousSettings A Map of the previous settings.
	 * @param newSettings A Map of the new settings.
	 * @param sessionData A UserSession.
	 * @throws DAOException If an error occurs saving the settings.
	 */
	protected static void saveWebUserSettings(UserVO userVO, List<SettingVO> settingList, Map<String, String> previousSettings,
	                                          Map<String, String> newSettings, UserSession sessionData) throws DAOException
	{
		// No cache refresh follows in this method, unlike the neighbouring saves.
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settingList);

		Connection conn = null;
		try
		{
			List valueList = Comparator.compareWebUserSettings(previousSettings,
			                newSettings, sessionData.getLocale());
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(
			                ComponentType.WEB_USER_SETTINGS, "Web User Settings", sessionData);
			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param userVO the UserVO
	 * @param settingList the List of current settings
	 * @param previousSettingsMap the Map of previous settings
	 * @param newSettingsMap the Map of updated settings
	 * @param volumeSettings The volume settings to save.
	 * @param sessionData the SessionData
	 * @throws DAOException
	 */
	protected static void saveGoDriveSettings(UserVO userVO, List<SettingVO> settingList,
	                                          Map<String,String> previousSettingsMap, Map<String,String> newSettingsMap,
	                                          GoDriveVolumeVO volumeSettings,
	                                          UserSession sessionData) throws DAOException
	{
		//Set the values in the database
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settingList);

		// Refresh the global settings cache
		SystemWorkerDispatcher.refreshCache(CacheType.GODRIVE_GLOBAL_SETTINGS);

		// save the volume settings
		GoDriveAPI.saveVolume(volumeSettings);

		// Refresh the cache (volume settings)
		SystemWorkerDispatcher.refreshCache(CacheType.GODRIVE_VOLUME_CACHE);

		// Compare the properties and insert into the admin log tables
		Connection conn = null;
		// By this point the settings, volume and both caches are already updated, so a failure in
		// logging leaves those changes in place.
		try
		{
			List valueList = Comparator.compareGoDriveSettings(previousSettingsMap,
					newSettingsMap, sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.GODRIVE_SETTINGS,
					"GoDrive Settings", sessionData);

			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());

			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param previousSettingsMap
	 * @param newSettingsMap
	 * @param oldAddressRuleList
	 * @param addressRuleList
	 * @param maxEmailSizeChanged
	 * @param sessionData
	 */
	protected static void saveSecureMailSettings(UserVO userVO, List<SettingVO> settingList,
	                                             Map<String, String> previousSettingsMap, Map<String, String> newSettingsMap,
	                                             List<AddressRuleVO> oldAddressRuleList, List<AddressRuleVO> addressRuleList,
	                                             boolean maxEmailSizeChanged, UserSession sessionData) throws DAOException
	{
		//Set the values in the database
		DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		// The setting and address rule updates are separate calls, not one transaction, so a
		// failure in the second leaves the first applied.
		daoFactory.getSettingDAO().update(settingList);

		//Then save the list of address rules
		daoFactory.getAddressRuleDAO().update(addressRuleList);

		// Compare the properties and insert into the admin log tables
		Connection conn = null;
		try
		{
			List valueList = Comparator.compareSecureMailSettings(previousSettingsMap,
			                newSettingsMap, oldAddressRuleList, addressRuleList, maxEmailSizeChanged, sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SECURE_MAIL_SETTINGS,
			                "Secure Mail Settings", sessionData);

			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());

			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param previousSettingsMap
	 * @param newSettingsMap
	 * @param sessionData
	 */
	protected static void saveSecureFormsSettings(UserVO userVO, List<SettingVO> settingList,
	                                              Map<String,String> previousSettingsMap, Map<String,String> newSettingsMap,
	                                              UserSession sessionData) throws DAOException
	{
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settingList);

		// refresh cache
		SystemWorkerDispatcher.refreshCache(CacheType.SECURE_FORMS_SETTINGS);

		// Compare the properties and insert into the admin log tables
		Connection conn = null;
		try
		{
			// The new map is passed first and the previous map second, the reverse of most other
			// compare calls here; keep that order to match what the comparator receives.
			List valueList = Comparator.compareSecureFormsSettings(newSettingsMap,
				previousSettingsMap, sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SECURE_FORMS_SETTINGS,
					"Secure Forms Settings", sessionData);

			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());

			RDBMSDataSource.commit(conn);
		} finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param previousSettingsMap
	 * @param newSettingsMap
	 * @param previousPathRulesVOList
	 * @param pathRulesVOList
	 * @param sessionData
	 * @throws DAOException 
	 */
	protected static void saveSelfRegistrationSettings(UserVO userVO, List<SettingVO> settingList,
			Map<String, String> previousSettingsMap, Map<String, String> newSettingsMap,
			List<RegistrationRuleVO> previousPathRulesVOList, List<RegistrationRuleVO> pathRulesVOList,
			UserSession sessionData) throws DAOException
	{
		//Set the values in the database
		DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		daoFactory.getSettingDAO().update(settingList);

		// refresh cache
		SystemWorkerDispatcher.refreshCache(CacheType.WEB_USER_SELF_REGISTRATION);

		// Compare the properties and insert into the admin log tables
		Connection conn = null;
		try
		{
			// Path rule lists are only compared for the log; this method persists just
			// settingList.
			List valueList = Comparator.compareSelfRegistrationSettings(previousSettingsMap,
				newSettingsMap, previousPathRulesVOList, pathRulesVOList, sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SELF_REGISTRATION_SETTINGS,
					"Web User Self-Registration Settings", sessionData);

			conn = RDBMSDataSource.getConnection(false);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());

			RDBMSDataSource.commit(conn);
		} finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Gets the Library Settings object.
	 *
	 * @return The LibrarySettings object.
	 */
	protected static LibrarySettings getLibrarySettings()
	{
		return LibrarySettings.getInstance();
	}

	/**
	 * Gets the settings for the specified prefix.
	 *
	 * @return A List of SettingVO objects containing the database entries.
	 */
	protected static List<SettingVO> getSettings(String prefix) throws DAOException
	{
		Connection conn = null;
		try
		{
			// This read-only fetch uses the no-argument connection call, with no commit or
			// rollback.
			conn = RDBMSDataSource.getConnection();
			return SettingDAO.getSettings(conn, prefix);
		} finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Saves the Library settings the administrator has updated and
	 * logs the changes.
	 *
	 * @param userVO The UserVO that contains the security being changed.
	 * @param settings The LIbrarySettings object with the updated values.
	 * @param sessionData The UserSession object of the user providing the current session.
	 * @throws DAOException If an error occurs saving the settings.
	 */
	protected static void saveLibrarySettings(UserVO userVO, LibrarySettings settings, UserSession sessionData) throws DAOException
	{
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings.getSettings());

		// Log setting changes
		Connection conn = null;
		// Captured before the refresh at the end so the comparison sees the old cached values.
		LibrarySettings previousSettings = LibrarySettings.getInstance();
		try
		{
			List valueList = Comparator.compareLibrarySettings(settings, previousSettings);
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.LIBRARY_SETTINGS, "Software Library Settings", sessionData);
			conn = RDBMSDataSource.getConnection(false);

			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		} finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Refresh the cache
		SystemWorkerDispatcher.refreshCache(CacheType.LIBRARY_SETTINGS);
	}

	/**
	 * Refreshes the Library Settings.
	 */
	protected static void refreshLibrarySettings()
	{
		LibrarySettings.getInstance().refresh();
	}


	/**
	 *
	 * @param userVO the current User
	 * @param settingList the current List of settings
	 * @param previousSettingsMap the Map of previous settings
	 * @param sessionData the SessionData
	 */
	protected static void saveSystemAlertsSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> previousSettingsMap, UserSession sessionData) throws DAOException
	{
		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// The update, comparison and log share one transaction; the new map is rebuilt from
			// settingList because callers pass only the previous map.
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareSystemAlertSettings(previousSettingsMap,
			                getSettingsAsMap(settingList), sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SYSTEM_ALERTS,
			                "System Alerts", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 *
	 * @param userVO the current User
	 * @param settingList the current List of settings
	 * @param previousSettingsMap the Map of previous settings
	 * @param sessionData the SessionData
	 */
	protected static void saveDatabaseTuningSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> previousSettingsMap, UserSession sessionData) throws DAOException, ParseException
	{
		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareDatabaseTuningSettings(previousSettingsMap,
			                getSettingsAsMap(settingList), sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.DATABASE_CONFIG,
			                "Database Tuning", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);

		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 *
	 * @param userVO the current User
	 * @param settingList the current List of settings
	 * @param previousSettingsMap the Map of previous settings
	 * @param sessionData the SessionData
	 */
	protected static void saveDatabaseBackupSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> previousSettingsMap, UserSession sessionData) throws DAOException, ParseException
	{

		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareDatabaseBackupSettings(previousSettingsMap,
			                getSettingsAsMap(settingList), sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.DATABASE_CONFIG,
			                "Database Backup", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);

		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param previousSettingsMap
	 * @param sessionData
	 * @throws DAOException
	 * @throws ParseException
	 */
	protected static void saveIPFilterSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> previousSettingsMap, UserSession sessionData) throws DAOException, ParseException
	{

		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareIPFilterSettings(previousSettingsMap,
			                getSettingsAsMap(settingList), sessionData.getLocale());

			// Only a DAOException rolls back here; an EncodingException or runtime failure skips
			// the explicit rollback, though the connection is still closed.
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.IP_FILTER_SETTINGS, "IP Filter Settings", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);

		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param oldSettings
	 * @param sessionData
	 * @throws DAOException
	 */
	protected static void saveAutoBlackListSettings(UserVO userVO, List<SettingVO> settingList, List<SettingVO> oldSettings, UserSession sessionData) throws DAOException
	{
		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareAutoBlackListSettings(getSettingsAsMap(oldSettings), getSettingsAsMap(settingList), sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.AUTOMATIC_IP_BLACKLIST_SETTINGS, "Automatic IP Block List Settings", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);

		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param userVO
	 * @param settingList
	 * @param oldSettings
	 * @param oldRoleMap
	 * @param rolesMap 
	 * @param sessionData
	 * @param webRouting 
	 * @param adminRouting 
	 * @throws DAOException
	 */
	protected static void saveLoginSettings(UserVO userVO, List<SettingVO> settingList, Map<String,String> oldSettings, Map<Integer,String> oldRoleMap, Map<Integer,String> rolesMap, UserSession sessionData, LoginMethodRoutingSettings webRouting, LoginMethodRoutingSettings adminRouting) throws DAOException
	{
		
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// update settings
			SettingDAO.update(conn, settingList);
			// Routing objects are stored as JSON under fixed names in the same transaction as the
			// settings, so both commit or neither does.
			SettingObjectDAO.save(conn, createSettingObjectVO("login.routing.web", webRouting));
			SettingObjectDAO.save(conn, createSettingObjectVO("login.routing.admin", adminRouting));

			// log action
			List valueList = Comparator.compareLoginSettings(oldSettings, getSettingsAsMap(settingList), oldRoleMap, rolesMap, webRouting, adminRouting, sessionData.getLocale());
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.LOGIN_SETTINGS, "Login Settings", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());

			RDBMSDataSource.commit(conn);
		} catch (EncodingException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 * @param userVO
	 * @param sessionData
	 * @param settingList
	 * @param logExempted
	 * @throws DAOException
	 */
	protected static void saveLogExemptionSettings(UserVO userVO, UserSession sessionData, List<SettingVO> settingList, boolean logExempted) throws DAOException
	{
		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// The log entry records only the exempted flag, not a per-setting comparison.
			AdminActionLogger.adminLogLogExemptionAction(userVO, sessionData, conn, AdminActionType.UPDATE, logExempted);
			RDBMSDataSource.commit(conn);

		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}


	/**
	 *
	 * @param userVO
	 * @param globalSecuritySettings
	 * @param sessionData
	 * @throws DAOException
	 */
	protected static void saveGlobalSecuritySettings(UserVO userVO, GlobalSecuritySettings globalSecuritySettings, UserSession sessionData) throws DAOException, IOException, CRLsNotFetchedException
	{
		Connection conn = null;
		// Read from the XML file before anything changes, because the save below overwrites it
		// through the worker dispatcher.
		GlobalSecuritySettings previousSettings = getGlobalSecuritySettings();

		//Try to fetch the CRL's in order to validate the provided URL(s).
		if (globalSecuritySettings.isAnyCRLCheckEnabled())
		{
			// CRL URLs are validated first, so an unreachable URL aborts the save before any log
			// entry or file write.
			SecuritySettingsAPI.validateCRLs(globalSecuritySettings.getCRLSettings().getURLs());
		}

		//Make the admin log entries
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// This uses the system log locale rather than the session locale, unlike the other
			// saves.
			List valueList = Comparator.compareGlobalSecuritySettings(globalSecuritySettings, previousSettings,
			                DPASettings.getCurrentSettings().getSystemLogLocale());
			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.GLOBAL_SECURITY_SETTINGS, "Security Settings", sessionData);
			logWorker.logEvent(conn, valueList, DPASettings.getCurrentSettings().getSystemLogLocale());
			RDBMSDataSource.commit(conn);

		} finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		//Stream in the new properties
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			// The XML is built in memory and handed to the dispatcher as a string; the admin log
			// is already committed even if this step fails.
			globalSecuritySettings.getProperties().storeToXML(bos,null);
			SystemWorkerDispatcher.saveSecurityXML(bos.toString(), sessionData.getUserName());
		}
		finally
		{
			IOUtils.closeQuietly(bos);
		}

	}

	/**
	 *
	 * @throws DAOException
	 */
	protected static GlobalSecuritySettings getGlobalSecuritySettings() throws DAOException
	{
		Properties properties = new Properties();
		GlobalSecuritySettings globalSecuritySettings = new GlobalSecuritySettings();

		FileInputStream fis = null;
		try
		{
			// The path is resolved relative to the config directory, and any read or parse
			// IOException is rethrown as a DAOException.
			fis = new FileInputStream(GAFileUtilities.resolveConfigFile(
			                "config" + File.separator + "security.xml"));
			properties.loadFromXML(fis);
			globalSecuritySettings = new GlobalSecuritySettings(properties);
		} catch (IOException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			IOUtils.closeQuietly(fis);
		}

		return globalSecuritySettings;
	}

	/**
	 *
	 * @throws DAOException
	 */
	protected static GlobalSecuritySettingsVO getGlobalSecuritySettingsVO() throws DAOException
	{
		return SettingsWorker.getGlobalSecuritySettingsVO(getGlobalSecuritySettings());
	}

	/**
	 *
	 * @param userVO
	 * @param settingList
	 * @param oldSettings
	 * @param sessionData
	 * @throws DAOException
	 */
	protected static void saveServiceLevelAgreementSettings(UserVO userVO, List<SettingVO> settingList, List<SettingVO> oldSettings, UserSession sessionData) throws DAOException
	{

		//Set the values in the database
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);

			// Compare the properties and insert into the admin log tables
			List valueList = Comparator.compareServiceLevelAgreementSettings(getSettingsAsMap(settingList), getSettingsAsMap(oldSettings), sessionData.getLocale());

			AdminLogSettingsWorker logWorker = new AdminLogSettingsWorker(ComponentType.SERVICE_LEVEL_AGREEMENT_SETTINGS, "Service Level Agreement Settings", sessionData);
			logWorker.logEvent(conn, valueList, sessionData.getLocale());
			RDBMSDataSource.commit(conn);

		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}


	/**
	 * @param language
	 * @throws DAOException
	 */
	protected static void updateDefaultLanguage(String language) throws DAOException
	{
		Connection conn = null;
		List<SettingVO> settings = new ArrayList<>();
		// A single fixed key is written; the null and empty checks are left to the DAO.
		settings.add(new SettingVO("admin.language.default", language));

		// Update
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settings);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param settingList
	 * @throws DAOException
	 */
	protected static void updateAdminServerStorePasswords(List<SettingVO> settingList) throws DAOException
	{
		Connection conn = null;

		// Update
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, settingList);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param name
	 * @throws DAOException
	 */
	protected static void deleteAdminServerStorePassword(String name) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection(false);

			// The name is passed as is; the SMS delete in saveGlobalSettings uses a pattern form
			// with an extra flag instead.
			SettingDAO.delete(conn, name);

			RDBMSDataSource.commit(conn);
		} catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Reads a JSON-serialized settings object by name and returns it deserialized as classOfT. If
	 * no row exists, the supplied default is returned unchanged, and it is also persisted when
	 * storeDefaultIfMissing is true. The connection is opened without the false flag the save
	 * methods pass, so the default is written without an explicit commit here.
	 */
	protected static <T> T getSettingsObject(String name, Class<T> classOfT, T defaultObject, boolean storeDefaultIfMissing) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			try
			{
				SettingObjectVO vo = SettingObjectDAO.getSettingObject(conn, name);
				// convert to a json string to deserialize it
				String json = new String(vo.getBytes(), "UTF-8");
				// Overwriting the parameter lets the single return below serve both the found case
				// and the missing case.
				defaultObject = new Gson().fromJson(json, classOfT);
			} catch (UnsupportedEncodingException e)
			{
				throw new DAOException(e.getMessage(),e);
			}
			catch (NoDataFoundException e)
			{
				// A missing row is not an error: the caller's default stands in, so callers always
				// get a non-exceptional result for an absent name.
				if (storeDefaultIfMissing)
					SettingObjectDAO.save(conn, createSettingObjectVO(name, defaultObject));
			}
			return defaultObject;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param name
	 * @param value
	 * @return
	 * @throws DAOException
	 */
	private static SettingObjectVO createSettingObjectVO(String name, Object value) throws DAOException
	{
		// Serializes any value to JSON and stores it as UTF-8 bytes, the same encoding
		// getSettingsObject uses to read it back; changing one side without the other breaks
		// round-tripping.
		SettingObjectVO vo;
		String json = new Gson().toJson(value);
		try
		{
			vo = new SettingObjectVO(name, json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported by the JVM, so this branch exists only to satisfy the
			// checked exception and is wrapped as a DAOException for callers.
			throw new DAOException(e.getMessage(),e);
		}
		return vo;
	}
}
