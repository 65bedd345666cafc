/*
 * Makes the file-record operations of AS4AuditLogFileDAOImpl reachable outside this package by
 * forwarding each call unchanged, since those methods are protected.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASFile;

import java.sql.Connection;
import java.util.List;

public class AS4AuditLogFileDAO {

    public static List<ASFile> getFiles(Connection c, long eventID) throws DAOException {
        return AS4AuditLogFileDAOImpl.getFiles(c, eventID);
    }

    public static void insert(Connection connection, ASFile file) throws DAOException {
        AS4AuditLogFileDAOImpl.insert(connection, file);
    }

    public AS4AuditLogFileDAO() {}
}
