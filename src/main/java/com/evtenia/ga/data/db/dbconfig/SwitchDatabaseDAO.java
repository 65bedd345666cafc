/*
 * Public static facade for moving data between databases: it lists the tables to copy, runs a SQL
 * script statement by statement, and copies one table's rows from an old connection to a new one.
 * Each method passes its arguments straight through, so callers outside the package reach the
 * implementation's protected methods here.
 */
package com.evtenia.ga.data.db.dbconfig;

import com.evtenia.commons.SQLScriptParser;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseLogger;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseStatusMonitor;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class SwitchDatabaseDAO 
{
    public static List<String> getTables()
    {
        return SwitchDatabaseDAOImpl.getTables();
    }
    
    public static void runSQLScript(Connection c,
            SwitchDatabaseLogger logger,
            SwitchDatabaseStatusMonitor monitor,
            SQLScriptParser parser,
            long length) throws DAOException
    {    
        SwitchDatabaseDAOImpl.runSQLScript(c, logger, monitor, parser, length);
    }
    
    public static void copyTable(Connection oldc, Connection newc, String tableName,
            SwitchDatabaseLogger logger,
            SwitchDatabaseStatusMonitor monitor,
            DBConfig newDBConfig,
            Map<Integer, Integer> typeMap) throws DAOException
    {
        SwitchDatabaseDAOImpl.copyTable(oldc, newc, tableName, logger, monitor, newDBConfig, typeMap);
    }    
}
