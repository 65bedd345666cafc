package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public class WebUserDAOImpl implements WebUserDAO
{
	/**
	 * Loads every user whose AS2 id matches, together with their groups; returns an empty list
	 * when none match.
	 */
	private List<WebUserVO> findWebUsersByAS2ID(Connection c,String as2ID) throws DAOException
	{
		List<WebUserVO> apps = new ArrayList<WebUserVO>(10);
		PreparedStatement stmt = null;
		
		try
		{
			 // The right outer join keeps users that have no row in dpa_wu_https_fp; the column
			 // order here must match the ++i reads below exactly, so adding or moving a column
			 // means changing both places together.
			 stmt = c.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where as2_id=?");
			  stmt.setString(1, as2ID);
			  ResultSet rs = stmt.executeQuery();
			  int i=0;
			  
			  while (rs.next())
			  {
				 // The column index restarts at 0 for each row, so the first ++i reads column 1.
				 i=0;
				 WebUserVO app = new WebUserVO();
				 app.setId(rs.getInt(++i));
				 app.setName(rs.getString(++i));
				 app.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setGhttpsAuthType(rs.getString(++i));
				 app.setGas2AuthType(rs.getString(++i));
				 app.setGftpesAuthType(rs.getString(++i));
				 app.setGftpsAuthType(rs.getString(++i));
				 app.setGsftpAuthType(rs.getString(++i));
				 app.setGoFastAuthType(rs.getString(++i));
				 app.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setAccountExpiresOn(rs.getTimestamp(++i));
				 app.setPasswordExpirationInterval(rs.getInt(++i));
				 app.setPasswordChangedOn(rs.getTimestamp(++i));
				 app.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setLastLoginDate(rs.getTimestamp(++i));
				 app.setServicePermissions(rs.getInt(++i));
				 app.setLoginAttempts(rs.getInt(++i));
				 app.setCreatedBy(rs.getString(++i));
				 app.setCreatedOn(rs.getTimestamp(++i));
				 app.setModifiedBy(rs.getString(++i));
				 app.setModifiedOn(rs.getTimestamp(++i));
				 app.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setIpFilterType(rs.getString(++i));
				 app.setLoginMethod(rs.getInt(++i));
				 app.setInactiveDays(rs.getInt(++i));
				 app.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
				 app.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setHttpsFingerprint(rs.getString(++i));
				 app.setFtpesFingerprint(rs.getString(++i));
				 app.setFtpsFingerprint(rs.getString(++i));
				 app.setAs2Fingerprint(rs.getString(++i));
				 app.setGoFastFingerprint(rs.getString(++i));
				 app.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
				 app.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2WhenFileExist(rs.getInt(++i));
				 app.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setSecureMailPermissions(rs.getInt(++i));
				 app.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setApprovedBy(rs.getString(++i));
				 app.setApprovedOn(rs.getTimestamp(++i));
				 app.setMaxSessions(rs.getInt(++i));
				 app.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setInvitedBy(rs.getString(++i));
				 app.setInvitedOn(rs.getTimestamp(++i));
				 app.setLimitTime(rs.getInt(++i));
				 app.setLimitTimeStart(rs.getString(++i));
				 app.setLimitTimeEnd(rs.getString(++i));
				 app.setLimitDays(rs.getInt(++i));
				 app.setLimitDaysOfWeek(rs.getInt(++i));
				 app.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
				 app.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
				 app.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
				 app.setUserGoDriveDiskSpace(rs.getInt(++i));
				 app.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i)));
				 app.setGodriveActivationDate(rs.getTimestamp(++i));
				 app.setSecureMailActivationDate(rs.getTimestamp(++i));
				 app.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 // The domain is resolved from its id and then used for the group lookup below, so
				 // a null domain here would fail at getGroups.
				 app.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				 app.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				 app.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 app.setPesitAuthType(rs.getString(++i));
				 app.setPesitFingerprint(rs.getString(++i));
				 app.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				 // Groups are read on the same connection while the outer result set is still
				 // open.
				 app.setGroups(getGroups(c,app,app.getDomain().getId()));
                 apps.add(app);
			  }
		} 
		catch (final SQLException sqlE)
		{
			throw new DAOException(sqlE);
		}
		finally
		{
			// Only the statement is closed; the connection belongs to the caller.
			RDBMSDataSource.closeStatement(stmt);
			stmt = null;
		}
		return apps;
	}
	
	@Override
	public void updateLastLoginDate(WebUserVO w) throws DAOException 
	{
		PreparedStatement stmt = null;
		Connection c = null;
		
		try
		{
			c = RDBMSDataSource.getConnection();
			stmt = c.prepareStatement("update dpa_web_user set last_login_date=? where user_id=?");
			stmt.setTimestamp(1, w.getLastLoginDate());
			stmt.setInt(2, w.getId());
			stmt.executeUpdate();
		} 
		catch (final Throwable e) 
		{
			// Any failure, including runtime errors, is rethrown as a DAOException carrying the
			// original cause.
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			// Both the connection and the statement are closed here, since this method opened the
			// connection itself.
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
	}

	@Override
	public void updatePwdExpSentOn(WebUserVO w) throws DAOException
	{
		PreparedStatement stmt = null;
		Connection c = null;
		
		try
		{
			c = RDBMSDataSource.getConnection();
			stmt = c.prepareStatement("update dpa_web_user set pwd_exp_sent_on=current_timestamp where user_id=?");
			stmt.setInt(1, w.getId());
			stmt.executeUpdate();
		} 
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
	}

	/**
	 * The increment is done in SQL rather than read-modify-write; synchronized serialises calls
	 * within this DAO instance only, not across other processes sharing the database.
	 */
	@Override
	public synchronized void incrementLoginAttempts(WebUserVO w) throws DAOException
	{
		PreparedStatement stmt = null;
		Connection c = null;

		try
		{
			c = RDBMSDataSource.getConnection();
			stmt = c.prepareStatement("update dpa_web_user set login_attempts=login_attempts + 1 where user_id=?");
			stmt.setInt(1, w.getId());
			stmt.executeUpdate();
		} 
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
	}

	@Override
	public int disableUsers(int loginMethodId) throws DAOException
	{
		int nUsers = 0;
		PreparedStatement exe_stmt = null;
		PreparedStatement set_stmt = null;
		Connection connection = null;
		List<String> users = new ArrayList<String>(5);

		try
		{
			Date now = new Date(System.currentTimeMillis());
			connection = RDBMSDataSource.getConnection();
			List<Integer> ids = new ArrayList<Integer>(5);
			// Selects enabled users whose own login_method equals the id and who belong to no
			// group with that login_method_id; the inner sum counts such groups per user, and a
			// user with no groups still appears through the outer joins with a count of 0.
			exe_stmt = connection.prepareStatement("select a.user_id, a.user_name, a.past_expiration, a.domain_id from dpa_web_user a inner join (select d.user_id, sum(case when f.login_method_id = ? then 1 else 0 end) as login_method_group_count from dpa_web_user d left outer join dpa_web_user_group e on d.user_id = e.user_id left outer join dpa_web_group f on e.group_id = f.group_id where d.login_method = ? and d.enabled != '0' group by d.user_id) b on a.user_id=b.user_id where b.login_method_group_count = 0");
			exe_stmt.setInt(1, loginMethodId);
			exe_stmt.setInt(2, loginMethodId);
			ResultSet rs = exe_stmt.executeQuery();

			while (rs.next())
			{
				int i = 0;

				int userId = rs.getInt(++i);
				String userName = rs.getString(++i);
				boolean isUserPastExpiration = RDBMSUtilities.getStringAsBoolean(rs.getString(++i));
				int domainId = rs.getInt(++i);
				ids.add(userId);
				users.add(userName);
				// No deactivation alert is raised for a user already flagged past_expiration, but
				// that user is still disabled and still has sessions terminated.
				if (!isUserPastExpiration)
					SystemAlertWorker.getInstance().alertWebUserDeactivated(userName, now, getBundleString("text.disableLDAPSync"), -1, domainId);
			}
			// Each user is updated with a separate statement and no explicit transaction here, so
			// a failure partway can leave some users disabled and the returned count unreached.
			if (!ids.isEmpty())
			{
				set_stmt = connection.prepareStatement("update dpa_web_user set enabled='0' where user_id =?");
				for (int i=0; i<ids.size(); i++)
				{
					set_stmt.setInt(1, ids.get(i));
					set_stmt.executeUpdate();
					nUsers++;
				}
			}
		}
		catch (Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			// The connection is closed before its statements, and the close calls are separate so
			// one failing does not skip the others.
			RDBMSDataSource.closeConnection(connection);
			RDBMSDataSource.closeStatement(exe_stmt);
			RDBMSDataSource.closeStatement(set_stmt);
		}
		// terminate user sessions after the database work is done
		for (String userName : users)
		{
			SystemWorkerDispatcher.terminateUserSessions(userName, true);
		}
		return nUsers;
	}

	@Override
	public void resetLoginAttempts(int userID) throws DAOException 
	{
		PreparedStatement stmt = null;
		Connection c = null;
		
		try
		{
			c = RDBMSDataSource.getConnection();
			stmt = c.prepareStatement("update dpa_web_user set login_attempts=0 where user_id=?");
			stmt.setInt(1, userID);
			stmt.executeUpdate();
		} 
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
	}
	
	@Override
	public void addUEK(Connection c, int userID, EncryptionInfo ei) throws DAOException
	{		
		PreparedStatement stmt = null;
		
		try
		{
			stmt = c.prepareStatement("update dpa_web_user set uek=?, uek_iv=? where user_id=?");
			stmt.setString(1, ei.getEncryptedKey());
			stmt.setString(2, ei.getEncryptedUuid());
			stmt.setInt(3, userID);
			stmt.executeUpdate();
		} 
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(stmt);
			stmt = null;
		}		
	}
	
	@Override
	public Map<Integer, String> getUsersWithoutUEK() throws DAOException 
	{
		// A TreeMap keeps the returned users ordered by ascending user id.
		Map<Integer, String> users = new TreeMap<Integer, String>();
		PreparedStatement stmt = null;
		Connection c = null;
		
		try
		{
			c = RDBMSDataSource.getConnection();
			// User id 101 is always excluded from the result.
			stmt = c.prepareStatement("select user_id, user_name from dpa_web_user where uek is null and user_id != ?");
			stmt.setInt(1, 101);
			ResultSet rs = stmt.executeQuery();
			int i=0;
			while (rs.next())
			{
				i = 0;
				int userId = rs.getInt(++i);
				String userName = rs.getString(++i);
				users.put(userId, userName);
			}
		} 
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
		return users;
	}
	
	@Override
	public int delete(Connection c, int userID) throws DAOException 
	{
		// Wraps the single id so both overloads share the same dependent-row cleanup order.
		int[] userIDs = new int[] {userID};
		return delete(c, userIDs);
	}

	@Override
	public int delete(Connection c, int[] usersIDs) throws DAOException 
	{
		PreparedStatement stmt = null;
		
		try
		{		
			// Virtual files and registration tokens are removed for every user before any user row
			// is deleted, so dependent rows are gone before the parent rows.
			for (int userId : usersIDs)
			{
		  		deleteVirtualFiles(c, userId);	
		  		deleteRegistrationTokens(c, userId);
			}
			
			stmt = c.prepareStatement("delete from dpa_web_user where user_id=?");
			int nRows = 0;

			for (int userID : usersIDs)
			{
				stmt.setInt(1, userID);
				// The result is the number of rows actually deleted; ids with no matching user add
				// 0, and a duplicate id adds 0 on its second pass.
				nRows += stmt.executeUpdate();
			}
			return nRows;
		}
		catch (final Throwable e) 
		{
			throw new DAOException(e.getMessage(), e);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(stmt);
			stmt = null;
		}
	}	
	
	@Override
	public boolean changePassword(Connection c, int userID, String password, int pwdHashAlgorithmCode, String userName) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The password argument is stored as given, so the caller must pass an already hashed
			// value matching pwdHashAlgorithmCode.
			stmt = c.prepareStatement("update dpa_web_user " +
					" set user_pass = ?, " + 
					" modified_by = lower(?), modified_on = current_timestamp, " +
					" pwd_changed_on = current_timestamp, force_pwd_change = '0', user_pass_alg = ? " +
					" where user_id = ?");
			stmt.setString(1, password);
			stmt.setString(2, userName);
			stmt.setInt(3, pwdHashAlgorithmCode);
			stmt.setInt(4, userID);
			// Only an update of exactly one row counts as success; a missing user id yields false
			// and no password history entry.
			boolean success = stmt.executeUpdate() == 1;
			if (success) {
				// The history row is written on the caller's connection so it shares whatever
				// transaction the caller controls; it is tagged with the system algorithm, not
				// pwdHashAlgorithmCode, so the two can differ if the caller passes another code.
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO()
						.insert(c, userID, password, SystemInfo.getPasswordHashAlgorithm());
			}
			return success;
		}
		catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		}
		finally {
			// do NOT close connection here
			RDBMSDataSource.closeStatement(stmt);
			stmt = null;
		}
	}

	@Override
	public boolean changePassword(WebUserVO user, String password)
			throws DAOException {
		Connection c = null;
		PreparedStatement stmt = null;
		try {
			c = RDBMSDataSource.getConnection();
			// The extra "user_pass=?" condition makes this a compare-and-set on the stored hash:
			// if the password changed since the user object was loaded, no row matches and false
			// is returned without writing history.
			stmt = c.prepareStatement("update dpa_web_user set user_pass=?, modified_by=lower(?), modified_on=current_timestamp, pwd_changed_on=current_timestamp, force_pwd_change='0', user_pass_alg=? where user_id=? and user_pass=?");
			// The new password is hashed with the current system algorithm, and that algorithm's
			// code is stored alongside it, so a user on an older algorithm is migrated on change.
			String hashPwd = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(password);
			stmt.setString(1, hashPwd);
			stmt.setString(2, user.getModifiedBy());
			stmt.setInt(3, SystemInfo.getPasswordHashAlgorithm().getCode());
			stmt.setInt(4, user.getId());
			stmt.setString(5, user.getPassword());
			boolean result = (stmt.executeUpdate() == 1);
			if (result)
			{
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO()
						.insert(c, user.getId(), hashPwd, SystemInfo.getPasswordHashAlgorithm());
			}
			return result;
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(c, stmt);
			stmt = null;
			c = null;
		}
	}
}
