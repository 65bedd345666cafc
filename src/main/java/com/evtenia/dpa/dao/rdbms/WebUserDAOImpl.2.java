package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDAO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.username.UsernameDAO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionDAO;
import com.evtenia.ga.data.db.webuser.addressbook.WebUserAddressBookMapDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class WebUserDAOImpl implements WebUserDAO
{
	@Override
	public List<WebUserVO> getWebUsersEnabled() throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			pstmt = conn.prepareStatement("select user_id, user_name, last_login_date, modified_on, inactive_days, past_expiration, domain_id from dpa_web_user where enabled='1' and approved='1'");
			ResultSet rs = pstmt.executeQuery();

			// No matching user raises NoDataFoundException rather than returning an empty list;
			// callers must handle it.
			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			List<WebUserVO> list = new ArrayList<WebUserVO>(25);
			WebUserVO wuvo;
			int index;
			do
			{
				index = 0;
				wuvo = new WebUserVO();
				wuvo.setId(rs.getInt(++index));
				wuvo.setName(rs.getString(++index));
				wuvo.setLastLoginDate(rs.getTimestamp(++index));
				wuvo.setModifiedOn(rs.getTimestamp(++index));
				wuvo.setInactiveDays(rs.getInt(++index));
				wuvo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
				wuvo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
				list.add(wuvo);
			}
			while(rs.next() == true);
			return list;
		}
		catch(SQLException se)
		{
			throw new DAOException(se);
		}
		finally
		{
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	@Override
	public List<WebUserVO> getWebUsersForPwdExp(boolean withLoginMethodZero) throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			StringBuilder buf = new StringBuilder();
			// The group joins let either the user's own flag or any group's flag grant
			// change-password permission. Distinct removes the duplicate rows a user gets from
			// belonging to several groups.
			buf.append("select distinct u.user_email, u.user_id, u.user_name, u.pwd_exp_interval, u.pwd_changed_on, u.pwd_exp_sent_on, u.domain_id from dpa_web_user u left outer join dpa_web_user_group ug on u.user_id=ug.user_id left outer join dpa_web_group g on g.group_id=ug.group_id where (u.change_password_permission='1' or g.change_password_permission='1') and ");
			// When withLoginMethodZero is set, the login-method test is wrapped in parentheses.
			// Without them, the or would bind looser than the following and conditions and let
			// method 0 users through unfiltered.
			if(withLoginMethodZero == true)
				buf.append("(");
			buf.append("u.login_method=101 ");
			if(withLoginMethodZero == true)
				buf.append("or u.login_method=0) ");
			// Only active users with a nonzero expiration interval whose account has not yet
			// expired are included.
			buf.append("and u.enabled='1' and u.approved='1' and u.pwd_exp_interval != 0 and (u.expires_on is null or u.expires_on > current_timestamp)");
			pstmt = conn.prepareStatement(buf.toString());
			ResultSet rs = pstmt.executeQuery();

			// Unlike the other finders, an empty result here returns an empty list instead of
			// throwing NoDataFoundException.
			if(rs.next() == false)
				return Collections.emptyList();

			List<WebUserVO> list = new ArrayList<WebUserVO>(25);
			WebUserVO wuvo;
			int index;
			do
			{
				index = 0;
				// The e-mail column comes first so it can be tested before the rest of the row is
				// read; the remaining indexes continue from 1.
				String email = rs.getString(++index);
				// users without an e-mail address are skipped
				if(StringUtilities.isEmpty(email) == false)
				{
					wuvo = new WebUserVO();
					wuvo.setId(rs.getInt(++index));
					wuvo.setName(rs.getString(++index));
					wuvo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(email));
					wuvo.setPasswordExpirationInterval(rs.getInt(++index));
					wuvo.setPasswordChangedOn(rs.getTimestamp(++index));
					wuvo.setPwdExpSentOn(rs.getTimestamp(++index));
					wuvo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
					list.add(wuvo);
				}
			}
			while(rs.next() == true);
			return list;
		}
		catch(Exception se)
		{
			throw new DAOException(se);
		}
		finally
		{
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	@Override
	public List<WebUserVO> getWebUsersForFolderCreation(int domainId) throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			pstmt = conn.prepareStatement("select user_id, user_name from dpa_web_user where domain_id=? order by user_name_lc");
			pstmt.setInt(1, domainId);
			ResultSet rs = pstmt.executeQuery();

			// Throws NoDataFoundException when the domain has no users.
			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			List<WebUserVO> list = new ArrayList<WebUserVO>(25);
			WebUserVO wuvo;
			int index;
			do
			{
				index = 0;
				wuvo = new WebUserVO();
				wuvo.setId(rs.getInt(++index));
				wuvo.setName(rs.getString(++index));
				// Groups are loaded on the same open connection, one query per user, before that
				// connection is closed in finally.
				wuvo.setGroups(getGroups(conn, wuvo, domainId));
				list.add(wuvo);
			}
			while(rs.next() == true);
			return list;
		}
		catch(SQLException se)
		{
			throw new DAOException(se);
		}
		finally
		{
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	@Override
	public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column, List<DomainVO> domains) throws DAOException
	{
		return search(query, groupId, all, startIndex, limit, sortOrder, column, true, domains);
	}

	@Override
	public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column, boolean includeAnonymous, List<DomainVO> domains)
		throws DAOException
	{
		boolean validQuery = (StringUtilities.isEmpty(query) == false);
		boolean addWhereClause = true;
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			// The sort order is checked before it is concatenated into the order by clause,
			// because it cannot be bound as a parameter.
			RDBMSUtilities.validateSortOrder(sortOrder);
			conn = RDBMSDataSource.getConnection();

			StringBuilder buf = new StringBuilder();
			buf.append("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_org, user_email, user_phone, pwd_exp_sent_on, change_password_permission, force_pwd_change, ");
			buf.append("pwd_changed_on, max_sessions, expires_on, login_attempts, last_login_date, created_by, created_on, modified_by, modified_on, approved_by, approved_on, ");
			buf.append("ip_filter_enabled, ip_filter_type, enabled, login_method, approved, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, ");
			buf.append("limit_days_of_week, view_activity_permission, go_drive_permission, gd_access, ");
			buf.append("secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, ");
			buf.append("gd_lic_activation, sm_lic_activation, past_expiration, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone,");
			buf.append("personal_address_book, address_book_restriction, pesit_enabled from dpa_web_user");
			// The join both filters by group and opens the where clause, so later conditions must
			// be appended with " and ".
			if(all == true)
			{
				buf.append(" join dpa_web_user_group on dpa_web_user.user_id = dpa_web_user_group.user_id where dpa_web_user_group.group_id = ?");
				addWhereClause = false;
			}
			if(validQuery == true)
			{
				if(addWhereClause == true)
				{
					buf.append(" where ");
					addWhereClause = false;
				}
				else
					buf.append(" and ");
				buf.append("user_name_lc like ?");
			}
			// Anonymous logins (login_method 100) are excluded when the setting disables them,
			// even if the caller asked to include anonymous users.
			if(WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled() == false || includeAnonymous == false)
			{
				if(addWhereClause == true)
				{
					buf.append(" where ");
					addWhereClause = false;
				}
				else
					buf.append(" and ");
				buf.append("login_method <> 100");
			}
			// The flag passed here tells the helper whether a where clause already exists, so it
			// can choose between " where " and " and ".
			if(domains != null)
				buf.append(RDBMSUtilities.getDomainWhereClause(domains, addWhereClause == false, true));
			if(column != null)
			{
				// Lowerable columns are sorted by lower() so that the ordering ignores case.
				if(column.isLowerable() == true)
					buf.append(" order by lower(").append(column.getColumnName()).append(") ").append(sortOrder);
				else
					buf.append(" order by ").append(column.getColumnName()).append(' ').append(sortOrder);
			}
			pstmt = conn.prepareStatement(buf.toString());
			// Placeholders are bound in the same order the SQL was built: group id first when all
			// is true, then the name pattern, then the domain parameters starting after index.
			int index = 0;
			if(all == true)
				pstmt.setInt(++index, groupId);
			if(validQuery == true)
				pstmt.setString(++index, '%' + query.toLowerCase() + '%');
			RDBMSUtilities.addDomainParameters(index, pstmt, domains);
			ResultSet rs = pstmt.executeQuery();

			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			// A limit of -1 means unbounded, so no capacity hint is given; any other value sizes
			// the list to the page.
			List<WebUserVO> list = (limit > -1) ? new ArrayList<WebUserVO>(limit) : new ArrayList<WebUserVO>();
			int count = 0;
			int skipped = 0;
			WebUserVO wuvo = null;

			do
			{
				// Paging is done in Java: the first startIndex rows are read and dropped, so the
				// cost grows with startIndex. The continue still runs the while(rs.next()) test,
				// so skipping advances the cursor.
				if(skipped < startIndex)
				{
					++skipped;
					continue;
				}
				// The getters below must follow the select list column by column; inserting a
				// column in the SQL shifts every later index.
				int incr = 0;
				wuvo = new WebUserVO();
				wuvo.setId(rs.getInt(++incr));
				wuvo.setName(rs.getString(++incr));
				wuvo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setPwdExpSentOn(rs.getTimestamp(++incr));
				wuvo.setChangePasswordPermission(rs.getBoolean(++incr));
				wuvo.setForcePasswordChange(rs.getBoolean(++incr));
				wuvo.setPasswordChangedOn(rs.getTimestamp(++incr));
				wuvo.setMaxSessions(rs.getInt(++incr));
				wuvo.setAccountExpiresOn(rs.getTimestamp(++incr));
				wuvo.setLoginAttempts(rs.getInt(++incr));
				wuvo.setLastLoginDate(rs.getTimestamp(++incr));
				wuvo.setCreatedBy(rs.getString(++incr));
				wuvo.setCreatedOn(rs.getTimestamp(++incr));
				wuvo.setModifiedBy(rs.getString(++incr));
				wuvo.setModifiedOn(rs.getTimestamp(++incr));
				wuvo.setApprovedBy(rs.getString(++incr));
				wuvo.setApprovedOn(rs.getTimestamp(++incr));
				wuvo.setIpFilterEnabled(rs.getBoolean(++incr));
				wuvo.setIpFilterType(rs.getString(++incr));
				wuvo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setLoginMethod(rs.getInt(++incr));
				wuvo.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setInviteUserPermission(rs.getBoolean(++incr));
				wuvo.setInvitedBy(rs.getString(++incr));
				wuvo.setInvitedOn(rs.getTimestamp(++incr));
				wuvo.setLimitTime(rs.getInt(++incr));
				wuvo.setLimitTimeStart(rs.getString(++incr));
				wuvo.setLimitTimeEnd(rs.getString(++incr));
				wuvo.setLimitDays(rs.getInt(++incr));
				wuvo.setLimitDaysOfWeek(rs.getInt(++incr));
				wuvo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++incr)));
				wuvo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++incr)));
				wuvo.setUserGoDriveDiskSpace(rs.getInt(++incr));
				wuvo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++incr)));
				wuvo.setGodriveActivationDate(rs.getTimestamp(++incr));
				wuvo.setSecureMailActivationDate(rs.getTimestamp(++incr));
				wuvo.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setDomain(DomainWorker.getDomain(rs.getInt(++incr)));
				wuvo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++incr)));
				wuvo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				wuvo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++incr)));
				list.add(wuvo);
				// Stops after limit rows unless limit is -1. A limit of 0 still returns one row,
				// because the count is checked only after the add.
				if(++count >= limit && limit != -1)
					return list;
			}
			while(rs.next());

			return list;
		}
		catch(SQLException se)
		{
			throw new DAOException(se);
		}
		finally
		{
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	@Override
	public List<WebUserVO> getDetails(List<WebUserVO> users, boolean withGroups, boolean withSettings, boolean withAuthentication, boolean withDomain) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			List<WebUserVO> databaseUsers = new ArrayList<>();
			// Unlike the single-user getDetails, this path does not load the extension, address
			// books or PeSIT partner.
			for(WebUserVO user : users)
			{
				// Uses the -1 authentication type and restores both missing credentials and the
				// previous user name, sharing one connection across all users. Each returned
				// object may differ from the one passed in.
				user = getDetails(conn, user, withGroups, withSettings, withAuthentication, withDomain, -1, true, true);
				user.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, user.getId()));
				user.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn, user.getId()));
				List<String> usernames = UsernameDAO.getWebUsernames(conn, user.getId());
				String aliasToSkip = user.getName();
				// The alias is set only when the user has more than one username. The user's own
				// name is removed, case-insensitively, and the first remaining name becomes the
				// alias.
				if(usernames.size() > 1)
				{
					usernames.removeIf(u -> u.equalsIgnoreCase(aliasToSkip));
					user.setAuthenticationAlias(usernames.get(0));
				}
				databaseUsers.add(user);
			}
			return databaseUsers;
		}
		finally
		{
			// Only the connection is closed here; statements opened by the helpers are expected to
			// be closed by them.
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Uses the caller's connection and closes only its own statement, so the connection stays open
	 * for the caller.
	 */
	@Override
	public String getPasswordHashByUserId(Connection conn, int userId) throws DAOException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = conn.prepareStatement("select user_pass from dpa_web_user where user_id = ?");
			pstmt.setInt(1, userId);
			ResultSet rs = pstmt.executeQuery();

			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			return rs.getString(1);
		}
		catch(SQLException se)
		{
			throw new DAOException(se.getMessage(), se);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	@Override
	public String getPasswordHashByUserName(String username) throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			// The lookup ignores case by comparing against the lower-cased name column.
			pstmt = conn.prepareStatement("select user_pass from dpa_web_user where user_name_lc=lower(?)");
			pstmt.setString(1, username);
			ResultSet rs = pstmt.executeQuery();

			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			return rs.getString(1);
		}
		catch(SQLException se)
		{
			throw new DAOException(se.getMessage(), se);
		}
		finally
		{
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	@Override
	public WebUserVO getDetails(WebUserVO user) throws DAOException
	{
		// Defaults: no groups, settings, authentication or domain; authentication type -1.
		return getDetails(user, false, false, false, false, -1);
	}

	@Override
	public WebUserVO getDetails(WebUserVO user, boolean getGroups, boolean getSettings, boolean getAuthentication, boolean getDomain, int authenticationType) throws DAOException
	{
		// Defaults restoreMissingCredentials to true.
		return getDetails(user, getGroups, getSettings, getAuthentication, getDomain, authenticationType, true);
	}

	@Override
	public WebUserVO getDetails(WebUserVO user, boolean getGroups, boolean getSettings, boolean getAuthentication, boolean getDomain, int authenticationType, boolean restoreMissingCredentials)
			throws DAOException
	{
		// Defaults restorePreviousUserName to true.
		return getDetails(user, getGroups, getSettings, getAuthentication, getDomain, authenticationType, restoreMissingCredentials, true);
	}

	@Override
	public WebUserVO getDetails(WebUserVO user, boolean getGroups, boolean getSettings, boolean getAuthentication, boolean getDomain, int authenticationType, boolean restoreMissingCredentials,
								boolean restorePreviousUserName) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			user = getDetails(conn, user, getGroups, getSettings, getAuthentication, getDomain, authenticationType, restoreMissingCredentials, restorePreviousUserName);
			user.setExtension(WebUserExtensionDAO.getDetails(conn, user.getId()));
			user.setAddressBooks(WebUserAddressBookMapDAO.getAddressBooks(conn, user.getId()));
			// The PeSIT partner is loaded only for users with PeSIT enabled.
			if(user.isPesitEnabled())
				user.setPesitPartner(PesitPartnerDAO.getPartner(conn, user.getId()));
			user.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, user.getId()));
			user.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn, user.getId()));
			List<String> usernames = UsernameDAO.getWebUsernames(conn, user.getId());
			String aliasToSkip = user.getName();
			// Same alias rule as the list variant: with several usernames, the first one that
			// differs from the user name is used.
			if(usernames.size() > 1)
			{
				usernames.removeIf(u -> u.equalsIgnoreCase(aliasToSkip));
				user.setAuthenticationAlias(usernames.get(0));
			}
			return user;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

}
