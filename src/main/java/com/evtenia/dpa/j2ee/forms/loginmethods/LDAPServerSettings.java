/*
 * Holds the settings of one LDAP login method and converts them to and from the name/value
 * LoginMethodSettingVO list used for storage. The list constructor first applies loadDefaults and
 * then overwrites each field whose attribute name matches one of the ATTR_ constants.
 * getLoginMethodSetting writes every field back under the same names, so the two must be kept in
 * step when a setting is added. The load...Defaults presets replace only the server type and the
 * directory schema mapping (object classes, filters, attribute names) and leave host, port,
 * credentials and sync options alone. The trusted password is held encrypted through the shared
 * AESEncryptor instance and is decrypted only when it is read.
 */
package com.evtenia.dpa.j2ee.forms.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mutable settings bean; the no-argument constructor leaves serverType and logLevel null, so
 * loadDefaults or the setters must run before getLoginMethodSetting.
 */
public class LDAPServerSettings {
	
	//Logger
	private static final Logger LOGGER = LoggerFactory.getLogger(LDAPServerSettings.class);
	
	//constants
	public static final String ATTR_SERVER_TYPE = "serverType";
	public static final String ATTR_PRIMARY_HOST = "primaryHost";
	public static final String ATTR_ALTERNATE_HOST = "alternateHost";
	public static final String ATTR_PORT = "port";
	public static final String ATTR_USE_SSL = "useSSL";
	public static final String ATTR_IMPLICIT_SSL = "implicitSSL";
	public static final String ATTR_USER = "user";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_BASE_DN = "baseDN";
	public static final String ATTR_READ_TIMEOUT = "readTimeout";
	public static final String ATTR_SEARCH_TIMEOUT = "searchTimeout";
	public static final String ATTR_CONNECTION_TIMEOUT = "connectionTimeout";	
	public static final String ATTR_LOG_LEVEL = "logLevel";
	
	
	public static final String ATTR_OBJECT_CLASS_ATTR = "objectClassAttr";
	public static final String ATTR_DISTINGUISHED_NAME_ATTR = "distinguishedNameAttr";
	
	public static final String ATTR_USER_OBJECT_CLASS = "userObjectClass";
	public static final String ATTR_USER_OBJECT_FILTER = "userObjectFilter";
	public static final String ATTR_USER_NAME = "userName";
	public static final String ATTR_USER_FIRST_NAME = "userFirtName";
	public static final String ATTR_USER_LAST_NAME = "userLastName";
	public static final String ATTR_USER_EMAIL = "userEmail";
	public static final String ATTR_USER_PHONE = "userPhone";

	public static final String ATTR_GROUP_OBJECT_CLASS = "groupObjectClass";
	public static final String ATTR_GROUP_OBJECT_FILTER = "groupObjectFilter";
	public static final String ATTR_GROUP_NAME = "groupName";
	public static final String ATTR_GROUP_MEMBERSHIP = "groupMembership";

	public static final String ATTR_USE_USER_MEMBERSHIP = "useUserMembership";
	public static final String ATTR_USER_MEMBERSHIP = "userMembership";
	
	public static final String ATTR_AUTO_CREATE_USER_ALLOWED = "autoCreateUserAllowed";
	public static final String ATTR_ENFORCE_USER_GROUPS = "enforceUserGroups";
	public static final String ATTR_SYNC_USER_DURING_LOGIN = "syncUserLogin";
	public static final String ATTR_FULL_SYNC_ENABLED = "fullSyncEnabled";
	public static final String ATTR_FULL_SYNC_INTERVAL = "fullSyncInterval";
	public static final String ATTR_TEMPLATE="template"; //this is the template id
	public static final String ATTR_INCLUDE_NESTED_GROUPS = "includeNestedGroups";
	public static final String ATTR_TEMPLATE_NAME="templateName"; //this is the name of the template
	
	
	//server type
	private LDAPServerType serverType = null;
	private String primaryHost = null;
	private String alternateHost = null;
	/**
	 * Zero until loadDefaults sets 389; the list constructor then replaces it with the parsed port
	 * attribute if one is present.
	 */
	private int port = 0;
	private boolean useSSL = false;
	private boolean implicitSSL = false;
	private String trustedUserID = null;
	/**
	 * Holds the encrypted form: setTrustedPassword encrypts, getTrustedPassword decrypts, and the
	 * list constructor and getLoginMethodSetting copy it unchanged, so the stored ATTR_PASSWORD
	 * value is ciphertext.
	 */
	private String trustedPassword = null;
	private String baseDN = null;
	private int readTimeout = 0;
	private int searchTimeout = 0;
	private int connectionTimeout = 0;
	private LDAPLogLevel logLevel =null;
	
	private String objectClassAttr = null;
	private String distinguishedNameAttr = null;
	
	private String userObjectClass = null;
	private String userObjectFilter = null;
	private String userNameAttr = null;
	private String userFirstNameAttr = null;
	private String userLastNameAttr = null;
	private String userEmailAttr = null;
	private String userPhoneAttr = null;
	private String groupObjectClass = null;
	private String groupObjectFilter = null;
	private String groupNameAttr = null;
	private String groupMembershipAttr = null;
	
	private boolean useUserMembership = false;
	private String userMembershipAttr = null;
	
	private boolean autoCreateUserAllowed = false;
	private boolean enforceUserGroups= false;
	private boolean syncUserDuringLogin = false;
	private boolean fullSyncEnabled = false;
	private int fullSyncInterval = 0;
	/**
	 * Zero means the default template, as isUsingDefaultTemplate tests; loadDefaults resets it to
	 * 0.
	 */
	private int templateId = 0;
	private boolean includeNestedGroups = false;
	private String templateName = null;
	

	public LDAPServerType getServerType() {
		return serverType;
	}

	public void setServerType(LDAPServerType value) {
		this.serverType = value;
	}

	public String getPrimaryHost() {
		return this.primaryHost;
	}

	public void setPrimaryHost(String primaryHost) {
		this.primaryHost = primaryHost;
	}

	public String getAlternateHost() {
		return this.alternateHost;
	}

	public void setAlternateHost(String alternateHost) {
		this.alternateHost = alternateHost;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isUseSSL() {
		return this.useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}	
	
	
	public boolean isImplicitSSL() {
		return this.implicitSSL;
	}

	public void setImplicitSSL(boolean implicitSSL) {
		this.implicitSSL = implicitSSL;
	}

	public String getTrustedUserID() {
		return this.trustedUserID;
	}

	public void setTrustedUserID(String trustedUserID) {
		this.trustedUserID = trustedUserID;
	}

	/**
	 * Decrypts the stored ciphertext on every call. It returns null when no password is set, and
	 * also null when decryption throws (after logging), so a missing password and a failed decrypt
	 * give the same result to the caller.
	 */
	public String getTrustedPassword() {
		String decryptedPassword = null;
		try {
			// A never-set password skips the decrypt call and yields null.
			if(trustedPassword!=null)
				decryptedPassword = AESEncryptor.getInstance().decrypt(trustedPassword);
		}
		catch(Exception ex) {
			LOGGER.error("Error decrypting LDAP Server Password", ex);
		}
		return decryptedPassword;
	}

	/**
	 * Encrypts the given plain text before storing it. If encryption throws, the error is only
	 * logged and the field keeps its previous value instead of the new password.
	 */
	public void setTrustedPassword(String trustedPassword) {
		try {
			this.trustedPassword = AESEncryptor.getInstance().encrypt(trustedPassword);
		}
		catch(Exception ex ) {
			LOGGER.error("Error encrypting LDAP Server Password", ex);
		}
		
	}

	public String getBaseDN() {
		return this.baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}	
	
	public int getConnectionTimeout() {
		return this.connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getSearchTimeout() {
		return this.searchTimeout;
	}

	public void setSearchTimeout(int searchTimeout) {
		this.searchTimeout = searchTimeout;
	}	
	
	public LDAPLogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LDAPLogLevel logLevel) {
		this.logLevel = logLevel;
	}
	
	//LDAP Attributes

	public String getObjectClassAttr() {
		return objectClassAttr;
	}

	public void setObjectClassAttr(String objectClassAttr) {
		this.objectClassAttr = objectClassAttr;
	}

	public String getDistinguishedNameAttr() {
		return distinguishedNameAttr;
	}

	public void setDistinguishedNameAttr(String distinguishedNameAttr) {
		this.distinguishedNameAttr = distinguishedNameAttr;
	}	
	
	public String getUserObjectClass() {
		return userObjectClass;
	}

	public void setUserObjectClass(String userObjectClass) {
		this.userObjectClass = userObjectClass;
	}
	
	public String getUserObjectFilter() {
		return this.userObjectFilter;
	}

	public void setUserObjectFilter(String userObjectFilter) {
		this.userObjectFilter = userObjectFilter;
	}

	public String getUserNameAttr() {
		return userNameAttr;
	}

	public void setUserNameAttr(String userNameAttr) {
		this.userNameAttr = userNameAttr;
	}
	
	public String getUserFirstNameAttr() {
		return userFirstNameAttr;
	}

	public void setUserFirstNameAttr(String userFirstNameAttr) {
		this.userFirstNameAttr = userFirstNameAttr;
	}

	public String getUserLastNameAttr() {
		return userLastNameAttr;
	}

	public void setUserLastNameAttr(String userLastNameAttr) {
		this.userLastNameAttr = userLastNameAttr;
	}	
	
	public String getUserEmailAttr() {
		return userEmailAttr;
	}

	public void setUserEmailAttr(String userEmailAttr) {
		this.userEmailAttr = userEmailAttr;
	}	
	
	public String getUserPhoneAttr() {
		return userPhoneAttr;
	}

	public void setUserPhoneAttr(String userPhoneAttr) {
		this.userPhoneAttr = userPhoneAttr;
	}		
	
	public String getGroupObjectClass() {
		return groupObjectClass;
	}

	public void setGroupObjectClass(String groupObjectClass) {
		this.groupObjectClass = groupObjectClass;
	}
	
	public String getGroupObjectFilter() {
		return groupObjectFilter;
	}

	public void setGroupObjectFilter(String groupObjectFilter) {
		this.groupObjectFilter = groupObjectFilter;
	}

	public String getGroupNameAttr() {
		return groupNameAttr;
	}

	public void setGroupNameAttr(String groupNameAttr) {
		this.groupNameAttr = groupNameAttr;
	}
	
	public String getGroupMembershipAttr() {
		return groupMembershipAttr;
	}

	public void setGroupMembershipAttr(String groupMembershipAttr) {
		this.groupMembershipAttr = groupMembershipAttr;
	}
	
	public boolean isUseUserMembership() {
		return useUserMembership;
	}

	public void setUseUserMembership(boolean useUserMembership) {
		this.useUserMembership = useUserMembership;
	}

	public String getUserMembershipAttr() {
		return userMembershipAttr;
	}

	public void setUserMembershipAttr(String userMembershipAttr) {
		this.userMembershipAttr = userMembershipAttr;
	}		
	
	public boolean isAutoCreateUserAllowed() {
		return autoCreateUserAllowed;
	}

	public void setAutoCreateUserAllowed(boolean autoCreateUserAllowed) {
		this.autoCreateUserAllowed = autoCreateUserAllowed;
	}
	
	public boolean isEnforceUserGroups() {
		return enforceUserGroups;
	}

	public void setEnforceUserGroups(boolean enforceUserGroups) {
		this.enforceUserGroups = enforceUserGroups;		
	}
	
	public boolean isSyncUserDuringLogin() {
		return syncUserDuringLogin;
	}

	public void setSyncUserDuringLogin(boolean syncUserDuringLogin) {
		this.syncUserDuringLogin = syncUserDuringLogin;
	}
	
	public boolean isFullSyncEnabled() {
		return fullSyncEnabled;
	}

	public void setFullSyncEnabled(boolean fullSyncEnabled) {
		this.fullSyncEnabled = fullSyncEnabled;
	}
	
	public int getFullSyncInterval() {
		return fullSyncInterval;
	}

	public void setFullSyncInterval(int fullSyncInterval) {
		this.fullSyncInterval = fullSyncInterval;
	}
		
	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	
	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}	

	public boolean isIncludeNestedGroups() {
		return includeNestedGroups;
	}
	
	/**
	 * True only when templateId is 0, the value loadDefaults sets and the list constructor keeps
	 * unless a template attribute is present.
	 */
	public boolean isUsingDefaultTemplate() {
		if(templateId == 0)
			return true;
		return false;
	}

	public void setIncludeNestedGroups(boolean includeNestedGroups) {
		this.includeNestedGroups = includeNestedGroups;
	}	

	/**
	 * Leaves every field at its initializer (null objects, false flags, zero numbers); no defaults
	 * are applied.
	 */
	public LDAPServerSettings() {

	}

	/**
	 * Builds settings from stored name/value rows. Attributes missing from the list keep the
	 * values from loadDefaults, names that match no constant are ignored, and if a name appears
	 * twice the later row wins. A null list or null attribute name throws NullPointerException,
	 * and a non-integer value for a numeric attribute throws NumberFormatException from
	 * Integer.parseInt, aborting construction.
	 */
	public LDAPServerSettings(List<LoginMethodSettingVO> attrs) {
		// Defaults must be applied first so the loop below can override them; running loadDefaults
		// after the loop would wipe the loaded values.
		this.loadDefaults();
		for (LoginMethodSettingVO vo : attrs) {
			String name = vo.getAttributeName();
			String value = vo.getAttributeValue();
			// Each name is compared against the constants in turn and at most one branch runs. For
			// example, a row (port, 636) sets port to 636, while (port, abc) throws. The password
			// is copied as stored, bypassing setTrustedPassword, so it must already be in the
			// encrypted form getTrustedPassword expects.
			if (name.equals(ATTR_SERVER_TYPE))
				this.serverType = LDAPServerType.parse(value);
			else if (name.equals(ATTR_PRIMARY_HOST))
				this.primaryHost = value;
			else if (name.equals(ATTR_ALTERNATE_HOST))
				this.alternateHost = value;
			else if (name.equals(ATTR_PORT))
				this.port = Integer.parseInt(value);
			else if (name.equals(ATTR_USE_SSL))
				this.useSSL = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_IMPLICIT_SSL))
				this.implicitSSL = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_USER))
				this.trustedUserID = value;
			else if (name.equals(ATTR_PASSWORD))
				this.trustedPassword = value;
			else if (name.equals(ATTR_BASE_DN))
				this.baseDN = value;
			else if (name.equals(ATTR_CONNECTION_TIMEOUT))
				this.connectionTimeout = Integer.parseInt(value);
			else if (name.equals(ATTR_READ_TIMEOUT))
				this.readTimeout = Integer.parseInt(value);
			else if (name.equals(ATTR_SEARCH_TIMEOUT))
				this.searchTimeout = Integer.parseInt(value);
			else if (name.equals(ATTR_LOG_LEVEL))
				this.logLevel = LDAPLogLevel.parse(value);
			else if (name.equals(ATTR_OBJECT_CLASS_ATTR))
				this.objectClassAttr = value;
			else if (name.equals(ATTR_DISTINGUISHED_NAME_ATTR))
				this.distinguishedNameAttr = value;				
			else if (name.equals(ATTR_USER_OBJECT_CLASS))
				this.userObjectClass = value;
			else if (name.equals(ATTR_USER_OBJECT_FILTER))
				this.userObjectFilter = value;				
			else if (name.equals(ATTR_USER_NAME))
				this.userNameAttr = value;
			else if (name.equals(ATTR_USER_FIRST_NAME))
				this.userFirstNameAttr = value;
			else if (name.equals(ATTR_USER_LAST_NAME))
				this.userLastNameAttr = value;
			else if (name.equals(ATTR_USER_EMAIL))
				this.userEmailAttr = value;
			else if (name.equals(ATTR_USER_PHONE))
				this.userPhoneAttr = value;			
			else if (name.equals(ATTR_GROUP_OBJECT_CLASS))
				this.groupObjectClass = value;		
			else if (name.equals(ATTR_GROUP_OBJECT_FILTER))
				this.groupObjectFilter = value;	
			else if (name.equals(ATTR_GROUP_NAME))
				this.groupNameAttr = value;
			else if (name.equals(ATTR_GROUP_MEMBERSHIP))
				this.groupMembershipAttr = value;	
			else if (name.equals(ATTR_USE_USER_MEMBERSHIP))
				this.useUserMembership = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_USER_MEMBERSHIP))
				this.userMembershipAttr = value;				
			else if (name.equals(ATTR_AUTO_CREATE_USER_ALLOWED))
				this.autoCreateUserAllowed = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_ENFORCE_USER_GROUPS))
				this.enforceUserGroups = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_SYNC_USER_DURING_LOGIN))
				this.syncUserDuringLogin = StringUtilities.parseBoolean(value);	
			else if (name.equals(ATTR_FULL_SYNC_ENABLED))
				this.fullSyncEnabled = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_FULL_SYNC_INTERVAL))
				this.fullSyncInterval = Integer.parseInt(value);	
			else if (name.equals(ATTR_TEMPLATE))
				this.templateId = Integer.parseInt(value);
			else if (name.equals(ATTR_INCLUDE_NESTED_GROUPS))
				this.includeNestedGroups = StringUtilities.parseBoolean(value);
			else if (name.equals(ATTR_TEMPLATE_NAME))
				this.templateName = value;							
		}
	}

	/**
	 * Flattens the fields into one LoginMethodSettingVO per ATTR_ constant, 36 in all, in a fixed
	 * order; the list constructor reads them back in any order. Booleans and ints become strings
	 * through String.valueOf or Integer.toString, so port 389 becomes "389" and useSSL false
	 * becomes "false". String fields are passed through even when null.
	 */
	public List<LoginMethodSettingVO> getLoginMethodSetting() {
		// Five is only the initial capacity; the ArrayList grows as entries are added. serverType
		// and logLevel are converted with getName, so both must be non-null here; the list
		// constructor ensures this through loadDefaults, the no-argument constructor does not.
		List<LoginMethodSettingVO> rc = new ArrayList<LoginMethodSettingVO>(5);
		// server type
		rc.add(new LoginMethodSettingVO(ATTR_SERVER_TYPE, this.serverType.getName()));
		rc.add(new LoginMethodSettingVO(ATTR_PRIMARY_HOST, this.primaryHost));
		rc.add(new LoginMethodSettingVO(ATTR_ALTERNATE_HOST, this.alternateHost));
		rc.add(new LoginMethodSettingVO(ATTR_PORT, String.valueOf(this.port)));
		rc.add(new LoginMethodSettingVO(ATTR_USE_SSL, String.valueOf(this.useSSL)));
		rc.add(new LoginMethodSettingVO(ATTR_IMPLICIT_SSL, String.valueOf(this.implicitSSL)));						
		rc.add(new LoginMethodSettingVO(ATTR_USER, this.trustedUserID));
		// Writes the ciphertext as held, not the decrypted value that getTrustedPassword returns.
		rc.add(new LoginMethodSettingVO(ATTR_PASSWORD, this.trustedPassword));
		rc.add(new LoginMethodSettingVO(ATTR_BASE_DN, this.baseDN));		
		rc.add(new LoginMethodSettingVO(ATTR_CONNECTION_TIMEOUT, String.valueOf(this.connectionTimeout)));
		rc.add(new LoginMethodSettingVO(ATTR_READ_TIMEOUT, String.valueOf(this.readTimeout)));
		rc.add(new LoginMethodSettingVO(ATTR_SEARCH_TIMEOUT, String.valueOf(this.searchTimeout)));
		// Throws NullPointerException if logLevel is null, as after the no-argument constructor
		// without a setLogLevel call.
		rc.add(new LoginMethodSettingVO(ATTR_LOG_LEVEL, this.logLevel.getName()));		
		//LDAP Attributes
		rc.add(new LoginMethodSettingVO(ATTR_OBJECT_CLASS_ATTR, this.objectClassAttr));
		rc.add(new LoginMethodSettingVO(ATTR_DISTINGUISHED_NAME_ATTR, this.distinguishedNameAttr));		
		rc.add(new LoginMethodSettingVO(ATTR_USER_OBJECT_CLASS, this.userObjectClass));
		rc.add(new LoginMethodSettingVO(ATTR_USER_OBJECT_FILTER, this.userObjectFilter));
		rc.add(new LoginMethodSettingVO(ATTR_USER_NAME, this.userNameAttr));
		rc.add(new LoginMethodSettingVO(ATTR_USER_FIRST_NAME, this.userFirstNameAttr));
		rc.add(new LoginMethodSettingVO(ATTR_USER_LAST_NAME, this.userLastNameAttr));
		rc.add(new LoginMethodSettingVO(ATTR_USER_EMAIL, this.userEmailAttr));
		rc.add(new LoginMethodSettingVO(ATTR_USER_PHONE, this.userPhoneAttr));
		rc.add(new LoginMethodSettingVO(ATTR_GROUP_OBJECT_CLASS, this.groupObjectClass));
		rc.add(new LoginMethodSettingVO(ATTR_GROUP_OBJECT_FILTER, this.groupObjectFilter));
		rc.add(new LoginMethodSettingVO(ATTR_GROUP_NAME, this.groupNameAttr));
		rc.add(new LoginMethodSettingVO(ATTR_GROUP_MEMBERSHIP, this.groupMembershipAttr));						
		rc.add(new LoginMethodSettingVO(ATTR_USE_USER_MEMBERSHIP, String.valueOf(this.useUserMembership)));
		rc.add(new LoginMethodSettingVO(ATTR_USER_MEMBERSHIP, this.userMembershipAttr));		
		rc.add(new LoginMethodSettingVO(ATTR_AUTO_CREATE_USER_ALLOWED, String.valueOf(this.autoCreateUserAllowed)));
		rc.add(new LoginMethodSettingVO(ATTR_ENFORCE_USER_GROUPS, String.valueOf(this.enforceUserGroups)));
		rc.add(new LoginMethodSettingVO(ATTR_SYNC_USER_DURING_LOGIN, String.valueOf(this.syncUserDuringLogin)));		
		rc.add(new LoginMethodSettingVO(ATTR_FULL_SYNC_ENABLED, String.valueOf(this.fullSyncEnabled)));
		rc.add(new LoginMethodSettingVO(ATTR_FULL_SYNC_INTERVAL, Integer.toString(this.fullSyncInterval)));
		rc.add(new LoginMethodSettingVO(ATTR_TEMPLATE, Integer.toString(this.templateId)));
		rc.add(new LoginMethodSettingVO(ATTR_INCLUDE_NESTED_GROUPS, String.valueOf(this.includeNestedGroups)));
		rc.add(new LoginMethodSettingVO(ATTR_TEMPLATE_NAME, this.templateName));		
		return rc;
	}

	/**
	 * Resets the server type, timeouts, port, sync settings, feature flags and every schema
	 * mapping field; mapping names other than objectClassAttr become empty strings rather than
	 * null. Host names, SSL flags, trusted user and password, base DN and template name are not
	 * touched, so they keep whatever the object already held.
	 */
	public void loadDefaults() {
		serverType = LDAPServerType.GENERIC_LDAP;
		// 389 is the standard LDAP port; setUseSSL and setImplicitSSL do not adjust it.
		port = 389;
		readTimeout = 300;
		searchTimeout = 0;
		connectionTimeout = 60;
		logLevel = LDAPLogLevel.SUMMARY;
		
		// These four sync and user-management flags start enabled, unlike the membership and
		// nested-group flags set below.
		autoCreateUserAllowed = true;
		enforceUserGroups = true;
		syncUserDuringLogin = true;
		fullSyncEnabled = true;
		fullSyncInterval = 60;
		templateId=0;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "";
		
		userObjectClass = "";
		userObjectFilter = "";
		userNameAttr = "";
		userFirstNameAttr = "";
		userLastNameAttr = "";
		userEmailAttr = "";
		userPhoneAttr = "";
		
		groupObjectClass = "";
		groupObjectFilter = "";
		groupNameAttr = "";
		groupMembershipAttr = "";	
		
		this.useUserMembership = false;
		this.userMembershipAttr = "";
		this.includeNestedGroups = false;
	}

	/**
	 * Applies an Active Directory schema mapping over the current object, changing only serverType
	 * and the mapping fields, and turns useUserMembership on with memberOf as userMembershipAttr.
	 * includeNestedGroups is not touched by any preset.
	 */
	public void loadActiveDirectoryDefaults() {
		this.serverType = LDAPServerType.ACTIVE_DIRECTORY;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "distinguishedName";
		
		userObjectClass = "user";
		userObjectFilter = "(&(objectCategory=Person)(sAMAccountName=*))";
		userNameAttr = "sAMAccountName";
		userFirstNameAttr = "givenName";
		userLastNameAttr = "sn";
		userEmailAttr = "mail";
		userPhoneAttr = "telephoneNumber";
		
		groupObjectClass = "group";
		groupObjectFilter = "(objectCategory=Group)";
		groupNameAttr = "cn";
		groupMembershipAttr = "member";
		userMembershipAttr = "memberOf";	
		this.useUserMembership = true;
	}

	/**
	 * Empties userMembershipAttr but leaves useUserMembership as it was, so applying this after an
	 * Active Directory preset keeps the flag true with an empty attribute name; loadDefaults sets
	 * the flag back to false.
	 */
	public void loadIBMTivoliDefaults() {
		this.serverType = LDAPServerType.IBM_TIVOLI;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "distinguishedName";
		
		userObjectClass = "inetOrgPerson";
		userObjectFilter = "(objectClass=inetOrgPerson)";
		userNameAttr = "uid";
		userFirstNameAttr = "givenName";
		userLastNameAttr = "sn";
		userEmailAttr = "mail";
		userPhoneAttr = "telephoneNumber";
		
		groupObjectClass = "groupOfUniqueNames";
		groupObjectFilter = "(objectClass=groupOfUniqueNames)";
		groupNameAttr = "cn";
		groupMembershipAttr = "uniquemember";
		userMembershipAttr = "";
	}

	/**
	 * Uses entryDN as the distinguished-name attribute and surname as the last-name attribute,
	 * unlike the other presets; like the IBM preset it empties userMembershipAttr without changing
	 * useUserMembership.
	 */
	public void loadApacheDSDefaults() {
		serverType = LDAPServerType.APACHE_DS;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "entryDN";
				
		userObjectClass = "inetOrgPerson";
		userObjectFilter = "(objectClass=inetOrgPerson)";
		userNameAttr = "uid";
		userFirstNameAttr = "givenName";
		userLastNameAttr = "surname";
		userEmailAttr = "mail";
		userPhoneAttr = "telephoneNumber";
		
		groupObjectClass = "groupOfNames";
		groupObjectFilter = "(objectClass=groupOfNames)";
		groupNameAttr = "cn";
		groupMembershipAttr = "member";
		userMembershipAttr = "";
	}

	/**
	 * Same shape as the IBM preset, differing in surName for the last name and uniqueMember in
	 * this spelling for group membership; useUserMembership is left unchanged.
	 */
	public void loadOracleDSDefaults() {
		this.serverType = LDAPServerType.OracleDS;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "distinguishedName";
		
		userObjectClass = "inetOrgPerson";
		userObjectFilter = "(objectClass=inetOrgPerson)";
		userNameAttr = "uid";
		userFirstNameAttr = "givenName";
		userLastNameAttr = "surName";
		userEmailAttr = "mail";
		userPhoneAttr = "telephoneNumber";
		
		groupObjectClass = "groupOfUniqueNames";
		groupObjectFilter = "(objectClass=groupOfUniqueNames)";
		groupNameAttr = "cn";
		groupMembershipAttr = "uniqueMember";
		userMembershipAttr="";
	}
	
	/**
	 * Differs from the Active Directory preset by naming users with cn and using the simpler
	 * filters (objectCategory=Person) and (objectClass=group); it also turns useUserMembership on.
	 */
	public void loadActiveDirectoryLDSDefaults() {
		this.serverType = LDAPServerType.ACTIVE_DIRECTORY_LDS;
		
		objectClassAttr = "objectClass";
		distinguishedNameAttr = "distinguishedName";
		
		userObjectClass = "user";
		userObjectFilter = "(objectCategory=Person)";
		userNameAttr = "cn";
		userFirstNameAttr = "givenName";
		userLastNameAttr = "sn";
		userEmailAttr = "mail";
		userPhoneAttr = "telephoneNumber";
		
		groupObjectClass = "group";
		groupObjectFilter = "(objectClass=group)";
		groupNameAttr = "cn";
		groupMembershipAttr = "member";
		userMembershipAttr = "memberOf";	
		this.useUserMembership = true;
	}
	
	/**
	 * Reuses the ApacheDS mapping and then sets serverType back to GENERIC_LDAP; the order
	 * matters, since loadApacheDSDefaults sets the type to APACHE_DS.
	 */
	public void loadGenericLDAPDefaults() {
		
		loadApacheDSDefaults();
		this.serverType = LDAPServerType.GENERIC_LDAP;
	}
	
	

}
