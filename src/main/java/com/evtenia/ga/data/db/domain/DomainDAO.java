/*
 * Static entry point for domain persistence, where callers pass in their own Connection and no
 * method here opens, commits or closes it. Except getDefaultColumns and getEnabledDomainCount,
 * every method forwards its arguments unchanged to the static method of the same name in
 * DomainDAOImpl and returns that result. Using a sequence id from getNextDomainId as the DomainVO
 * id before insertDomain is the way to give a new domain the key that insertDomain writes.
 */
package com.evtenia.ga.data.db.domain;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DomainDAO {

    public static final String COLUMN_DOMAIN_NAME = "domain_name";
    public static final String COLUMN_DOMAIN_DESC = "domain_desc";
    public static final String COLUMN_CREATED_BY = "created_by";
    public static final String COLUMN_CREATED_ON = "created_on";
    public static final String COLUMN_MODIFIED_BY = "modified_by";
    public static final String COLUMN_MODIFIED_ON = "modified_on";

    /**
     * Builds a new list on each call holding three of the six column constants, in the order name,
     * description, modified-on; created_by, created_on and modified_by are left out. The initial
     * capacity of 8 only sizes the backing array.
     */
    public static List<String> getDefaultColumns() {
        ArrayList<String> columns = new ArrayList<>(8);

        columns.add(COLUMN_DOMAIN_NAME);
        columns.add(COLUMN_DOMAIN_DESC);
        columns.add(COLUMN_MODIFIED_ON);

        return columns;
    }

    public static List<DomainVO> getDomains(Connection conn) throws DAOException {
        return DomainDAOImpl.getDomains(conn);
    }

    /**
     * Counts dpa_domain rows whose enabled flag is the string '1', the value insertDomain writes
     * and updateStatus writes for true. It has its own query rather than delegating. If no row
     * comes back it throws NoDataFoundException, whereas DomainDAOImpl.getEnabledDomainCount
     * returns 0 in that case.
     */
    public static int getEnabledDomainCount(Connection conn) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select count(*) from dpa_domain"
                    + " where enabled='1'");

            ResultSet res = stmt.executeQuery();

            if (res.next()) {
                return res.getInt(1);
            }

            // Reached only when the count query yields no row.
            throw new NoDataFoundException("Nothing to count.");
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    public static List<DomainFolderVO> getDomainFolders(Connection conn, int domainId)
            throws DAOException {
        return DomainDAOImpl.getDomainFolders(conn, domainId);
    }

    public static void insertDomain(Connection conn, DomainVO domain) throws DAOException {
        DomainDAOImpl.insertDomain(conn, domain);
    }

    public static void updateDomain(Connection conn, DomainVO domain) throws DAOException {
        DomainDAOImpl.updateDomain(conn, domain);
    }

    public static void insertDomainFolder(Connection conn, DomainFolderVO folder) throws DAOException {
        DomainDAOImpl.insertDomainFolder(conn, folder);
    }

    public static void deleteDomainFolders(Connection conn, int domainId) throws DAOException {
        DomainDAOImpl.deleteDomainFolders(conn, domainId);
    }

    public static List<Integer> getDomainsForUser(Connection conn, int userId) throws DAOException {
        return DomainDAOImpl.getDomainsForUser(conn, userId);
    }

    public static List<Integer> getDomainsForGroup(Connection conn, int groupId) throws DAOException {
        return DomainDAOImpl.getDomainsForGroup(conn, groupId);
    }

    /**
     * Returns domains linked to the user directly or through any of the user's groups, each domain
     * once.
     */
    public static List<Integer> getConsolidatedDomainsForUser(Connection conn, int userId)
            throws DAOException {

        return DomainDAOImpl.getConsolidatedDomainsForUser(conn, userId);

    }

    /**
     * Takes no connection because the id comes from the dpa_domain sequence through
     * RDBMSDataSource.
     */
    public static int getNextDomainId() throws DAOException {
        return DomainDAOImpl.getNextDomainId();
    }

    /**
     * The delegate removes settings, folders and user, group and partner links before the domain
     * row itself.
     */
    public static void deleteDomain(Connection conn, DomainVO domain) throws DAOException {
        DomainDAOImpl.deleteDomain(conn, domain);
    }

    public static void updateStatus(Connection conn, DomainVO domain, boolean enabled) throws DAOException {
        DomainDAOImpl.updateStatus(conn, domain, enabled);
    }

    public static void deleteDomainUsers(Connection conn, DomainVO domain) throws DAOException {
        DomainDAOImpl.deleteDomainUsers(conn, domain);
    }

    public static boolean isGroupBelongToDomain(Connection conn, int groupId, int domainId)
            throws DAOException {

        return DomainDAOImpl.isGroupBelongToDomain(conn, groupId, domainId);

    }

    public static List<Integer> getDomainsForPartner(Connection conn, int partnerId) throws DAOException {
        return DomainDAOImpl.getDomainsForPartner(conn, partnerId);
    }
}
