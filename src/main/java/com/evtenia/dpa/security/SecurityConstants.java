package com.evtenia.dpa.security;

/**
 * 
 * Interface for holding constant values that affect the security
 * configuration of the Authentication Manager application.
 * 
 */
public interface SecurityConstants {

	/**
	 * The KeyValue pair for the login module class used to validate logins to the web
	 * interface
	 */
	String KEY_LOGIN_MODULE_CLASS = "loginModuleClass";
	
	/**
	 * Key used for setting if SSL mode is required for application security
	 */
	String KEY_ENABLE_SSL = "enableSSL";
	
	/**
	 * Admin and public group share id 101; they are different kinds of entity, so these ids are
	 * not unique across constants.
	 */
	int ADMIN_USER_ID = 101;
	int ROOT_USER_ID = 102;
	String ADMIN_USER_NAME = "administrator";
	String ROOT_USER_NAME = "root";
	int PUBLIC_GROUP_ID = 101;
	String DEFAULT_USER_ROLE_NAME = "User";
	
	/**
	 * The key in the HttpSession which stores the logged-in UserPrincipal
	 */
	String SESSION_KEY_USER_PRINCIPAL = SecurityConstants.class.getPackage().getName() + ".UserPrincipal";
	
	/**
	 * The key in the HttpSession which stores the set of roles for the logged-in UserPrincipal
	 */
	String SESSION_KEY_USER_ROLES = SecurityConstants.class.getPackage().getName() + ".UserRoles";
}
