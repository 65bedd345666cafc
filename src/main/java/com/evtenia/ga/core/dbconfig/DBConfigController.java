/*
 * Carries out the database configuration operations that DBConfigAPI exposes: reading statistics,
 * testing or describing a candidate database, switching databases and writing admin log entries.
 * Each method opens its own connection and closes it in a finally block. switchDatabase runs a
 * fixed sequence: connect to the target, record the switch in the current database, create and
 * fill tables according to the CopyOption, then save the new configuration as XML locally and on
 * each other cluster member. Throughout, it reports progress through the request's status monitor
 * and a SwitchDatabaseLogger file.
 */
package com.evtenia.ga.core.dbconfig;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseConfigMessages;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.dbconfig.DatabaseStatisticsDAO;
import com.evtenia.ga.data.db.dbconfig.DatabaseStatisticsVO;
import com.evtenia.tools.ToolsWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConfigController {

    private final static Logger LOGGER = LoggerFactory.getLogger(DBConfigController.class);

    /**
     * Statistics come from the currently configured data source. The connection is closed even
     * when the DAO throws.
     */
    protected static List<DatabaseStatisticsVO> getStatistics(UserSession userSession) throws DAOException {
        Connection con = null;
        try{
            con = RDBMSDataSource.getConnection();
            return DatabaseStatisticsDAO.getStatistics(con);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
    }

    /**
     * Success means only that a connection to the candidate database could be opened. The
     * connection is released at once, and any failure surfaces as one of the declared exceptions.
     */
    protected static void validateDBConnection(UserSession userSession, DBConfig dbConfig, DatabaseSettings dbSettings)
            throws DAOException, ClassNotFoundException, CryptoException {

        Connection con = null;
        try {
            con = SwitchDatabaseWorker.getNewDatabaseConnection(dbConfig, dbSettings);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
    }

    protected static String getDatabaseNameAndVersion(UserSession userSession,
                                                      DBConfig dbConfig,
                                                      DatabaseSettings dbSettings)
            throws DAOException, ClassNotFoundException, CryptoException {

        Connection con = null;
        try {
            con = SwitchDatabaseWorker.getNewDatabaseConnection(dbConfig, dbSettings);
            DatabaseMetaData dbmd = con.getMetaData();

            // Joins the product name and version with one space, so a product "X" at version "1.2"
            // yields "X 1.2".
            return dbmd.getDatabaseProductName()
                    +" "+dbmd.getDatabaseProductVersion();
        } catch(SQLException se){
            // Wraps SQLException from the metadata calls so callers only see the declared
            // exception types.
            throw new DAOException(se.getMessage(),se);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
    }

    protected static String switchDatabase(SwitchDatabaseRequest request) throws SwitchDatabaseException {

        DBConfig newDBConfig = request.getNewConfig();
        CopyOption copyOption = request.getCopyOption();

        SwitchDatabaseStatusMonitor statusMonitor = request.getStatusMonitor();
        // Reset before any work, so a monitor that already holds progress starts again from 0. The
        // call sits outside the try, so a null monitor fails before any connection opens.
        statusMonitor.setProgress(0);

        // Declared outside the try so the catch and finally blocks can write to and close the same
        // log file.
        SwitchDatabaseLogger logger = null;

        Connection con = null;
        Connection adminCon = null;

        try {
            logger = new SwitchDatabaseLogger();

            statusMonitor.setMessage("status.connect", new Object[]{newDBConfig.getUser()});
            logger.logInfo("Connecting to the target database " + newDBConfig.getUrl());

            // The target connection opens before anything is written, so a bad configuration fails
            // before the admin log or any tables are touched.
            con = SwitchDatabaseWorker.getNewDatabaseConnection(request.getNewConfig(), request.getNewSettings());
            logger.logInfo("Connected");

            logger.logInfo("Retrieving database metadata to determine the database product name and version");
            DatabaseMetaData dbmd = con.getMetaData();
            logger.logInfo("Database Product: " + dbmd.getDatabaseProductName() + " " +
                    dbmd.getDatabaseProductVersion());

            logger.logInfo("Operations to perform on the target database: " + copyOption);

            // adminCon points at the database currently in use. It receives the first admin log
            // entry and is the source when existing data is copied.
            adminCon = RDBMSDataSource.getConnection();
            try {
                // Insert a Switch database only log entry
                DBConfigWorker.insertAdminLogSwitchDatabaseEntry(request.getUserSession(),
                        adminCon,
                        AdminActionType.UPDATE,
                        request.getOldConfig(),
                        request.getNewConfig(),
                        request.getConnectedTo());
            } catch (DAOException de) {
                // A failed log insert is only logged, so the switch goes on.
                LOGGER.error(de.getMessage(), de);
            }

            // DDL runs for both table-creating options. For example, TABLES_WITH_EXISTING_DATA
            // then copies data from adminCon, TABLES_WITH_DEFAULT_DATA runs the DML and default
            // inserts, and NONE creates nothing.
            if (copyOption == CopyOption.TABLES_WITH_EXISTING_DATA ||
                    copyOption == CopyOption.TABLES_WITH_DEFAULT_DATA) {
                SwitchDatabaseWorker.runDDL(con, logger, statusMonitor,
                        newDBConfig, request.getEncodingOption());
            }

            if (copyOption == CopyOption.TABLES_WITH_EXISTING_DATA) {
                SwitchDatabaseWorker.copyData(adminCon,
                        RDBMSDataSource.getDbConfig(), con, newDBConfig, logger, statusMonitor);
            }

            if (copyOption == CopyOption.TABLES_WITH_DEFAULT_DATA) {
                SwitchDatabaseWorker.runDML(con, logger, statusMonitor, newDBConfig);

                logger.logInfo("Inserting default keys, roles, and setting objects");
                ToolsWorker.insertDefaultData(con);
            }

            // The entry is also written into the target database for TABLES_WITH_DEFAULT_DATA and
            // NONE, but not for TABLES_WITH_EXISTING_DATA, whose first entry was written to the
            // source before copyData ran. A null copyOption matches none of these branches.
            if (copyOption == CopyOption.TABLES_WITH_DEFAULT_DATA ||
                    copyOption == CopyOption.NONE) {
                try {
                    DBConfigWorker.insertAdminLogSwitchDatabaseEntry(request.getUserSession(),
                            con,
                            AdminActionType.UPDATE,
                            request.getOldConfig(),
                            request.getNewConfig(),
                            request.getConnectedTo());
                } catch (DAOException de) {
                    LOGGER.error(de.getMessage(), de);
                }
            }

            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();

                // The properties are stored and then decoded with the same character encoding, so
                // the XML string matches the bytes written.
                newDBConfig.getProperties().storeToXML(output,
                        null,
                        DPASettings.getCurrentSettings().getCharacterEncoding());
                String xml = output.toString(DPASettings.getCurrentSettings().getCharacterEncoding());

                // The first call passes false and no address and is treated as the local save. The
                // loop below passes true with each member's address.
                WorkerResponse response = SystemWorkerDispatcher.saveDatabaseXml(false,
                        null, xml,request.getUserSession().getUserName() );
                if (response.getException() != null) {
                    // A worker-reported exception is rethrown into the catch below, where it
                    // becomes a failure status and a SwitchDatabaseException.
                    throw response.getException();
                }

                if (SystemInfo.isClusterEnabled()) {
                    List members = ClusterManager.getInstance().getMembers();
                    if (members != null) {
                        for (Address member : (List<Address>) members) {
                            // A compareTo result of 0 means the member is this node, which was
                            // saved just above.
                            if (member.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
                                // Already updated locally above
                                continue;
                            }
                            response = SystemWorkerDispatcher.saveDatabaseXml(true,
                                    member, xml,request.getUserSession().getUserName());
                            if (response.getException() != null) {
                                throw response.getException();
                            }
                        }
                    }
                }
            } finally {
                // Closing the byte stream is only tidying, so an IOException here is logged and
                // not rethrown.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ioe) {
                        LOGGER.error(ioe.getMessage(), ioe);
                    }
                }
            }

            // Success and 100% progress are set only after every step, including the cluster
            // saves, has finished.
            statusMonitor.setMessage("status.success",new Object[]{});
            statusMonitor.setProgress(100);

            String msg = MessageFormat.format(DatabaseConfigMessages.getSystemString( "log.info.end"),
                    "GoAnywhere");
            LOGGER.info(msg);
            return logger.getLogFileName();
        } catch (Throwable t) {
            statusMonitor.setMessage("status.failure1",new Object[]{t});
            logger.logException(t);

            String msg = MessageFormat.format(DatabaseConfigMessages.getSystemString( "log.error.failure"),
                    logger.getLogFileName());
            LOGGER.error(msg);

            throw new SwitchDatabaseException(t.getMessage(), t, logger.getLogFileName());
        } finally {
            RDBMSDataSource.closeConnection(con);
            RDBMSDataSource.closeConnection(adminCon);
            // An embedded Derby target is shut down whether the switch succeeded or failed, using
            // the logger before it is closed below.
            if(newDBConfig.isEmbeddedDerby()){
                SwitchDatabaseWorker.shutdownDerbyDatabase(logger,newDBConfig);
            }

            if (logger != null) {
                logger.close();
            }
        }
    }

    protected static void insertAdminLogConfigEntry(UserSession userSession,
                                                    AdminActionType actionType,
                                                    DBConfig oldDBConfig,
                                                    DBConfig newDBConfig,
                                                    String connectedTo) throws DAOException {
        // The connection opens before the try, so a failure to open propagates without reaching
        // the close. The catch rethrows the same exception unchanged.
        Connection con = RDBMSDataSource.getConnection();
        try {
            DBConfigWorker.insertAdminLogConfigEntry(userSession, con, actionType, oldDBConfig, newDBConfig, connectedTo);
        }catch(DAOException de){
            throw de;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
    }
}
