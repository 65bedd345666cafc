/*
 * Writes admin log entries for database configuration changes through the caller's connection,
 * which the caller keeps and closes. Both methods compute the differences between the new and old
 * configuration only when actionType is UPDATE; otherwise they pass null. Both then build an
 * AdminLogDatabaseConfigurationWorker for connectedTo and the session. They differ only in the
 * final call: logEvent or logEventForSwitchDatabase.
 */
package com.evtenia.ga.core.dbconfig;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogDatabaseConfigurationWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;

import java.sql.Connection;
import java.util.List;

public class DBConfigWorker {

    protected static void insertAdminLogConfigEntry(UserSession userSession,
                                                    Connection con,
                                                    AdminActionType actionType,
                                                    DBConfig oldDBConfig,
                                                    DBConfig newDBConfig,
                                                    String connectedTo) throws DAOException {
        List differences = null;
        if(actionType == AdminActionType.UPDATE){
            // The new configuration is passed first and the old one second.
            differences = Comparator.compareDatabaseConfiguration(newDBConfig, oldDBConfig);
        }

        // The worker always gets UPDATE whatever actionType is; actionType only decides whether
        // differences are computed. connectedTo goes through StringUtilities.chop with a limit of
        // 128.
        AdminLogDatabaseConfigurationWorker worker = new
                AdminLogDatabaseConfigurationWorker(
                AdminActionType.UPDATE,
                StringUtilities.chop(connectedTo,128),
                userSession);
        worker.logEvent(con, differences, userSession.getLocale());
    }

    protected static void insertAdminLogSwitchDatabaseEntry(UserSession userSession,
                                                            Connection con,
                                                            AdminActionType actionType,
                                                            DBConfig oldDBConfig,
                                                            DBConfig newDBConfig,
                                                            String connectedTo) throws DAOException {
        List differences = null;
        if(actionType == AdminActionType.UPDATE){
            differences = Comparator.compareDatabaseConfiguration(newDBConfig, oldDBConfig);
        }

        // Same setup as above, ending in logEventForSwitchDatabase, which switchDatabase calls on
        // both the current and the target connection.
        AdminLogDatabaseConfigurationWorker worker = new
                AdminLogDatabaseConfigurationWorker(
                AdminActionType.UPDATE,
                StringUtilities.chop(connectedTo,128),
                userSession);
        worker.logEventForSwitchDatabase(con, differences, userSession.getLocale());
    }
}
