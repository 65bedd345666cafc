package com.evtenia.dpa.dao.rdbms;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDAO;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.username.UsernameDAO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.function.Predicate;

@Deprecated
public class WebUserDAOImpl implements WebUserDAO {
    @Override
    public WebUserVO getDetails(Connection connection, WebUserVO vo, boolean loadGroups, boolean loadIpFilters,
            boolean loadCidrs, boolean virtualFileDetails, int groupDetails, boolean loadForms,
            boolean loadHomeDirectory) throws DAOException {
        PreparedStatement st = null;
        ResultSet rs;

        try {
            // The right outer join keeps the user row even when it has no dpa_wu_https_fp entry.
            // If a user has several such entries, the query returns several rows, and only the
            // first one is read.
            st = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, user_pass, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, totp_secret, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where dpa_web_user.user_id=?");
            st.setInt(1, vo.getId());
            rs = st.executeQuery();

            // A missing user is reported as NoDataFoundException rather than as a null return.
            if (!rs.next())
                throw new NoDataFoundException("No Record(s) Found");

            WebUserVO details = new WebUserVO();

            // The setters read columns by position, and k advances once per column. They must
            // follow the exact order of the select list above. Adding, removing or moving a column
            // in the query without the matching setter shifts every later value into the wrong
            // field.
            int k = 1;
            details.setId(rs.getInt(k++));
            details.setName(rs.getString(k++));
            details.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setPassword(rs.getString(k++));
            // The stored value is the hashed or encrypted form, so it is marked as such. This
            // stops callers from hashing it again or treating it as plain text.
            details.setPasswordIsEncrypted(true);
            details.setGhttpsAuthType(rs.getString(k++));
            details.setGas2AuthType(rs.getString(k++));
            details.setGftpesAuthType(rs.getString(k++));
            details.setGftpsAuthType(rs.getString(k++));
            details.setGsftpAuthType(rs.getString(k++));
            details.setGoFastAuthType(rs.getString(k++));
            details.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setAccountExpiresOn(rs.getTimestamp(k++));
            details.setPasswordExpirationInterval(rs.getInt(k++));
            details.setPasswordChangedOn(rs.getTimestamp(k++));
            details.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setLastLoginDate(rs.getTimestamp(k++));
            details.setServicePermissions(rs.getInt(k++));
            details.setLoginAttempts(rs.getInt(k++));
            details.setCreatedBy(rs.getString(k++));
            details.setCreatedOn(rs.getTimestamp(k++));
            details.setModifiedBy(rs.getString(k++));
            details.setModifiedOn(rs.getTimestamp(k++));
            details.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setIpFilterType(rs.getString(k++));
            details.setLoginMethod(rs.getInt(k++));
            details.setInactiveDays(rs.getInt(k++));
            details.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(k++)));
            details.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setHttpsFingerprint(rs.getString(k++));
            details.setFtpesFingerprint(rs.getString(k++));
            details.setFtpsFingerprint(rs.getString(k++));
            details.setAs2Fingerprint(rs.getString(k++));
            details.setGoFastFingerprint(rs.getString(k++));
            details.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(k++)));
            details.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2WhenFileExist(rs.getInt(k++));
            details.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setSecureMailPermissions(rs.getInt(k++));
            details.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setApprovedBy(rs.getString(k++));
            details.setApprovedOn(rs.getTimestamp(k++));
            details.setMaxSessions(rs.getInt(k++));
            details.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setInvitedBy(rs.getString(k++));
            details.setInvitedOn(rs.getTimestamp(k++));
            details.setLimitTime(rs.getInt(k++));
            details.setLimitTimeStart(rs.getString(k++));
            details.setLimitTimeEnd(rs.getString(k++));
            details.setLimitDays(rs.getInt(k++));
            details.setLimitDaysOfWeek(rs.getInt(k++));
            details.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(k++)));
            details.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(k++)));
            details.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(k++)));
            details.setUserGoDriveDiskSpace(rs.getInt(k++));
            details.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(k++)));
            details.setGodriveActivationDate(rs.getTimestamp(k++));
            details.setSecureMailActivationDate(rs.getTimestamp(k++));
            details.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setDomain(DomainWorker.getDomain(rs.getInt(k++)));
            details.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setPesitAuthType(rs.getString(k++));
            details.setPesitFingerprint(rs.getString(k++));
            details.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            if (loadGroups)
                details.setGroups(getGroups(connection, details, groupDetails));
            if (loadIpFilters)
                details.setIpFilterEntries(com.evtenia.ga.data.db.webuser.WebUserDAO.getIpFilterEntries(connection,
                        details.getId()));
            if (loadCidrs)
                details.setCidrs(com.evtenia.ga.data.db.webuser.WebUserDAO.getCIDREntries(connection, vo.getId()));
            if (loadForms)
                details.setForms(getForms(connection, details));
            // virtualFileDetails only takes effect when the home directory is loaded.
            if (loadHomeDirectory)
                details.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, details, virtualFileDetails));
            return details;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            // Only the statement is closed, because the connection belongs to the caller, who may
            // still use it for the later group, form or home-directory loads. The result set is
            // not closed here.
            RDBMSDataSource.closeStatement(st);
        }
    }

    @Override
    public Timestamp getPasswordChangedOn(int userId) throws DAOException {
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        int k;
        Timestamp ts;
        try {
            connection = RDBMSDataSource.getConnection();
            st = connection.prepareStatement("select pwd_changed_on from dpa_web_user where user_id=?");
            k = 1;
            st.setInt(k++, userId);
            rs = st.executeQuery();
            if (rs.next()) {
                ts = rs.getTimestamp(1);
            } else
                throw new NoDataFoundException("No Record(s) Found");
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            // The connection is opened here, so it is closed here as well, on both success and
            // failure.
            RDBMSDataSource.close(connection, st);
        }
        return (ts);
    }

    @Override
    public String getAuthType(String userName, int serviceCode) throws DAOException {
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        int k;
        String result;
        String columnName = null;

        // Service codes are single bit flags (1, 2, 4, 8, 16, 32), and each maps to one auth-type
        // column. The column name is joined into the SQL, so it must only ever come from this
        // fixed mapping, never from input. Any other code, including a combination such as 3, is
        // rejected before a connection is opened.
        if (serviceCode == 1) {
            columnName = "ghttps_auth_type";
        } else if (serviceCode == 16) {
            columnName = "gas2_auth_type";
        } else if (serviceCode == 2) {
            columnName = "gftpes_auth_type";
        } else if (serviceCode == 4) {
            columnName = "gftps_auth_type";
        } else if (serviceCode == 8) {
            columnName = "gsftp_auth_type";
        } else if (serviceCode == 32) {
            columnName = "gofast_auth_type";
        } else
            throw new DAOException("Invalid service code: " + serviceCode);

        try {
            connection = RDBMSDataSource.getConnection();
            st = connection.prepareStatement("select "
                    + columnName + " from dpa_web_user where user_name_lc=lower(?)");
            k = 1;
            st.setString(k++, userName);
            rs = st.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            } else
                throw new NoDataFoundException("No Record(s) Found");
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.close(connection, st);
        }
        return (result);
    }

    @Override
    public WebUserVO findWebUser(String userName) throws DAOException {
        // By default groups are not loaded, but forms are, through findWebUser(String, boolean).
        return (findWebUser(userName, false));
    }

    @Override
    public WebUserVO findWebUser(Connection connection, String userName) throws DAOException {
        // This variant uses the caller's connection and does not close it. It never loads groups
        // or forms, but it does attach the extension, PeSIT partner, AS4 data and alias, the same
        // as the variant that opens its own connection.
        WebUserVO vo = findWebUser(connection, userName, false, false);

        vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));

        // The PeSIT partner is looked up only for users flagged as PeSIT-enabled. For all other
        // users it is left unset.
        if (vo.isPesitEnabled())
            vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));

        vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
        vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));

        final List<String> users = UsernameDAO.getWebUsernames(connection, vo.getId());
        final String uName = vo.getName();
        if (users.size() > 1) {
            // Each stored login name that matches the primary name, ignoring case, is removed, and
            // the first one left becomes the alias. If every entry matches the primary name
            // ignoring case, the list ends up empty and get(0) throws IndexOutOfBoundsException.
            // When there is one entry or none, no alias is set.
            users.removeIf((Predicate<String>) u -> u.equalsIgnoreCase(uName));
            vo.setAuthenticationAlias(users.get(0));
        }
        return vo;
    }

    @Override
    public WebUserVO findWebUser(String userName, boolean groups) throws DAOException {
        // Forms are loaded by default in this variant.
        return (findWebUser(userName, groups, true));
    }

    @Override
    public WebUserVO findWebUser(String userName, boolean groups, boolean forms) throws DAOException {
        Connection connection = null;
        try {
            // A connection is opened for this call and closed in finally, even when the lookup
            // throws. Any SQLException raised by getConnection is handled by that helper, because
            // this method has no catch block.
            connection = RDBMSDataSource.getConnection();
            WebUserVO vo = findWebUser(connection, userName, groups, forms);
            vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
            if (vo.isPesitEnabled())
                vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));
            vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
            vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));
            final List<String> users = UsernameDAO.getWebUsernames(connection, vo.getId());
            final String uName = vo.getName();
            if (users.size() > 1) {
                // This alias rule is the same as in findWebUser(Connection, String). A list of
                // more than one name whose every entry equals the primary name, ignoring case,
                // ends up empty and makes get(0) throw.
                users.removeIf((Predicate<String>) u -> u.equalsIgnoreCase(uName));
                vo.setAuthenticationAlias(users.get(0));
            }
            return vo;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }
}
