package com.evtenia.ga.service.data.setting.hs1;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the HS1 registration key and registration id in the settings tables.
 */
public class HS1RegistrationController {

    /**
     * Saves the HS1 registration key.
     *
     * @param key The registration key.
     * @throws DAOException
     */
    public static void saveRegistrationKey(String key) throws DAOException {
        Connection connection = null;
        try {
            // Auto-commit is off so the save is committed or rolled back as a unit.
            connection = RDBMSDataSource.getConnection(false);
            // The key is stored as UTF-8 bytes in a setting object; getRegistrationKey decodes it
            // with the same charset. A null key throws NullPointerException before anything is
            // saved.
            SettingObjectDAO.save(connection, new SettingObjectVO(HS1SettingKeys.HS1_REGISTRATION_KEY, key.getBytes(StandardCharsets.UTF_8)));
            RDBMSDataSource.commit(connection);
        } catch (DAOException de) {
            // Only DAOException triggers rollback; close in the finally block still runs for any
            // exception.
            RDBMSDataSource.rollback(connection);
            throw de;
        } finally {
            RDBMSDataSource.close(connection);
        }
    }

    /**
     * Gets the HS1 registration key.
     *
     * @return The registration key or null if no key is found.
     * @throws DAOException Thrown if there is an error getting the registration key.
     */
    public static String getRegistrationKey() throws DAOException {
        try (Connection connection = RDBMSDataSource.getConnection()) {
            SettingObjectVO setting = SettingObjectDAO.getSettingObject(connection, HS1SettingKeys.HS1_REGISTRATION_KEY);
            // Decoded as UTF-8 to match how saveRegistrationKey encoded it.
            return new String(setting.getBytes(), StandardCharsets.UTF_8);
        } catch (NoDataFoundException nde) {
            // An absent key row is not an error; callers get null.
            return null;
        } catch (SQLException se) {
            throw new DAOException(se);
        }
    }

    /**
     * Saves the HS1 registration data. This includes enabling the HS1 setting.
     *
     * @param jsonData The registration data to save.
     * @throws DAOException
     */
    public static void saveRegistrationData(String jsonData) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection(false);
            List<SettingVO> settings = new ArrayList<>();
            // Enabled flag and registration id are written in one transaction, so neither is
            // stored without the other.
            settings.add(new SettingVO(HS1SettingKeys.HS1_ENABLED, String.valueOf(true)));
            settings.add(new SettingVO(HS1SettingKeys.HS1_REGISTRATION_KEY_ID, jsonData));
            SettingDAO.update(connection, settings);
            RDBMSDataSource.commit(connection);
        } catch (DAOException de) {
            RDBMSDataSource.rollback(connection);
            throw de;
        } finally {
            RDBMSDataSource.close(connection);
        }
    }
}
