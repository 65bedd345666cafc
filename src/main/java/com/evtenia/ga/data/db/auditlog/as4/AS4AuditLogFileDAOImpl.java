/*
 * Stores and reads the files attached to an AS4 audit log event in dpa_as4_audit_log_file, where
 * one event_id may have several rows. insert truncates the file and virtual paths to 256
 * characters, writes them back to the ASFile and then generates its checksum. getFiles selects
 * every row for an event and maps each one through currentRowToLogVO by column position.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.ghttps.as.ASFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AS4AuditLogFileDAOImpl {

    private static final String TABLE_NAME = "dpa_as4_audit_log_file";
    /**
     * This column order is shared by the insert binds and the positional reads in
     * currentRowToLogVO.
     */
    private static final String ALL_COLUMNS ="event_id, file_path, file_size, virtual_path, checksum";
    private static final String ALL_COLUMN_VALUES = "?, ?, ?, ?, ?";
    
    protected static List<ASFile> getFiles(Connection c, long eventID) throws DAOException {
        PreparedStatement stmt = null;
        
        try {
            // An event with no files yields an empty list, not an exception.
            stmt = c.prepareStatement("select "+ALL_COLUMNS+" from " + TABLE_NAME + " where event_id=?");
            int paramIndex = 0;
            stmt.setLong(++paramIndex, eventID);
            ResultSet rs = stmt.executeQuery();
            List<ASFile> filesLog = new ArrayList<ASFile>();
            
            while (rs.next()) {
                ASFile log = currentRowToLogVO(rs);
                filesLog.add(log);
            }
            
            return filesLog;
            
        } catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    protected static void insert(Connection connection, ASFile file)
            throws DAOException {
        PreparedStatement stmt = null;
        
        try {
            stmt = connection.prepareStatement("insert into " + TABLE_NAME + " ("+ALL_COLUMNS+") values("+ALL_COLUMN_VALUES+")");
            int paramIndex = 0;
            stmt.setLong(++paramIndex, file.getEventID());
            // The chopped path is written back, so the object and its checksum match the stored
            // row.
            String path = StringUtilities.chop(file.getPath(), 256);
            stmt.setString(++paramIndex, path);
            file.setPath(path);
            stmt.setLong(++paramIndex, file.getSize());
            String virtualPath = StringUtilities.chop(file.getVirtualPath(), 256);
            stmt.setString(++paramIndex, virtualPath);
            file.setVirtualPath(virtualPath);
            // The checksum is generated only after both chopped paths have been written back to
            // the file object.
            stmt.setString(++paramIndex, file.generateChecksum());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    /**
     * Reads the five columns by position, so the select must list them in ALL_COLUMNS order.
     */
    private static ASFile currentRowToLogVO(ResultSet rs) throws DAOException {
        try {
            ASFile log = new ASFile();
            //event_id, file_path, file_size, virtual_path, checksum
            int colIndex = 0;
            log.setEventID(rs.getLong(++colIndex));
            log.setPath(rs.getString(++colIndex));
            log.setSize(rs.getLong(++colIndex));
            log.setVirtualPath(rs.getString(++colIndex));
            log.setChecksum(rs.getString(++colIndex));
            return log;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }
}
