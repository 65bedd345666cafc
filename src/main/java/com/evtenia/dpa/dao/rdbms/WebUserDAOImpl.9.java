package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

@Deprecated
public class WebUserDAOImpl implements WebUserDAO
{
	@Override
	public List<WebUserVO> getWebUsersWithAS2() throws DAOException
	{
		Connection c = null;		
		Statement s = null;		
		try
		{
			c = RDBMSDataSource.getConnection();
			s = c.createStatement();
			// Only users with an AS2 id are returned; a null or single-space as2_id is excluded.
			// The right outer join keeps users that have no dpa_wu_https_fp row, and a user with
			// several such rows appears once per row.
			ResultSet rs = s.executeQuery("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, user_pass, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, secure_form_permission, gd_link_permission, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where as2_id is not null and as2_id <> ' '");
			List<WebUserVO> vL = new ArrayList<WebUserVO>(25);
			while (rs.next())
			{
				WebUserVO vo = new WebUserVO();
				// Columns are read strictly by position with a running index, so every setter
				// below must stay in the same order as the select list. Adding, removing or moving
				// a column in the query without the matching change here shifts every later value
				// into the wrong field.
				int x = 0;					
				vo.setId(rs.getInt(++x));
				vo.setName(rs.getString(++x));
				// Text columns that hold a single space are turned back into empty strings by
				// getSpaceAsEmptyString before they reach the value object.
				vo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setPassword(rs.getString(++x));
				// The stored user_pass value is marked as already encrypted so it is not encrypted
				// a second time when the object is saved again.
				vo.setPasswordIsEncrypted(true);
				vo.setGhttpsAuthType(rs.getString(++x));
				vo.setGas2AuthType(rs.getString(++x));
				vo.setGftpesAuthType(rs.getString(++x));
				vo.setGftpsAuthType(rs.getString(++x));	
				vo.setGsftpAuthType(rs.getString(++x));
				vo.setGoFastAuthType(rs.getString(++x));
				// Flag columns are stored as strings and converted by getStringAsBoolean.
				vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setAccountExpiresOn(rs.getTimestamp(++x));
				vo.setPasswordExpirationInterval(rs.getInt(++x));
				vo.setPasswordChangedOn(rs.getTimestamp(++x));
				vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setLastLoginDate(rs.getTimestamp(++x));
				// getInt returns 0 for a SQL NULL, so a missing numeric value cannot be told apart
				// from zero here.
				vo.setServicePermissions(rs.getInt(++x));
				vo.setLoginAttempts(rs.getInt(++x));
				vo.setCreatedBy(rs.getString(++x));
				vo.setCreatedOn(rs.getTimestamp(++x));
				vo.setModifiedBy(rs.getString(++x));
				vo.setModifiedOn(rs.getTimestamp(++x));
				vo.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setIpFilterType(rs.getString(++x));
				vo.setLoginMethod(rs.getInt(++x));
				vo.setInactiveDays(rs.getInt(++x));
				vo.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++x)));
				vo.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setHttpsFingerprint(rs.getString(++x));
				vo.setFtpesFingerprint(rs.getString(++x));
				vo.setFtpsFingerprint(rs.getString(++x));
				vo.setAs2Fingerprint(rs.getString(++x));
				vo.setGoFastFingerprint(rs.getString(++x));
				vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));					
				vo.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++x)));		
				vo.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));							 
				vo.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2WhenFileExist(rs.getInt(++x));
				vo.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setSecureMailPermissions(rs.getInt(++x));
				vo.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setApprovedBy(rs.getString(++x));
				vo.setApprovedOn(rs.getTimestamp(++x));
				vo.setMaxSessions(rs.getInt(++x));
				vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setInvitedBy(rs.getString(++x));
				vo.setInvitedOn(rs.getTimestamp(++x));
				vo.setLimitTime(rs.getInt(++x));
				vo.setLimitTimeStart(rs.getString(++x));
				vo.setLimitTimeEnd(rs.getString(++x));
				vo.setLimitDays(rs.getInt(++x));
				vo.setLimitDaysOfWeek(rs.getInt(++x));
				vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				// The hash algorithm is stored as an integer code and mapped by
				// PasswordHashAlgorithm.parse.
				vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++x)));
				
				vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++x)));
				vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++x)));
				vo.setUserGoDriveDiskSpace(rs.getInt(++x));
				vo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++x)));
				
				// Activation dates can be null, because getTimestamp returns null for SQL NULL.
				vo.setGodriveActivationDate(rs.getTimestamp(++x));
				vo.setSecureMailActivationDate(rs.getTimestamp(++x));
				vo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));	
				vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				
				vo.setPesitAuthType(rs.getString(++x));
				vo.setPesitFingerprint(rs.getString(++x));
				vo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));

				vL.add(vo);
			}
			return vL;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			// The connection and statement are closed on every path, including when a SQLException
			// becomes a DAOException.
			RDBMSDataSource.close(c, s);
		}
	}
	
	@Override
	public void updatePastExpiration(boolean value, int id) throws DAOException
	{
		Connection c = null;		
		PreparedStatement ps = null;	
		try
		{
			c = RDBMSDataSource.getConnection();
			// The boolean is written in the same string form that getStringAsBoolean reads back.
			ps = c.prepareStatement("update dpa_web_user set past_expiration=? where user_id=?");
			int x = 0;
			ps.setString(++x, RDBMSUtilities.getBooleanAsString(value));
			ps.setInt(++x, id);
			// The number of rows updated is ignored, so an id that does not exist changes nothing
			// and raises no error.
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.close(c, ps);
		}
	}
	
	@Override
	public List<WebUserVO> getExpiredWebUsers() throws DAOException
	{
		Connection c = null;		
		PreparedStatement ps = null;
		try
		{
			c = RDBMSDataSource.getConnection();			
			// Only users whose account expiry has passed and whose past_expiration flag is still
			// '0' are returned. Setting the flag with updatePastExpiration keeps a user from being
			// returned again.
			ps = c.prepareStatement("select user_id, user_name, expires_on, enabled, domain_id from dpa_web_user where past_expiration='0' and expires_on < current_timestamp");
			ResultSet rs = ps.executeQuery();
			List<WebUserVO> data = new ArrayList<WebUserVO>();
			while (rs.next())
			{
				int x = 0;
				WebUserVO vo = new WebUserVO();
				vo.setId(rs.getInt(++x));
				vo.setName(rs.getString(++x));
				vo.setAccountExpiresOn(rs.getTimestamp(++x));
				vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				// DomainWorker.getDomain is called once for each row to attach the domain object.
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++x)));
				data.add(vo);
			}
			return data;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.close(c, ps);
		}
	}	
	
	@Override
	public List<String> getWebUserNamesConfiguredWithFileBasedKeys(Connection c, int domainId) throws DAOException
	{
		List<String> vl = new ArrayList<>(50);
		PreparedStatement ps = null;
		try
		{
			// A user qualifies when any of these key locations is '0': the certificate key, the
			// AS2 signature key, or one of the two AS2 extension attributes. The left join keeps
			// users without extension rows, and group by returns each name only once even when
			// several columns match.
			ps = c.prepareStatement("select dpa_web_user.user_name from dpa_web_user "
					+ " left outer join dpa_web_user_ext ext "
					+ " on dpa_web_user.user_id = ext.entity_id"
					+ " and ext.entity_type='web.user' "
					+ "    and (ext.attribute_key='as2.decryption.keyLocation'"
					+ " or ext.attribute_key='as2.mdnSignature.keyLocation') "
					+ " where dpa_web_user.domain_id=? "
					+ " and (dpa_web_user.certificate_key_location='0'"
					+ " or dpa_web_user.as2_signature_key_location = '0'"
					+ " or ext.attribute_value='0') "
					+ " group by dpa_web_user.user_name");
			ps.setInt(1, domainId);						
			ResultSet rs = ps.executeQuery();			
			while(rs.next())
				vl.add(rs.getString(1));			
			return vl;
		}
		catch(SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Uses the caller's connection and closes only its own statement. It returns the secure forms
	 * linked to the user's id, or an empty list when there are none.
	 */
	private List<SecureFormVO> getForms(Connection c, WebUserVO vo) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = c.prepareStatement("select a.sf_id, sf_name, sf_desc from dpa_secure_form a inner join dpa_sf_web_user b on a.sf_id=b.sf_id where b.user_id=?");
			ps.setInt(1, vo.getId());
			ResultSet rs = ps.executeQuery();
			List<SecureFormVO> vl = new ArrayList<SecureFormVO>();
			while(rs.next())
			{
				SecureFormVO v = new SecureFormVO();
				int x = 0;
				v.setId(rs.getInt(++x));
				v.setName(rs.getString(++x));
				v.setDescription(rs.getString(++x));
				vl.add(v);
			}
			return vl;
		}
		catch(SQLException ex)
		{
			// The message is passed on as well as the cause, unlike the other methods here.
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	private static String getBundleString(String key)
	{
		// The bundle is looked up with the system log locale current at call time, so messages
		// follow changes to that setting. A missing key raises MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.WebUserDaoMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
