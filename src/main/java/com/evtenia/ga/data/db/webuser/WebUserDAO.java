/*
 * Static facade over WebUserDAOImpl and the HTTPS fingerprint, IP filter and CIDR DAO
 * implementations, where each method works on a Connection the caller supplies, so the caller owns
 * the connection's lifetime and any transaction. Most methods forward unchanged. A few add their
 * own logic: they attach groups to users loaded by the multi-factor and login queries, ignore
 * empty fingerprints, drop duplicate IP filter entries, and skip null or empty CIDR sets. None of
 * the insert wrappers removes existing rows, so a caller that replaces a user's fingerprint,
 * filters or CIDRs calls the matching delete first.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access layer wrapper for WebUser, WebGroup, and related features.
 * Delegates to WebUserDAOImpl and the related web user DAO implementations.
 *
 */
public class WebUserDAO {

    // create

    public static int insert(final Connection conn, final WebUserVO wu, final EncryptionInfo encryptionInfo) throws DAOException {
        return WebUserDAOImpl.insert(conn, wu, encryptionInfo);
    }

    // update

    public static void update(final Connection conn, final WebUserVO wu, final boolean updatePassword) throws DAOException {
        WebUserDAOImpl.update(conn, wu, updatePassword);
    }

    // read

    public static List<WebUserVO> search(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domainFilters, final boolean expandAssignedDomains, final int firstRow, final int maxRows, final ColumnDefinition colDef, final SortOrder sortingOrder, final boolean fullInfo) throws DAOException {
        return WebUserDAOImpl.search(conn, filters, domainFilters, expandAssignedDomains, firstRow, maxRows, colDef, sortingOrder, fullInfo);
    }

    /**
     * Takes the same filter and domain arguments as search but no paging or sorting, so a paged
     * list and its total can be built from one filter set.
     */
    public static int searchCount(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domainFilters, final boolean expandAssignedDomains) throws DAOException {
        return WebUserDAOImpl.searchCount(conn, filters, domainFilters, expandAssignedDomains);
    }

    // delete

    public static void disableUser(final Connection connection, final WebUserVO wu) throws DAOException {
        WebUserDAOImpl.disableUser(connection, wu);
    }

    // misc webuser

    public static void updateWebUserTwoFactorTOTPSecret(Connection connection, WebUserVO wu) throws DAOException {
        WebUserDAOImpl.updateTwoFactorTOTPSecret(connection, wu);
    }

    public static void updateEmail(Connection connection, int webUserCode, String emailAddress) throws DAOException {
        WebUserDAOImpl.updateEmail(connection, webUserCode, emailAddress);
    }

    public static void updateMobilePhone(Connection connection, int webUserCode, String phoneNumber, String iso3166Alpha2Code) throws DAOException {
        WebUserDAOImpl.updateMobilePhone(connection, webUserCode, phoneNumber, iso3166Alpha2Code);
    }

    public static int getWebUserCount(Connection connection) throws DAOException {
        return WebUserDAOImpl.getWebUserCount(connection);
    }

    public static List<BasicVO> getBasicWebUsers(Connection connection) throws DAOException {
        return WebUserDAOImpl.getBasicWebUsers(connection);
    }

    public static int getEnabledWebUserCount(Connection connection) throws DAOException {
        return WebUserDAOImpl.getEnabledWebUserCount(connection);
    }

    public static int getActivatedGoDriveWebUserCount(Connection connection) throws DAOException {
        return WebUserDAOImpl.getActivatedGoDriveWebUserCount(connection);
    }

    public static List<WebUserVO> getNonMutiFactorWebUsers(Connection connection, List<String> excludedUsers) throws DAOException {
        //load the basic pertinent user elements
        List<WebUserVO> users = new ArrayList(10);
        users = WebUserDAOImpl.getNonMutiFactorWebUsers(connection, excludedUsers);
        //need to load the groups for each user
        WebUserVO basicUser;
        // Each user costs one extra group query, so N users mean N+1 queries in all.
        for (int i = 0; i < users.size(); i++) {
            basicUser = users.get(i);
            // Passes -1 as domainId, whereas findWebUserForLogin passes the user's own domain id.
            // The VOs in the returned list are changed in place.
            basicUser.setGroups(WebUserDAOImpl.getWebUserGroups(connection, basicUser, -1));
        }
        return users;
    }

    public static int getSecureMailActiveUserCount(final Connection connection) throws DAOException {
        return WebUserDAOImpl.getSecureMailActiveUserCount(connection);
    }

    public static void updateSecureMailLicenseActivation(final Connection connection, final int webUserCode, final Timestamp licenseActivationDate) throws DAOException {
        WebUserDAOImpl.updateSecureMailLicenseActivation(connection, webUserCode, licenseActivationDate);
    }

    public static void resetActiveSecureMailUsersOverLicense(final Connection connection, final int gaSecureMailLicensedUsers) throws DAOException {
        WebUserDAOImpl.resetActiveSecureMailUsersOverLicense(connection, gaSecureMailLicensedUsers);
    }

    // identifies the web user based on AS4 partner id
    public static WebUserVO findWebUserByAS4PartnerID(Connection connection, String partnerID) throws DAOException {
        return WebUserDAOImpl.findWebUserByAS4PartnerID(connection, partnerID);
    }

    // identifies the web user based on AS4 partner fingerprint
    public static WebUserVO findWebUserByAS4Fingerprint(Connection connection, String fingerprint) throws DAOException {
        return WebUserDAOImpl.findWebUserByAS4Fingerprint(connection, fingerprint);
    }

    /**
     * Finds web user by https fingerprint
     * @param connection
     * @param fingerprint
     * @return
     * @throws DAOException
     */
    public static WebUserVO findWebUserByHttpsFingerprint(Connection connection, String fingerprint) throws DAOException {
        return WebUserDAOImpl.findWebUserByHttpsFingerprint(connection, fingerprint);
    }

    public static List<WebGroupVO> getWebUserGroups(Connection connection, WebUserVO webUser, int domainId) throws DAOException {
        return WebUserDAOImpl.getWebUserGroups(connection, webUser, domainId);
    }

    public static WebUserVO getAnonymousWebUser(Connection connection) throws DAOException {
        return WebUserDAOImpl.getAnonymousWebUser(connection);
    }

    public static void insertHttpsFingerprint(Connection connection, int webUserCode, String fingerprint) throws DAOException {
        // A null or empty fingerprint, as judged by StringUtilities.isEmpty, returns without
        // touching the database, so callers can pass an optional value straight through.
        if (StringUtilities.isEmpty(fingerprint)) {
            return;
        }

        // The insert stores the fingerprint upper-cased. It reports a data integrity violation as
        // HTTPSFingerprintDataIntegrityException rather than a plain DAOException.
        WebUserHTTPSFingerprintDAOImpl.insert(connection, webUserCode, fingerprint);
    }

    public static void deleteHttpsFingerprint(Connection connection, int webUserCode) throws DAOException {
        WebUserHTTPSFingerprintDAOImpl.delete(connection, webUserCode);
    }

    public static List<CustomString> getIpFilterEntries(Connection connection, int webUserCode) throws DAOException {
        return WebUserIPFilterDAOImpl.get(connection, webUserCode);
    }

    public static void insertIpFilters(Connection connection, int webUserCode, List<CustomString> ipFilterEntries) throws DAOException {
        // eliminating duplicates entries
        Set<String> distinctIpFilterEntries = new LinkedHashSet<>();
        // A null list inserts nothing, the same as an empty one.
        if (ipFilterEntries != null) {
            for (CustomString ipFilterEntry : ipFilterEntries) {
                // Blank entries are dropped before they reach the set, so they never become rows.
                if (StringUtilities.isEmpty(ipFilterEntry.getValue())) {
                    continue;
                }
                distinctIpFilterEntries.add(ipFilterEntry.getValue());
            }
        }
        // One insert statement runs per distinct entry. If one fails with a DAOException, rows
        // already inserted stay unless the caller's transaction is rolled back.
        for (String distinctIpFilterEntry : distinctIpFilterEntries) {
            WebUserIPFilterDAOImpl.insert(connection, webUserCode, distinctIpFilterEntry);
        }
    }

    public static void deleteIpFilters(Connection connection, int webUserCode) throws DAOException {
        WebUserIPFilterDAOImpl.delete(connection, webUserCode);
    }

    public static Set<CIDR> getCIDREntries(Connection connection, int webUserCode) throws DAOException {
        return WebUserCIDRDAOImpl.get(connection, webUserCode);
    }

    public static void insertCidrs(Connection connection, int webUserCode, Set<CIDR> cidrEntries) throws DAOException {
        // A null or empty set returns at once. The entries are not de-duplicated here because the
        // Set already holds distinct CIDRs under CIDR's equality.
        if ((cidrEntries == null) || (cidrEntries.isEmpty())) {
            return;
        }
        for (CIDR cidr : cidrEntries) {
            WebUserCIDRDAOImpl.insert(connection, webUserCode, cidr);
        }
    }

    /**
     * Removes every CIDR row for the user. Pair it with insertCidrs when replacing a user's list.
     */
    public static void deleteCidrs(Connection connection, int webUserCode) throws DAOException {
        WebUserCIDRDAOImpl.delete(connection, webUserCode);
    }

    public static WebUserVO findWebUserForLogin(Connection connection, String login) throws DAOException {
        WebUserVO webUser = WebUserDAOImpl.findWebUserForLogin(connection, login);
        // Groups are loaded for the user's own domain id, so only group memberships in that domain
        // are attached to the returned user.
        webUser.setGroups(getWebUserGroups(connection, webUser, webUser.getDomain().getId()));
        return webUser;
    }

    public static WebUserVO getWebUserCredentials(Connection connection, String loginId) throws DAOException {
        return WebUserDAOImpl.getWebUserCredentials(connection, loginId);
    }

}
