/*
 * Carries out the data steps of a database switch. runSQLScript runs each statement a parser
 * yields on one connection while logging it and advancing a progress monitor. copyTable reads the
 * TableDefs columns of a table from the old connection and batch-inserts the rows into the new
 * one. getRecordCount supplies the expected row total for the status message and log, and
 * executeBatch turns batch update counts into a copied-row total.
 */
package com.evtenia.ga.data.db.dbconfig;

import com.evtenia.commons.SQLScriptParser;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseLogger;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseStatusMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;

public class SwitchDatabaseDAOImpl 
{
    /**
     * The number of rows queued before each batch runs in copyTable; 2,500 rows run as batches of
     * 1000, 1000 and 500.
     */
    private static final int BATCH_INSERT_LIMIT = 1000;
    
    protected static void runSQLScript(Connection c,
            SwitchDatabaseLogger logger,
            SwitchDatabaseStatusMonitor monitor,
            SQLScriptParser parser,
            long length) throws DAOException
    {
        Statement stmt = null;
        try
        {
            stmt = c.createStatement();
            String statement = null;
            // Runs until the parser returns null. Each statement's UTF-8 byte size, taken as a
            // share of length, adds up to 50 progress points; for example a 200-byte statement in
            // a 10,000-byte script adds 1.0. length must be non-zero for the share to be finite.
            while((statement = parser.getNextStatement()) != null) {
                byte [] buffer = statement.getBytes("UTF-8");
                monitor.incrementProgress(((float)buffer.length/(float)length) * 50.0F);
                logger.logInfo(statement);
                // executeUpdate is used for every statement, so the script must not contain
                // statements that return result sets; JDBC rejects those here.
                int rows = stmt.executeUpdate(statement);
                logger.logInfo(rows + " record(s) affected");
            }
        }
        catch(Exception e) {
            // The first failing statement stops the script, and statements that already ran are
            // not undone here.
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            if(stmt != null) {
                RDBMSDataSource.closeStatement(stmt);
            }
        }        
    }
    
    /**
     * Copies every row of tableName, using the TableDefs column list for both the select and the
     * insert so that parameter positions match the selected columns.
     */
    protected static void copyTable(Connection oldc, Connection newc, String tableName,
            SwitchDatabaseLogger logger,
            SwitchDatabaseStatusMonitor monitor,
            DBConfig newDBConfig,
            Map<Integer, Integer> typeMap) throws DAOException
    {
        logger.logInfo("Copying table " + tableName);
        Statement stmt = null;
        PreparedStatement insertStmt = null;
        ResultSet rs = null;
        List<String> columns = TableDefs.getColumns(tableName);
        int columnCount = columns.size();
        StringBuilder select = new StringBuilder("select ");
        for(int i = 0; i < columnCount; i++) {
            select.append(columns.get(i));
            if(i < (columnCount - 1)) {
                select.append(",");
            }
        }
        select.append(" from " + tableName);
        logger.logInfo(select.toString());
        try {
            // Counted before copying only for the status message and the final log line; the copy
            // loop does not use it.
            int rows = SwitchDatabaseDAOImpl.getRecordCount(oldc, tableName);
            monitor.setMessage("status.copyTable", new Object[] {rows, tableName});
            stmt = oldc.createStatement();
            rs = stmt.executeQuery(select.toString());
            ResultSetMetaData rsmd = rs.getMetaData();
            // colTypes holds each column's source JDBC type, adjusted for the target database, and
            // decides both how values are read and which type is given for nulls.
            int [] colTypes = new int[columnCount];
            for(int i=1; i<=columnCount; i++) {
                int colType = rsmd.getColumnType(i);
                //Map national character types (NCHAR, NVARCHAR) to their plain equivalents
                if(newDBConfig.isDerby() || newDBConfig.isOracle() || newDBConfig.isPostgreSQL()) {
                    if(colType == -15) {
                        colType = Types.CHAR;
                    }
                    else if(colType == -9) {
                        colType = Types.VARCHAR;
                    }
                }
                colTypes[i-1] = colType;
            }
            StringBuilder insert = new StringBuilder("insert into " + tableName + "(");
            for(int i = 0; i < columnCount; i++) {
                insert.append(columns.get(i));
                if(i < (columnCount - 1)) {
                    insert.append(",");
                }
            }
            insert.append(") values(");
            for(int i = 0; i < columnCount; i++) {
                insert.append("?");
                if(i < (columnCount - 1)) {
                    insert.append(",");
                }
            }
            insert.append(")");
            logger.logInfo(insert.toString());
            
            // One prepared insert serves every row, and its parameters are bound again for each
            // row.
            insertStmt = newc.prepareStatement(insert.toString());
            int recordsCommit = 0, count = 0;
            while(rs.next()) {
                Object val = null;
                for(int i = 0; i < columnCount; i++) {
                    val = null;
                    // Binary columns are read as byte arrays, and timestamps are read with
                    // getTimestamp when either database is Oracle; every other type uses the
                    // driver's default object.
                    switch(colTypes[i])
                    {
                        case Types.BLOB:
                        case Types.VARBINARY:
                        case Types.LONGVARBINARY:
                            val = rs.getBytes(i+1);
                            break;
                        case Types.TIMESTAMP:
                            if(RDBMSDataSource.getDbConfig().isOracle() ||
                                newDBConfig.isOracle()) {
                                val = rs.getTimestamp(i+1);
                            }
                            else {
                                val = rs.getObject(i+1);
                            }
                            break;
                        default: 
                            val = rs.getObject(i+1);
                    }
                    // wasNull refers to the value just read for this column, so the check has to
                    // come after the get call.
                    if(rs.wasNull()) {
                        switch(colTypes[i])
                        {
                            //binary types use the target database's mapped type for nulls
                            case Types.BLOB:
                            case Types.VARBINARY:
                            case Types.BINARY:
                            case Types.LONGVARBINARY:
                                // typeMap must have an entry for every binary type that occurs; a
                                // missing key returns null, and unboxing that null throws
                                // NullPointerException.
                                insertStmt.setNull(i+1, typeMap.get(colTypes[i]));
                                break;
                            default: 
                                insertStmt.setNull(i+1, colTypes[i]);
                        }
                    }
                    else {
                        insertStmt.setObject(i+1, val);
                    }
                }
                // recordsCommit counts the rows queued since the last batch ran, while count adds
                // up the rows the driver reports as inserted.
                recordsCommit++;
                insertStmt.addBatch();
                if(recordsCommit >= SwitchDatabaseDAOImpl.BATCH_INSERT_LIMIT) {
                    count += SwitchDatabaseDAOImpl.executeBatch(insertStmt);
                    recordsCommit = 0;
                }
            }
            // Sends the last partial batch; a 7-row table, for example, never reaches the limit
            // and is inserted here.
            if(recordsCommit > 0) {
                count += SwitchDatabaseDAOImpl.executeBatch(insertStmt);
            }
            // count can differ from rows if the table changed between the count and the copy, or
            // if some batch entries report failure.
            logger.logInfo(count + " of " + rows + " record(s) were copied successfully");
        }
        catch(SQLException e) {
            // Only SQLException is wrapped; runtime exceptions such as the NullPointerException
            // from typeMap pass through unchanged.
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
            RDBMSDataSource.closeStatement(insertStmt);
        }
    }
    
    private static int executeBatch(Statement stmt) throws SQLException
    { 
        //Sums the update counts of a batch, counting each no-info success as one row
        int [] rows = stmt.executeBatch();
        // For example, counts {5, -2, -3} give 5 + 1 + 0 = 6.
        int count = 0;
        for(int i : rows) {
            //SUCCESS_NO_INFO
            if(i == -2) {
                count++;
            }
            //EXECUTE_FAILED
            else if(i != -3) {
                count += i;
            }
        }
        return count;
    }
    
    /**
     * Returns 0 if the count query gives no row; closing the statement also closes its result set.
     */
    private static int getRecordCount(Connection c, String tableName) throws SQLException
    {
        StringBuilder select = new StringBuilder("select count(*) from " + tableName);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.createStatement();
            rs = stmt.executeQuery(select.toString());
            if(!rs.next()) {
                return 0;
            }
            else {
                return rs.getInt(1);
            }
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }    
    
    protected static List<String> getTables()
    {
        return TableDefs.getTables();
    }    
}
