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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@Deprecated
public class WebUserDAOImpl
  implements WebUserDAO
{
  /**
   * Loads one user by name on a connection owned by the caller. Only the statement is closed here;
   * the connection stays open so the caller can keep using it. Groups and the home directory are
   * loaded only when asked for, on that same connection.
   */
  private WebUserVO findWebUser(Connection connection, String userName, boolean loadGroups, boolean loadHomeDirectory)
    throws DAOException
  {
    
    PreparedStatement ps = null;
    try
    {
      // The right outer join keeps users that have no row in dpa_wu_https_fp; their fingerprint
      // columns come back null. If a user has several fingerprint rows, only the first row
      // returned is read. The name is matched against user_name_lc with lower(?), so the lookup
      // ignores case.
      ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, totp_secret, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where user_name_lc=lower(?)");
      ps.setString(1, userName);
      ResultSet rs = ps.executeQuery();
      // An empty result, from an unknown name or, in the password lookup, a non-matching password,
      // ends the lookup with a NoDataFoundException instead of returning null.
      if (!rs.next()) {
        throw new NoDataFoundException("No Record(s) Found");
      }
      
      // Columns are read strictly by position: each getter pre-increments this counter, so the
      // first read uses index 1 as JDBC requires. Adding, removing or reordering a column in the
      // select list means making the same change in the setter sequence below, or every later
      // field gets its neighbour's value.
      int column = 0;
      WebUserVO vo = new WebUserVO();
      vo.setId(rs.getInt(++column));
      vo.setName(rs.getString(++column));
      // Text columns that go through getSpaceAsEmptyString are normalised by that helper; columns
      // read with plain getString, such as the auth types and fingerprints, keep exactly what the
      // database returned, including null.
      vo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setGhttpsAuthType(rs.getString(++column));
      vo.setGas2AuthType(rs.getString(++column));
      vo.setGftpesAuthType(rs.getString(++column));
      vo.setGftpsAuthType(rs.getString(++column));
      vo.setGsftpAuthType(rs.getString(++column));
      vo.setGoFastAuthType(rs.getString(++column));
      // Flag columns are stored as strings and turned into booleans by getStringAsBoolean.
      vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAccountExpiresOn(rs.getTimestamp(++column));
      // getInt returns 0 for SQL NULL, so a missing interval, count or limit value reads as 0
      // rather than failing.
      vo.setPasswordExpirationInterval(rs.getInt(++column));
      vo.setPasswordChangedOn(rs.getTimestamp(++column));
      vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setLastLoginDate(rs.getTimestamp(++column));
      vo.setServicePermissions(rs.getInt(++column));
      vo.setLoginAttempts(rs.getInt(++column));
      vo.setCreatedBy(rs.getString(++column));
      vo.setCreatedOn(rs.getTimestamp(++column));
      vo.setModifiedBy(rs.getString(++column));
      vo.setModifiedOn(rs.getTimestamp(++column));
      vo.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setIpFilterType(rs.getString(++column));
      vo.setLoginMethod(rs.getInt(++column));
      vo.setInactiveDays(rs.getInt(++column));
      // The stored code is turned into a KeyLocation here, so the value object holds the parsed
      // type rather than the raw code.
      vo.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++column)));
      vo.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setHttpsFingerprint(rs.getString(++column));
      vo.setFtpesFingerprint(rs.getString(++column));
      vo.setFtpsFingerprint(rs.getString(++column));
      vo.setAs2Fingerprint(rs.getString(++column));
      vo.setGoFastFingerprint(rs.getString(++column));
      vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++column)));
      vo.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2WhenFileExist(rs.getInt(++column));
      vo.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setSecureMailPermissions(rs.getInt(++column));
      vo.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setApprovedBy(rs.getString(++column));
      vo.setApprovedOn(rs.getTimestamp(++column));
      vo.setMaxSessions(rs.getInt(++column));
      vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setInvitedBy(rs.getString(++column));
      vo.setInvitedOn(rs.getTimestamp(++column));
      vo.setLimitTime(rs.getInt(++column));
      vo.setLimitTimeStart(rs.getString(++column));
      vo.setLimitTimeEnd(rs.getString(++column));
      vo.setLimitDays(rs.getInt(++column));
      vo.setLimitDaysOfWeek(rs.getInt(++column));
      vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      // The hash algorithm is stored as an integer code and parsed from getInt, so a null column
      // is parsed as 0.
      vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++column)));
      vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++column)));
      vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++column)));
      vo.setUserGoDriveDiskSpace(rs.getInt(++column));
      vo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++column)));
      vo.setGodriveActivationDate(rs.getTimestamp(++column));
      vo.setSecureMailActivationDate(rs.getTimestamp(++column));
      vo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      // A null domain_id reads as 0 through getInt, so the domain lookup is then given 0.
      vo.setDomain(DomainWorker.getDomain(rs.getInt(++column)));
      vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));      
      vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setPesitAuthType(rs.getString(++column));
      vo.setPesitFingerprint(rs.getString(++column));
      vo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      
      if (loadGroups) {
        // The groups lookup uses the domain id, so it must run after the domain has been set
        // above.
        vo.setGroups(getGroups(connection, vo, vo.getDomain().getId()));
      }
      if (loadHomeDirectory) {
        // The virtual-file lookup is given the loadGroups flag and runs after the groups are set,
        // so when groups were loaded they are already on the user object it receives.
        vo.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, vo, loadGroups));
      }
      return vo;
    }
    catch (SQLException e)
    {
      // SQL failures are wrapped so callers only deal with DAOException.
      throw new DAOException(e);
    }
    finally
    {
      // Only the statement is closed; the connection belongs to the caller.
      RDBMSDataSource.closeStatement(ps);
    }
  }
  
  /**
   * Looks up a user by name and stored password on its own connection, which is always closed
   * before returning. No groups or home directory are loaded here.
   */
  @Override
  public WebUserVO findWebUser(String userName, String password)
    throws DAOException
  {
    Connection connection = null;
    PreparedStatement ps = null;
    try
    {
      connection = RDBMSDataSource.getConnection();
      
      // Same join and case-insensitive name match as the private lookup, with the extra condition
      // that user_pass equals the given value exactly. The password is bound as passed in, so the
      // caller must supply it in the form stored in that column.
      ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where user_name_lc=lower(?) and user_pass=?");
      ps.setString(1, userName);
      ps.setString(2, password);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        // An unknown name and a wrong password both end up here, with the same exception.
        throw new NoDataFoundException("No Record(s) Found");
      }
      int column = 0;
      WebUserVO vo = new WebUserVO();
      vo.setId(rs.getInt(++column));
      vo.setName(rs.getString(++column));
      vo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setGhttpsAuthType(rs.getString(++column));
      vo.setGas2AuthType(rs.getString(++column));
      vo.setGftpesAuthType(rs.getString(++column));
      vo.setGftpsAuthType(rs.getString(++column));
      vo.setGsftpAuthType(rs.getString(++column));
      vo.setGoFastAuthType(rs.getString(++column));
      vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAccountExpiresOn(rs.getTimestamp(++column));
      vo.setPasswordExpirationInterval(rs.getInt(++column));
      vo.setPasswordChangedOn(rs.getTimestamp(++column));
      vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setLastLoginDate(rs.getTimestamp(++column));
      vo.setServicePermissions(rs.getInt(++column));
      vo.setLoginAttempts(rs.getInt(++column));
      vo.setCreatedBy(rs.getString(++column));
      vo.setCreatedOn(rs.getTimestamp(++column));
      vo.setModifiedBy(rs.getString(++column));
      vo.setModifiedOn(rs.getTimestamp(++column));
      vo.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setIpFilterType(rs.getString(++column));
      vo.setLoginMethod(rs.getInt(++column));
      vo.setInactiveDays(rs.getInt(++column));
      vo.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++column)));
      vo.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setHttpsFingerprint(rs.getString(++column));
      vo.setFtpesFingerprint(rs.getString(++column));
      vo.setFtpsFingerprint(rs.getString(++column));
      vo.setAs2Fingerprint(rs.getString(++column));
      vo.setGoFastFingerprint(rs.getString(++column));
      vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++column)));
      vo.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2WhenFileExist(rs.getInt(++column));
      vo.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setSecureMailPermissions(rs.getInt(++column));
      vo.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setApprovedBy(rs.getString(++column));
      vo.setApprovedOn(rs.getTimestamp(++column));
      vo.setMaxSessions(rs.getInt(++column));
      vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setInvitedBy(rs.getString(++column));
      vo.setInvitedOn(rs.getTimestamp(++column));
      vo.setLimitTime(rs.getInt(++column));
      vo.setLimitTimeStart(rs.getString(++column));
      vo.setLimitTimeEnd(rs.getString(++column));
      vo.setLimitDays(rs.getInt(++column));
      vo.setLimitDaysOfWeek(rs.getInt(++column));
      vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++column)));
      vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++column)));
      vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++column)));
      vo.setUserGoDriveDiskSpace(rs.getInt(++column));
      vo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++column)));
      vo.setGodriveActivationDate(rs.getTimestamp(++column));
      vo.setSecureMailActivationDate(rs.getTimestamp(++column));
      vo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setDomain(DomainWorker.getDomain(rs.getInt(++column)));
      vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      // This query selects no totp_secret column, so from here on every index is one lower than in
      // the private lookup and the encrypted TOTP secret is never set on the returned object. Keep
      // the two select lists and their read sequences in step separately.
      vo.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));      
      vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setPesitAuthType(rs.getString(++column));
      vo.setPesitFingerprint(rs.getString(++column));
      vo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      
      return vo;
    }
    catch (SQLException e)
    {
      throw new DAOException(e);
    }
    finally
    {
      // This method opened the connection, so it closes both the connection and the statement, on
      // success and on failure alike.
      RDBMSDataSource.close(connection, ps);
    }
  }  
 
}
