package com.evtenia.dpa.dao.defs;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * The columns of the web user table: their names, display names and the limits that values are
 * validated against. CUSTOM_COLUMN_ACCOUNT_STATUS is a list column computed from several table
 * columns.
 */
public class WebUserDataDefinition
{
	/**
	 * Keyed by column name.
	 */
	public final TreeMap<String, ColumnDefinition> COLUMNS = new TreeMap<String, ColumnDefinition>();

	/**
	 * These fields are set once in the constructor. COLUMNS is final as a reference, but any
	 * caller can still change the map's contents.
	 */
	public final ColumnDefinition COLUMN_USER_NAME;
	public final ColumnDefinition COLUMN_USER_NAME_LC;
	public final ColumnDefinition COLUMN_PASSWORD;
	public final ColumnDefinition COLUMN_FIRST_NAME;
	public final ColumnDefinition COLUMN_LAST_NAME;
	public final ColumnDefinition COLUMN_DESCRIPTION;
	public final ColumnDefinition COLUMN_EMAIL;
	public final ColumnDefinition COLUMN_ORGANIZATION;
	public final ColumnDefinition COLUMN_PHONE;
	public final ColumnDefinition COLUMN_EXPIRES_ON;
	public final ColumnDefinition COLUMN_PASSWORD_EXPIRATION_NOTIFICATION;
	public final ColumnDefinition COLUMN_PASSWORD_CHANGED_ON;
	public final ColumnDefinition COLUMN_FORCE_PASSWORD_CHANGE;
	public final ColumnDefinition COLUMN_ALLOW_CHANGE_PASSWORD;
	public final ColumnDefinition COLUMN_LAST_LOGIN_DATE;
	public final ColumnDefinition COLUMN_LOGIN_ATTEMPTS;
	public final ColumnDefinition COLUMN_CREATED_BY;
	public final ColumnDefinition COLUMN_CREATED_ON;
	public final ColumnDefinition COLUMN_LAST_MODIFIED_BY;
	public final ColumnDefinition COLUMN_LAST_MODIFIED_ON;
	public final ColumnDefinition COLUMN_IP_FILTER_ENABLED;
	public final ColumnDefinition COLUMN_IP_FILTER_TYPE;
	public final ColumnDefinition COLUMN_INACTIVE_DAYS;
	public final ColumnDefinition COLUMN_GHTTPS_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_GAS2_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_GFTPES_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_GFTPS_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_GSFTP_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_GOFAST_AUTHORIZATION_TYPE;
	public final ColumnDefinition COLUMN_FTPES_FINGERPRINT;
	public final ColumnDefinition COLUMN_FTPS_FINGERPRINT;
	public final ColumnDefinition COLUMN_AS2_FINGERPRINT;
	public final ColumnDefinition COLUMN_HTTPS_FINGERPRINT;
	public final ColumnDefinition COLUMN_GOFAST_FINGERPRINT;
	public final ColumnDefinition COLUMN_CERTIFICATE_KEY_LOCATION;
	public final ColumnDefinition COLUMN_CERTIFICATE_KEY_VAULT_NAME;
	public final ColumnDefinition COLUMN_AS2_ID;
	public final ColumnDefinition COLUMN_AS2_SIGNATURE_KEY_LOCATION;
	public final ColumnDefinition COLUMN_AS2_SIGNATURE_KEY_VAULT_NAME;
	public final ColumnDefinition COLUMN_AS2_SIGNATURE_KEY_NAME;
	public final ColumnDefinition COLUMN_AS2_SIGNATURE_ALIAS;
	public final ColumnDefinition COLUMN_AS2_UPLOAD_DIRECTORY;
	public final ColumnDefinition COLUMN_AS2_WHEN_FILE_EXISTS;
	public final ColumnDefinition COLUMN_AS2_REQUIRE_ENCRYPTION;
	public final ColumnDefinition COLUMN_AS2_REQUIRE_SIGNATURE;
	public final ColumnDefinition COLUMN_AS2_REQUIRE_AUTHENTICATION;
	public final ColumnDefinition COLUMN_AS2_MDN_APPROVAL;
	public final ColumnDefinition COLUMN_AS2_MDN_SIGNATURE_ALGORITHM_FORMAT;
	public final ColumnDefinition COLUMN_APPROVED_BY;
	public final ColumnDefinition COLUMN_APPROVED_ON;
	public final ColumnDefinition COLUMN_MAX_SESSIONS;
	public final ColumnDefinition COLUMN_INVITE_USER_PERMISSION;
	public final ColumnDefinition COLUMN_INVITED_BY;
	public final ColumnDefinition COLUMN_INVITED_ON;
	public final ColumnDefinition COLUMN_VIEW_ACTIVITY_PERMISSION;
	public final ColumnDefinition COLUMN_LIMIT_TIME;
	public final ColumnDefinition COLUMN_LIMIT_TIME_START;
	public final ColumnDefinition COLUMN_LIMIT_TIME_END;
	public final ColumnDefinition COLUMN_LIMIT_DAYS;
	public final ColumnDefinition COLUMN_LIMIT_DAYS_OF_WEEK;
	public final ColumnDefinition COLUMN_DOMAIN;
	public final ColumnDefinition CUSTOM_COLUMN_ACCOUNT_STATUS;

	private static class WebUserDataDefinitionHolder
	{
		/**
		 * The definition is built by class initialisation on the first getInstance call, and only
		 * once even under concurrent calls.
		 */
		static final WebUserDataDefinition INSTANCE = new WebUserDataDefinition();
	}

	private WebUserDataDefinition()
	{
		// user_name and user_name_lc share the display key, so both show the same label. They are
		// the only columns that may not be null, and so the only ones given a minimum length of 1.
		COLUMN_USER_NAME = add("user_name", "column.userName", DataType.STRING, false, true, 100);
		COLUMN_USER_NAME_LC = add("user_name_lc", "column.userName", DataType.STRING, false, true, 100);
		// The password is not sortable. Neither are the authorization type, fingerprint and
		// certificate key columns, nor any AS2 column other than as2_id.
		COLUMN_PASSWORD = add("user_pass", "column.password", DataType.STRING, true, false, 256);
		COLUMN_FIRST_NAME = add("user_fname", "column.firstName", DataType.STRING, true, true, 64);
		COLUMN_LAST_NAME = add("user_lname", "column.lastName", DataType.STRING, true, true, 64);
		COLUMN_DESCRIPTION = add("user_desc", "column.description", DataType.STRING, true, true, 256);
		COLUMN_EMAIL = add("user_email", "column.email", DataType.STRING, true, true, 256);
		COLUMN_ORGANIZATION = add("user_org", "column.organization", DataType.STRING, true, true, 64);
		COLUMN_PHONE = add("user_phone", "column.phone", DataType.STRING, true, true, 32);
		// TIMESTAMP and BOOLEAN columns, and domain_id, pass null as maxLength. INT columns other
		// than domain_id get a number, e.g. 5 here.
		COLUMN_EXPIRES_ON = add("expires_on", "column.expiresOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_PASSWORD_EXPIRATION_NOTIFICATION = add("pwd_exp_interval", "column.passwordExpirationNotification", DataType.INT, true, true, 5);
		COLUMN_PASSWORD_CHANGED_ON = add("pwd_changed_on", "column.passwordChangedOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_FORCE_PASSWORD_CHANGE = add("force_pwd_change", "column.forcePasswordChange", DataType.BOOLEAN, true, true, null);
		COLUMN_ALLOW_CHANGE_PASSWORD = add("change_password_permission", "column.allowChangePassword", DataType.BOOLEAN, true, true, null);
		COLUMN_LAST_LOGIN_DATE = add("last_login_date", "column.lastLoginDate", DataType.TIMESTAMP, true, true, null);
		COLUMN_LOGIN_ATTEMPTS = add("login_attempts", "column.loginAttempts", DataType.INT, true, true, 5);
		COLUMN_CREATED_BY = add("created_by", "column.createdBy", DataType.STRING, true, true, 100);
		COLUMN_CREATED_ON = add("created_on", "column.createdOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_LAST_MODIFIED_BY = add("modified_by", "column.modifiedBy", DataType.STRING, true, true, 100);
		COLUMN_LAST_MODIFIED_ON = add("modified_on", "column.modifiedOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_IP_FILTER_ENABLED = add("ip_filter_enabled", "column.ipFilterEnabled", DataType.BOOLEAN, true, true, null);
		// Several columns allow a single character: ip_filter_type, the authorization types, the
		// key locations, and the AS2 require and MDN columns.
		COLUMN_IP_FILTER_TYPE = add("ip_filter_type", "column.ipFilterType", DataType.STRING, true, true, 1);
		COLUMN_INACTIVE_DAYS = add("inactive_days", "column.inactiveDays", DataType.INT, true, true, 5);
		COLUMN_GHTTPS_AUTHORIZATION_TYPE = add("ghttps_auth_type", "column.ghttpsAuthType", DataType.STRING, true, false, 1);
		COLUMN_GAS2_AUTHORIZATION_TYPE = add("gas2_auth_type", "column.gas2AuthType", DataType.STRING, true, false, 1);
		COLUMN_GFTPES_AUTHORIZATION_TYPE = add("gftpes_auth_type", "column.gftpesAuthType", DataType.STRING, true, false, 1);
		COLUMN_GFTPS_AUTHORIZATION_TYPE = add("gftps_auth_type", "column.gftpsAuthType", DataType.STRING, true, false, 1);
		COLUMN_GSFTP_AUTHORIZATION_TYPE = add("gsftp_auth_type", "column.gsftpAuthType", DataType.STRING, true, false, 1);
		COLUMN_GOFAST_AUTHORIZATION_TYPE = add("gofast_auth_type", "column.goFastAuthType", DataType.STRING, true, false, 1);
		COLUMN_FTPES_FINGERPRINT = add("ftpes_fingerprint", "column.ftpesFingerprint", DataType.STRING, true, false, 256);
		COLUMN_FTPS_FINGERPRINT = add("ftps_fingerprint", "column.ftpsFingerprint", DataType.STRING, true, false, 256);
		COLUMN_AS2_FINGERPRINT = add("as2_fingerprint", "column.as2Fingerprint", DataType.STRING, true, false, 256);
		COLUMN_HTTPS_FINGERPRINT = add("https_fingerprint", "column.httpsFingerprint", DataType.STRING, true, false, 256);
		COLUMN_GOFAST_FINGERPRINT = add("gofast_fingerprint", "column.goFastFingerprint", DataType.STRING, true, false, 256);
		// certificate_key_location allows 1 character, while its vault name allows 100.
		COLUMN_CERTIFICATE_KEY_LOCATION = add("certificate_key_location", "column.certificateKeyLocation", DataType.STRING, true, false, 1);
		COLUMN_CERTIFICATE_KEY_VAULT_NAME = add("certificate_key_vault_name", "column.certificateKeyVaultName", DataType.STRING, true, false, 100);
		COLUMN_AS2_ID = add("as2_id", "column.as2Id", DataType.STRING, true, true, 128);
		COLUMN_AS2_SIGNATURE_KEY_LOCATION = add("as2_signature_key_location", "column.as2SignatureKeyLocation", DataType.STRING, true, false, 1);
		COLUMN_AS2_SIGNATURE_KEY_VAULT_NAME = add("as2_signature_key_vault_name", "column.as2SignatureKeyVaultName", DataType.STRING, true, false, 100);
		COLUMN_AS2_SIGNATURE_KEY_NAME = add("as2_signature_key_name", "column.as2SignatureKeyName", DataType.STRING, true, false, 100);
		COLUMN_AS2_SIGNATURE_ALIAS = add("as2_signature_alias", "column.as2SignatureAlias", DataType.STRING, true, false, 100);
		COLUMN_AS2_UPLOAD_DIRECTORY = add("as2_upload_dir", "column.as2UploadDirectory", DataType.STRING, true, false, 256);
		// as2_when_file_exist is INT with maxLength 2. The require and MDN columns after it are
		// one-character STRING columns, not BOOLEAN.
		COLUMN_AS2_WHEN_FILE_EXISTS = add("as2_when_file_exist", "column.as2WhenFileExists", DataType.INT, true, false, 2);
		COLUMN_AS2_REQUIRE_ENCRYPTION = add("as2_require_encryption", "column.as2RequireEncryption", DataType.STRING, true, false, 1);
		COLUMN_AS2_REQUIRE_SIGNATURE = add("as2_require_signature", "column.as2RequireSignature", DataType.STRING, true, false, 1);
		COLUMN_AS2_REQUIRE_AUTHENTICATION = add("as2_require_authentication", "column.as2RequireAuthentication", DataType.STRING, true, false, 1);
		COLUMN_AS2_MDN_APPROVAL = add("as2_mdn_approval", "column.as2MdnApproval", DataType.STRING, true, false, 1);
		COLUMN_AS2_MDN_SIGNATURE_ALGORITHM_FORMAT = add("as2_mdn_signature_alg_format", "column.as2MdnSignatureAlgorithmFormat", DataType.STRING, true, false, 1);
		COLUMN_APPROVED_BY = add("approved_by", "column.approvedBy", DataType.STRING, true, true, 100);
		COLUMN_APPROVED_ON = add("approved_on", "column.approvedOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_MAX_SESSIONS = add("max_sessions", "column.maxSessions", DataType.INT, true, true, 5);
		COLUMN_INVITE_USER_PERMISSION = add("invite_user_permission", "column.inviteUserPermission", DataType.BOOLEAN, true, true, null);
		COLUMN_INVITED_BY = add("invited_by", "column.invitedBy", DataType.STRING, true, true, 100);
		COLUMN_INVITED_ON = add("invited_on", "column.invitedOn", DataType.TIMESTAMP, true, true, null);
		COLUMN_VIEW_ACTIVITY_PERMISSION = add("view_activity_permission", "column.viewActivityPermission", DataType.BOOLEAN, true, true, null);
		COLUMN_LIMIT_TIME = add("limit_time", "column.limitTime", DataType.INT, true, true, 1);
		// Both time bounds are strings of at most 8 characters, not TIMESTAMP columns.
		COLUMN_LIMIT_TIME_START = add("limit_time_start", "column.limitTimeStart", DataType.STRING, true, true, 8);
		COLUMN_LIMIT_TIME_END = add("limit_time_end", "column.limitTimeEnd", DataType.STRING, true, true, 8);
		COLUMN_LIMIT_DAYS = add("limit_days", "column.limitDays", DataType.INT, true, true, 1);
		COLUMN_LIMIT_DAYS_OF_WEEK = add("limit_days_of_week", "column.limitDaysOfWeek", DataType.INT, true, true, 3);
		COLUMN_DOMAIN = add("domain_id", "column.domain", DataType.INT, true, true, null);
		// Registered in COLUMNS like a table column, so getColumn finds it. It is sortable and
		// exportable like the others, with no maxLength.
		CUSTOM_COLUMN_ACCOUNT_STATUS = add("account_status", "column.accountStatus", DataType.STRING, true, true, null);
	}

	public static WebUserDataDefinition getInstance()
	{
		return WebUserDataDefinitionHolder.INSTANCE;
	}

	/**
	 * The column with this name, or null for an unknown or null name.
	 */
	public ColumnDefinition getColumn(String columnName)
	{
		// TreeMap.get throws NullPointerException on a null key under natural ordering, hence the
		// check.
		return columnName == null ? null : COLUMNS.get(columnName);
	}

	/**
	 * A column of the given data type, with no range; strings of at least one character when the
	 * column may not be null. Display names come from the bundle in the system log locale when
	 * the definition is first built.
	 */
	private ColumnDefinition add(String columnName, String key, DataType dataType, boolean nullable, boolean sortable,
			Integer maxLength)
	{
		ColumnDefinition column = new ColumnDefinition();
		column.setColumnName(columnName);
		column.setDisplayName(getBundleString(key));
		column.setNullable(nullable);
		column.setSortable(sortable);
		column.setExportable(true);
		// Only STRING columns are lowerable; the INT, TIMESTAMP and BOOLEAN ones are not.
		column.setLowerable(dataType == DataType.STRING);
		column.setWrapInCdata(false);
		column.setDataType(dataType);
		if (!nullable && dataType == DataType.STRING)
			column.setMinLength(Integer.valueOf(1));
		column.setMaxLength(maxLength);
		// Every column gets NO_RANGE and is exportable, with no CDATA wrapping.
		column.setRangeType(RangeType.NO_RANGE);
		// COLUMNS is keyed by column name, so user_name and user_name_lc need distinct names even
		// though they share a display key. A repeated name would replace the earlier entry.
		COLUMNS.put(columnName, column);
		return column;
	}

	private static String getBundleString(String key)
	{
		// The bundle is fetched for each column. A missing key throws MissingResourceException, so
		// the instance is never built; every key used above must exist in WebUserDaoMessages.
		return ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.WebUserDaoMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
