/*
 * Reads HS1 settings through the cache and writes the user-editable ones to the database. A save
 * updates three settings, records an admin-log entry of what changed, commits both on one
 * connection, then requests a cache refresh. The enabled flag and registration ID are not touched
 * here.
 */
package com.evtenia.ga.service.data.setting.hs1;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogSettingsWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.setting.SettingDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class HS1SettingsController {
    /**
     * Component label passed to the admin-log worker with each logged change.
     */
    private static final String COMPONENT_NAME = "HelpSystems One Settings";

    /**
     * Gets the current HS1 settings.
     *
     * @return The HS1 settings.
     */
    public static HS1SettingsVO get() {
        return HS1SettingsCache.getInstance().getSettings();
    }

    /**
     * Saves the given HS1 settings to the database.
     *
     * @param userSession The user session performing the update.
     * @param newSettings The updated settings.
     * @throws DAOException
     */
    public static void save(UserSession userSession, HS1SettingsVO newSettings) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection(false);
            List<SettingVO> settings = new ArrayList<>();
            settings.add(new SettingVO(HS1SettingKeys.HS1_USER_HOME_DIR, newSettings.getHomeDirectory()));
            settings.add(new SettingVO(HS1SettingKeys.HS1_USER_RESTRICTED_TO_HOME_DIR, newSettings.isRestrictedToHomeDir()));
            settings.add(new SettingVO(HS1SettingKeys.HS1_USER_FILE_PERMISSIONS, newSettings.getFilePermissions()));
            SettingDAO.update(connection, settings);

            // Compared before the cache refresh below, so the cache still holds the pre-save
            // values and the result lists what this save changed.
            List<DifferenceResult> changedSettings = Comparator.compareHelpSystemsOneSettings(newSettings, HS1SettingsCache.getInstance().getSettings());
            AdminLogSettingsWorker worker = new AdminLogSettingsWorker(ComponentType.HELPSYSTEMS_ONE, COMPONENT_NAME, userSession);
            // Logged on the same uncommitted connection, so the log entry and the setting update
            // commit or roll back together.
            worker.logEvent(connection, changedSettings, userSession.getLocale());

            RDBMSDataSource.commit(connection);
        } catch (DAOException de) {
            RDBMSDataSource.rollback(connection);
            throw de;
        } finally {
            RDBMSDataSource.close(connection);
        }

        // Reached only after a successful commit, since any DAOException is rethrown before this
        // line.
        SystemWorkerDispatcher.refreshCache(CacheType.HS1_SETTINGS_CACHE);
    }

    /**
     * Refreshes the cached HS1 settings.
     *
     * @throws DAOException
     */
    public static void refresh() throws DAOException {
        // Reloads synchronously in the calling thread and passes on any load failure.
        HS1SettingsCache.getInstance().refresh();
    }
}
