package com.evtenia.dpa.dao.rdbms;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.domain.DomainWorker;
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
import java.util.List;
import java.util.function.Predicate;

/**
 * Superseded implementation; it reads web users straight from the dpa_web_user table over JDBC
 * connections taken from RDBMSDataSource.
 */
@Deprecated
public class WebUserDAOImpl implements WebUserDAO {

  @Override
  public boolean isEmailUnique(String email, String user_name) throws DAOException {
    // A null email binds a SQL NULL, and lower(NULL) never compares equal, so a null email always
    // reports as unique.
    Connection connection = null;
    PreparedStatement ps = null;
    try {
        connection = RDBMSDataSource.getConnection();

        // Email comparison is case-insensitive on both sides, so two addresses that differ only in
        // case count as the same email.
        String query = "select user_email from dpa_web_user where lower(user_email)=lower(?)";
        // When a user name is given, that user's own row is excluded so an existing user can keep
        // its current email. With null, every matching row counts, which suits a new user.
        if (user_name != null) {
            query += " and user_name_lc != lower(?)";
        }
        ps = connection.prepareStatement(query);
        ps.setString(1, email);
        if (user_name != null) {
            ps.setString(2, user_name);
        }
        ResultSet rs = ps.executeQuery();
        // Any single match is enough to report the email as taken; the row content is not read.
        if (rs.next()) {
          //email alredy exists
          return false;
        }
        return true;
      }
      catch(SQLException e) {
        // SQL failures are wrapped so that callers only handle DAOException.
        throw new DAOException(e);
      }
      finally {
        RDBMSDataSource.close(connection, ps);
      }
  }

  @Override
  public com.evtenia.dpa.dao.WebUserVO findWebUserByAS2Fingerprint(String fingerprint, String as2Id) throws DAOException {
    Connection connection = null;
    try {
        connection = RDBMSDataSource.getConnection();

        // Each related lookup below reuses this one connection, which is closed only once in the
        // finally block; the inner method closes just its statement.
        WebUserVO vo = findWebUserByAS2Fingerprint(connection, fingerprint, as2Id);
        vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
        // The PeSIT partner is loaded only for PeSIT-enabled users; for others it stays unset.
        if (vo.isPesitEnabled()) {
            vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));
        }
        vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
        vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));
        List userNames = UsernameDAO.getWebUsernames(connection, vo.getId());
        final String name = vo.getName();
        // With more than one user name, the entries equal to the primary name, ignoring case, are
        // removed and the first one left becomes the authentication alias. For example, names
        // ["Bob", "bob-cert"] with primary name "bob" give the alias "bob-cert". With one name or
        // none, no alias is set. If every entry matched the primary name, get(0) would throw
        // IndexOutOfBoundsException.
        if (userNames.size() > 1) {
            // removeIf changes the list returned by getWebUsernames in place, so that list must be
            // mutable.
            userNames.removeIf((Predicate<String>) o -> o.equalsIgnoreCase(name));
            vo.setAuthenticationAlias((String)userNames.get(0));
        }

        return vo;
    }
    finally {
        // The connection is closed on every path, including when the user is not found or a
        // related lookup fails.
        RDBMSDataSource.closeConnection(connection);
    }
  }

  private WebUserVO findWebUserByAS2Fingerprint(Connection connection, String fingerprint, String as2Id) throws DAOException {
    PreparedStatement ps = null;
    try {
        ps = connection.prepareStatement(
                                        "select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, "
                                        + "user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, "
                                        + "gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, "
                                        + "pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, "
                                        + "created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, "
                                        + "certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, "
                                        + "gofast_fingerprint, change_password_permission, as2_id, "
                                        + "as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, "
                                        + "as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, "
                                        + "secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, "
                                        + "invited_by, invited_on, limit_time, limit_time_start, limit_time_end, "
                                        + "limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, "
                                        + "gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, "
                                        + "as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, "
                                        + "sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp "
                                          + "right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id "
                                        + "where as2_fingerprint=? and as2_id=?");
          // The fingerprint is upper-cased before matching, so the lookup only finds rows whose
          // stored as2_fingerprint is upper case; as2Id is matched exactly. A null fingerprint
          // throws NullPointerException here.
          ps.setString(1, fingerprint.toUpperCase());
          ps.setString(2, as2Id);
          ResultSet rs = ps.executeQuery();
          // An empty result throws instead of returning null, so callers never receive a null user
          // from this lookup.
          if (!rs.next()) //no record found
          {
            throw new NoDataFoundException("No Record(s) Found");
          }
          // Columns are read by position, so each read below must stay in the same order as the
          // select list. Adding, removing or moving a column in the query without the matching
          // change here shifts every later value into the wrong field.
          int count = 0;
          WebUserVO vo = new WebUserVO();
          vo.setId(rs.getInt(++count));
          vo.setName(rs.getString(++count));
          vo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setGhttpsAuthType(rs.getString(++count));
          vo.setGas2AuthType(rs.getString(++count));
          vo.setGftpesAuthType(rs.getString(++count));
          vo.setGftpsAuthType(rs.getString(++count));
          vo.setGsftpAuthType(rs.getString(++count));
          vo.setGoFastAuthType(rs.getString(++count));
          vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setAccountExpiresOn(rs.getTimestamp(++count));

          vo.setPasswordExpirationInterval(rs.getInt(++count));
          vo.setPasswordChangedOn(rs.getTimestamp(++count));
          vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setLastLoginDate(rs.getTimestamp(++count));
          vo.setServicePermissions(rs.getInt(++count));
          vo.setLoginAttempts(rs.getInt(++count));
          vo.setCreatedBy(rs.getString(++count));
          vo.setCreatedOn(rs.getTimestamp(++count));
          vo.setModifiedBy(rs.getString(++count));
          vo.setModifiedOn(rs.getTimestamp(++count));
          vo.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setIpFilterType(rs.getString(++count));
          vo.setLoginMethod(rs.getInt(++count));
          vo.setInactiveDays(rs.getInt(++count));
          vo.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++count)));
          vo.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setHttpsFingerprint(rs.getString(++count));
          vo.setFtpesFingerprint(rs.getString(++count));
          vo.setFtpsFingerprint(rs.getString(++count));
          vo.setAs2Fingerprint(rs.getString(++count));
          vo.setGoFastFingerprint(rs.getString(++count));
          vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++count)));
          vo.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2WhenFileExist(rs.getInt(++count));
          vo.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));

          vo.setSecureMailPermissions(rs.getInt(++count));
          vo.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setApprovedBy(rs.getString(++count));
          vo.setApprovedOn(rs.getTimestamp(++count));
          vo.setMaxSessions(rs.getInt(++count));
          vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setInvitedBy(rs.getString(++count));
          vo.setInvitedOn(rs.getTimestamp(++count));
          vo.setLimitTime(rs.getInt(++count));
          vo.setLimitTimeStart(rs.getString(++count));
          vo.setLimitTimeEnd(rs.getString(++count));
          vo.setLimitDays(rs.getInt(++count));
          vo.setLimitDaysOfWeek(rs.getInt(++count));
          vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++count)));
          vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++count)));
          vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++count)));
          vo.setUserGoDriveDiskSpace(rs.getInt(++count));
          vo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++count)));
          vo.setGodriveActivationDate(rs.getTimestamp(++count));
          vo.setSecureMailActivationDate(rs.getTimestamp(++count));

          vo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setDomain(DomainWorker.getDomain(rs.getInt(++count)));
          vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++count)));
          vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
          vo.setPesitAuthType(rs.getString(++count));
          vo.setPesitFingerprint(rs.getString(++count));
          vo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));

          // Groups are loaded through the same connection before the duplicate check below, so
          // they are fetched even when the lookup then fails.
          vo.setGroups(getGroups(connection, vo,
                                 vo.getDomain().getId()));

          // The fingerprint and AS2 id pair must identify one user; a second row is treated as
          // corrupt data rather than picking the first. Because of the right outer join, a user
          // with several dpa_wu_https_fp rows also yields several rows and fails here.
          if (rs.next()) {
              throw new DataIntegrityException("More than one web user found");
          }

          return vo;
      }

      catch (SQLException e) {
          throw new DAOException(e);
      }
      finally {
          RDBMSDataSource.closeStatement(ps);
      }
    }

      /**
       * Loads every user with this AS2 id and fills in the same related details as the
       * single-fingerprint lookup, one round of queries per user on a shared connection.
       */
      @Override
      public List<WebUserVO> findWebUsersByAS2ID(String as2Id) throws DAOException
      {
          Connection connection = null;
          try
          {
              connection = RDBMSDataSource.getConnection();

              List<WebUserVO> vos = findWebUsersByAS2ID(connection, as2Id);
              for (WebUserVO vo : vos)
              {
                  vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
                  if (vo.isPesitEnabled())
                  {
                      vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));
                  }
                  vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
                  vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));
                  List<String> userNames = UsernameDAO.getWebUsernames(connection, vo.getId());
                  final String name = vo.getName();
                  // Same alias rule as in the fingerprint lookup: the primary name is dropped,
                  // ignoring case, and the first remaining name becomes the alias.
                  if (userNames.size() > 1)
                  {
                      userNames.removeIf(elem -> elem.equalsIgnoreCase(name));
                      vo.setAuthenticationAlias(userNames.get(0));
                  }

              }
              return vos;
          }
          finally
          {
              RDBMSDataSource.closeConnection(connection);
          }
      }
}
