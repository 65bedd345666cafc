package com.evtenia.ga.core.dbconfig;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.dbconfig.DatabaseStatisticsVO;

import java.util.List;

/**
 * Public entry point for database configuration tasks; every method delegates to
 * DBConfigController, whose methods are protected.
 */
public class DBConfigAPI {

    /**
     * Return statistics about the database
     *
     * @param userSession The user's session
     * @return The statistics
     * @throws DAOException If a database error occurred
     */
    public static List<DatabaseStatisticsVO> getStatistics(UserSession userSession) throws DAOException {
        return DBConfigController.getStatistics(userSession);
    }

    /**
     * Switch to the new database
     *
     * @param request The request which contains the required parameters for
     *                switching the databases
     * @return The log file name
     * @throws SwitchDatabaseException If an error occurs when switching the
     *                                 database
     */
    public static String switchDatabase(SwitchDatabaseRequest request) throws SwitchDatabaseException {
        return DBConfigController.switchDatabase(request);
    }

    /**
     * Returns the name and version of the database
     *
     * @param userSession The user's session
     * @param dbConfig    The new database configuration
     * @param dbSettings  The new database settings
     * @return The name and version of the database
     * @throws DAOException             If a database error occurred
     * @throws ClassNotFoundException   If the driver couldn't be found
     * @throws CryptoException If a problem with security occurred
     */
    public static String getDatabaseNameAndVersion(UserSession userSession,
                                                   DBConfig dbConfig,
                                                   DatabaseSettings dbSettings)
            throws DAOException, ClassNotFoundException, CryptoException {
        return DBConfigController.getDatabaseNameAndVersion(userSession,
                dbConfig, dbSettings);
    }

    /**
     * Validates a database connection with the given config and settings
     *
     * @param userSession The user's session
     * @param dbConfig    The new database configuration
     * @param dbSettings  The new database settings
     * @throws DAOException             If a database error occurred
     * @throws ClassNotFoundException   If the driver couldn't be found
     * @throws CryptoException If a problem with security occurred
     */
    public static void validateDBConnection(UserSession userSession, DBConfig dbConfig, DatabaseSettings dbSettings)
            throws DAOException, ClassNotFoundException, CryptoException {
        DBConfigController.validateDBConnection(userSession, dbConfig, dbSettings);
    }

    /**
     * Insert an administration log entry for a database change
     *
     * @param userSession  The user's session
     * @param actionType   The action type to record
     * @param oldDBConfig  The previous database configuration
     * @param newDBConfig  The new database configuration
     * @param connectedTo  The configuration to which GA is currently connected
     * @throws DAOException If a database error occurred
     */
    public static void insertAdminLogConfigEntry(UserSession userSession,
                                                 AdminActionType actionType,
                                                 DBConfig oldDBConfig,
                                                 DBConfig newDBConfig,
                                                 String connectedTo)
            throws DAOException {
        DBConfigController.insertAdminLogConfigEntry(userSession, actionType, oldDBConfig, newDBConfig, connectedTo);
    }
}
