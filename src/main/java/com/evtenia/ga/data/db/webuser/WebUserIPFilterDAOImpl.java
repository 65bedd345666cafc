/*
 * Uses JDBC to read, add and remove rows of dpa_web_user_ip_filter, where each row links a user_id
 * to one entry_def string. Its methods are protected static and are reached through WebUserDAO,
 * which removes blank and duplicate entries before calling insert. Each method closes its
 * statement in finally and wraps any SQLException in a DAOException.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.CustomString;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements persistence logic for more data elements associated with IP address filtering entries that is related
 * to a Web User.
 *
 * For now, the only "foreign" table is DPA_WEB_USER_IP_FILTER which will persist the IP filter entries.
 */
public class WebUserIPFilterDAOImpl {
    private static final String TABLE = "dpa_web_user_ip_filter";

    /**
     * Returns one CustomString per row, or an empty list when the user has no entries, never null.
     * With no ORDER BY, the order is whatever the database returns.
     */
    protected static List<CustomString> get(final Connection connection, final int webUserCode) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.prepareStatement("select entry_def from "+TABLE+" where user_id=?");
            stmt.setInt(1, webUserCode);
            rs = stmt.executeQuery();
            List<CustomString> ipfilterEntryList = new ArrayList();
            while (rs.next()) {
                CustomString ipFilterEntry = new CustomString();
                ipFilterEntry.setValue(rs.getString(1));
                ipfilterEntryList.add(ipFilterEntry);
            }
            return ipfilterEntryList;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Adds exactly one row and does no duplicate or blank check of its own;
     * WebUserDAO.insertIpFilters does that filtering.
     */
    protected static void insert(final Connection connection, final int webUserCode, final String filterEntryDef) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement("insert into "+TABLE+"(user_id, entry_def) values (?, ?)");
            stmt.setInt(1, webUserCode);
            stmt.setString(2, filterEntryDef);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes all of the user's entries in one statement. A user with no rows simply affects zero
     * rows and raises no error.
     */
    protected static void delete(final Connection connection, final int webUserCode) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement("delete from "+TABLE+" where user_id=?");
            stmt.setInt(1, webUserCode);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

}
