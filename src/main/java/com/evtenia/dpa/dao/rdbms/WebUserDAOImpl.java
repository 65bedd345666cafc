package com.evtenia.dpa.dao.rdbms;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
@Deprecated
public class WebUserDAOImpl implements WebUserDAO
{
	/**
	 * Not referenced in this class; the anonymous filter compares login_method against the literal
	 * 100, not against this user id.
	 */
	private static final int ANONYMOUS_USER_ID = 101;
	private static WebUserDAOImpl instance = null;
	
	private WebUserDAOImpl()
	{
	}
	
	/**
	 * The whole method is synchronized, so the inner null check adds nothing beyond the outer one;
	 * there is only ever a single instance.
	 */
	public synchronized static WebUserDAO getInstance()
	{
		if(instance == null)
		{
			if(instance == null)
			{	
				instance = new WebUserDAOImpl();
			}
		}
		
		return instance;
	}
	
	public List<WebUserVO> getWebUsers(boolean load, List<DomainVO> allowedDomains)
	throws DAOException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		WebUserVO user = null;
		List<WebUserVO> users = null;
		int index = 0;
		String query = null;
		String domainStatement = null;
		boolean writeAnd = false;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();
			
			query = "select user_id, user_name, user_fname, user_lname, user_desc, " +
			"user_email, user_org, user_phone, enabled, expires_on, login_method, " +
			"approved, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
			"gd_disk_quota, gd_disk_quota_unit, secure_form_permission, gd_link_permission from dpa_web_user ";	
			
			// Rows with login method 100 are excluded only when anonymous login is off. writeAnd
			// records that a where clause now exists, so the domain clause is appended with and.
			if(!com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
			{
				// The trailing space matters: the domain clause and then "order by" are
				// concatenated directly after this text.
				query += "where login_method <> 100 ";
				writeAnd = true;
			}
			
			domainStatement = RDBMSUtilities.getDomainWhereClause(allowedDomains, writeAnd, false);
			// The domain clause is expected to end with whitespace, since "order by" follows it
			// with no separator.
			query += domainStatement + "order by user_name_lc";
			
			rSet = stmt.executeQuery(query);
			
			// An empty result is reported by throwing NoDataFoundException instead of returning an
			// empty list, so callers must treat that exception as "no users". When rows exist the
			// list is non-null.
			if(rSet.next() == true)
			{
				users = new ArrayList(25);
				
				do
				{
					index = 0;
					user = new WebUserVO();
					
					// Columns are read by position with a pre-incremented index starting at 1, so
					// the setter order must match the select list exactly; inserting a column in
					// one place shifts every later read.
					user.setId(rSet.getInt(++index));
					user.setName(rSet.getString(++index));
					user.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setAccountExpiresOn(rSet.getTimestamp(++index));
					user.setLoginMethod(rSet.getInt(++index));
					user.setApproved(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setGoDriveAccessType(GoDriveAccessType.parse(rSet.getString(++index)));
					user.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rSet.getString(++index)));
                    user.setUserGoDriveDiskSpace(rSet.getInt(++index));
                    user.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rSet.getString(++index)));
					user.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
		            user.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					
					if(load == true)
					{
						// Loads the home directory on the same open connection for each user when
						// load is true, so the whole call holds one connection throughout.
						user.setHomeDirectory(VirtualFileWorker.getVirtualFiles(conn, user, true));
					}
					
					users.add(user);
				}
				while(rSet.next());
			}
			else
			{
				throw new NoDataFoundException("No Record(s) Found");
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			// Closes the connection and statement in every path; the result set is not closed
			// explicitly here.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	public List<WebUserProfile>getWebUserProfiles()
	throws DAOException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();
			
			String query = "select user_id, user_name, user_fname, user_lname, user_email, user_org, user_phone, domain_id " +
			"from dpa_web_user order by user_id";
			rSet = stmt.executeQuery(query);
			
			int index = 0;
			List<WebUserProfile> profiles = new ArrayList<WebUserProfile>(25);
			
			// Unlike getWebUsers, an empty table returns an empty list instead of throwing.
			while(rSet.next() == true)
			{
				index = 0;
				WebUserProfile profile = new WebUserProfile();
				profile.setId(rSet.getInt(++index));
				profile.setUserName(rSet.getString(++index));
				profile.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				profile.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				profile.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				profile.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				profile.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				profile.setDomainId(rSet.getInt(++index));
				// Called after every name field is set, since the display name is derived from
				// them.
				profile.generateDisplayName();
				profiles.add(profile);
			}
			
			return profiles;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}

	public int getWebUserCount(List<DomainVO> allowedDomains)
    throws DAOException
    {
        Connection conn = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            // The connection is opened and closed here; the overload it delegates to closes only
            // its own statement and leaves the connection to the caller.
            return getWebUserCount(conn, allowedDomains);
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }
	
	public int getWebUserCount(Connection conn, List<DomainVO> allowedDomains)
	throws DAOException
	{
		Statement stmt = null;
		ResultSet rSet = null;
		int recordCount = 0;
		String query = null;
		boolean writeAnd = false;
		
		try
		{
			stmt = conn.createStatement();
		
			query = "select count(*) from dpa_web_user";
			
			// Here the filter has no trailing space, and the domain clause is appended directly
			// after it without one, so that clause must supply its own leading space.
			if(!com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
			{
				query += " where login_method <> 100";
				writeAnd = true;
			}
			
			rSet = stmt.executeQuery(query + RDBMSUtilities.getDomainWhereClause(allowedDomains, writeAnd, false));
			
			if(rSet.next() == true)
			{
				// A count query always yields one row, so the else branch is only a guard.
				recordCount = rSet.getInt(1);
			}
			else
			{
				throw new NoDataFoundException("Nothing to count.");
			}
			
			return recordCount;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			// Closes only the statement, because the connection belongs to the caller.
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Delegates with inclAnon set to true, so anonymous users are then excluded only when
	 * anonymous login is disabled.
	 */
	public List<WebUserVO> getWebUsers(int startIndex, int max, String order, ColumnDefinition cD, List<DomainVO> allowedDomains)
	throws DAOException
	{
		return getWebUsers(startIndex, max, order, cD, true, allowedDomains);
	}
	
	public List<WebUserVO> getWebUsers(int startIndex, int max, String order, ColumnDefinition cD, boolean inclAnon, List<DomainVO> allowedDomains)
	throws DAOException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		WebUserVO user = null;
		List<WebUserVO> users = null;
		int index = 0, count = 0, ctr = 0;
		String query = null;
		String domainStatement = null;
		boolean writeAnd = false;
		
		try
		{
			// Runs before a connection is opened, so an invalid order fails without touching the
			// database.
			RDBMSUtilities.validateSortOrder(order);
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();
			query = "select user_id, user_name, user_fname, user_lname, user_desc, user_org, user_email, " +
            "user_phone, pwd_exp_sent_on, change_password_permission, force_pwd_change, pwd_changed_on, " +
            "max_sessions, expires_on, login_attempts, last_login_date, created_by, created_on, " +
            "modified_by, modified_on, approved_by, approved_on, ip_filter_enabled, ip_filter_type, " +
            "enabled, login_method, approved, invite_user_permission, invited_by, invited_on, " +
            "limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, " +
            "view_activity_permission, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, " +
            "gd_lic_activation, sm_lic_activation, past_expiration, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, " +
			"personal_address_book, address_book_restriction, pesit_enabled " +
            "from dpa_web_user ";
			
			// Rows with login method 100 are left out when anonymous login is disabled or the
			// caller passes inclAnon false. writeAnd tells the domain clause builder whether a
			// where has already been written, so it joins with and rather than starting a new
			// where.
			if(!com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled() ||
			inclAnon == false)
			{
				query += "where login_method <> 100 ";
				writeAnd = true;
			}
			
			domainStatement = RDBMSUtilities.getDomainWhereClause(allowedDomains, writeAnd, false);
			query += domainStatement;
			
			/** order the records by the column of the definition.
			*/
			
			if(cD != null)
			{
				// The column name and the order string are concatenated into the SQL text. Order
				// was checked by validateSortOrder above; the column name comes only from the
				// ColumnDefinition. When cD is null no order by is added and row order, and so
				// paging, follows whatever the database returns.
				if(cD.isLowerable() == true)
				{
					query += "order by lower(" + cD.getColumnName() + ") " + order;
				}
				else
				{
					query += "order by " + cD.getColumnName() + " " + order;
				}
			}
			
			rSet = stmt.executeQuery(query);
			
			// As in the unpaged query, zero matching rows throws NoDataFoundException; a non-empty
			// result with every row skipped yields an empty list instead.
			if(rSet.next() == true)
			{
				users = new ArrayList(25);
				
				// Rows before startIndex are read and discarded one by one, so paging cost grows
				// with startIndex; the skipped rows still count toward the first next() check, so
				// a startIndex past the end returns an empty list rather than throwing.
				do
				{
					if(ctr < startIndex)
					{
						ctr++;
						continue;
					}
					
					index = 0;
					user = new WebUserVO();
					
					// Each setter consumes the next select column in order, so any change to the
					// select list must be mirrored here at the same position.
					user.setId(rSet.getInt(++index));
					user.setName(rSet.getString(++index));
					user.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setPwdExpSentOn(rSet.getTimestamp(++index));
					user.setChangePasswordPermission(rSet.getBoolean(++index));
					user.setForcePasswordChange(rSet.getBoolean(++index));
					user.setPasswordChangedOn(rSet.getTimestamp(++index));
					user.setMaxSessions(rSet.getInt(++index));
					user.setAccountExpiresOn(rSet.getTimestamp(++index));
					user.setLoginAttempts(rSet.getInt(++index));
					user.setLastLoginDate(rSet.getTimestamp(++index));
					user.setCreatedBy(rSet.getString(++index));
					user.setCreatedOn(rSet.getTimestamp(++index));
					user.setModifiedBy(rSet.getString(++index));
					user.setModifiedOn(rSet.getTimestamp(++index));
					user.setApprovedBy(rSet.getString(++index));
					user.setApprovedOn(rSet.getTimestamp(++index));
					user.setIpFilterEnabled(rSet.getBoolean(++index));
					user.setIpFilterType(rSet.getString(++index));
					user.setEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setLoginMethod(rSet.getInt(++index));
					user.setApproved(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setInviteUserPermission(rSet.getBoolean(++index));
					user.setInvitedBy(rSet.getString(++index));
					user.setInvitedOn(rSet.getTimestamp(++index));
					user.setLimitTime(rSet.getInt(++index));
					user.setLimitTimeStart(rSet.getString(++index));
					user.setLimitTimeEnd(rSet.getString(++index));
					user.setLimitDays(rSet.getInt(++index));
					user.setLimitDaysOfWeek(rSet.getInt(++index));
					user.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setGoDriveAccessType(GoDriveAccessType.parse(rSet.getString(++index)));
                    user.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rSet.getString(++index)));
	                user.setUserGoDriveDiskSpace(rSet.getInt(++index));
                    user.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rSet.getString(++index)));
					user.setGodriveActivationDate(rSet.getTimestamp(++index));
					user.setSecureMailActivationDate(rSet.getTimestamp(++index));
					user.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					
					// Resolves the domain by id once per row, which adds a lookup for every user
					// returned.
					user.setDomain(DomainWorker.getDomain(rSet.getInt(++index)));
					
					user.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					
					user.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));

					users.add(user);
					
					count++;
					
					// A max of -1 means no limit; any other value stops once count reaches it. A
					// max of 0 still returns one row, because the check runs after the row is
					// added.
					if (count >= max && max != -1)
					{
						break;
					}
				}
				while(rSet.next());
			}
			else
			{
				throw new NoDataFoundException("No Record(s) Found");
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	* Returns a List of WebUserVO by LoginMethod.
	*/
	
	public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod)
	throws DAOException
	{
		// Delegates without the default login method 0, so only exact matches are returned.
		return getWebUsersByLoginMethod(loginMethod, false);
	}
	
	/**
	* Returns a List of WebUserVO by LoginMethod, optionally including login method 0.
	*/
	
	public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod, boolean includeDefault)
	throws DAOException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		WebUserVO user = null;
		List<WebUserVO> list = null;
		String query = null;
		int index = 0;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			query = "select user_id, user_name, user_desc from dpa_web_user where login_method=?";
			
			if(includeDefault == true)
			{
				// Without parentheses, the or widens the match to every row with login method 0 in
				// addition to those matching the parameter; any condition appended later would
				// bind only to the second term.
				query += " or login_method=0";
			}
			
			pStmt = conn.prepareStatement(query);
			pStmt.setInt(1, loginMethod);
			
			rSet = pStmt.executeQuery();
			list = new ArrayList(25);
			
			while(rSet.next() == true)
			{
				index = 0;
				user = new WebUserVO();
				user.setId(rSet.getInt(++index));
				user.setName(rSet.getString(++index));
				user.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
				
				list.add(user);
			}
			
			return list;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, pStmt);
		}
	}
	
	public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod, int startIndex, int maxResults)
	throws DAOException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		WebUserVO user = null;
		String query = null;
		List<WebUserVO> list = null;
		int index = 0, ctr = 0, res = 0;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			query = "select user_id, user_name, user_fname, user_lname, user_desc, " +
			"user_email, user_org, user_phone, enabled, expires_on, login_method, " +
			"approved, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
			"gd_disk_quota, gd_disk_quota_unit, past_expiration, secure_form_permission, domain_id, gd_link_permission, pesit_enabled " +
			"from dpa_web_user where login_method=? ";
			query += "order by user_name_lc";
			
			pStmt = conn.prepareStatement(query);
			pStmt.setInt(1, loginMethod);
			
			rSet = pStmt.executeQuery();
			
			// Zero rows for this login method throws NoDataFoundException, while the overload that
			// takes includeDefault returns an empty list in the same case.
			if(rSet.next() == true)
			{
				list = new ArrayList(25);
				
				do
				{
					if(ctr < startIndex)
					{
						ctr++;
						continue;
					}
					
					index = 0;
					user = new WebUserVO();
					
					user.setId(rSet.getInt(++index));
					user.setName(rSet.getString(++index));
					user.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setAccountExpiresOn(rSet.getTimestamp(++index));
					user.setLoginMethod(rSet.getInt(++index));
					user.setApproved(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setGoDriveAccessType(GoDriveAccessType.parse(rSet.getString(++index)));
					user.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rSet.getString(++index)));
                    user.setUserGoDriveDiskSpace(rSet.getInt(++index));
                    user.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rSet.getString(++index)));
					user.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					
					user.setDomain(DomainWorker.getDomain(rSet.getInt(++index)));

                    user.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));

					user.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));

					list.add(user);
					
					res++;
					
					// Unlike the other paging method, there is no -1 sentinel here: the check runs
					// after the add, so a maxResults of 0 or below never stops the loop before the
					// result set is exhausted, and at least one row is always returned when any
					// row lies at or past startIndex.
					if(res >= maxResults)
					{
						break;
					}
				}
				while(rSet.next());
			}
			else
			{
				throw new NoDataFoundException("No Record(s) Found");
			}
			
			return list;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, pStmt);
		}
	}
}
