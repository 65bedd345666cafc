/*
 * Lazily created singleton holding one HS1SettingsVO built from the stored settings under the HS1
 * prefix. Construction tries a first load and only logs a failure; getSettings then retries under
 * a lock until a load succeeds, and refresh reloads unconditionally. A failed database load clears
 * the snapshot and the flag, so the next read retries instead of serving stale data.
 */
package com.evtenia.ga.service.data.setting.hs1;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.setting.SettingDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HS1SettingsCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(HS1SettingsCache.class);
    /**
     * Volatile so that a reader that sees true also sees the cachedSettings value written just
     * before it.
     */
    private volatile boolean initialized = false;
    private HS1SettingsVO cachedSettings = null;
    private final Object loadDataLock = new Object();

    private HS1SettingsCache() {
        init();
    }

    private static class HS1SettingsCacheHolder {

        public final static HS1SettingsCache INSTANCE = new HS1SettingsCache();
    }

    protected static final HS1SettingsCache getInstance() {
        return HS1SettingsCacheHolder.INSTANCE;
    }

    private void init() {
        try {
            loadData();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Runs without loadDataLock, so it can overlap a load started by getSettings; each load builds
     * its own object and the last one to finish wins.
     */
    public void refresh() throws DAOException {
        loadData();
    }

    private void loadData() throws DAOException {
        HS1SettingsVO hs1SettingsVO = new HS1SettingsVO();

        try (Connection connection = RDBMSDataSource.getConnection(false)) {
            List<SettingVO> settings = SettingDAO.getSettings(connection, "hs1.%");

            for (SettingVO setting : settings) {
                // Names matched by no case are skipped, and a missing name leaves that field at
                // its default.
                switch (setting.getName()) {
                    case HS1SettingKeys.HS1_ENABLED:
                        hs1SettingsVO.setEnabled(StringUtilities.parseBoolean(setting.getValue()));
                        break;
                    case HS1SettingKeys.HS1_REGISTRATION_KEY_ID:
                        hs1SettingsVO.setRegistrationKeyID(setting.getValue());
                        break;
                    case HS1SettingKeys.HS1_USER_HOME_DIR:
                        hs1SettingsVO.setHomeDirectory(setting.getValue());
                        break;
                    case HS1SettingKeys.HS1_USER_RESTRICTED_TO_HOME_DIR:
                        hs1SettingsVO.setRestrictedToHomeDir(StringUtilities.parseBoolean(setting.getValue()));
                        break;
                    case HS1SettingKeys.HS1_USER_FILE_PERMISSIONS:
                        // A non-numeric value throws NumberFormatException, which is not caught
                        // here, so the previous snapshot and flag stay as they were.
                        hs1SettingsVO.setFilePermissions(Integer.parseInt(setting.getValue()));
                        break;
                }
            }
        } catch (SQLException se) {
            initialized = false;
            cachedSettings = null;
            throw new DAOException(se);
        } catch (DAOException de) {
            initialized = false;
            cachedSettings = null;
            throw de;
        }

        cachedSettings = hs1SettingsVO;
        initialized = true;
    }

    public HS1SettingsVO getSettings() {
        if (!initialized) {
            try {
                synchronized (loadDataLock) {
                    // Checked again inside the lock so that threads that were waiting do not
                    // reload after another thread has succeeded.
                    if (!initialized) {
                        loadData();
                    }
                }
            } catch (DAOException e) {
                throw new IllegalStateException("Cache cannot be initialized", e);
            }
        }

        // Returns the shared object itself, so a caller that changes it changes what every other
        // reader sees.
        return cachedSettings;
    }
}
