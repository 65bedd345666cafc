/*
 * Reads and writes web user accounts in the dpa_web_user table over plain JDBC, through static
 * methods that each run on a Connection the caller supplies and keeps open. insert and update bind
 * almost every account column by position, settling the password hash first; search and
 * searchCount build the same filter, domain and anonymous-user clauses, so a page and its total
 * are computed from the same conditions. The finders map one row into a WebUserVO and then attach
 * related data on the same connection: groups through getWebUserGroups, and in the AS4 finders
 * also virtual files, IP filter entries and CIDRs. The other methods change one or two columns,
 * count rows for licensing, or clear secure mail activations beyond an allowed number. Each method
 * closes its statements in a finally block, and SQL errors leave as DAOException or, for integrity
 * errors in insert and update, WebUserNameDataIntegrityException.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.username.UserType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no instance state: every member is static, so calls share only the three constants. No
 * method here commits, rolls back or closes the connection, so transaction handling and connection
 * lifetime belong entirely to the caller.
 */
public class WebUserDAOImpl
{
	/**
	 * Concatenated into most statements here, but several finders name dpa_web_user literally in
	 * their SQL, so a table rename has to touch both the constant and those literal queries.
	 */
	private static final String WEB_USER_TABLE = "dpa_web_user";
	/**
	 * Select list used only by search. The mapping loop in search reads these columns by position,
	 * so their order here must match the getter order there exactly; a column added or moved here
	 * needs the same change in that loop.
	 */
	private static final String ALL_COLUMNS = "user_id, user_name, user_fname, user_lname, user_desc, user_org, user_email, user_phone, pwd_exp_sent_on, change_password_permission, force_pwd_change, pwd_changed_on, max_sessions, expires_on, login_attempts, last_login_date, created_by, created_on, modified_by, modified_on, approved_by, approved_on, ip_filter_enabled, ip_filter_type, enabled, login_method, approved, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, domain_id, secure_form_permission, gd_link_permission, totp_secret, pesit_enabled";
	/**
	 * Used by getWebUserCount to leave one row out by id. Other methods select or exclude the
	 * anonymous account by login_method 100, or by the literal user_id 101 in
	 * getNonMutiFactorWebUsers, rather than through this constant.
	 */
	private static final int ANONYMOUS_USER_ID = 101;

	/**
	 * insert
	 */
	protected static int insert(Connection connection, WebUserVO webUserVO, EncryptionInfo encrytioninfo) throws DAOException
	{
        // Builds one insert statement, draws a new user_id, settles which password value and
        // algorithm to store, binds every value in column order with the running counter i,
        // executes once and returns the new id. Each bind must land on the placeholder of its
        // column: adding a column means adding its name to the column list, its placeholder at the
        // same position in the values list, and a set call at the same point in the bind sequence.
        // Otherwise every later value shifts by one.
        PreparedStatement ps = null;
	
        try
		{
			// An approver on the VO decides whether approved_by and approved_on are written at
			// all. The same flag guards the column names, the lower(?) and current_timestamp
			// values, and the single bind, so the three stay aligned. Without an approver, both
			// columns are left to the table's default. approved_on always takes the database
			// clock, never a value from the VO.
			boolean insertApprovedColumns = ( webUserVO.getApprovedBy() != null );

			// Some columns are filled by SQL rather than by the caller's values. pwd_changed_on,
			// created_on and modified_on take current_timestamp, which uses no bind index, so the
			// bind sequence skips those columns. user_name_lc, created_by and modified_by go
			// through lower(?), and the ftpes, ftps, as2 and gofast fingerprints through upper(?);
			// these wrappers still take one bind each.
			String sql = "insert into "+WEB_USER_TABLE+" (user_id, user_name, user_name_lc, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, user_pass, enabled, expires_on, " +
					   "pwd_exp_interval, pwd_changed_on, force_pwd_change, service_permissions, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, ftpes_fingerprint, ftps_fingerprint, " +
					   "as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, " +
					   "as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved";
		
			if ( insertApprovedColumns )
				sql += ", approved_by, approved_on";
			
			// Adds the columns that follow the optional approval pair, then opens the values list
			// for the first group of columns. The values for these later columns come in the final
			// fragment, after the optional approval values, so the split between the pieces must
			// stay in step on both sides.
			sql += ", max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, uek, uek_iv, go_drive_permission, gd_access, secure_folder_permission, " +  
				   "gd_limit_space, gd_disk_quota, gd_disk_quota_unit, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled ) values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, ?, ?, " +
				   "lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?, ?, ?, ?, upper(?), upper(?), upper(?), upper(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
			
			if ( insertApprovedColumns )
				sql += ", lower(?), current_timestamp";
			
			// Values for the columns appended after the approval pair, in the same order:
			// max_sessions, invite_user_permission, invited_by through lower(?), and so on through
			// pesit_enabled. uek and uek_iv fall in this run and are bound from the EncryptionInfo
			// argument.
			sql += ", ?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; 

			ps = connection.prepareStatement(sql);
	
			// The id comes from the table's sequence before the insert runs and is bound
			// explicitly as user_id. It is also the value returned, so a caller can key related
			// rows on it without reading the table back.
			int nextID = RDBMSDataSource.getNextIntForSequence(WEB_USER_TABLE);
			PasswordHashAlgorithm alg = null;
			String pwd = null;
			
			alg = webUserVO.getPasswordHashAlgorithm();
			
			// Four password cases decide pwd and alg. A VO flagged as encrypted stores its
			// password text under its own algorithm. A non-empty plain password with no algorithm,
			// or NOT_SPECIFIED, is hashed with the system algorithm and provider, and alg switches
			// to that system algorithm. A non-empty password with any other algorithm is stored as
			// given under that algorithm. An empty password leaves pwd null for user_pass and
			// records NOT_SPECIFIED.
			if ( webUserVO.isPasswordIsEncrypted() )
				pwd = webUserVO.getPassword();
			else if ( !StringUtilities.isEmpty(webUserVO.getPassword()) )
			{
				if ( webUserVO.getPasswordHashAlgorithm() == null || webUserVO.getPasswordHashAlgorithm().equals(PasswordHashAlgorithm.NOT_SPECIFIED) )
				{
					pwd = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(webUserVO.getPassword());
					alg = SystemInfo.getPasswordHashAlgorithm(); 
				}
				else
					pwd = webUserVO.getPassword();
			}
			else
				alg = PasswordHashAlgorithm.NOT_SPECIFIED;
	
	        int i=0;
			// Binding starts at index 1. Because i is incremented before each call, i always
			// equals the last index used, and the next bind takes the following placeholder.
			ps.setInt(++i, nextID);
			// The name is bound twice: once as user_name, and once through lower(?) into
			// user_name_lc. The lower-case copy is therefore always derived from the same value in
			// the same statement.
			ps.setString(++i, webUserVO.getName());
			ps.setString(++i, webUserVO.getName());
			// Optional text fields go through getEmptyStringAsSpace. The finders read these
			// columns back through getSpaceAsEmptyString, so the two helpers must stay paired for
			// a value to round-trip unchanged.
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getFirstName()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getLastName()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getDescription()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getEmail()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getOrganization()));
			// The phone is trimmed, then cut to the column's maximum length taken from
			// WebUserDataDefinition, so the bound value never exceeds it. For example, with a
			// limit of 20, a 26-character value with one leading and one trailing space trims to
			// 24 characters and keeps its first 20. getPhone must not return null, because trim is
			// called on it directly.
			String phone = webUserVO.getPhone().trim();
			int maxLen = WebUserDataDefinition.getInstance().COLUMN_PHONE.getMaxLength();
			if ( phone.length() > maxLen )
				phone = phone.substring(0, maxLen);
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(phone));
			ps.setString(++i, webUserVO.getGhttpsAuthType());
			ps.setString(++i, webUserVO.getGas2AuthType());
			ps.setString(++i, webUserVO.getGftpesAuthType());
			ps.setString(++i, webUserVO.getGftpsAuthType());
			ps.setString(++i, webUserVO.getGsftpAuthType());
			ps.setString(++i, webUserVO.getGoFastAuthType());
			// pwd is the value settled by the password cases above: a hash computed here, text
			// taken as given from the VO, or null.
			ps.setString(++i, pwd);
			// Flags are written as strings from getBooleanAsString and read back with
			// getStringAsBoolean. The count and filter queries in this class compare enabled and
			// approved against '1' directly, so that encoding must stay consistent with them.
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isEnabled()));
			ps.setTimestamp(++i, webUserVO.getAccountExpiresOn());
		    ps.setInt(++i, webUserVO.getPasswordExpirationInterval());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isForcePasswordChange()));
		    ps.setInt(++i,webUserVO.getServicePermissions());
		    // created_by and modified_by both take getCreatedBy, so a new row starts with its
		    // creator as its last modifier. Both values are lowered in SQL.
		    ps.setString(++i, webUserVO.getCreatedBy());
		    ps.setString(++i, webUserVO.getCreatedBy());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isIpFilterEnabled()));
		    ps.setString(++i, webUserVO.getIpFilterType());
		    ps.setInt(++i, webUserVO.getLoginMethod());
		    ps.setInt(++i, webUserVO.getInactiveDays());
		    // Key locations, access types, quota options and quota units are stored as their
		    // codes. The finders rebuild them with parseByCode or parse, so any change to these
		    // codes must keep the values already stored readable.
		    ps.setString(++i, webUserVO.getCertificateKeyLocation().getCode());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getCertificateKeyVaultName()));
		    ps.setString(++i, webUserVO.getFtpesFingerprint());
		    ps.setString(++i, webUserVO.getFtpsFingerprint());
		    ps.setString(++i, webUserVO.getAs2Fingerprint());
		    ps.setString(++i, webUserVO.getGoFastFingerprint());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getChangePasswordPermission()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2Id()));
		    ps.setString(++i, webUserVO.getAs2SignatureKeyLocation().getCode());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureKeyVaultName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureKeyName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureAlias()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2UploadDir()));
		    ps.setInt(++i, webUserVO.getAs2WhenFileExist());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireEncryption()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireSignature()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireAuthentication()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2MdnApprovalAutomatic()));
		    ps.setInt(++i, webUserVO.getSecureMailPermissions());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isApproved()));            

			// This bind fills the lower(?) for approved_by and must come right after approved,
			// matching where the value fragment placed it. approved itself is always bound, and
			// approved_on needs no bind because it is current_timestamp.
			if ( insertApprovedColumns )
				ps.setString(++i, webUserVO.getApprovedBy());

			ps.setInt(++i, webUserVO.getMaxSessions());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getInviteUserPermission()));
			ps.setString(++i, webUserVO.getInvitedBy());
			ps.setTimestamp(++i, webUserVO.getInvitedOn());
			ps.setInt(++i,webUserVO.getLimitTime());
			ps.setString(++i,webUserVO.getLimitTimeStart());
			ps.setString(++i,webUserVO.getLimitTimeEnd());
			ps.setInt(++i,webUserVO.getLimitDays());
			ps.setInt(++i,webUserVO.getLimitDaysOfWeek());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getViewActivityPermission()));
			// alg is the algorithm settled above. It is stored as its numeric code in
			// user_pass_alg, which the finders turn back into an algorithm with
			// PasswordHashAlgorithm.parse.
			ps.setInt(++i, alg.getCode());
			// encrytioninfo supplies the values for uek and uek_iv. This and the next bind are the
			// only places the parameter is used.
			ps.setString(++i, encrytioninfo.getEncryptedKey());
			ps.setString(++i, encrytioninfo.getEncryptedUuid());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getGoDrivePermission()));
			ps.setString(++i, webUserVO.getGoDriveAccessType().getCode());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getSecureFolderPermission()));
			ps.setString(++i, webUserVO.getUserGoDriveDiskQuotaOption().getCode());
		    ps.setInt(++i, webUserVO.getUserGoDriveDiskSpace());
		    ps.setString(++i, webUserVO.getUserGoDriveDiskSpaceUnit().getCode());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isPastExpiration()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2MDNSignatureAlgorithmFormatCode()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getGhttpsTwoFactorAuthTypeCode()));
		    // The VO must carry a domain, because its id is read here without a null check; update
		    // has the same requirement.
		    ps.setInt(++i, webUserVO.getDomain().getId());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getSecureFormPermission()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getGoDriveLinkPermission()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getSmsCountryName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getMobilePhone()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isAllowPersonalAddressBook()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isRestrictToSharedAddressBook()));
		    ps.setString(++i, webUserVO.getPesitAuthType());
		    ps.setString(++i, webUserVO.getPesitFingerprint());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isPesitEnabled()));
			ps.executeUpdate();
			// The VO learns the stored algorithm only after executeUpdate returns, so a failed
			// insert leaves it as it was. On success, a caller holding the VO sees the system
			// algorithm when the password was hashed here, or NOT_SPECIFIED when the password was
			// empty.
			webUserVO.setPasswordHashAlgorithm(alg);
        
            return nextID;
        }
        catch(SQLException se)
		{
			// SQL errors that RDBMSDataSource classifies as data integrity errors become
			// WebUserNameDataIntegrityException, which callers can tell apart from other failures.
			// Every other SQL error is wrapped in a plain DAOException.
			if ( RDBMSDataSource.isDataIntegrityException(se) )
				throw new WebUserNameDataIntegrityException(se);
			
			throw new DAOException(se);
        }
        finally
		{
            // Runs on success and on failure alike, releasing the statement but leaving the
            // connection open for the caller.
            RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * update
	 */
	protected static void update(Connection connection, WebUserVO webUserVO, boolean updatePassword) throws DAOException
	{
        // Rewrites the row matching the VO's id with the VO's values. Unlike insert, it leaves
        // user_id, created_by, created_on, pwd_changed_on, approved_by, approved_on, uek, uek_iv
        // and totp_secret untouched, and sets modified_on from the database clock. It writes
        // user_pass and user_pass_alg only when updatePassword is true.
        PreparedStatement ps = null;
        
        try
		{
			// user_name_lc is recomputed from the same name on every update, so a rename keeps the
			// lower-case copy in step with user_name.
			String sql ="update "+WEB_USER_TABLE+" set user_name=?, user_name_lc=lower(?), user_fname=?, user_lname=?, user_desc =?, user_email=?, user_org=?, user_phone=?, ";
			
			// The password column is placed right after user_phone, and its algorithm column at
			// the end of the set list. The binds below test the same flag at the same two points,
			// so user_id remains the last parameter in both shapes of the statement.
			if ( updatePassword ) sql += "user_pass=?, ";
			
			// Fingerprints for ftpes, ftps, as2, gofast and, further on, pesit are uppercased in
			// SQL, while modified_by and invited_by are lowered. These wrappers take a bind like
			// any plain placeholder, so they do not change the index count; modified_on takes
			// current_timestamp and needs no bind.
			sql +="enabled=?, ghttps_auth_type=?, gas2_auth_type=?, gftpes_auth_type=?, gftps_auth_type=?, gsftp_auth_type=?, gofast_auth_type=?, expires_on=?, pwd_exp_interval=?, force_pwd_change=?, service_permissions=?, modified_by=lower(?), modified_on=current_timestamp, ip_filter_enabled=?, ip_filter_type=?, login_method=?, inactive_days=?, certificate_key_location=?, certificate_key_vault_name=?, ftpes_fingerprint=upper(?), ftps_fingerprint=upper(?), as2_fingerprint=upper(?), gofast_fingerprint=upper(?), change_password_permission=?, " +
				  "as2_id=(?), as2_signature_key_location=(?), as2_signature_key_vault_name=(?), as2_signature_key_name=(?),as2_signature_alias=(?), as2_upload_dir=(?), as2_when_file_exist=(?), as2_require_encryption=(?), as2_require_signature=(?), as2_require_authentication=(?), as2_mdn_approval=(?), secure_mail_permission=?, approved=?, max_sessions=?, invite_user_permission=?, invited_by=lower(?), invited_on=?, limit_time=?, limit_time_start=?, limit_time_end=?, limit_days=?, limit_days_of_week=?, view_activity_permission=?, go_drive_permission=?, gd_access=?, secure_folder_permission=?, " +
				  "gd_limit_space=?, gd_disk_quota=?, gd_disk_quota_unit=?, past_expiration=?, as2_mdn_signature_alg_format=?, ghttps_two_factor_type=?, domain_id=?, secure_form_permission=?, gd_link_permission=?, sms_country_name=?, mobile_phone=?, personal_address_book=?, address_book_restriction=?, pesit_auth_type=?, pesit_fingerprint=upper(?), pesit_enabled=? ";
			
			if ( updatePassword ) sql += ", user_pass_alg=?";
			
			sql +=" where user_id=?";

			ps =connection.prepareStatement(sql);
			String pass = null;
			int i=0;
			
			// With updatePassword set, a non-null password is always hashed here with the system
			// algorithm and provider, even if the VO already names another algorithm; there is no
			// pre-hashed path as in insert. A null password leaves pass null for user_pass and
			// records NOT_SPECIFIED. The VO's algorithm is set at this point, before the statement
			// runs, and the final optional bind stores that value.
			if ( updatePassword )
			{
				if  ( webUserVO.getPassword() != null )
				{
					pass = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(webUserVO.getPassword());
					webUserVO.setPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
				}
				else
					webUserVO.setPasswordHashAlgorithm(PasswordHashAlgorithm.NOT_SPECIFIED);
			}

			ps.setString(++i, webUserVO.getName());
			ps.setString(++i, webUserVO.getName());
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getFirstName()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getLastName()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getDescription()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getEmail()));
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getOrganization()));
			// Same trim and truncation as in insert: the phone is cut to the column length from
			// WebUserDataDefinition, and getPhone must not be null.
			String phone = webUserVO.getPhone().trim();
			int maxLen = WebUserDataDefinition.getInstance().COLUMN_PHONE.getMaxLength();
			if ( phone.length() > maxLen )
				phone = phone.substring(0, maxLen);
			ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(phone));
			
			// pass fills the user_pass placeholder that sits right after user_phone. When
			// updatePassword is false that placeholder does not exist, so this bind must be
			// skipped too.
			if ( updatePassword )
				ps.setString(++i, pass);
			
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isEnabled()));
			ps.setString(++i, webUserVO.getGhttpsAuthType());
			ps.setString(++i, webUserVO.getGas2AuthType());
			ps.setString(++i, webUserVO.getGftpesAuthType());
			ps.setString(++i, webUserVO.getGftpsAuthType());
			ps.setString(++i, webUserVO.getGsftpAuthType());
			ps.setString(++i, webUserVO.getGoFastAuthType());
			ps.setTimestamp(++i, webUserVO.getAccountExpiresOn());
		    ps.setInt(++i, webUserVO.getPasswordExpirationInterval());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isForcePasswordChange()));
			ps.setInt(++i,webUserVO.getServicePermissions());
		    // modified_by comes from getModifiedBy here, whereas insert used the creator. The
		    // value is lowered in SQL.
		    ps.setString(++i, webUserVO.getModifiedBy());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isIpFilterEnabled()));
		    ps.setString(++i, webUserVO.getIpFilterType());
		    ps.setInt(++i, webUserVO.getLoginMethod());
		    ps.setInt(++i, webUserVO.getInactiveDays());
		    ps.setString(++i, webUserVO.getCertificateKeyLocation().getCode());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getCertificateKeyVaultName()));
		    ps.setString(++i, webUserVO.getFtpesFingerprint());
		    ps.setString(++i, webUserVO.getFtpsFingerprint());
		    ps.setString(++i, webUserVO.getAs2Fingerprint());
		    ps.setString(++i, webUserVO.getGoFastFingerprint());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getChangePasswordPermission()));		    
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2Id()));
		    ps.setString(++i, webUserVO.getAs2SignatureKeyLocation().getCode());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureKeyVaultName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureKeyName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2SignatureAlias()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2UploadDir()));
		    ps.setInt(++i, webUserVO.getAs2WhenFileExist());
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireEncryption()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireSignature()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2RequireAuthentication()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2MdnApprovalAutomatic()));
		    ps.setInt(++i, webUserVO.getSecureMailPermissions());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isApproved()));
			ps.setInt(++i, webUserVO.getMaxSessions());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getInviteUserPermission()));
			ps.setString(++i, webUserVO.getInvitedBy());
			ps.setTimestamp(++i, webUserVO.getInvitedOn());
			ps.setInt(++i,webUserVO.getLimitTime());
			ps.setString(++i,webUserVO.getLimitTimeStart());
			ps.setString(++i,webUserVO.getLimitTimeEnd());
			ps.setInt(++i,webUserVO.getLimitDays());
			ps.setInt(++i,webUserVO.getLimitDaysOfWeek());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getViewActivityPermission()));
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getGoDrivePermission()));
			ps.setString(++i, webUserVO.getGoDriveAccessType().getCode());
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getSecureFolderPermission()));
			ps.setString(++i, webUserVO.getUserGoDriveDiskQuotaOption().getCode());
		    ps.setInt(++i, webUserVO.getUserGoDriveDiskSpace());
		    ps.setString(++i, webUserVO.getUserGoDriveDiskSpaceUnit().getCode()); 
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isPastExpiration()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getAs2MDNSignatureAlgorithmFormatCode()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getGhttpsTwoFactorAuthTypeCode()));
		    // The domain id is rewritten on every update, so the VO must carry its current domain
		    // and that domain must not be null.
		    ps.setInt(++i, webUserVO.getDomain().getId());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getSecureFormPermission()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.getGoDriveLinkPermission()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getSmsCountryName()));
		    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getMobilePhone()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isAllowPersonalAddressBook()));
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isRestrictToSharedAddressBook()));
		    ps.setString(++i, webUserVO.getPesitAuthType());
		    ps.setString(++i, webUserVO.getPesitFingerprint());
		    ps.setString(++i, RDBMSUtilities.getBooleanAsString(webUserVO.isPesitEnabled()));
		    
			// Binds user_pass_alg, the last optional placeholder, with the algorithm set above. It
			// must come after pesit_enabled and before the user id.
			if ( updatePassword )
				ps.setInt(++i,webUserVO.getPasswordHashAlgorithm().getCode());

			// The id is the final placeholder in both shapes of the statement. The row count from
			// executeUpdate is not checked, so an id that matches no row changes nothing and the
			// method returns normally.
			ps.setInt(++i, webUserVO.getId());
			ps.executeUpdate();
        }
        catch(SQLException se)
		{
			// Integrity errors are translated the same way as in insert, so both writers report
			// them with the same exception type.
			if ( RDBMSDataSource.isDataIntegrityException(se) )
				throw new WebUserNameDataIntegrityException(se);
			
			throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * count
	 */
	protected static int searchCount(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, boolean withAnonymousUser) throws DAOException
	{
        // Counts the rows that search would return before paging. It builds the same filter
        // clause, domain clause and anonymous exclusion as search, so the two methods' clause
        // logic must change together for a total to agree with its pages.
        PreparedStatement ps = null;
        
        try
		{
        	// getFiltersClause supplies the where part for the filters. getDomainWhereClause
        	// receives the SQL built so far, and its result is appended after it.
        	String sql = "select count(*) from "+WEB_USER_TABLE+RDBMSUtilities.getFiltersClause(connection,false,filters);
        	
        	sql+=RDBMSUtilities.getDomainWhereClause(domains,sql,true);
        	
        	// Accounts with login_method 100 are dropped unless they are requested. The appended
        	// text starts with and, so it relies on the filter or domain clause having already
        	// opened a where.
        	if ( !withAnonymousUser )
        		sql=sql+" and login_method <> 100";
        	
            ps = connection.prepareStatement(sql);
            // Parameters are bound in the order their clauses were appended. Filter values come
            // first, then domain values continue from the index that setFilterParameters returns.
            int i = RDBMSUtilities.setFilterParameters(0,ps,filters);
            i=RDBMSUtilities.addDomainParameters(i, ps, domains);
            ResultSet rs=ps.executeQuery();  
           
            // count(*) yields a row even when nothing matches, giving 0. The catch takes every
            // Throwable, so the NoDataFoundException below and any runtime error both reach the
            // caller as DAOException.
            if (rs.next())
                return rs.getInt(1);
            else
                throw new NoDataFoundException("Nothing to count.");
        }
        catch(Throwable t)
		{
           throw new DAOException(t);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * search
	 */
	protected static List<WebUserVO> search(Connection connection, List<BaseFilter> filters, List<DomainVO> domains,
			boolean withAnonymousUser, int offset, int count, ColumnDefinition sortColumn, SortOrder sortOrder, boolean useCount) throws DAOException
	{
		// Returns one page of matching accounts, optionally sorted, with paging done while reading
		// rows rather than in SQL. Rows up to offset are read and discarded; later rows are mapped
		// into WebUserVO objects, and when useCount is true reading stops after count rows. For
		// example, offset 20 and count 10 skip rows 1 to 20 and return rows 21 to 30, or fewer if
		// the result ends first. With useCount false, every row after the 20th is returned.
		List<WebUserVO> webUserVOList = new ArrayList<WebUserVO>(25);
		PreparedStatement ps = null;

		try
		{
			// The select list is ALL_COLUMNS, and the mapping loop below reads it by position, so
			// the loop's getter order must follow that constant exactly.
			String sql = "select "+ALL_COLUMNS+" "+
			" from "+WEB_USER_TABLE+RDBMSUtilities.getFiltersClause(connection,false, filters);

			sql+=RDBMSUtilities.getDomainWhereClause(domains,sql,true);

			if ( !withAnonymousUser )
				sql=sql+" and login_method <> 100";

			// Without a sortColumn no order by is added, so row order, and therefore which rows
			// the offset skips, is up to the database. A lowerable column is sorted on
			// lower(column) so that letter case does not affect the order. sortOrder supplies the
			// direction code and must not be null when a column is given.
			if ( sortColumn != null )
				if ( sortColumn.isLowerable() )
					sql = sql.concat(" order by lower(").concat(sortColumn.getColumnName()).concat(") ").concat(sortOrder.getCode());
				else
					sql = sql.concat(" order by ").concat(sortColumn.getColumnName()).concat(" ").concat(sortOrder.getCode());

			ps = connection.prepareStatement(sql);
			int i = RDBMSUtilities.setFilterParameters(0,ps,filters);
			i=RDBMSUtilities.addDomainParameters(i, ps, domains);
			ResultSet resultSet = ps.executeQuery();

			// skipped counts the rows passed over for the offset; counting counts the rows kept
			// toward count.
			int skipped = 0, matching = 0, counting = 0;

			while ( resultSet.next() )
			{
				if ( skipped < offset )
				{
					++skipped;
					continue;
				}

				// i is reset and reused as a column index, starting again at 1 for user_id. Each
				// row carries only ALL_COLUMNS, so fields outside that list, such as password,
				// auth types, fingerprints and groups, stay at their WebUserVO defaults.
				i = 0;
				WebUserVO web = new WebUserVO();
				web.setId(resultSet.getInt(++i));
				web.setName(resultSet.getString(++i));
				web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));
				web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));				
				web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));				
				web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));				
				web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));
				web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));				
				web.setPwdExpSentOn(resultSet.getTimestamp(++i));
				web.setChangePasswordPermission(resultSet.getBoolean(++i));
				web.setForcePasswordChange(resultSet.getBoolean(++i));
				web.setPasswordChangedOn(resultSet.getTimestamp(++i));
				web.setMaxSessions(resultSet.getInt(++i));
				web.setAccountExpiresOn(resultSet.getTimestamp(++i));
			    web.setLoginAttempts(resultSet.getInt(++i));				
				web.setLastLoginDate(resultSet.getTimestamp(++i));				
				web.setCreatedBy(resultSet.getString(++i));
				web.setCreatedOn(resultSet.getTimestamp(++i));
				web.setModifiedBy(resultSet.getString(++i));
				web.setModifiedOn(resultSet.getTimestamp(++i));
				web.setApprovedBy(resultSet.getString(++i));
				web.setApprovedOn(resultSet.getTimestamp(++i));
				web.setIpFilterEnabled(resultSet.getBoolean(++i));
				web.setIpFilterType(resultSet.getString(++i));
				web.setEnabled(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setLoginMethod(resultSet.getInt(++i));
				web.setApproved(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setInviteUserPermission(resultSet.getBoolean(++i));
				web.setInvitedBy(resultSet.getString(++i));
				web.setInvitedOn(resultSet.getTimestamp(++i));
				web.setLimitTime(resultSet.getInt(++i));
				web.setLimitTimeStart(resultSet.getString(++i));
				web.setLimitTimeEnd(resultSet.getString(++i));
				web.setLimitDays(resultSet.getInt(++i));
				web.setLimitDaysOfWeek(resultSet.getInt(++i));
				web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setGoDriveAccessType(GoDriveAccessType.parse(resultSet.getString(++i)));
				web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(resultSet.getString(++i)));
			    web.setUserGoDriveDiskSpace(resultSet.getInt(++i));
			    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(resultSet.getString(++i))); 
				web.setGodriveActivationDate(resultSet.getTimestamp(++i));
				web.setSecureMailActivationDate(resultSet.getTimestamp(++i));
				web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				// Each mapped row resolves its domain through DomainWorker from domain_id, one
				// call per row.
				web.setDomain(DomainWorker.getDomain(resultSet.getInt(++i)));
				web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				// totp_secret is read here and in findWebUserForLogin only; the other finders
				// leave the encrypted secret unset.
				web.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++i)));
				web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++i)));
				webUserVOList.add(web);

				// The check follows the add, so with count 10 the loop breaks right after the
				// tenth kept row. With useCount false, the loop reads to the end of the result.
				if ( useCount )
					if ( ++counting >= count )
						break;
			}
		}
		catch(SQLException se)
		{
			throw new DAOException(se);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return webUserVOList;
	}

	
	/**
	 * disableUser
	 */
	protected static void disableUser(Connection connection,WebUserVO webUserVO) throws DAOException
	{
        // Sets only the enabled flag to '0' for the VO's id, leaving modified_by and modified_on
        // unchanged. After this, getEnabledWebUserCount no longer counts the row. Any Throwable is
        // wrapped in DAOException together with its message.
        PreparedStatement ps = null;
        
        try
		{
            ps =connection.prepareStatement("update "+WEB_USER_TABLE+" set "+"enabled='0' where user_id=?");
            ps.setInt(1, webUserVO.getId());
            ps.executeUpdate();
        }
        catch(Throwable t)
		{
           throw new DAOException(t.getMessage(), t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * updateTwoFactorTOTPSecret
	 */
	protected static void updateTwoFactorTOTPSecret(Connection connection,WebUserVO webUserVO) throws DAOException
	{
        // Writes only the encrypted TOTP secret for the VO's id. An empty secret is passed through
        // getEmptyStringAsSpace, and search and findWebUserForLogin read it back through
        // getSpaceAsEmptyString, the matching helper on the read side.
        PreparedStatement ps = null;
        
        try
		{
            ps =connection.prepareStatement("update "+WEB_USER_TABLE+" set totp_secret=? where user_id=?");
            ps.setString(1, RDBMSUtilities.getEmptyStringAsSpace(webUserVO.getEncryptedTOTPSecret()));
            ps.setInt(2, webUserVO.getId());
            ps.executeUpdate();
        }
        catch(Throwable t)
		{
           throw new DAOException(t.getMessage(), t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * updateEmail
	 */
	protected static void updateEmail(Connection connection,int userID,String email) throws DAOException
	{
        // Changes only user_email for the given id, with the same empty-value handling that insert
        // and update use. No modification stamp is written, and an id that matches no row updates
        // nothing and raises no error.
        PreparedStatement ps = null;
        
        try
		{
            ps =connection.prepareStatement("update "+WEB_USER_TABLE+" set user_email=? where user_id=?");
            ps.setString(1, RDBMSUtilities.getEmptyStringAsSpace(email));
            ps.setInt(2, userID);
            ps.executeUpdate();
        }
        catch(Throwable t)
		{
           throw new DAOException(t.getMessage(), t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}	

	
	/**
	 * updateMobilePhone
	 */
	protected static void updateMobilePhone(Connection connection,int userID,String smsCountryName,String mobilePhone) throws DAOException
	{
        // Writes the SMS country name and the mobile phone in one statement, so the pair changes
        // together. Both values go through the empty-value helper that the finders reverse when
        // reading.
        PreparedStatement ps = null;
        
        try
		{
            ps =connection.prepareStatement("update "+WEB_USER_TABLE+" set sms_country_name=?, mobile_phone=? where user_id=?");
            ps.setString(1, RDBMSUtilities.getEmptyStringAsSpace(smsCountryName));
            ps.setString(2, RDBMSUtilities.getEmptyStringAsSpace(mobilePhone));
            ps.setInt(3, userID);
            ps.executeUpdate();
        }
        catch(Throwable t)
		{
           throw new DAOException(t.getMessage(), t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}	

	
	/**
	 * getWebUserCount
	 * 
	 * Does not include ANONYMOUS user
	 */
	protected static int getWebUserCount(Connection connection) throws DAOException
	{
        // Counts every row except the one whose user_id is ANONYMOUS_USER_ID. The constant is
        // concatenated into the SQL text, so no parameter is bound. A table holding only that row
        // gives 0.
        PreparedStatement ps=null;
		
        try
		{
        	String sql = "select count(*) from "+WEB_USER_TABLE;
        	
        	sql+=" where user_id <> "+ANONYMOUS_USER_ID;
        	
            ps =connection.prepareStatement(sql);
            int count=0;
            ResultSet rs = ps.executeQuery();
            
            // count(*) returns one row, so the 0 default stands only if no row comes back.
            if ( rs.next() )
                count = rs.getInt(1);
            
            return count; 
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
			RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * getBasicWebUsers
	 */
	protected static List<BasicVO> getBasicWebUsers(Connection connection) throws DAOException
	{
        // Returns id, name and description for every row, including the anonymous account. There
        // is no order by, so the list follows whatever order the database returns. The description
        // goes through getSpaceAsEmptyString to reverse the write-side encoding, and any Exception
        // during the read becomes a DAOException.
        PreparedStatement ps=null;
        List<BasicVO> list=new ArrayList<BasicVO>();

        try
		{
            ps =connection.prepareStatement("select user_id, user_name, user_desc from "+WEB_USER_TABLE);
             ResultSet rs=ps.executeQuery();
             
             while(rs.next())
			 {
            	 int i=0;
            	 BasicVO bt = new BasicVO();
            	 bt.setId(rs.getInt(++i));
            	 bt.setName(rs.getString(++i));
            	 bt.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
            	 list.add(bt);
             }
        }
        catch(Exception t)
		{
           throw new DAOException(t);
        }
        finally
		{
           RDBMSDataSource.close(ps);
        }
         
        return list;
	}

	
	/**
	 * getEnabledWebUserCount
	 */
	protected static int getEnabledWebUserCount(Connection connection) throws DAOException
	{
        // Counts rows whose enabled column is '1'. Unlike getWebUserCount, it does not exclude the
        // anonymous account.
        PreparedStatement ps=null;
		
        try
		{
        	String sql = "select count(*) from "+WEB_USER_TABLE;
        	
        	sql+=" where enabled='1'";

            ps =connection.prepareStatement(sql);
            int count=0;

            ResultSet rs = ps.executeQuery();
            if ( rs.next() )
                count = rs.getInt(1);
            
            return count; 
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
			RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * getActivatedGoDriveWebUserCount
	 */
	protected static int getActivatedGoDriveWebUserCount(Connection connection) throws DAOException
	{
        // Counts rows that have a gd_lic_activation value, whatever their enabled state. search
        // and the finders expose the same column as the VO's go drive activation date.
        PreparedStatement ps=null;
		
        try
		{
        	String sql = "select count(*) from "+WEB_USER_TABLE;
        	
        	sql+=" where gd_lic_activation is not null";
        
            ps =connection.prepareStatement(sql);
            int count=0;

            ResultSet rs = ps.executeQuery();
            if ( rs.next() )
                count = rs.getInt(1);
            
            return count; 
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
			RDBMSDataSource.closeStatement(ps);
        }
	}

/**
 * getWebUserGroups
 */
	protected static List<WebGroupVO> getWebUserGroups(Connection connection,WebUserVO webUserVO, int domainID) throws DAOException
	{
        // Lists the groups the VO's user belongs to by joining membership rows in
        // dpa_web_user_group with dpa_web_group on group_id, sorted by the lower-case group name.
        // A domainID of -1 means no domain restriction; any other value keeps only the groups in
        // that domain. The finders in this class pass web.getDomain().getId() as the domain.
        PreparedStatement ps=null;
         
        try
		{
            String sql = "select a.group_id, b.group_name, b.group_desc, b.service_permissions, b.change_password_permission, b.secure_mail_permission, " +
                  		 "b.invite_user_permission, b.view_activity_permission, b.login_method_id, b.ldap_group_dn, b.go_drive_permission, b.gd_access, " +
                  		 "b.secure_folder_permission, b.gd_limit_space, b.gd_disk_quota, b.gd_disk_quota_unit, b.secure_form_permission, b.gd_link_permission, "+
						 "b.personal_address_book, b.address_book_restriction "+
            			 "from dpa_web_user_group a, dpa_web_group b where a.user_id=? ";
           
            // The domain condition and its bind are guarded by the same test, so placeholder 2
            // exists exactly when a domain is given. The join condition follows it in the where
            // text and takes no bind.
            if ( domainID != -1 )
            	sql +="and b.domain_id=? ";
           
            sql+="and a.group_id=b.group_id order by b.group_name_lc";
            
            ps =connection.prepareStatement(sql);
            ps.setInt(1, webUserVO.getId());
            
            if ( domainID != -1 )
            	ps.setInt(2, domainID);
            
             ResultSet rs=ps.executeQuery();             	

             List<WebGroupVO> groups = new ArrayList<WebGroupVO>();
             
             // Columns are read by position in select order. String flags become booleans through
             // getStringAsBoolean, quota fields become DiskQuotaOption and DiskQuotaUnit values,
             // and the access type is kept as its raw code.
             while( rs.next() )
			 {
            	int i=0;
             	WebGroupVO g = new WebGroupVO();
             	g.setId(rs.getInt(++i));
            	g.setName(rs.getString(++i));
            	g.setDescription(rs.getString(++i));
            	g.setServicePermissions(rs.getInt(++i));
            	g.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setSecureMailPermissions(rs.getInt(++i));
            	g.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setLoginMethodID(rs.getInt(++i));
            	g.setLdapGroupDN(rs.getString(++i));
            	g.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setGoDriveAccessTypeCode(rs.getString(++i));
            	g.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
            	g.setGoDriveDiskSpace(rs.getInt(++i));
            	g.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i)));
            	g.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
            	g.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));            	
            	groups.add(g);
             }
             
            return groups;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);              
        }
	}

	
	/**
	 * getNonMutiFactorWebUsers
	 */
	protected static List<WebUserVO> getNonMutiFactorWebUsers(Connection connection, List<String> hTPSauthTypes) throws DAOException
	{
		// Finds accounts that are enabled, approved, unexpired (a null expires_on counts as never
		// expiring) and not user_id 101, and that meet a further condition. Either the HTTPS
		// two-factor type is null or not in hTPSauthTypes, or any of the ftpes, ftps, sftp, as2
		// and gofast auth types differs from 'B'. Each result VO carries only the id, name,
		// permissions, login method and the auth type fields selected.
		List<WebUserVO> list = new ArrayList<WebUserVO>();
        PreparedStatement ps=null;
		
        try
		{
        	String sql = "select user_id, user_name, service_permissions, ghttps_two_factor_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, login_method, pesit_auth_type"+
						 " from "+WEB_USER_TABLE+" where enabled='1' and approved='1' and (expires_on is null or expires_on > current_timestamp) and user_id != 101";
        	
        	// With two types given, the clause becomes " and (ghttps_two_factor_type is null or
        	// ghttps_two_factor_type not in (?,?) or gftpes_auth_type not in ('B') or ... )". With
        	// an empty list it opens with " and (", and only the five protocol tests remain.
        	// hTPSauthTypes must not be null, because isEmpty is called on it.
        	String clause = "";
        	
        	if ( !hTPSauthTypes.isEmpty() )
        	{
	        	// first suppresses the comma before the first placeholder, so n types give n
	        	// question marks separated by n-1 commas.
	        	boolean first=true;
        		clause = " and (ghttps_two_factor_type is null or ghttps_two_factor_type not in (";        		
        		
	        	for ( int i = 0; i < hTPSauthTypes.size(); i++ )
	        	{
	        		if (first)
	        			first= false;
	        		else
	        			clause+=",";
	        		        			                 
	        		clause += "?";
	        	}
	        	
	        	clause += ") or ";
        	}
        	else
        		clause = " and (";
        	
        	clause +="gftpes_auth_type not in ('B') or gftps_auth_type not in ('B') or gsftp_auth_type not in ('B') or "+
					 "gas2_auth_type not in ('B') or gofast_auth_type not in ('B'))";
        	
        	sql+=clause;
        	
            ps =connection.prepareStatement(sql);
            
            int i = 0;
            
        	// Types are bound from index 1 in list order, matching the placeholders emitted above
        	// one for one. The statement has no other parameters.
        	if ( !hTPSauthTypes.isEmpty() )
        	{
	        	for ( String type : hTPSauthTypes )
	        		ps.setString(++i, type);
        	}
        	
            ResultSet rs = ps.executeQuery();
            
            while ( rs.next() )
            {
            	// i is reused as the result column index for each row, in select-list order.
            	i = 0;
            	WebUserVO user = new WebUserVO();
                
            	user.setId(rs.getInt(++i));
                user.setName(rs.getString(++i));
                user.setServicePermissions(rs.getInt(++i));
                user.setGhttpsTwoFactorAuthTypeCode(rs.getString(++i));
                user.setGas2AuthType(rs.getString(++i));
                user.setGftpesAuthType(rs.getString(++i));
                user.setGftpsAuthType(rs.getString(++i));
                user.setGsftpAuthType(rs.getString(++i));
                user.setGoFastAuthType(rs.getString(++i));
                user.setLoginMethod(rs.getInt(++i));
                user.setPesitAuthType(rs.getString(++i));
                
                list.add(user);
            }           
        }
        catch(SQLException se)
		{
        	throw new DAOException(se.getMessage(), se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
        
        return list;
}
	
	
	/**
	 * getSecureMailActiveUserCount
	 */
	protected static int getSecureMailActiveUserCount(Connection connection) throws DAOException
	{
        // Counts rows that have sm_lic_activation set. resetActiveSecureMailUsersOverLicense can
        // bring this number down to its allowed limit.
        PreparedStatement ps = null;
        int count = 0;
        
        try
		{
        	String sql = "select count(*) from "+WEB_USER_TABLE+" where sm_lic_activation is not null";
        	ps = connection.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            
            if ( rs.next())
            	count=rs.getInt(1);
        }
        catch ( Throwable t )
        {
        	throw new DAOException(t);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
        
        return count;
	}
	
	
	/**
	 * updateSecureMailLicenseActivation
	 */
	protected static void updateSecureMailLicenseActivation(Connection connection,int userID,Timestamp smLicActivation) throws DAOException
	{
        // Writes the given activation time into sm_lic_activation for one user. The reset method
        // orders by this column, so this value decides whether the user keeps activation when a
        // limit is applied.
        PreparedStatement ps = null;
        
        try
		{
            ps =connection.prepareStatement("update "+WEB_USER_TABLE+" set sm_lic_activation=? where user_id=?");
            ps.setTimestamp(1, smLicActivation);
            ps.setInt(2, userID);
            ps.executeUpdate();
        }
        catch(Throwable t)
		{
           throw new DAOException(t.getMessage(), t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}
	
	
	/**
	 * resetActiveSecureMailUsersOverLicense
	 */
	protected static void resetActiveSecureMailUsersOverLicense(Connection connection,int activeAllowedUsers) throws DAOException
	{
        // Keeps secure mail activation for the activeAllowedUsers users activated earliest and
        // clears it for the rest. ps1 lists activated users oldest first; the first
        // activeAllowedUsers rows are skipped, and each later user gets sm_lic_activation set to
        // null through ps2, one update per user. For example, five activated users and a limit of
        // 3 keep the three oldest dates and clear the two newest. A limit of 0 or less clears all
        // five.
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        
        try
		{
        	ps1 = connection.prepareStatement("select user_id from "+WEB_USER_TABLE+" where sm_lic_activation is not null order by sm_lic_activation asc");
            ps2 = connection.prepareStatement("update "+WEB_USER_TABLE+" set sm_lic_activation = null where user_id = ?");
            ResultSet rs = ps1.executeQuery();
            int rCount = 0;
            
            // Users with equal activation times have no defined order between them, so which of
            // them is kept at the boundary is up to the database.
            while ( rs.next() )
            {
            	if ( rCount < activeAllowedUsers )
            	{
            		++rCount;
            		continue;
            	}
            	
            	ps2.setInt(1, rs.getInt(1));
            	ps2.executeUpdate();
            }
        }
        catch(Throwable t)
		{
           throw new DAOException(t);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps1);
            RDBMSDataSource.closeStatement(ps2);
        }
	}

	
	/**
	 * findWebUserByAS4PartnerID
	 */
	protected static WebUserVO findWebUserByAS4PartnerID(Connection connection,String as4PartnerID) throws DAOException
	{
		// Loads a complete account for the user linked to an AS4 partner id, then attaches its
		// groups, virtual files, IP filter entries and CIDRs. The right outer join onto
		// dpa_wu_https_fp keeps users with no HTTPS fingerprint, whose https_fingerprint then
		// reads as null. A user with several fingerprints gives several rows, and only the first
		// is mapped. The id is matched against partner_id_lc through lower(?), so the argument's
		// case does not matter.
		PreparedStatement ps = null;
	
        try
		{
			ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, " +
											 "as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, " +
											 "approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, " +
											 "gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where "+
											 "dpa_web_user.user_id in (select user_id from dpa_as4_partner_id where partner_id_lc = lower(?))");
            
			ps.setString(1, as4PartnerID);
            ResultSet rs = ps.executeQuery();

            // No matching row raises NoDataFoundException naming the partner id, rather than
            // returning null.
            if ( !rs.next() )
            	throw new NoDataFoundException("No Web User with AS4 Partner ID: "+as4PartnerID);

            // Columns are read by position in select order. user_pass and totp_secret are not in
            // the select list, so the VO carries the algorithm code but no password or secret.
            int i=0;
			WebUserVO web = new WebUserVO();

			web.setId(rs.getInt(++i));
			web.setName(rs.getString(++i));
			web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsAuthType(rs.getString(++i));
			web.setGas2AuthType(rs.getString(++i));
			web.setGftpesAuthType(rs.getString(++i));
			web.setGftpsAuthType(rs.getString(++i));
			web.setGsftpAuthType(rs.getString(++i));
			web.setGoFastAuthType(rs.getString(++i));
			web.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAccountExpiresOn(rs.getTimestamp(++i));
		    web.setPasswordExpirationInterval(rs.getInt(++i));
			web.setPasswordChangedOn(rs.getTimestamp(++i));
		    web.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setLastLoginDate(rs.getTimestamp(++i));			
			web.setServicePermissions(rs.getInt(++i));
			web.setLoginAttempts(rs.getInt(++i));			
			web.setCreatedBy(rs.getString(++i));
			web.setCreatedOn(rs.getTimestamp(++i));
			web.setModifiedBy(rs.getString(++i));
			web.setModifiedOn(rs.getTimestamp(++i));
			web.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setIpFilterType(rs.getString(++i));
			web.setLoginMethod(rs.getInt(++i));
		    web.setInactiveDays(rs.getInt(++i));
		    web.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		    web.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		    web.setHttpsFingerprint(rs.getString(++i));
		    web.setFtpesFingerprint(rs.getString(++i));
		    web.setFtpsFingerprint(rs.getString(++i));
		    web.setAs2Fingerprint(rs.getString(++i));
		    web.setGoFastFingerprint(rs.getString(++i));
		    web.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));		    
			web.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));		    
			web.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    	    
			web.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    			    
			web.setAs2WhenFileExist(rs.getInt(++i));		    					    			    			    
			web.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSecureMailPermissions(rs.getInt(++i));
			web.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			
			web.setApprovedBy(rs.getString(++i));
			web.setApprovedOn(rs.getTimestamp(++i));			
			web.setMaxSessions(rs.getInt(++i));			
			web.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setInvitedBy(rs.getString(++i));
			web.setInvitedOn(rs.getTimestamp(++i));
			web.setLimitTime(rs.getInt(++i));
			web.setLimitTimeStart(rs.getString(++i));
			web.setLimitTimeEnd(rs.getString(++i));
			web.setLimitDays(rs.getInt(++i));
			web.setLimitDaysOfWeek(rs.getInt(++i));
			web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			// user_pass_alg is turned back into an algorithm from the code that insert and update
			// stored with getCode.
			web.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
			web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		    web.setUserGoDriveDiskSpace(rs.getInt(++i));
		    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i))); 
			web.setGodriveActivationDate(rs.getTimestamp(++i));
			web.setSecureMailActivationDate(rs.getTimestamp(++i));
			web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			// The domain is looked up by id through DomainWorker and is needed right below,
			// because the groups query filters on its id.
			web.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPesitAuthType(rs.getString(++i));
			web.setPesitFingerprint(rs.getString(++i));
		    web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));

		    // Related data loads after the row is mapped, on the same connection: groups of the
		    // user's own domain, the home directory from VirtualFileWorker, then IP filter entries
		    // and CIDRs by user id. A failure in any of these steps ends the whole lookup with an
		    // exception.
		    web.setGroups(getWebUserGroups(connection, web, web.getDomain().getId()));
		    web.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, web, true));
		    web.setIpFilterEntries(getIpFilterEntries(connection, web));
		    web.setCidrs(getCIDREntries(connection, web));		    	    
			return web;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}
	

	/**
	 * findWebUserByAS4Fingerprint
	 */
	protected static WebUserVO findWebUserByAS4Fingerprint(Connection connection,String as4ID) throws DAOException
	{
		// Performs the same full load as the partner id finder, but selects the user by an exact
		// match of as4_fingerprint against the argument, with no case conversion. The HTTPS
		// fingerprint lookup, by contrast, uppercases its argument.
		PreparedStatement ps = null;
	
        try
		{
			ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, " +
											 "change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, " +
											 "approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
											 "gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where "+
											 "dpa_web_user.user_id in (select user_id from dpa_as4_fingerprint where as4_fingerprint = ?)");
            
			ps.setString(1, as4ID);
            ResultSet rs = ps.executeQuery();

            // The message names the fingerprint that matched no user.
            if ( !rs.next() )
            	throw new NoDataFoundException("No Web User with AS4 fingerprint: "+as4ID);

            // Mapping follows the select order column by column and mirrors
            // findWebUserByAS4PartnerID. A column added to one of these selects needs a matching
            // read at the same position in that method.
            int i=0;
			WebUserVO web = new WebUserVO();

			web.setId(rs.getInt(++i));
			web.setName(rs.getString(++i));
			web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsAuthType(rs.getString(++i));
			web.setGas2AuthType(rs.getString(++i));
			web.setGftpesAuthType(rs.getString(++i));
			web.setGftpsAuthType(rs.getString(++i));
			web.setGsftpAuthType(rs.getString(++i));
			web.setGoFastAuthType(rs.getString(++i));
			web.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAccountExpiresOn(rs.getTimestamp(++i));
		    web.setPasswordExpirationInterval(rs.getInt(++i));
			web.setPasswordChangedOn(rs.getTimestamp(++i));
		    web.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setLastLoginDate(rs.getTimestamp(++i));			
			web.setServicePermissions(rs.getInt(++i));
			web.setLoginAttempts(rs.getInt(++i));			
			web.setCreatedBy(rs.getString(++i));
			web.setCreatedOn(rs.getTimestamp(++i));
			web.setModifiedBy(rs.getString(++i));
			web.setModifiedOn(rs.getTimestamp(++i));
			web.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setIpFilterType(rs.getString(++i));
			web.setLoginMethod(rs.getInt(++i));
		    web.setInactiveDays(rs.getInt(++i));
		    web.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		    web.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		    web.setHttpsFingerprint(rs.getString(++i));
		    web.setFtpesFingerprint(rs.getString(++i));
		    web.setFtpsFingerprint(rs.getString(++i));
		    web.setAs2Fingerprint(rs.getString(++i));
		    web.setGoFastFingerprint(rs.getString(++i));
		    web.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));		    
			web.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));		    
			web.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    	    
			web.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    			    
			web.setAs2WhenFileExist(rs.getInt(++i));		    					    			    			    
			web.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSecureMailPermissions(rs.getInt(++i));
			web.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			
			web.setApprovedBy(rs.getString(++i));
			web.setApprovedOn(rs.getTimestamp(++i));			
			web.setMaxSessions(rs.getInt(++i));			
			web.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setInvitedBy(rs.getString(++i));
			web.setInvitedOn(rs.getTimestamp(++i));
			web.setLimitTime(rs.getInt(++i));
			web.setLimitTimeStart(rs.getString(++i));
			web.setLimitTimeEnd(rs.getString(++i));
			web.setLimitDays(rs.getInt(++i));
			web.setLimitDaysOfWeek(rs.getInt(++i));
			web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
			web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		    web.setUserGoDriveDiskSpace(rs.getInt(++i));
		    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i))); 
			web.setGodriveActivationDate(rs.getTimestamp(++i));
			web.setSecureMailActivationDate(rs.getTimestamp(++i));
			web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPesitAuthType(rs.getString(++i));
			web.setPesitFingerprint(rs.getString(++i));
		    web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			

		    // Groups, home directory, IP filter entries and CIDRs are attached in the same way as
		    // in the partner id finder.
		    web.setGroups(getWebUserGroups(connection, web, web.getDomain().getId()));
		    web.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, web, true));
		    web.setIpFilterEntries(getIpFilterEntries(connection, web));
		    web.setCidrs(getCIDREntries(connection, web));		    	    
			return web;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}


	/**
	 * getCIDREntries
	 */
	private static Set<CIDR> getCIDREntries(Connection connection,WebUserVO webUserVO) throws DAOException
	{
        // Builds the user's CIDR set from dpa_web_user_cidr. The LinkedHashSet keeps the
        // database's row order and drops entries that CIDR treats as equal. If the CIDR
        // constructor throws for a stored value, the whole load ends, since every Throwable is
        // wrapped in DAOException.
        PreparedStatement ps=null;
        
        try
		{
            ps =connection.prepareStatement("select cidr from dpa_web_user_cidr where user_id=?");
            ps.setInt(1, webUserVO.getId());
             ResultSet rs=ps.executeQuery();
             Set<CIDR> cIDRs=new LinkedHashSet<CIDR>();
             while(rs.next())
                 cIDRs.add(new CIDR(rs.getString(1)));
                 
            return cIDRs;
        }
        catch(Throwable t)
		{
           throw new DAOException(t);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        } 
	}

	
	/**
	 * getIpFilterEntries
	 */
	private static List<CustomString> getIpFilterEntries(Connection connection,WebUserVO webUserVO) throws DAOException
	{
        // Returns the user's IP filter entries as CustomString wrappers in row order. Duplicates
        // are kept, unlike in the CIDR set, and the entry_def text is passed on without being
        // parsed here.
        PreparedStatement ps=null;
        
        try
		{
            ps =connection.prepareStatement("select entry_def from dpa_web_user_ip_filter where user_id=?");
            ps.setInt(1, webUserVO.getId());
            ResultSet rs=ps.executeQuery();
            List<CustomString> customStrings=new ArrayList<CustomString>();
           
            while(rs.next())
			{
                CustomString cs=new CustomString();
                cs.setValue(rs.getString(1));
                customStrings.add(cs);
            }
            
            return customStrings;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        } 
	}

	
	/**
	 * findWebUserByHttpsFingerprint
	 */
	protected static WebUserVO findWebUserByHttpsFingerprint(Connection connection, String httpsFingerprint) throws DAOException
	{
        // Finds the account that owns an HTTPS client fingerprint. The argument is uppercased in
        // SQL before the comparison, and the plain join requires a matching dpa_wu_https_fp row;
        // only the first row is mapped. Unlike the AS4 finders, it attaches only groups, so the
        // home directory, IP filter entries and CIDRs stay unset.
        PreparedStatement ps = null;
    	
        try
		{
			ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, " +
											 "change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, " +
											 "approved, approved_by, approved_on, max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, " +
											 "gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled from " +
											 "dpa_web_user, dpa_wu_https_fp where https_fingerprint=upper(?) and dpa_web_user.user_id=dpa_wu_https_fp.user_id");
            
			ps.setString(1, httpsFingerprint);
			
            ResultSet rs = ps.executeQuery();

            // A fingerprint with no owner raises NoDataFoundException with a generic message.
            if ( !rs.next() )
            	throw new NoDataFoundException("No Record(s) Found");

            int i=0;
			WebUserVO web = new WebUserVO();

			web.setId(rs.getInt(++i));
			web.setName(rs.getString(++i));
			web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsAuthType(rs.getString(++i));
			web.setGas2AuthType(rs.getString(++i));
			web.setGftpesAuthType(rs.getString(++i));
			web.setGftpsAuthType(rs.getString(++i));
			web.setGsftpAuthType(rs.getString(++i));
			web.setGoFastAuthType(rs.getString(++i));
			web.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAccountExpiresOn(rs.getTimestamp(++i));
		    web.setPasswordExpirationInterval(rs.getInt(++i));
			web.setPasswordChangedOn(rs.getTimestamp(++i));
		    web.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setLastLoginDate(rs.getTimestamp(++i));			
			web.setServicePermissions(rs.getInt(++i));
			web.setLoginAttempts(rs.getInt(++i));			
			web.setCreatedBy(rs.getString(++i));
			web.setCreatedOn(rs.getTimestamp(++i));
			web.setModifiedBy(rs.getString(++i));
			web.setModifiedOn(rs.getTimestamp(++i));
			web.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setIpFilterType(rs.getString(++i));
			web.setLoginMethod(rs.getInt(++i));
		    web.setInactiveDays(rs.getInt(++i));
		    web.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		    web.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		    web.setHttpsFingerprint(rs.getString(++i));
		    web.setFtpesFingerprint(rs.getString(++i));
		    web.setFtpsFingerprint(rs.getString(++i));
		    web.setAs2Fingerprint(rs.getString(++i));
		    web.setGoFastFingerprint(rs.getString(++i));
		    web.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));		    
			web.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));		    
			web.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    	    
			web.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    			    
			web.setAs2WhenFileExist(rs.getInt(++i));		    					    			    			    
			web.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSecureMailPermissions(rs.getInt(++i));
			web.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			
			web.setApprovedBy(rs.getString(++i));
			web.setApprovedOn(rs.getTimestamp(++i));			
			web.setMaxSessions(rs.getInt(++i));			
			web.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setInvitedBy(rs.getString(++i));
			web.setInvitedOn(rs.getTimestamp(++i));
			web.setLimitTime(rs.getInt(++i));
			web.setLimitTimeStart(rs.getString(++i));
			web.setLimitTimeEnd(rs.getString(++i));
			web.setLimitDays(rs.getInt(++i));
			web.setLimitDaysOfWeek(rs.getInt(++i));
			web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
			web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		    web.setUserGoDriveDiskSpace(rs.getInt(++i));
		    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i))); 
			web.setGodriveActivationDate(rs.getTimestamp(++i));
			web.setSecureMailActivationDate(rs.getTimestamp(++i));
			web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPesitAuthType(rs.getString(++i));
			web.setPesitFingerprint(rs.getString(++i));
		    web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		    
		    // Groups come from the user's own domain; no other related data is loaded.
		    web.setGroups(getWebUserGroups(connection, web, web.getDomain().getId()));        
			return web;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}
	

	/**
	 * getAnonymousWebUser
	 */
	protected static WebUserVO getAnonymousWebUser(Connection connection) throws DAOException
	{
		// Loads the account whose login_method is 100 directly from dpa_web_user, with no
		// fingerprint join. The select list has no fingerprint columns at all, including
		// pesit_fingerprint, and no password or TOTP secret, so those VO fields stay unset. If
		// several rows share that login method, only the first is used.
		PreparedStatement ps = null;
    	
        try
		{
            ps =connection.prepareStatement("select user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, " +
									 	   "change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, " +
									 	   "max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, " +
									 	   "as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_enabled from "+WEB_USER_TABLE+" where login_method = ?");
            
            // login method of the anonymous web user
            ps.setInt(1, 100);
            ResultSet rs = ps.executeQuery();
            // If no such row exists, NoDataFoundException is thrown.
            if ( !rs.next() )
            	throw new NoDataFoundException("No Anonymous Web User found");

            // Reading jumps straight from certificate_key_vault_name to
            // change_password_permission, matching this select list, which has no fingerprint
            // columns between them. From that point on, the index sequence differs from the other
            // finders.
            int i=0;
			WebUserVO web = new WebUserVO();

			web.setId(rs.getInt(++i));
			web.setName(rs.getString(++i));
			web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsAuthType(rs.getString(++i));
			web.setGas2AuthType(rs.getString(++i));
			web.setGftpesAuthType(rs.getString(++i));
			web.setGftpsAuthType(rs.getString(++i));
			web.setGsftpAuthType(rs.getString(++i));
			web.setGoFastAuthType(rs.getString(++i));
			web.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAccountExpiresOn(rs.getTimestamp(++i));
		    web.setPasswordExpirationInterval(rs.getInt(++i));
			web.setPasswordChangedOn(rs.getTimestamp(++i));
		    web.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setLastLoginDate(rs.getTimestamp(++i));			
			web.setServicePermissions(rs.getInt(++i));
			web.setLoginAttempts(rs.getInt(++i));			
			web.setCreatedBy(rs.getString(++i));
			web.setCreatedOn(rs.getTimestamp(++i));
			web.setModifiedBy(rs.getString(++i));
			web.setModifiedOn(rs.getTimestamp(++i));
			web.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setIpFilterType(rs.getString(++i));
			web.setLoginMethod(rs.getInt(++i));
		    web.setInactiveDays(rs.getInt(++i));
		    web.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		    web.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		    web.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));		    
			web.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));		    
			web.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    	    
			web.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    			    
			web.setAs2WhenFileExist(rs.getInt(++i));		    					    			    			    
			web.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSecureMailPermissions(rs.getInt(++i));
			web.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			
			web.setApprovedBy(rs.getString(++i));
			web.setApprovedOn(rs.getTimestamp(++i));			
			web.setMaxSessions(rs.getInt(++i));			
			web.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setInvitedBy(rs.getString(++i));
			web.setInvitedOn(rs.getTimestamp(++i));
			web.setLimitTime(rs.getInt(++i));
			web.setLimitTimeStart(rs.getString(++i));
			web.setLimitTimeEnd(rs.getString(++i));
			web.setLimitDays(rs.getInt(++i));
			web.setLimitDaysOfWeek(rs.getInt(++i));
			web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
			web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		    web.setUserGoDriveDiskSpace(rs.getInt(++i));
		    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i))); 
			web.setGodriveActivationDate(rs.getTimestamp(++i));
			web.setSecureMailActivationDate(rs.getTimestamp(++i));
			web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPesitAuthType(rs.getString(++i));
		    web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		    
		    // Groups are loaded for the anonymous account's own domain, as in the other finders.
		    web.setGroups(getWebUserGroups(connection, web, web.getDomain().getId()));        
			return web;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * findWebUserForLogin
	 */
	protected static WebUserVO findWebUserForLogin(Connection connection, String userName) throws DAOException
	{
		// Resolves a login name to a full account through dpa_username. The alias is matched
		// case-insensitively on alias_lc and limited to web user entries, and the resulting
		// user_id selects the dpa_web_user row. The subquery is compared with =, so it must yield
		// at most one id; more than one is a database error and surfaces as DAOException. The row
		// includes totp_secret but no password hash.
		PreparedStatement ps=null;
    	
        try
		{
			ps = connection.prepareStatement("select dpa_web_user.user_id, user_name, user_fname, user_lname, user_desc, user_email, user_org, user_phone, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, enabled, expires_on, pwd_exp_interval, pwd_changed_on, force_pwd_change, last_login_date, service_permissions, login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method, inactive_days, certificate_key_location, certificate_key_vault_name, https_fingerprint, ftpes_fingerprint, ftps_fingerprint, as2_fingerprint, gofast_fingerprint, change_password_permission, as2_id, as2_signature_key_location, as2_signature_key_vault_name, as2_signature_key_name, as2_signature_alias, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission, approved, approved_by, approved_on, " +
									 	   "max_sessions, invite_user_permission, invited_by, invited_on, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, " +
									 	   "gd_disk_quota, gd_disk_quota_unit, gd_lic_activation, sm_lic_activation, past_expiration, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id, secure_form_permission, gd_link_permission, totp_secret, sms_country_name, mobile_phone, personal_address_book, address_book_restriction, pesit_auth_type, pesit_fingerprint, pesit_enabled " +
									 	   "from dpa_wu_https_fp right outer join dpa_web_user on dpa_web_user.user_id=dpa_wu_https_fp.user_id where dpa_web_user.user_id=(select user_id from dpa_username where alias_lc=lower(?) and user_type=?)");
		
			// Parameter 1 is the raw name, which SQL lowers. Parameter 2 is the WEB_USER code from
			// UserType, so aliases of other user types never match.
			ps.setString(1, userName);
            ps.setString(2, UserType.WEB_USER.getCode());

            ResultSet rs = ps.executeQuery();

            // An unknown alias, or one whose user has no account row, raises NoDataFoundException.
            if ( !rs.next() )
            	throw new NoDataFoundException("No Record(s) Found");

            int i=0;
			WebUserVO web = new WebUserVO();

			web.setId(rs.getInt(++i));
			web.setName(rs.getString(++i));
			web.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setLastName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));				
			web.setEmail(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsAuthType(rs.getString(++i));
			web.setGas2AuthType(rs.getString(++i));
			web.setGftpesAuthType(rs.getString(++i));
			web.setGftpsAuthType(rs.getString(++i));
			web.setGsftpAuthType(rs.getString(++i));
			web.setGoFastAuthType(rs.getString(++i));
			web.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAccountExpiresOn(rs.getTimestamp(++i));
		    web.setPasswordExpirationInterval(rs.getInt(++i));
			web.setPasswordChangedOn(rs.getTimestamp(++i));
		    web.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setLastLoginDate(rs.getTimestamp(++i));			
			web.setServicePermissions(rs.getInt(++i));
			web.setLoginAttempts(rs.getInt(++i));			
			web.setCreatedBy(rs.getString(++i));
			web.setCreatedOn(rs.getTimestamp(++i));
			web.setModifiedBy(rs.getString(++i));
			web.setModifiedOn(rs.getTimestamp(++i));
			web.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setIpFilterType(rs.getString(++i));
			web.setLoginMethod(rs.getInt(++i));
		    web.setInactiveDays(rs.getInt(++i));
		    web.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		    web.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		    web.setHttpsFingerprint(rs.getString(++i));
		    web.setFtpesFingerprint(rs.getString(++i));
		    web.setFtpsFingerprint(rs.getString(++i));
		    web.setAs2Fingerprint(rs.getString(++i));
		    web.setGoFastFingerprint(rs.getString(++i));
		    web.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));		    
			web.setAs2Id(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));		    
			web.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    
			web.setAs2SignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    	    
			web.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));		    			    
			web.setAs2WhenFileExist(rs.getInt(++i));		    					    			    			    
			web.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));			
			web.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSecureMailPermissions(rs.getInt(++i));
			web.setApproved(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));			
			web.setApprovedBy(rs.getString(++i));
			web.setApprovedOn(rs.getTimestamp(++i));			
			web.setMaxSessions(rs.getInt(++i));			
			web.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setInvitedBy(rs.getString(++i));
			web.setInvitedOn(rs.getTimestamp(++i));
			web.setLimitTime(rs.getInt(++i));
			web.setLimitTimeStart(rs.getString(++i));
			web.setLimitTimeEnd(rs.getString(++i));
			web.setLimitDays(rs.getInt(++i));
			web.setLimitDaysOfWeek(rs.getInt(++i));
			web.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			web.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++i)));
			web.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		    web.setUserGoDriveDiskSpace(rs.getInt(++i));
		    web.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++i))); 
			web.setGodriveActivationDate(rs.getTimestamp(++i));
			web.setSecureMailActivationDate(rs.getTimestamp(++i));
			web.setPastExpiration(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			web.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			// In this select, totp_secret sits between gd_link_permission and sms_country_name, so
			// from here on the read order differs from the other finders.
			web.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
			web.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			web.setPesitAuthType(rs.getString(++i));
			web.setPesitFingerprint(rs.getString(++i));
		    web.setPesitEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		    
		    // The VO is returned as read, with no groups, directories or filters attached; callers
		    // that need them must load them separately.
		    return web;
        }
        catch(SQLException se)
		{
            throw new DAOException(se);
        }
        finally
		{
            RDBMSDataSource.closeStatement(ps);
        }
	}

	
	/**
	 * getWebUserCredentials
	 */
	protected static WebUserVO getWebUserCredentials(Connection connection,String userName) throws DAOException
	{
		// Returns a minimal VO: id, name, the stored user_pass value in the password field, and
		// its hash algorithm. The alias lookup follows the same rules as in findWebUserForLogin.
		// The password field holds whatever insert or update stored, which those methods may have
		// hashed, not a plain password the caller supplied.
		PreparedStatement ps = null;
		 
        try
		{
			ps = connection.prepareStatement("select user_id, user_name, user_pass, user_pass_alg from "+WEB_USER_TABLE+" where user_id=(select user_id from dpa_username where alias_lc=lower(?) and user_type=?)");
			ps.setString(1, userName);
            ps.setString(2, UserType.WEB_USER.getCode());
			ResultSet rs = ps.executeQuery();
			
			if ( !rs.next() )
				throw new NoDataFoundException("No Record(s) Found");

			int i=0;
			WebUserVO userVO = new WebUserVO();
			userVO.setId(rs.getInt(++i));
			userVO.setName(rs.getString(++i));
			userVO.setPassword(rs.getString(++i));
			// The algorithm code is parsed with the same PasswordHashAlgorithm.parse that the full
			// finders use, so the caller knows which algorithm produced the stored value.
			userVO.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
			return userVO;
        }
        catch(SQLException se)
		{
           throw new DAOException(se.getMessage(), se);
        }
        finally
		{
             RDBMSDataSource.closeStatement(ps);
        }
	}
}
