/*
 * Static entry points for reading and writing name/value settings; each method forwards its
 * arguments unchanged to SettingDAOImpl and lets its DAOException propagate. getSaasDomainSettings
 * loads every setting whose name matches saas.% into a map keyed by name, then copies selected
 * entries into a new SaasDomainSettings.
 */
package com.evtenia.ga.data.db.setting;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SaasDomainSettings;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SettingDAO {
	/**
	 * A null filter returns every row; otherwise filter is a LIKE pattern compared
	 * case-insensitively.
	 */
	public static List<SettingVO> getSettings(Connection connection, String filter) throws DAOException{
		return SettingDAOImpl.getSettings(connection, filter);
	}

	/**
	 * Returns an empty string, not null, when no row matches the name.
	 */
	public static String getSetting(Connection connection, String name) throws DAOException{
		return SettingDAOImpl.getSetting(connection, name);
	}

	/**
	 * Each element is updated by exact name, and an element with no matching row is inserted
	 * instead.
	 */
	public static void update(Connection connection, List<SettingVO> lst) throws DAOException{
		SettingDAOImpl.update(connection, lst);
	}

	public static void delete(Connection connection, String name) throws DAOException {
		// Exact, case-sensitive name match; pass like as true to the overload below to treat name
		// as a LIKE pattern.
		SettingDAOImpl.delete(connection, name, false);
	}

	public static void delete(Connection connection, String name, boolean like) throws DAOException {
		SettingDAOImpl.delete(connection, name, like);
	}

	/**
	 * Get saas domain settings.
	 * @param connection Connection instance.
	 * @return SaasDomainSettings object instance.
	 * @throws DAOException Exception during SaasDomainSettings process.
	 */
	public static SaasDomainSettings getSaasDomainSettings(Connection connection) throws DAOException {
		try {
			// Collectors.toMap throws on a duplicate name or a null value; either way the catch
			// below rethrows it as DAOException.
			Map<String, String> map = getSettings(connection, "saas.%").stream().collect(Collectors.toMap(SettingVO::getName,
					SettingVO::getValue));
			SaasDomainSettings settings = new SaasDomainSettings();
			String temp = map.get("saas.accessFolder");
			if(temp != null){
				// Split on commas without trimming, so "a, b" gives "a" and " b"; when the setting
				// is absent the setter is not called.
				settings.setAccessFolders(Arrays.asList(temp.split(",")));
			}
			// True only for the exact text 1; a missing entry or any other value gives false.
			settings.setRestrictFolders("1".equals(map.get("saas.restrictFolders")));
			settings.setAllowFileBasedKeys("1".equals(map.get("saas.allowFileBasedKeys")));
			// parseBoolean gives true only for "true" in any letter case, so a missing entry means
			// false.
			settings.setAllowExecuteNativeCommand(Boolean.parseBoolean(map.get("saas.access.allowExecuteNativeCommand")));
			settings.setExpireWebDocsFiles(Boolean.parseBoolean(map.get("saas.services.expireWebDocsFiles")));
			// A missing or non-numeric value makes parseInt throw, so the whole call fails with
			// DAOException and returns no settings.
			settings.setExpireWebDocsFilesAfterDays(Integer.parseInt(map.get("saas.services.expireWebDocsFilesAfterDays")));
			settings.setSiteUrl(map.get("saas.ghttps.siteUrl"));
			settings.setDomainsDirectory(map.get("saas.domainsDirectory"));
			settings.setProjectsDirectory(map.get("saas.data.projectsDirectory"));
			settings.setWorkspaceDirectory(map.get("saas.data.workspaceDirectory"));
			settings.setWebDocsDirectory(map.get("saas.services.webDocsDir"));
			return settings;
		} catch (Exception exception) {
			throw new DAOException(exception);
		}
	}
}
