/*
 * Reads and writes web user rows in dpa_web_user and its related tables through one shared
 * instance. Each query result is mapped to a WebUserVO by column position. The single-user lookups
 * build a detailed object and then, on the same connection, attach extension attributes, the PeSIT
 * partner, AS4 data and an authentication alias taken from UsernameDAO. The list methods drop
 * login_method 100 rows unless the anonymous login setting allows them, narrow results by domain
 * through RDBMSUtilities, and page in memory by skipping rows. The write methods cover passwords
 * and their history, login counters, user keys, GoDrive license activation and virtual file trees,
 * which are inserted parent first so that each child can carry its parent's new id.
 */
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
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDAO;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.username.UsernameDAO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionDAO;
import com.evtenia.ga.data.db.webuser.addressbook.WebUserAddressBookMapDAO;
import java.util.Collections;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import java.sql.Timestamp;
import java.util.function.Predicate;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import java.util.Set;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import java.util.HashMap;
import javax.mail.internet.InternetAddress;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import java.util.ResourceBundle;

/**
 * Superseded implementation; it reads web users straight from the dpa_web_user table over JDBC
 * connections taken from RDBMSDataSource.
 *
 * Data access for web users over the relational store. Methods that take a Connection use the
 * caller's connection and close only their own statements, so commit and rollback stay with the
 * caller. Methods without one open and close their own connection.
 *
 * The Class WebUserDAOImpl is the database-backed concrete implementation of the
 * {@link WebUserDAO} interface. It handles database operations for
 * {@link WebUserVO} records, including binding virtual file mappings, managing
 * GoDrive license activations, and looking up dormant users.
 */
@SuppressWarnings("unchecked")
@Deprecated
public class WebUserDAOImpl implements WebUserDAO
{
	/**
	 * The user id 101 that getUsersWithoutUEK and getWebUserEncryptionInfo leave out of their key
	 * lookups has this same value, written there as a literal.
	 */
	private static final int ANONYMOUS_USER_ID = 101;

	/**
	 * The single shared instance, created on the first getInstance call. Apart from the static
	 * constant, the class holds no other state, so every caller shares this object and its methods
	 * work only on their own connections and statements.
	 */
	private static WebUserDAOImpl instance = null;

	
	/**
	 * Private, so instances can only be obtained through getInstance.
	 */
	private WebUserDAOImpl()
	{
	}

	
	/**
	 * Returns the shared instance and creates it on first use. The whole method is synchronized,
	 * so two threads calling it together for the first time still receive the same object.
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

	
	/**
	 * Loads every user visible in the allowed domains, sorted by lower-cased name, with the short
	 * column set: identity, contact fields, enabled and approval flags, expiry, login method and
	 * the GoDrive, secure folder and secure form settings. When load is true, each user also gets
	 * its home directory tree read on the same connection before that connection is closed. An
	 * empty result raises NoDataFoundException instead of returning an empty list.
	 */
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
			// The same connection serves the user query and, when load is true, every per-user
			// virtual file read. It must therefore stay open until the loop ends; the finally
			// block closes it together with the statement.
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();
			
			// The order of this select list fixes the column positions read below. Every value is
			// fetched by index rather than by name, so adding or moving a column means shifting
			// the matching reads. Here user_email comes before user_org, the reverse of the paged
			// variant.
			query = "select user_id, user_name, user_fname, user_lname, user_desc, " +
			"user_email, user_org, user_phone, enabled, expires_on, login_method, " +
			"approved, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
			"gd_disk_quota, gd_disk_quota_unit, secure_form_permission, gd_link_permission from dpa_web_user ";	
			
			// When the anonymous login method is switched off in the current security settings,
			// rows whose login_method is 100 are filtered out. When it is on, those rows are
			// listed with the rest.
			if(!com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
			{
				query += "where login_method <> 100 ";
				// Tells the domain clause builder that a where keyword has already been written,
				// so its condition has to follow as an additional term rather than open a new
				// where.
				writeAnd = true;
			}
			
			// The domain clause is pasted between the where part and the order by text with no
			// extra spacing added here, so the returned text has to carry any spaces it needs on
			// both sides.
			domainStatement = RDBMSUtilities.getDomainWhereClause(allowedDomains, writeAnd, false);
			query += domainStatement + "order by user_name_lc";
			
			rSet = stmt.executeQuery(query);
			
			// The first next() both checks for an empty result and moves onto the first row. The
			// do-while below therefore reads that row before advancing.
			if(rSet.next() == true)
			{
				// Created only once at least one row exists; an empty result never reaches this
				// list and throws further down instead.
				users = new ArrayList(25);
				
				do
				{
					// Reset for every row because positions start at 1 and ++index increments
					// before reading. The first read uses column 1 (user_id) and the twentieth
					// uses column 20 (gd_link_permission).
					index = 0;
					user = new WebUserVO();
					
					user.setId(rSet.getInt(++index));
					user.setName(rSet.getString(++index));
					// Text columns pass through getSpaceAsEmptyString, the read-side counterpart
					// of getEmptyStringAsSpace, which updateProfile uses when writing blank
					// values.
					user.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					user.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rSet.getString(++index)));
					// Flag columns are read as strings and converted with getStringAsBoolean. The
					// writers store flags through getBooleanAsString, and the raw queries in this
					// class compare them with the literals '1' and '0'.
					user.setEnabled(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setAccountExpiresOn(rSet.getTimestamp(++index));
					user.setLoginMethod(rSet.getInt(++index));
					user.setApproved(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					user.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    // The GoDrive access type, and below it the disk quota option and unit, are
                    // stored as codes and turned into their types by the matching parse methods.
                    user.setGoDriveAccessType(GoDriveAccessType.parse(rSet.getString(++index)));
					user.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
                    user.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rSet.getString(++index)));
                    // gd_disk_quota holds a plain number whose unit comes from the next column,
                    // gd_disk_quota_unit, so the two are only meaningful when read and changed
                    // together.
                    user.setUserGoDriveDiskSpace(rSet.getInt(++index));
                    user.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rSet.getString(++index)));
					user.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
		            user.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));
					
					// Virtual files are loaded inside the loop, so each listed user adds one
					// VirtualFileWorker.getVirtualFiles call on the open connection. The literal
					// true is passed through to that call unchanged.
					if(load == true)
					{
						user.setHomeDirectory(VirtualFileWorker.getVirtualFiles(conn, user, true));
					}
					
					users.add(user);
				}
				while(rSet.next());
			}
			else
			{
				// Callers get NoDataFoundException, not an empty list, when no user passes the
				// anonymous and domain filters.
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
			// Closes the statement and the connection. The result set is not closed on its own;
			// under JDBC, closing a statement also closes its current ResultSet.
			RDBMSDataSource.close(conn, stmt);
		}
	}

	
	/**
	 * Reads a lighter profile for every user in the table, in id order, with no anonymous or
	 * domain filtering. Unlike getWebUsers, an empty table gives an empty list rather than an
	 * exception.
	 */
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
			
			// domain_id is the eighth column. It is stored on the profile as a bare id and is not
			// resolved through DomainWorker as the user queries do.
			String query = "select user_id, user_name, user_fname, user_lname, user_email, user_org, user_phone, domain_id " +
			"from dpa_web_user order by user_id";
			rSet = stmt.executeQuery(query);
			
			int index = 0;
			List<WebUserProfile> profiles = new ArrayList<WebUserProfile>(25);
			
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
				// Called last so that the display name is built from the first name, last name and
				// other fields already copied from the row.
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


	/**
	 * Opens a connection only to run the connection-taking overload and closes it afterwards. That
	 * overload closes its own statement, so only the connection is left to close here.
	 */
	public int getWebUserCount(List<DomainVO> allowedDomains)
    throws DAOException
    {
        Connection conn = null;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            return getWebUserCount(conn, allowedDomains);
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

	
	/**
	 * Counts users under the same anonymous and domain filters as getWebUsers, on the caller's
	 * connection, which stays open. A count(*) query without grouping returns one row, so the
	 * value is 0 when nothing matches, and the NoDataFoundException branch acts only as a guard.
	 */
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
			
			if(!com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
			{
				query += " where login_method <> 100";
				// Marks that a where keyword now exists, so the domain clause appended at
				// execution is joined to it rather than opening a second where.
				writeAnd = true;
			}
			
			rSet = stmt.executeQuery(query + RDBMSUtilities.getDomainWhereClause(allowedDomains, writeAnd, false));
			
			if(rSet.next() == true)
			{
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
			// Only the statement is closed, because the connection belongs to the caller; this
			// includes the one opened by the single-argument overload.
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	
	/**
	 * Paged listing that passes inclAnon as true, so login_method 100 users appear whenever the
	 * security settings allow them.
	 */
	public List<WebUserVO> getWebUsers(int startIndex, int max, String order, ColumnDefinition cD, List<DomainVO> allowedDomains)
	throws DAOException
	{
		return getWebUsers(startIndex, max, order, cD, true, allowedDomains);
	}

	
	/**
	 * Returns one page of users with the full list-view column set, filtered by the anonymous
	 * setting, inclAnon and the allowed domains, and optionally sorted by the column definition.
	 * Paging happens in memory: all matching rows are fetched and the first startIndex rows are
	 * skipped. A max of -1 returns every remaining row.
	 */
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
			// Checked before any connection is opened, because order is concatenated into the SQL
			// text rather than bound as a parameter.
			RDBMSUtilities.validateSortOrder(order);
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.createStatement();
			// In this select user_org comes before user_email, the reverse of getWebUsers(boolean,
			// List), and the reads below follow that order. There are 51 columns, so any change
			// here must be mirrored in the position reads.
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
			
			// login_method 100 rows are excluded if either the global setting disables that method
			// or the caller passes inclAnon false. They are returned only when both allow them.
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
				// Lowerable columns sort case-insensitively by wrapping the column name in
				// lower(). The name is taken from the ColumnDefinition object, and order has
				// already passed validateSortOrder.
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
			
			if(rSet.next() == true)
			{
				// Created as soon as the first row exists. A startIndex beyond the last row
				// therefore returns this list empty; only a query that matches no rows at all
				// throws.
				users = new ArrayList(25);
				
				do
				{
					// continue inside a do-while jumps to the while test, so every skipped row
					// still advances the cursor without being read. Example: startIndex 20 with
					// max 10 returns rows 21 to 30.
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
					
					// The domain id of each row is resolved through DomainWorker, one call per
					// user read.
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
					
					// A max of -1 means no limit. Otherwise the loop stops once max users have
					// been added, and the rest of the result set is never read.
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
		// Delegates with includeDefault false, so only users with exactly the given login method
		// are matched.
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
			// Only id, name and description are read. loginMethod is bound as a parameter, and
			// includeDefault adds a literal or-clause for login_method 0. Example: loginMethod 3
			// with includeDefault returns users whose method is 3 or 0.
			query = "select user_id, user_name, user_desc from dpa_web_user where login_method=?";
			
			if(includeDefault == true)
			{
				query += " or login_method=0";
			}
			
			pStmt = conn.prepareStatement(query);
			pStmt.setInt(1, loginMethod);
			
			rSet = pStmt.executeQuery();
			// Allocated before the loop, so no match gives an empty list here, unlike the paged
			// overload, which throws.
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

	
	/**
	 * Pages through users of one login method, sorted by lower-cased name, skipping the first
	 * startIndex rows and stopping after maxResults rows have been added. No anonymous or domain
	 * filter applies. An empty result throws NoDataFoundException.
	 */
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
			// The column order here differs from the other lists. past_expiration sits between the
			// quota unit and secure_form_permission, and domain_id sits between
			// secure_form_permission and gd_link_permission; the reads below follow that order.
			query = "select user_id, user_name, user_fname, user_lname, user_desc, " +
			"user_email, user_org, user_phone, enabled, expires_on, login_method, " +
			"approved, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
			"gd_disk_quota, gd_disk_quota_unit, past_expiration, secure_form_permission, domain_id, gd_link_permission, pesit_enabled " +
			"from dpa_web_user where login_method=? ";
			query += "order by user_name_lc";
			
			pStmt = conn.prepareStatement(query);
			pStmt.setInt(1, loginMethod);
			
			rSet = pStmt.executeQuery();
			
			if(rSet.next() == true)
			{
				list = new ArrayList(25);
				
				do
				{
					// Skipped rows are counted but not read; continue in the do-while still calls
					// rSet.next(). Example: startIndex 5 with maxResults 5 returns rows 6 to 10.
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
					
					// Stops as soon as res reaches maxResults, leaving later rows unread.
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

	/**
	 * Returns enabled and approved users with the fields needed to judge inactivity and expiry:
	 * last login, last modification, the per-user inactive_days value, the past_expiration flag
	 * and the domain. Throws NoDataFoundException when no user qualifies.
	 */
	@Override
	public List<WebUserVO> getWebUsersEnabled() throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			// enabled and approved are stored as the strings '1' and '0', so they are compared as
			// text literals.
			pstmt = conn.prepareStatement("select user_id, user_name, last_login_date, modified_on, inactive_days, past_expiration, domain_id from dpa_web_user where enabled='1' and approved='1'");
			ResultSet rs = pstmt.executeQuery();

			// Checked before the list is allocated; the do-while below then reads this first row.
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


	/**
	 * Finds the users due for password expiry notices. Permission to change the password may come
	 * from the user row or from any group the user belongs to, hence the outer joins and distinct.
	 * The login method must be 101, or also 0 when withLoginMethodZero is true. The user must be
	 * enabled and approved, have a non-zero expiry interval, and have an account that has not
	 * expired or has no expiry date.
	 */
	@Override
	public List<WebUserVO> getWebUsersForPwdExp(boolean withLoginMethodZero) throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			StringBuilder buf = new StringBuilder();
			// The left outer joins keep users who belong to no group, and distinct removes the
			// duplicate rows a user produces when in several groups. user_email is selected first
			// so that rows without one can be dropped before the remaining columns are read.
			buf.append("select distinct u.user_email, u.user_id, u.user_name, u.pwd_exp_interval, u.pwd_changed_on, u.pwd_exp_sent_on, u.domain_id from dpa_web_user u left outer join dpa_web_user_group ug on u.user_id=ug.user_id left outer join dpa_web_group g on g.group_id=ug.group_id where (u.change_password_permission='1' or g.change_password_permission='1') and ");
			// The parentheses are added only when there are two login methods, so the or cannot
			// escape the chain of and conditions. With the flag on, the text reads
			// (u.login_method=101 or u.login_method=0) and u.enabled='1' and so on.
			if(withLoginMethodZero == true)
				buf.append("(");
			buf.append("u.login_method=101 ");
			if(withLoginMethodZero == true)
				buf.append("or u.login_method=0) ");
			buf.append("and u.enabled='1' and u.approved='1' and u.pwd_exp_interval != 0 and (u.expires_on is null or u.expires_on > current_timestamp)");
			pstmt = conn.prepareStatement(buf.toString());
			ResultSet rs = pstmt.executeQuery();

			// No rows yields Collections.emptyList(), which is immutable, while the filled path
			// returns an ArrayList.
			if(rs.next() == false)
				return Collections.emptyList();

			List<WebUserVO> list = new ArrayList<WebUserVO>(25);
			WebUserVO wuvo;
			int index;
			do
			{
				index = 0;
				// index is now 1. For kept rows, the following reads continue from column 2
				// (user_id); for dropped rows the remaining columns are never read.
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


	/**
	 * Lists the users of one domain, sorted by lower-cased name, each with its group list read on
	 * the same connection and limited to that domain id. Throws NoDataFoundException when the
	 * domain has no users.
	 */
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
				// Groups are fetched while the user result set is still being iterated on the same
				// connection, so each row adds one group query.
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


	/**
	 * Searches with includeAnonymous true, so login_method 100 users appear whenever the security
	 * settings allow them.
	 */
	@Override
	public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column, List<DomainVO> domains) throws DAOException
	{
		return search(query, groupId, all, startIndex, limit, sortOrder, column, true, domains);
	}


	/**
	 * Searches users by a substring of the lower-cased name, optionally limited to one group, with
	 * anonymous and domain filters, an optional sort and in-memory paging. The SQL is assembled
	 * piece by piece, and the parameters are then bound in the same order as their placeholders
	 * were appended: group id, name pattern, then the domain parameters.
	 */
	@Override
	public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column, boolean includeAnonymous, List<DomainVO> domains)
		throws DAOException
	{
		// A null or empty query adds no name filter, so every user passing the other filters is
		// returned.
		boolean validQuery = (StringUtilities.isEmpty(query) == false);
		// Tracks whether the next condition still needs the where keyword. It becomes false once
		// where has been written, either by the group join or by the first condition.
		boolean addWhereClause = true;
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			RDBMSUtilities.validateSortOrder(sortOrder);
			conn = RDBMSDataSource.getConnection();

			StringBuilder buf = new StringBuilder();
			// user_id is qualified with the table name because the group join brings in a second
			// user_id column.
			buf.append("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_org, user_email, user_phone, pwd_exp_sent_on, change_password_permission, force_pwd_change, ");
			buf.append("pwd_changed_on, max_sessions, expires_on, login_attempts, last_login_date, created_by, created_on, modified_by, modified_on, approved_by, approved_on, ");
			buf.append("ip_filter_enabled, ip_filter_type, enabled, login_method, approved, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, ");
			buf.append("limit_days_of_week, view_activity_permission, go_drive_permission, gd_access, ");
			buf.append("secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, ");
			buf.append("gd_lic_activation, sm_lic_activation, past_expiration, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone,");
			buf.append("personal_address_book, address_book_restriction, pesit_enabled from dpa_web_user");
			// With all set, the search is limited to members of groupId through an inner join, and
			// the join text already opens the where clause.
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
				// Matched against the lower-cased name column. The bound value is the lower-cased
				// query wrapped in % on both sides, so a query of SMI becomes %smi%.
				buf.append("user_name_lc like ?");
			}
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
			// When domains is null no domain clause is added and every domain is searched. The
			// second argument reports whether a where keyword already exists.
			if(domains != null)
				buf.append(RDBMSUtilities.getDomainWhereClause(domains, addWhereClause == false, true));
			// sortOrder is appended as plain text, which is why validateSortOrder ran before the
			// connection was opened.
			if(column != null)
			{
				if(column.isLowerable() == true)
					buf.append(" order by lower(").append(column.getColumnName()).append(") ").append(sortOrder);
				else
					buf.append(" order by ").append(column.getColumnName()).append(' ').append(sortOrder);
			}
			pstmt = conn.prepareStatement(buf.toString());
			// Placeholders are numbered in the order they were appended. Example: with all set and
			// a non-empty query, the group id goes to position 1 and the name pattern to position
			// 2.
			int index = 0;
			if(all == true)
				pstmt.setInt(++index, groupId);
			if(validQuery == true)
				pstmt.setString(++index, '%' + query.toLowerCase() + '%');
			// Receives index, the number of positions already bound, along with the statement and
			// the domain list, which may be null here.
			RDBMSUtilities.addDomainParameters(index, pstmt, domains);
			ResultSet rs = pstmt.executeQuery();

			if(rs.next() == false)
				throw new NoDataFoundException("No Record(s) Found");

			// A non-negative limit pre-sizes the list; -1 means unlimited and uses the default
			// capacity.
			List<WebUserVO> list = (limit > -1) ? new ArrayList<WebUserVO>(limit) : new ArrayList<WebUserVO>();
			int count = 0;
			int skipped = 0;
			WebUserVO wuvo = null;

			do
			{
				// Rows before startIndex are passed over without being read; continue moves on to
				// rs.next() in the while test.
				if(skipped < startIndex)
				{
					++skipped;
					continue;
				}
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
				// Returns as soon as limit users have been collected, unless limit is -1. Example:
				// startIndex 10 with limit 10 returns rows 11 to 20 of the matching set.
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


	/**
	 * Reloads full details for each listed user on one shared connection and adds AS4 data and the
	 * authentication alias. Unlike the single-user overload, it does not load extension
	 * attributes, address books or the PeSIT partner.
	 */
	@Override
	public List<WebUserVO> getDetails(List<WebUserVO> users, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			// A new list is built because the connection-taking getDetails creates a fresh object
			// from the id alone; the input list and its elements are left unchanged.
			List<WebUserVO> databaseUsers = new ArrayList<>();
			for(WebUserVO user : users)
			{
				// Loads groups of every domain (-1), the forms and the home directory, sharing one
				// connection across all users. Each returned
				// object may differ from the one passed in.
				user = getDetails(conn, user, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails, -1, true, true);
				user.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, user.getId()));
				user.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn, user.getId()));
				// getWebUsernames returns the login names listed for the id. When there is more
				// than one, the names equal to the main user name, ignoring case, are removed and
				// the first one left becomes the authentication alias. Example: main name user1
				// with names user1 and user1-sso gives the alias user1-sso; a single name sets no
				// alias.
				List<String> usernames = UsernameDAO.getWebUsernames(conn, user.getId());
				String aliasToSkip = user.getName();
				if(usernames.size() > 1)
				{
					// removeIf changes the returned list in place, so the list from UsernameDAO
					// has to be modifiable.
					usernames.removeIf(u -> u.equalsIgnoreCase(aliasToSkip));
					user.setAuthenticationAlias(usernames.get(0));
				}
				databaseUsers.add(user);
			}
			return databaseUsers;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}


	/**
	 * Reads the stored user_pass value for a user id on the caller's connection, which stays open.
	 * An unknown id throws NoDataFoundException.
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


	/**
	 * Same lookup by name on a connection of its own; the name is matched case-insensitively.
	 */
	@Override
	public String getPasswordHashByUserName(String username) throws DAOException
	{
		PreparedStatement pstmt = null;
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			// Comparing the stored lower-case column user_name_lc with lower(?) gives a
			// case-insensitive match without lowering the column in the query.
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
		// Defaults: no groups, IP filters, CIDRs or virtual file details; groups of every domain (-1).
		return getDetails(user, false, false, false, false, -1);
	}


	@Override
	public WebUserVO getDetails(WebUserVO user, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId) throws DAOException
	{
		// Defaults loadForms to true.
		return getDetails(user, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails, groupDomainId, true);
	}


	@Override
	public WebUserVO getDetails(WebUserVO user, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms)
			throws DAOException
	{
		// Defaults loadHomeDirectory to true.
		return getDetails(user, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails, groupDomainId, loadForms, true);
	}


	/**
	 * Opens a connection and loads the user through the connection-taking getDetails. On that same
	 * connection it then attaches extension attributes, address books, the PeSIT partner when
	 * PeSIT is enabled, the AS4 partner id and fingerprint, and the authentication alias. The
	 * returned object is new; the argument supplies only the id.
	 */
	@Override
	public WebUserVO getDetails(WebUserVO user, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms,
								boolean loadHomeDirectory) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			user = getDetails(conn, user, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails, groupDomainId, loadForms, loadHomeDirectory);
			user.setExtension(WebUserExtensionDAO.getDetails(conn, user.getId()));
			user.setAddressBooks(WebUserAddressBookMapDAO.getAddressBooks(conn, user.getId()));
			// The PeSIT partner is read only for users whose pesit_enabled flag is set; other
			// users are returned without one.
			if(user.isPesitEnabled())
				user.setPesitPartner(PesitPartnerDAO.getPartner(conn, user.getId()));
			user.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, user.getId()));
			user.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn, user.getId()));
			List<String> usernames = UsernameDAO.getWebUsernames(conn, user.getId());
			String aliasToSkip = user.getName();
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

    /**
     * Reads one user by id with the full detail column set, including the stored password and TOTP
     * secret. It then loads the optional parts the flags ask for on the same connection. The
     * connection stays with the caller; only the statement is closed here.
     */
    @Override
    public WebUserVO getDetails(Connection connection, WebUserVO vo, boolean loadGroups, boolean loadIpFilters,
            boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms,
            boolean loadHomeDirectory) throws DAOException {
        PreparedStatement st = null;
        ResultSet rs;

        try {
            // The right outer join keeps the user row even when dpa_wu_https_fp has no matching
            // row. If several match, only the first row returned is read. user_pass is the ninth
            // column, and setPasswordIsEncrypted(true) follows it, as in every read here that
            // loads user_pass.
            st = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, user_pass, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, totp_secret, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where dpa_web_user.user_id=?");
            st.setInt(1, vo.getId());
            rs = st.executeQuery();

            // An id with no user row throws NoDataFoundException before any object is built.
            if (!rs.next())
                throw new NoDataFoundException("No Record(s) Found");

            WebUserVO details = new WebUserVO();

            // k starts at 1 and is incremented after each read, which gives the same positions as
            // the ++index style used elsewhere.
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
            // Key locations are stored as codes and turned into KeyLocation values with
            // parseByCode.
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
            // user_pass_alg holds an integer code turned into a PasswordHashAlgorithm; the
            // password writers store alg.getCode() in the same column.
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
            // The TOTP secret is kept as read and set through the encrypted setter; only the
            // detail and name lookups select it.
            details.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(k++)));
            details.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            details.setPesitAuthType(rs.getString(k++));
            details.setPesitFingerprint(rs.getString(k++));
            details.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(k++)));
            // Each optional part is loaded after the main row has been fully read, all on the
            // caller's connection. groupDomainId limits the groups read; the public overloads pass
            // -1.
            if (loadGroups)
                details.setGroups(getGroups(connection, details, groupDomainId));
            if (loadIpFilters)
                details.setIpFilterEntries(com.evtenia.ga.data.db.webuser.WebUserDAO.getIpFilterEntries(connection,
                        details.getId()));
            if (loadCidrs)
                details.setCidrs(com.evtenia.ga.data.db.webuser.WebUserDAO.getCIDREntries(connection, vo.getId()));
            if (loadForms)
                details.setForms(getForms(connection, details));
            // The home directory is read last. virtualFileDetails is passed through to
            // VirtualFileWorker and has no other use in this method.
            if (loadHomeDirectory)
                details.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, details, virtualFileDetails));
            return details;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(st);
        }
    }


    /**
     * Reads when the password was last changed. A SQL NULL comes back as null, and an unknown id
     * throws NoDataFoundException.
     */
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
            RDBMSDataSource.close(connection, st);
        }
        // Returned after the finally block has closed the connection; every path that reaches this
        // line has assigned ts.
        return (ts);
    }


    /**
     * Returns the authentication type stored for one service of a named user. The service code
     * selects the column from a fixed set before any SQL is built, so only these literal column
     * names can appear in the query.
     */
    @Override
    public String getAuthType(String userName, int serviceCode) throws DAOException {
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        int k;
        String result;
        String columnName = null;

        // The accepted codes are the single values 1, 2, 4, 8, 16 and 32. A combined value such as
        // 3 matches no branch and fails with DAOException before a connection is opened.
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
            // The name is matched case-insensitively; no match throws NoDataFoundException, and a
            // SQL NULL type comes back as null.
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


    /**
     * Delegates with groups false; the next overload then passes forms as true.
     */
    @Override
    public WebUserVO findWebUser(String userName) throws DAOException {
        return (findWebUser(userName, false));
    }


    /**
     * Looks up by name on the caller's connection, without groups or home directory, then adds
     * extension attributes, the PeSIT partner, AS4 data and the alias. The connection is left
     * open.
     */
    @Override
    public WebUserVO findWebUser(Connection connection, String userName) throws DAOException {
        WebUserVO vo = findWebUser(connection, userName, false, false);

        vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));

        if (vo.isPesitEnabled())
            vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));

        vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
        vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));

        final List<String> users = UsernameDAO.getWebUsernames(connection, vo.getId());
        final String uName = vo.getName();
        if (users.size() > 1) {
            // The explicit Predicate cast only fixes the lambda's target type; the alias rule is
            // the same as in the other overloads.
            users.removeIf((Predicate<String>) u -> u.equalsIgnoreCase(uName));
            vo.setAuthenticationAlias(users.get(0));
        }
        return vo;
    }


    @Override
    public WebUserVO findWebUser(String userName, boolean groups) throws DAOException {
        return (findWebUser(userName, groups, true));
    }


    /**
     * Opens its own connection and enriches the user the same way as the connection-taking
     * overload. The forms argument is passed as the private method's loadHomeDirectory parameter,
     * so with forms true the home directory is loaded.
     */
    @Override
    public WebUserVO findWebUser(String userName, boolean groups, boolean forms) throws DAOException {
        Connection connection = null;
        try {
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
                users.removeIf((Predicate<String>) u -> u.equalsIgnoreCase(uName));
                vo.setAuthenticationAlias(users.get(0));
            }
            return vo;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

  /**
   * Full lookup by name, case-insensitive through user_name_lc. It reads the same columns as
   * getDetails except user_pass, and it does not load forms. When loadGroups is true, the groups
   * of the user's own domain are read, and the same flag is passed as VirtualFileWorker's third
   * argument when the home directory is loaded.
   */
  private WebUserVO findWebUser(Connection connection, String userName, boolean loadGroups, boolean loadHomeDirectory)
    throws DAOException
  {
    
    PreparedStatement ps = null;
    try
    {
      ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, totp_secret, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where user_name_lc=lower(?)");
      ps.setString(1, userName);
      ResultSet rs = ps.executeQuery();
      // No matching name throws NoDataFoundException; extra rows from the fingerprint join are
      // never read.
      if (!rs.next()) {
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
      vo.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
      vo.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));      
      vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      vo.setPesitAuthType(rs.getString(++column));
      vo.setPesitFingerprint(rs.getString(++column));
      vo.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
      
      if (loadGroups) {
        // Depends on the domain resolved above, because the group query is limited to
        // vo.getDomain().getId().
        vo.setGroups(getGroups(connection, vo, vo.getDomain().getId()));
      }
      if (loadHomeDirectory) {
        vo.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, vo, loadGroups));
      }
      return vo;
    }
    catch (SQLException e)
    {
      throw new DAOException(e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  
  /**
   * Finds a user whose name matches case-insensitively and whose user_pass column equals the given
   * string exactly, so the caller has to pass the value in the form it is stored. user_pass and
   * totp_secret are not selected, and no groups, home directory or extension data are loaded. The
   * method uses a connection of its own.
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
      
      ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where user_name_lc=lower(?) and user_pass=?");
      ps.setString(1, userName);
      // The password is bound as a second parameter; a wrong name and a wrong password both end in
      // the same NoDataFoundException.
      ps.setString(2, password);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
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
      RDBMSDataSource.close(connection, ps);
    }
  }


  /**
   * Reports whether no other user holds this email, compared case-insensitively. When user_name is
   * given, that user's own row is excluded, so re-saving a user's current address, even in
   * different case, returns true.
   */
  @Override
  public boolean isEmailUnique(String email, String user_name) throws DAOException {
    Connection connection = null;
    PreparedStatement ps = null;
    try {
        connection = RDBMSDataSource.getConnection();

        String query = "select user_email from dpa_web_user where lower(user_email)=lower(?)";
        // The second placeholder exists only when user_name is non-null, so the binding below
        // repeats the same test.
        if (user_name != null) {
            query += " and user_name_lc != lower(?)";
        }
        ps = connection.prepareStatement(query);
        ps.setString(1, email);
        if (user_name != null) {
            ps.setString(2, user_name);
        }
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          //email alredy exists
          return false;
        }
        return true;
      }
      catch(SQLException e) {
        throw new DAOException(e);
      }
      finally {
        RDBMSDataSource.close(connection, ps);
      }
  }


  /**
   * Finds the single user with this AS2 fingerprint and AS2 id and enriches it like the name
   * lookups, on one connection that it opens and closes.
   */
  @Override
  public com.evtenia.dpa.dao.WebUserVO findWebUserByAS2Fingerprint(String fingerprint, String as2Id) throws DAOException {
    Connection connection = null;
    try {
        connection = RDBMSDataSource.getConnection();

        WebUserVO vo = findWebUserByAS2Fingerprint(connection, fingerprint, as2Id);
        vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
        if (vo.isPesitEnabled()) {
            vo.setPesitPartner(PesitPartnerDAO.getPartner(connection, vo.getId()));
        }
        vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
        vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));
        // The raw List type is why the casts to Predicate and String follow; the alias rule is the
        // same as elsewhere.
        List userNames = UsernameDAO.getWebUsernames(connection, vo.getId());
        final String name = vo.getName();
        if (userNames.size() > 1) {
            userNames.removeIf((Predicate<String>) o -> o.equalsIgnoreCase(name));
            vo.setAuthenticationAlias((String)userNames.get(0));
        }

        return vo;
    }
    finally {
        RDBMSDataSource.closeConnection(connection);
    }
  }


  /**
   * Reads the full user row matching both the fingerprint and the AS2 id and loads that user's
   * groups. It then fails with DataIntegrityException if a second row matches, so a duplicate
   * pairing is reported instead of one match being picked silently.
   */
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
          // The fingerprint is upper-cased before matching, so stored as2_fingerprint values must
          // be upper case to be found; the AS2 id is matched as given.
          ps.setString(1, fingerprint.toUpperCase());
          ps.setString(2, as2Id);
          ResultSet rs = ps.executeQuery();
          if (!rs.next()) //no record found
          {
            throw new NoDataFoundException("No Record(s) Found");
          }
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

          // Groups are loaded before the duplicate check, so a duplicate still costs one group
          // read before the exception.
          vo.setGroups(getGroups(connection, vo,
                                 vo.getDomain().getId()));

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
       * Lists every user with this AS2 id, each enriched on the shared connection. An unknown id
       * gives an empty list, not an exception.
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

	/**
	 * Reads all users with this AS2 id with the full column set minus user_pass and totp_secret,
	 * and loads each user's groups for its own domain while iterating.
	 */
	private List<WebUserVO> findWebUsersByAS2ID(Connection c,String as2ID) throws DAOException
	{
		List<WebUserVO> apps = new ArrayList<WebUserVO>(10);
		PreparedStatement stmt = null;
		
		try
		{
			 stmt = c.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where as2_id=?");
			  stmt.setString(1, as2ID);
			  ResultSet rs = stmt.executeQuery();
			  int i=0;
			  
			  while (rs.next())
			  {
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
			RDBMSDataSource.closeStatement(stmt);
			stmt = null;
		}
		return apps;
	}

	
	/**
	 * Writes the last login time held by the value object, not the database clock, so the caller
	 * has to set it first.
	 */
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
	 * Stamps the notice time with the database's current_timestamp; getWebUsersForPwdExp reads it
	 * back as pwd_exp_sent_on.
	 */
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
	 * The increment happens inside the update statement, so concurrent calls add up in the
	 * database rather than overwriting a value read earlier. synchronized also serializes the
	 * calls made through this shared instance.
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


	/**
	 * Disables every enabled user of the given login method who belongs to no group assigned that
	 * same login method. It raises a deactivation alert for each one not already past expiration
	 * and then ends their sessions. Returns the number of update statements run.
	 */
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
			// One timestamp is taken before the loop, so every alert from this run carries the
			// same time.
			Date now = new Date(System.currentTimeMillis());
			connection = RDBMSDataSource.getConnection();
			List<Integer> ids = new ArrayList<Integer>(5);
			// The inner query groups each candidate user and counts that user's groups whose
			// login_method_id equals the argument; the left joins give a user with no groups a
			// count of 0. Only users with a count of 0 are kept. Example: a method 5 user in a
			// method 5 group stays enabled, while one with no groups or only other groups is
			// disabled.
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
				// Alerts are raised while rows are read, before any update runs. Users already
				// past expiration are disabled without an alert. The -1 argument is passed as
				// written.
				if (!isUserPastExpiration)
					SystemAlertWorker.getInstance().alertWebUserDeactivated(userName, now, getBundleString("text.disableLDAPSync"), -1, domainId);
			}
			if (!ids.isEmpty())
			{
				// One prepared update is executed per collected id; nUsers counts these
				// executions, not the row counts they report.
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
			RDBMSDataSource.closeConnection(connection);
			RDBMSDataSource.closeStatement(exe_stmt);
			RDBMSDataSource.closeStatement(set_stmt);
		}
		// terminate user sessions after the database work is done
		for (String userName : users)
		{
			// Reached only if no exception was thrown above, so sessions are ended only after
			// every update has run. The second argument, true, is passed unchanged.
			SystemWorkerDispatcher.terminateUserSessions(userName, true);
		}
		return nUsers;
	}


	/**
	 * Sets the failed login counter back to 0, the value incrementLoginAttempts counts up from.
	 */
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

	
	/**
	 * Stores a user's encrypted key and its companion value from the EncryptionInfo, on the
	 * caller's connection. getEncryptionInfoMap and getWebUserEncryptionInfo read these two
	 * columns back into StandardEncryptionInfo objects.
	 */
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

	
	/**
	 * Lists users with no stored key in ascending id order, because the map is a TreeMap. User id
	 * 101 is excluded through a bound parameter.
	 */
	@Override
	public Map<Integer, String> getUsersWithoutUEK() throws DAOException 
	{
		Map<Integer, String> users = new TreeMap<Integer, String>();
		PreparedStatement stmt = null;
		Connection c = null;
		
		try
		{
			c = RDBMSDataSource.getConnection();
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

	
	/**
	 * Wraps the single id in an array so that both overloads share one delete path.
	 */
	@Override
	public int delete(Connection c, int userID) throws DAOException 
	{
		int[] userIDs = new int[] {userID};
		return delete(c, userIDs);
	}


	/**
	 * Deletes users on the caller's connection. It first removes the virtual files and
	 * registration tokens for every id, then each user row. It returns the total number of rows
	 * deleted, so ids that no longer exist add 0. Example: ids 5 and 7, where only 5 exists, give
	 * 1.
	 */
	@Override
	public int delete(Connection c, int[] usersIDs) throws DAOException 
	{
		PreparedStatement stmt = null;
		
		try
		{		
			for (int userId : usersIDs)
			{
		  		// Dependent data for all ids is removed before any user row is deleted.
		  		deleteVirtualFiles(c, userId);	
		  		deleteRegistrationTokens(c, userId);
			}
			
			stmt = c.prepareStatement("delete from dpa_web_user where user_id=?");
			int nRows = 0;

			for (int userID : usersIDs)
			{
				stmt.setInt(1, userID);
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

	
	
	/**
	 * Stores an already computed password value and algorithm code for a user on the caller's
	 * connection, clears force_pwd_change, and stamps the modification and change times. The value
	 * is added to the password history only when exactly one row changed, and the method returns
	 * whether that happened.
	 */
	@Override
	public boolean changePassword(Connection c, int userID, String password, int pwdHashAlgorithmCode, String userName) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = c.prepareStatement("update dpa_web_user " +
					" set user_pass = ?, " + 
					" modified_by = lower(?), modified_on = current_timestamp, " +
					" pwd_changed_on = current_timestamp, force_pwd_change = '0', user_pass_alg = ? " +
					" where user_id = ?");
			stmt.setString(1, password);
			stmt.setString(2, userName);
			stmt.setInt(3, pwdHashAlgorithmCode);
			stmt.setInt(4, userID);
			// An unknown user id changes 0 rows, which returns false and writes no history entry.
			boolean success = stmt.executeUpdate() == 1;
			if (success) {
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


	/**
	 * Changes the password only if the stored value still equals user.getPassword(). The new
	 * password is first hashed with the system's current algorithm and provider. If the stored
	 * value has changed in the meantime, no row matches, the method returns false, and no history
	 * entry is written.
	 */
	@Override
	public boolean changePassword(WebUserVO user, String password)
			throws DAOException {
		Connection c = null;
		PreparedStatement stmt = null;
		try {
			c = RDBMSDataSource.getConnection();
			stmt = c.prepareStatement("update dpa_web_user set user_pass=?, modified_by=lower(?), modified_on=current_timestamp, pwd_changed_on=current_timestamp, force_pwd_change='0', user_pass_alg=? where user_id=? and user_pass=?");
			// The hash is computed once, and the same string goes into the user row and into the
			// history entry.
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


    /**
     * Hashes oVO's password with the current system algorithm and writes it together with the
     * force-change flag taken from oVO. It always adds a history entry, without checking the
     * updated row count. Constraint violations are raised as DataIntegrityException and other SQL
     * errors as DAOException.
     */
    @Override
    public void resetCredentials(Connection connection, WebUserVO oVO)
            throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("update dpa_web_user set user_pass=?,"
                    + " force_pwd_change=?, modified_by=lower(?), modified_on=current_timestamp,"
                    + " pwd_changed_on=current_timestamp, user_pass_alg=?"
                    + " where user_id=?");
            PasswordHashAlgorithm alg = SystemInfo.getPasswordHashAlgorithm();
            String passwordHash = PasswordHashFactory.getPasswordHash(alg, SystemInfo.getProviderName()).hash(oVO.getPassword());
            int index = 0;
            ps.setString(++index, passwordHash);
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(oVO.isForcePasswordChange()));
            ps.setString(++index, oVO.getModifiedBy());
            ps.setInt(++index, alg.getCode());
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
            DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO()
                    .insert(connection, oVO.getId(), passwordHash, alg);
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se)) {
                throw new DataIntegrityException(se);
            }
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }


    /**
     * Replaces only the stored hash and its algorithm code, leaving change dates and flags
     * untouched, and writes no history entry.
     */
    @Override
    public void updatePasswordHash(int userId, String passwordHash, PasswordHashAlgorithm alg) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("update dpa_web_user set user_pass=?"
                    + ", user_pass_alg=? where user_id=?");
            ps.setString(1, passwordHash);
            ps.setInt(2, alg.getCode());
            ps.setInt(3, userId);
            ps.executeUpdate();
        } catch (Throwable thw) {
            throw new DAOException(thw.getMessage(), thw);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }


    /**
     * Every group load in this class goes through this method; domainId narrows the groups
     * returned, and the detail overloads pass -1.
     */
    private List<WebGroupVO> getGroups(Connection connection, WebUserVO oVO, int domainId)
            throws DAOException {
        return com.evtenia.ga.data.db.webuser.WebUserDAO.getWebUserGroups(connection, oVO, domainId);
    }


    /**
     * Opens a connection just for the CIDR lookup by the user's id and closes it again.
     */
    @Override
    public Set<CIDR> getCIDREntries(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return com.evtenia.ga.data.db.webuser.WebUserDAO.getCIDREntries(connection, oVO.getId());
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }


    /**
     * Enables and approves the user in one update on the caller's connection. user_id names the
     * approver and is stored lower-cased as both modifier and approver.
     */
    @Override
    public void approveWebUser(Connection connection, WebUserVO oVO, String user_id)
            throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("update dpa_web_user set enabled='1', approved='1',"
                    + " modified_by=lower(?), modified_on=current_timestamp,"
                    + " approved_by=lower(?), approved_on=current_timestamp"
                    + " where user_id=?");
            int index = 0;
            ps.setString(++index, user_id);
            ps.setString(++index, user_id);
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

    }


    /**
     * Updates only first name, last name, organization and phone, then refreshes the cached web
     * profile. Blank values are written through getEmptyStringAsSpace, the write-side form that
     * the reads turn back with getSpaceAsEmptyString.
     */
    @Override
    public void updateProfile(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("update dpa_web_user"
                    + " set user_fname=?, user_lname=?, user_org=?, user_phone=?"
                    + " where user_id=?");
            int index = 0;
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getFirstName()));
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getLastName()));
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getOrganization()));
            // The phone is trimmed and cut to the column's maximum length rather than rejected.
            // Example: with a maximum of 20, a 25-character number keeps its first 20 characters.
            String phone = oVO.getPhone().trim();
            int iMaxLength = WebUserDataDefinition.getInstance().COLUMN_PHONE.getMaxLength();
            if (phone.length() > iMaxLength) {
                phone = phone.substring(0, iMaxLength);
            }
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(phone));
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
            // The cache is refreshed only after the update has run; if the update throws, the
            // cache is left as it was.
            SystemWorkerDispatcher.updateWebProfileCache(oVO);
        } catch (Throwable thw) {
            throw new DAOException(thw);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }


    /**
     * Loads a user's id, name and domain by case-insensitive name, then that user's groups within
     * the same domain. An unknown name throws NoDataFoundException.
     */
    @Override
    public WebUserVO getWebUserGroups(String strUserName) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_id, user_name, domain_id"
                    + " from dpa_web_user where user_name_lc=lower(?)");
            ps.setString(1, strUserName);
            ResultSet rs = ps.executeQuery();
            int nIndex;
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            nIndex = 0;
            WebUserVO oVO = new WebUserVO();
            oVO.setId(rs.getInt(++nIndex));
            oVO.setName(rs.getString(++nIndex));
            oVO.setDomain(DomainWorker.getDomain(rs.getInt(++nIndex)));
            oVO.setGroups(getGroups(connection, oVO, oVO.getDomain().getId()));
            return oVO;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }


    /**
     * Delegates with throwException true.
     */
    @Override
    public void validate(WebUserVO oVO) throws ValidationException {
        validate(oVO, true);
    }


    /**
     * Checks each stored field against its column definition in WebUserDataDefinition and collects
     * the problems in alChildExceptions, labelling each with the user name. The login method name
     * and home directory must then be present, and a present home directory's path is checked as a
     * string of at most 256 characters.
     */
    @Override
    public void validate(WebUserVO oVO, boolean throwException) throws ValidationException {
        ArrayList alChildExceptions = new ArrayList();
        WebUserDataDefinition oDD = WebUserDataDefinition.getInstance();
        String strErpPropertyName = oVO.getName();
        RDBMSUtilities.validateColumn(oDD.COLUMN_USER_NAME,
                oVO.getName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_PASSWORD,
                oVO.getPassword(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FIRST_NAME,
                oVO.getFirstName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LAST_NAME,
                oVO.getLastName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_EMAIL,
                oVO.getEmail(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_PHONE,
                oVO.getPhone(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_DESCRIPTION,
                oVO.getDescription(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_ORGANIZATION,
                oVO.getOrganization(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_APPROVED_BY,
                oVO.getApprovedBy(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_CERTIFICATE_KEY_LOCATION,
                oVO.getCertificateKeyLocationCode(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_CERTIFICATE_KEY_VAULT_NAME,
                oVO.getCertificateKeyVaultName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FTPES_FINGERPRINT,
                oVO.getFtpesFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FTPS_FINGERPRINT,
                oVO.getFtpsFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_FINGERPRINT,
                oVO.getAs2Fingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_HTTPS_FINGERPRINT,
                oVO.getHttpsFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GOFAST_FINGERPRINT,
                oVO.getGoFastFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GFTPES_AUTHORIZATION_TYPE,
                oVO.getGftpesAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GFTPS_AUTHORIZATION_TYPE,
                oVO.getGftpsAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GAS2_AUTHORIZATION_TYPE,
                oVO.getGas2AuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GHTTPS_AUTHORIZATION_TYPE,
                oVO.getGhttpsAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GSFTP_AUTHORIZATION_TYPE,
                oVO.getGsftpAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GOFAST_AUTHORIZATION_TYPE,
                oVO.getGoFastAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_ID,
                oVO.getAs2Id(),
                strErpPropertyName, alChildExceptions);
        // The AS2 signature key location is validated through its code, so it must be non-null by
        // this point.
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_LOCATION,
                oVO.getAs2SignatureKeyLocation().getCode(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_VAULT_NAME,
                oVO.getAs2SignatureKeyVaultName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_NAME,
                oVO.getAs2SignatureKeyName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_ALIAS,
                oVO.getAs2SignatureAlias(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_UPLOAD_DIRECTORY,
                oVO.getAs2UploadDir(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_IP_FILTER_TYPE,
                oVO.getIpFilterType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_INACTIVE_DAYS,
                oVO.getInactiveDays(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_MAX_SESSIONS,
                oVO.getMaxSessions(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_MDN_APPROVAL,
                oVO.getAs2MdnApprovalAutomatic(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_ENCRYPTION,
                oVO.getAs2RequireEncryption(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_SIGNATURE,
                oVO.getAs2RequireSignature(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_AUTHENTICATION,
                oVO.getAs2RequireAuthentication(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_WHEN_FILE_EXISTS,
                oVO.getAs2WhenFileExist(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME,
                oVO.getLimitTime(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME_START,
                oVO.getLimitTimeStart(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME_END,
                oVO.getLimitTimeEnd(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_DAYS,
                oVO.getLimitDays(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_DAYS_OF_WEEK,
                oVO.getLimitDaysOfWeek(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_MDN_SIGNATURE_ALGORITHM_FORMAT,
                oVO.getAs2MDNSignatureAlgorithmFormatCode(),
                strErpPropertyName, alChildExceptions);

        // The labels for these presence checks come from the message bundle in the system log
        // locale.
        RDBMSUtilities.validateAttributeNotNull(oVO.getLoginMethodName(),
                WebUserDAOImpl.getBundleString("column.loginMethodName"),
                strErpPropertyName, alChildExceptions);
        VirtualFileVO oHome = oVO.getHomeDirectory();
        RDBMSUtilities.validateAttributeNotNull(oHome,
                WebUserDAOImpl.getBundleString("column.homeDirectory"),
                strErpPropertyName, alChildExceptions);
        // The path check runs only when a home directory exists; a missing one has already been
        // recorded by the check above.
        if (oHome != null) {
            RDBMSUtilities.validateString(oHome.getPath(),
                    WebUserDAOImpl.getBundleString("column.homeDirectory"),
                    strErpPropertyName,
                    256, true, alChildExceptions);
        }
    }


    /**
     * Fills the home directory of the given object and returns that same object.
     */
    @Override
    public WebUserVO getWebUserFileSystem(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            oVO.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, oVO, false));
            return oVO;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }


    /**
     * Removes every virtual file linked to the user through dpa_virtual_file_user, on the caller's
     * connection. SQL errors propagate as SQLException.
     */
    @Override
    public void deleteVirtualFiles(Connection connection, int userId)
            throws DAOException, SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("delete from dpa_virtual_file where vf_id in"
                    + " (select vf_id from dpa_virtual_file_user where user_id=?)");
            ps.setInt(1, userId);
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }


    /**
     * Removes the user's rows from dpa_wu_reg_req. The statement is prepared before the try, so a
     * prepare failure propagates with nothing to close.
     */
    private void deleteRegistrationTokens(Connection connection, int userId)
            throws SQLException {
        PreparedStatement ps = connection.prepareStatement("delete from dpa_wu_reg_req where user_id=?");
        try {
            ps.setInt(1, userId);
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }


    /**
     * Inserts a virtual file and, recursively, all its children, linking each to the user. Ids
     * come from the dpa_virtual_file sequence and are written back into each object before its
     * children are handled, so every child gets its parent's new id. The returned list is in
     * pre-order: a root with children A and B, where A has child C, gives root, A, C, B.
     */
    @Override
    public List<VirtualFileVO> insertVirtualFiles(Connection connection, int userId,
            VirtualFileVO vfVO) throws DAOException {
        PreparedStatement ps = null;
        List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
        try {
            ps = connection.prepareStatement(""
                    + "insert into dpa_virtual_file(vf_id, vf_parent_id, vf_alias, vf_path, vf_desc,"
                    + " vf_type, vf_file_permissions,"
                    + "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option,"
                    + " vf_disk_quota_size, vf_disk_quota_unit"
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            int index = 0;
            // The id is drawn from the sequence first so that it can be both inserted and handed
            // to the children as their parent id.
            int nId = RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            vfVO.setId(nId);
            ps.setInt(++index, nId);
            ps.setInt(++index, vfVO.getParentId());
            ps.setString(++index, vfVO.getAlias());
            ps.setString(++index, vfVO.getPath());
            ps.setString(++index, vfVO.getDescription());
            ps.setString(++index, vfVO.getType().getCode());
            ps.setInt(++index, vfVO.getFilePermissions());
            ps.setInt(++index, vfVO.getFolderPermissions());
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(vfVO.isApplyToSubfolders()));
            ps.setString(++index, vfVO.getDiskQuotaOption().getCode());
            ps.setInt(++index, vfVO.getDiskQuotaSize());
            ps.setString(++index, vfVO.getDiskQuotaUnit().getCode());
            ps.executeUpdate();
            // The user link is written right after the file row, when the id in vfVO is already
            // set.
            insertVirtualFileUser(connection, userId, vfVO);
            list.add(vfVO);
            if (vfVO.getChildren() != null) {
                for (VirtualFileVO oChildVO : vfVO.getChildren()) {
                    oChildVO.setParentId(nId);
                    // Each recursive call prepares and closes its own statement while this one
                    // stays open.
                    list.addAll(insertVirtualFiles(connection, userId, oChildVO));
                }
            }
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
        return list;
    }


    /**
     * Same tree insert, but the user may be null. In that case files are inserted without a user
     * link and are not added to the returned list, so a null user yields an empty list even though
     * the rows exist.
     */
    @Override
    public List<VirtualFileVO> insertVirtualFiles(Connection connection, WebUserVO oWebUserVO,
            VirtualFileVO vfVO) throws DAOException {
        PreparedStatement ps = null;
        List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
        try {
            ps = connection.prepareStatement(""
                    + "insert into dpa_virtual_file(vf_id, vf_parent_id, vf_alias,"
                    + " vf_path, vf_desc, vf_type, vf_file_permissions,"
                    + "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option,"
                    + " vf_disk_quota_size, vf_disk_quota_unit"
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            int index = 0;
            int nId = RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            vfVO.setId(nId);
            ps.setInt(++index, nId);
            ps.setInt(++index, vfVO.getParentId());
            ps.setString(++index, vfVO.getAlias());
            ps.setString(++index, vfVO.getPath());
            ps.setString(++index, vfVO.getDescription());
            ps.setString(++index, vfVO.getType().getCode());
            ps.setInt(++index, vfVO.getFilePermissions());
            ps.setInt(++index, vfVO.getFolderPermissions());
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(vfVO.isApplyToSubfolders()));
            ps.setString(++index, vfVO.getDiskQuotaOption().getCode());
            ps.setInt(++index, vfVO.getDiskQuotaSize());
            ps.setString(++index, vfVO.getDiskQuotaUnit().getCode());
            ps.executeUpdate();
            if (oWebUserVO != null) {
                insertVirtualFileUser(connection, oWebUserVO.getId(), vfVO);
                list.add(vfVO);
            }
            if (vfVO.getChildren() != null) {
                for (VirtualFileVO oChildVO : vfVO.getChildren()) {
                    oChildVO.setParentId(nId);
                    list.addAll(insertVirtualFiles(connection, oWebUserVO, oChildVO));
                }
            }
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
        return list;
    }


    /**
     * Links one virtual file to one user; the file's id must already be set.
     */
    private void insertVirtualFileUser(Connection connection, int userId, VirtualFileVO vfVO)
            throws DAOException, SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("insert into dpa_virtual_file_user"
                    + "(user_id, vf_id) values(?, ?)");
            ps.setInt(1, userId);
            ps.setInt(2, vfVO.getId());
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }


    /**
     * Looks up a user name by id; an unknown id throws NoDataFoundException.
     */
    @Override
    public String getWebUserUserName(int userId) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_name from dpa_web_user where user_id=?");
            ps.setInt(1, userId);
            ResultSet rs = ps.executeQuery();
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            return rs.getString(1);
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }


    /**
     * Lists the id and name of users whose email equals the argument, ignoring case. The email set
     * on each result is the argument as passed, not the stored spelling. No match throws
     * NoDataFoundException.
     */
    @Override
    public List<WebUserVO> getWebUsersByEmail(String strEmail) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_id, user_name"
                    + " from dpa_web_user where lower(user_email)=lower(?)");
            ps.setString(1, strEmail);
            ResultSet rs = ps.executeQuery();
            List<WebUserVO> list;
            int nIndex;
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            list = new ArrayList<WebUserVO>(25);
            do {
                nIndex = 0;
                WebUserVO oVO = new WebUserVO();
                oVO.setId(rs.getInt(++nIndex));
                oVO.setName(rs.getString(++nIndex));
                oVO.setEmail(strEmail);
                list.add(oVO);
            } while (rs.next());
            return list;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }


   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#getWebUsersByEmails(javax.mail.internet.InternetAddress
    * [])
    */
   @Override
   public Map<String, List<WebUserVO>> getWebUsersByEmails(final InternetAddress[] recipients) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         // Maps each recipient address to the users holding it, ignoring case. Addresses with no
         // user are left out of the map, and a repeated address overwrites its earlier entry with
         // the same content. One statement serves all recipients; under JDBC each executeQuery
         // closes that statement's previous result set.
         final Map<String, List<WebUserVO>> webUsers = new HashMap<>();

         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, user_name, domain_id from dpa_web_user where lower(user_email)=lower(?)");
         for (final InternetAddress ma : recipients)
         {
            preparedStatement.setString(1, ma.getAddress());

            final ResultSet resultSet = preparedStatement.executeQuery();

            if (resultSet.next())
            {
               final List<WebUserVO> users = new ArrayList<>(25);
               do
               {
                  int pval = 0;
                  final WebUserVO webUserVO = new WebUserVO();
                  webUserVO.setId(resultSet.getInt(++pval));
                  webUserVO.setName(resultSet.getString(++pval));
                  webUserVO.setDomain(DomainWorker.getDomain(resultSet.getInt(++pval)));
                  webUserVO.setEmail(ma.getAddress());
                  users.add(webUserVO);
               } while (resultSet.next());

               // The key is the address exactly as the recipient gives it, so map lookups must use
               // that spelling.
               webUsers.put(ma.getAddress(), users);
            }
         }

         return webUsers;
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getEmailForWebUser(int)
    */
   @Override
   public String getEmailForWebUser(final int userId) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         // Returns the stored email, which is null for a user whose column is NULL; an unknown id
         // throws NoDataFoundException.
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_email from dpa_web_user where user_id=?");
         preparedStatement.setInt(1, userId);
         final ResultSet resultSet = preparedStatement.executeQuery();
         if (resultSet.next())
            return resultSet.getString(1);
         throw new NoDataFoundException("No Record(s) Found");
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /**
    * Inserts vvo and its children under the user's home directory and returns the new id. The home
    * root is read first so that its id can become vvo's parent id. With a null user, the parent id
    * already on vvo is kept and nothing is linked.
    */
   @Override
   public int insertVirtualFile(final WebUserVO wuvo, final VirtualFileVO vvo) throws DAOException
   {
      Connection connection = null;
      try
      {
         connection = RDBMSDataSource.getConnection();

         if (wuvo != null)
         {
         final VirtualFileVO vf = VirtualFileWorker.getVirtualFiles(connection, wuvo, false);
         vvo.setParentId(vf.getId());
         }
         insertVirtualFiles(connection, wuvo, vvo);
      }
      catch (final Exception e)
      {
         throw new DAOException(e);
      }
      finally
      {
         RDBMSDataSource.closeConnection(connection);
      }
      // vvo.getId() holds the sequence value that insertVirtualFiles wrote into it.
      return vvo.getId();
   }


   /**
    * Moves each existing virtual file under the user's home directory, sets its alias from the
    * object, and links it to the user. webUser must have its home directory loaded.
    */
   @Override
   public void bindVirtualFiles(final WebUserVO webUser, final List<VirtualFileVO> virtualFiles) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("update dpa_virtual_file set vf_parent_id=?, vf_alias=? where vf_id=?");

         for (final VirtualFileVO vfvo : virtualFiles)
         {
            preparedStatement.setInt(1, webUser.getHomeDirectory().getId());
            preparedStatement.setString(2, vfvo.getAlias());
            preparedStatement.setInt(3, vfvo.getId());
            preparedStatement.executeUpdate();

            // Link vf to user
            this.insertVirtualFileUser(connection, webUser.getId(), vfvo);
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /**
    * Reads id, alias and path for each requested id in the given order. Ids with no row are
    * skipped, so the result can be shorter than the input.
    */
   @Override
   public List<VirtualFileVO> getVirtualFilesById(final int[] ids) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      final List<VirtualFileVO> vfs = new ArrayList<>();
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select vf_id, vf_alias, vf_path from dpa_virtual_file where vf_id=?");
         for (final int id : ids)
         {
            preparedStatement.setInt(1, id);
            final ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next())
            {
               int pval = 0;
               final VirtualFileVO vvo = new VirtualFileVO();
               vvo.setId(resultSet.getInt(++pval));
               vvo.setAlias(resultSet.getString(++pval));
               vvo.setPath(resultSet.getString(++pval));
               vfs.add(vvo);
            }
         }
         return vfs;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getEncryptionInfoMap()
    */
   @Override
   public Map<Integer, EncryptionInfo> getEncryptionInfoMap() throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      // Only users with a stored key are added. The map is a TreeMap sorted by id, wrapped so that
      // individual calls on it are synchronized.
      final Map<Integer, EncryptionInfo> euKeys = Collections.synchronizedMap(new TreeMap<Integer, EncryptionInfo>());
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, uek, uek_iv from dpa_web_user");
         final ResultSet resultSet = preparedStatement.executeQuery();
         while (resultSet.next())
         {
            int pval = 0;
            final int userId = resultSet.getInt(++pval);
            final String key = resultSet.getString(++pval);
            final String key_iv = resultSet.getString(++pval);
            if (key != null)
            {
               // The third constructor argument, true, is passed as written for every key read
               // from the table.
               final StandardEncryptionInfo euKey = new StandardEncryptionInfo(key, key_iv, true);
               euKeys.put(userId, euKey);
            }
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
      return euKeys;
   }


   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getGoDriveActiveUserCount()
    */
   @Override
   public int getGoDriveActiveUserCount() throws DAOException
   {
      // Counts users with a GoDrive license activation timestamp. count(*) returns one row, so the
      // empty-result branch acts only as a guard.
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select count(*) from dpa_web_user where gd_lic_activation is not null");

         final ResultSet resultSet = preparedStatement.executeQuery();

         if (resultSet.next())
            return resultSet.getInt(1);
         throw new DAOException("Unexpected empty result set");
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#updateGoDriveLicenseActivation(int,
    * java.sql.Timestamp)
    */
   @Override
   public void updateGoDriveLicenseActivation(final int userId, final Timestamp activationTime) throws DAOException
   {
      // Opens a connection for the connection-taking overload and closes it afterwards.
      Connection connection = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         this.updateGoDriveLicenseActivation(connection, userId, activationTime);
      }
      finally
      {
         RDBMSDataSource.closeConnection(connection);
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#updateGoDriveLicenseActivation(java.sql
    * .Connection, int, java.sql.Timestamp)
    */
   @Override
   public void updateGoDriveLicenseActivation(final Connection connection, final int userId, final Timestamp activationTime) throws DAOException
   {
      PreparedStatement preparedStatement = null;
      try
      {
         preparedStatement = connection.prepareStatement("update dpa_web_user set gd_lic_activation=? where user_id=?");
         preparedStatement.setTimestamp(1, activationTime);
         preparedStatement.setInt(2, userId);
         preparedStatement.executeUpdate();
      }
      catch (final Throwable t)
      {
         throw new DAOException(t.getMessage(), t);
      }
      finally
      {
         RDBMSDataSource.closeStatement(preparedStatement);
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#resetActiveGoDriveUsersOverLicense(
    * int)
    */
   @Override
   public void resetActiveGoDriveUsersOverLicense(final int skipCount) throws DAOException
   {
      // Keeps the skipCount earliest GoDrive activations and clears the activation time of every
      // later one. Example: with 5 activated users and skipCount 3, the 4th and 5th by activation
      // time lose it; a skipCount of 0 clears all of them.
      Connection connection = null;
      PreparedStatement ps = null;
      PreparedStatement ups = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         ps = connection.prepareStatement("select user_id from dpa_web_user where gd_lic_activation is not null order by gd_lic_activation asc");
         // Both statements are prepared before the query runs, and the updates are issued while
         // the select's result set is still open on the same connection.
         ups = connection.prepareStatement("update dpa_web_user set gd_lic_activation = null where user_id = ?");
         ResultSet rs = ps.executeQuery();

         int skipped = 0;
         while (rs.next())
         {
            if (skipped < skipCount)
            {
               skipped += 1;
               continue;
            }

            ups.setInt(1, rs.getInt(1));
            ups.executeUpdate();
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.closeStatement(ps);
         RDBMSDataSource.closeStatement(ups);
         RDBMSDataSource.closeConnection(connection);
      }

   }


   /**
    * Gets the web user encryption info.
    * 
    * @param userIds
    *           the user ids for whom the EU key needs to be loaded
    * @return the web user encryption info
    * @throws DAOException
    */
   @Override
   public Map<Integer, EncryptionInfo> getWebUserEncryptionInfo(final int[] userIds) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      final Map<Integer, EncryptionInfo> euKeys = new HashMap<>(userIds.length);
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select uek, uek_iv from dpa_web_user where user_id=?");
         // User id 101 is skipped without a query. Ids with no row are left out of the map; unlike
         // getEncryptionInfoMap, an id whose key columns are null still gets an entry.
         for (final int userId : userIds)
         {
            if (userId != 101)
            {
               preparedStatement.setInt(1, userId);
               final ResultSet resultSet = preparedStatement.executeQuery();

               if (resultSet.next())
               {
                  int pval = 0;
                  final String key = resultSet.getString(++pval);
                  final String key_iv = resultSet.getString(++pval);
                  final StandardEncryptionInfo euKey = new StandardEncryptionInfo(key, key_iv, true);
                  euKeys.put(userId, euKey);
               }
               // Closed each round because the same statement is executed again for the next id.
               resultSet.close();
            }
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
      return euKeys;
   }


   /**
    * Gets the names of enabled users who have not logged in since the cutoff
    * (or, having never logged in, were created before it).
    * 
    * @throws DAOException
    *            the dAO exception
    */
   @Override
   public List<String> getDormantUsers(final Timestamp cutoffTimestamp) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         // A user counts as dormant when enabled and either last logged in before the cutoff, or
         // never logged in and was created before it. Both placeholders take the same cutoff. No
         // match gives an empty list.
         preparedStatement = connection.prepareStatement("select user_name from dpa_web_user where enabled='1' and " + "(last_login_date < ? or (last_login_date is null and created_on < ?))");
         preparedStatement.setTimestamp(1, cutoffTimestamp);
         preparedStatement.setTimestamp(2, cutoffTimestamp);
         final ResultSet resultSet = preparedStatement.executeQuery();

         final List<String> dormantUsers = new ArrayList<>();

         while (resultSet.next())
         {
            dormantUsers.add(resultSet.getString(1));
         }

         return dormantUsers;
      }
      catch (final NoDataFoundException nfe)
      {
         throw nfe;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /*
    * (non-Javadoc)
    * @see com.evtenia.dpa.dao.WebUserDAO#getUsersDisabledAfterOverriddedNumDays(int)
    */
   @Override
   public List<WebUserVO> getUsersDisabledAfterOverriddedNumDays(final int inactiveDays) throws DAOException
   {
      // Returns enabled users whose inactive_days is 0 or greater than the given number, with the
      // short listing columns. Example: with 30, users set to 0 or 45 are returned and a user set
      // to 20 is not.
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, user_name, user_fname, user_lname, user_desc, " + "user_email, user_org, user_phone, enabled, expires_on, login_method, approved, go_drive_permission, " + "gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, " + "secure_form_permission, gd_link_permission from dpa_web_user "
               + " where enabled='1' and (inactive_days = 0 or inactive_days > ?)");
         preparedStatement.setInt(1, inactiveDays);

         final ResultSet resultSet = preparedStatement.executeQuery();
         final List<WebUserVO> disabledUsers = new ArrayList<>();
         while (resultSet.next())
         {
            int pval = 0;
            final WebUserVO webUserVO = new WebUserVO();
            webUserVO.setId(resultSet.getInt(++pval));
            webUserVO.setName(resultSet.getString(++pval));
            webUserVO.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setLastName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setDescription(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setEmail(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setPhone(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setEnabled(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setAccountExpiresOn(resultSet.getTimestamp(++pval));
            webUserVO.setLoginMethod(resultSet.getInt(++pval));
            webUserVO.setApproved(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDriveAccessType(GoDriveAccessType.parse(resultSet.getString(++pval)));
            webUserVO.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(resultSet.getString(++pval)));
            webUserVO.setUserGoDriveDiskSpace(resultSet.getInt(++pval));
            webUserVO.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(resultSet.getString(++pval)));
            webUserVO.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            disabledUsers.add(webUserVO);
         }
         return disabledUsers;
      }
      catch (final NoDataFoundException nfe)
      {
         throw nfe;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }


   /**
    * Returns the number of Web user which has AS2 values set
    * @param webUserVO : Web user value object
    * @return count of web user.
    * @throws DAOException
    */
   @Override
   public int getWebUsersWithAS2Count(final WebUserVO webUserVO) throws DAOException
   {
      // Counts other users with an AS2 id that is neither NULL nor the single-space blank form;
      // the given user is excluded by id.
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select count(user_name) from dpa_web_user where as2_id is not null and as2_id <> ' ' and user_id != ?");

         int index = 1;
         preparedStatement.setInt(index++, webUserVO.getId());

         final ResultSet resultSet = preparedStatement.executeQuery();
         if (resultSet.next())
            return resultSet.getInt(1);
         // count() returns one row, so this 0 acts only as a guard.
         return 0;
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

	/**
	 * Loads every user with an AS2 id using nearly the full column set, including user_pass.
	 * domain_id, the TOTP secret and the SMS, mobile and address book columns are not selected, so
	 * those fields keep their defaults.
	 */
	@Override
	public List<WebUserVO> getWebUsersWithAS2() throws DAOException
	{
		Connection c = null;		
		Statement s = null;		
		try
		{
			c = RDBMSDataSource.getConnection();
			s = c.createStatement();
			ResultSet rs = s.executeQuery("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, user_pass, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, secure_form_permission, gd_link_permission, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where as2_id is not null and as2_id <> ' '");
			List<WebUserVO> vL = new ArrayList<WebUserVO>(25);
			while (rs.next())
			{
				WebUserVO vo = new WebUserVO();
				int x = 0;					
				vo.setId(rs.getInt(++x));
				vo.setName(rs.getString(++x));
				vo.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++x)));
				vo.setPassword(rs.getString(++x));
				vo.setPasswordIsEncrypted(true);
				vo.setGhttpsAuthType(rs.getString(++x));
				vo.setGas2AuthType(rs.getString(++x));
				vo.setGftpesAuthType(rs.getString(++x));
				vo.setGftpsAuthType(rs.getString(++x));	
				vo.setGsftpAuthType(rs.getString(++x));
				vo.setGoFastAuthType(rs.getString(++x));
				vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setAccountExpiresOn(rs.getTimestamp(++x));
				vo.setPasswordExpirationInterval(rs.getInt(++x));
				vo.setPasswordChangedOn(rs.getTimestamp(++x));
				vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setLastLoginDate(rs.getTimestamp(++x));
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
				vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++x)));
				
				vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++x)));
				vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
				vo.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++x)));
				vo.setUserGoDriveDiskSpace(rs.getInt(++x));
				vo.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++x)));
				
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
			RDBMSDataSource.close(c, s);
		}
	}

	
	/**
	 * Writes the past_expiration flag that getExpiredWebUsers filters on.
	 */
	@Override
	public void updatePastExpiration(boolean value, int id) throws DAOException
	{
		Connection c = null;		
		PreparedStatement ps = null;	
		try
		{
			c = RDBMSDataSource.getConnection();
			ps = c.prepareStatement("update dpa_web_user set past_expiration=? where user_id=?");
			int x = 0;
			ps.setString(++x, RDBMSUtilities.getBooleanAsString(value));
			ps.setInt(++x, id);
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

	
	/**
	 * Lists users whose expiry time has passed but whose past_expiration flag is still '0'. Once
	 * updatePastExpiration sets the flag, they no longer appear.
	 */
	@Override
	public List<WebUserVO> getExpiredWebUsers() throws DAOException
	{
		Connection c = null;		
		PreparedStatement ps = null;
		try
		{
			c = RDBMSDataSource.getConnection();			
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

	
	
	/**
	 * Lists the names of users in one domain whose certificate key location, AS2 signature key
	 * location, or one of two AS2 key-location extension attributes holds the code '0'. The
	 * extension join can give several rows per user, so group by returns each name once. Uses the
	 * caller's connection.
	 */
	@Override
	public List<String> getWebUserNamesConfiguredWithFileBasedKeys(Connection c, int domainId) throws DAOException
	{
		List<String> vl = new ArrayList<>(50);
		PreparedStatement ps = null;
		try
		{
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
	 * Reads the secure forms linked to a user through dpa_sf_web_user, on the caller's connection;
	 * a user with none gets an empty list.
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
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}


	/**
	 * Loads the message for the key from the WebUserDaoMessages bundle in the system log locale. A
	 * missing key fails with MissingResourceException from ResourceBundle.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.WebUserDaoMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
