/*
 * Builds a process-wide set of login modules from the stored login-method records and routes admin
 * and web-user logins, both first and second factor, to the right module. refreshLoginMethods
 * creates a new instance and calls loadSettings. That fills three static fields: modules by method
 * id, the LDAP-server modules, and SAML settings by method id. Because the fields are static,
 * every instance sees the latest loaded set. Each first-factor entry point calls
 * validateLoginMethods first, then resolves a method id as selected method, then the user's own
 * method, then the configured default. For unknown users it tries modules that auto-create
 * accounts: the selected one first, then the rest.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginMethods 
{
	private static final Logger LOGGER = LoggerFactory.getLogger( LoginMethods.class );

	/**
	 * Set by refreshLoginMethods and handed out by getCache; the login data itself lives in the
	 * static fields below, not in this object.
	 */
	private static LoginMethods instance = null;
	/**
	 * Modules keyed by login-method id; null until the first load completes without error, then
	 * replaced as a whole map on each reload.
	 */
	private static Map<Integer,LoginModule> loginMethods = null;
	/**
	 * Holds only modules built for LDAP_SERVER records; these are the same objects as in
	 * loginMethods, used by the isEnhanced...Supported checks.
	 */
	private static List<LoginModule> ldapServerLoginMethods = null;
	/**
	 * Settings for both SAML and HS1_SAML records, keyed by the same method id as their module in
	 * loginMethods.
	 */
	private static Map<Integer,SingleSignOnSettings> samlLoginMethods = null;
	

	public LoginMethods()
	{
	}
	
	/**
	 * Both this and refreshLoginMethods are static synchronized, so they share the class lock and
	 * a caller never sees a half-built instance from here.
	 */
	public synchronized static LoginMethods getCache()
	{
		if (instance == null) refreshLoginMethods();
	
		return instance;	
	}
	
	/**
	 * Always rebuilds, even when an instance exists; LDAP sync jobs are rescheduled on every
	 * non-clustered node but only by the master in a cluster.
	 */
	public synchronized static void refreshLoginMethods()
	{		
		instance = new LoginMethods();
		
		// If loading fails with a DAOException, the static maps keep their previous contents, or
		// stay null on first load.
		instance.loadSettings();
		
		// Master only for cluster environments
		if ( SystemInfo.isClusterEnabled() && !ClusterManager.getInstance().isMaster() ) return;
		
		Scheduler.getInstance().rescheduleLDAPSyncJobs();
	}
	
	/**
	 * Builds into local collections and publishes them only after every record is processed, so a
	 * load that stops partway leaves the previous maps in place.
	 */
	private void loadSettings()
	{
		LoginModule loginMethod = null;
		
		Map<Integer,LoginModule> methods = new HashMap<Integer,LoginModule>(0);
		Map<Integer,SingleSignOnSettings> samlSettings = new HashMap<Integer,SingleSignOnSettings>(0);
		List<LoginModule> ldapLoginMethods = new ArrayList<LoginModule>(0);
		
		try
		{
			for (LoginMethodVO method : LoginMethodAPI.getLoginMethods(true, true))
			{
				// Reset per record so a module from an earlier iteration is never stored under
				// this record's id.
				loginMethod = null;
				
				switch (method.getType()) 
				{
					case ANONYMOUS:
						loginMethod = new AnonymousLoginMethod();
						break;						
					case ACTIVE_DIRECTORY:
						loginMethod = new ActiveDirectoryLoginMethod();
						break;
					case LDAP_SERVER:
						loginMethod = new LDAPServerLoginMethod();
						// Added before init runs at the end of the loop; it is the same object, so
						// by publication time it is initialised.
						ldapLoginMethods.add(loginMethod);					
						break;
					case RADIUS:
						loginMethod = new RadiusLoginMethod();
						break;
					case AS400:
						loginMethod = new AS400LoginMethod();
						break;
					case GENERIC_LDAP:
						loginMethod = new GenericLDAPLoginMethod();
						break;
					case SAML:
						// Declared in the switch block's scope, so the HS1_SAML case below reuses
						// this variable without declaring it again.
						SingleSignOnSettings ssoSettings = null;
						
						// Web-user SAML methods get the web-client settings type; every other user
						// type gets the admin settings type.
						if ( method.getUserType() == LoginMethodUserType.WEB )
						{
							ssoSettings = new GHTTPSSingleSignOnSettings();
						}
						else
						{
							ssoSettings = new AdminSingleSignOnSettings();
						}
						
						ssoSettings.load(
							method.getLoginMethodSetting(), method.getSamlCreationFilterSettings(), 
							method.getName());
						
						samlSettings.put(method.getMethodId(), ssoSettings);
						
						loginMethod = new SAMLWSTrustLoginMethod();
						
						break;
					case HS1_SAML:
						
						if ( method.getUserType() == LoginMethodUserType.WEB )
						{
							// This is not a DAOException, so it escapes loadSettings entirely. No
							// maps are swapped and the caller of the refresh receives it.
							throw new IllegalArgumentException(
								"HelpSystems One SAML login is not currently supported for Web Users.");
						}
						
						ssoSettings = new AdminSingleSignOnSettings();
						
						ssoSettings.load(
							method.getLoginMethodSetting(), method.getSamlCreationFilterSettings(), method.getName());
						
						samlSettings.put(method.getMethodId(), ssoSettings);
						
						loginMethod = new HS1LoginMethod();
						
						break;
					// Any type not listed above is handled by the internal login module.
					default:
						loginMethod = new InternalLoginMethod();
						break;						
				}//end switch
				
				if (loginMethod != null)
				{
					loginMethod.init(method);
					// A later record with the same method id replaces the earlier module in the
					// map.
					methods.put(method.getMethodId(), loginMethod);
				}
				
			}//end for
			
			// Existing modules are destroyed after the new maps are published, which releases
			// whatever resources each module holds.
			Map<Integer,LoginModule> oldMethods = loginMethods;
				
			// The three fields are assigned one after another, not atomically, so a reader between
			// these lines can see a new module map with the old LDAP list or SAML map.
			loginMethods = methods;
			ldapServerLoginMethods = ldapLoginMethods;
			samlLoginMethods = samlSettings;
			
			// Null on the very first load, when there is nothing to release.
			if (oldMethods != null)
			{
				for (LoginModule oldModule : oldMethods.values())
				{
					oldModule.destroy();
				}
			}
			
		} 
		catch (DAOException e) 
		{
			// Logged only at debug level; a caller learns of the failure only through loginMethods
			// still being null.
			LOGGER.debug( e.getMessage(), e );
		}
	}
	/**
	 * Only null and -1 mean no selection. Zero counts as supplied; it then becomes loginMethodId 0
	 * in the login flows and falls through to the configured default.
	 */
	private boolean isLoginMethodSupplied( Integer loginMethodId)
	{
		if( loginMethodId == null || loginMethodId == -1 )
		{
			return false;
		}
		else
		{
			return true;
		}		
	}	
	/**
	 * The outcome is signalled by exceptions: a normal return means the user authenticated, either
	 * through the resolved module or by being created through an auto-create module.
	 */
	public void loginUser(AdminClientLoginContext loginContext) throws LoginException
	{
		this.validateLoginMethods();
		
		UserVO adminUser = null;
		String user = null, password = null;
		
		user = loginContext.getUsername();
		password = loginContext.getPassword();
		
		try
		{
			// A context that already carries the admin user skips the database lookup.
			if ( loginContext.getAdminUser() == null )
			{
				adminUser = UserAPI.findUserForLogin( new SystemSession(), user );
			} 
			else 
			{
				adminUser = loginContext.getAdminUser();
			}
			
			// The hash algorithm and user are stored on the context before the module runs, since
			// modules read them from the context.
			loginContext.setPasswordHashAlgorithm(adminUser.getPasswordHashAlgorithm());
			loginContext.setAdminUser(adminUser);
			
			int loginMethodId = 0;
			
			// Step 1: Use login method as selected in login screen
			if ( this.isLoginMethodSupplied(loginContext.getLoginMethodId()) )
			{
				loginMethodId = loginContext.getLoginMethodId();
			}
			else
			{
				// No selection on the login screen, so the method stored on the user record is
				// used.
				loginMethodId = adminUser.getLoginMethod();
			}
			
			// Zero means no specific method; for example, a user record with method 0 and no
			// selection ends up on the admin default method id.
			if ( loginMethodId == 0 )
			{
				loginMethodId = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
			}
			
			LoginModule module = loginMethods.get(loginMethodId);
			
			if ( module == null )
			{
				throw new UnexpectedLoginException( "An error occurred while accessing the available login methods");
			}
			
			// Certificate-only accounts are rejected after the module lookup but before any
			// credential check by the module.
			if ( adminUser.getAuthType() == AdminUserAuthType.CERTIFICATE )
			{
				throw new FailedLoginException("User account requires digital certificates to login" );
			}
			
			// throws exception if credentials are invalid
			module.loginUser( loginContext );
		}
		catch (NoDataFoundException e) 
		{
			// user does not exist yet; handled below
		}
		catch (DAOException e) 
		{
			LOGGER.error( e.getMessage(), e );
			// Database errors are wrapped so callers see only LoginException types.
			throw new UnexpectedLoginException( "An error occurred while accessing the user database", e );
		}
		
		// Step 2: Try to create the user with the selected login method
		if (adminUser == null)
		{
			// Reaching this block with adminUser null means the user lookup threw
			// NoDataFoundException.
			try
			{				
				// -1 marks that no method has been tried yet, so the loop below excludes nothing.
				int excludedLoginMethodId = -1;
				
				if ( this.isLoginMethodSupplied(loginContext.getLoginMethodId()) )
				{
					LoginModule autoDBCreateModule = 
						loginMethods.get( loginContext.getLoginMethodId() );
					
					// If login method supports auto create admin users
					if ( autoDBCreateModule.isAutoCreateAdminUsers() )
					{
						excludedLoginMethodId = loginContext.getLoginMethodId();
						
						// True means the module authenticated and created the user; false lets the
						// remaining auto-create modules try.
						if ( autoDBCreateModule.loginAndCreateAdminUser( user, password ) )
						{
							return;
						}
					}
				}
				
				// Step 3: Try the other login methods
				Integer tmpMethodId = null;
				LoginModule module = null;
				
				// Iterates in HashMap order, not configuration order, and stops at the first
				// module that accepts the credentials.
				Iterator<Integer> it = loginMethods.keySet().iterator();
				
				boolean validLogin = false;
				while ( it.hasNext() )
				{
					tmpMethodId = it.next();
					
					module = loginMethods.get(tmpMethodId);
					
					// Modules without admin auto-create are skipped. The comparison unboxes the
					// Integer key, so ids are compared by value.
					if ( module.isAutoCreateAdminUsers() )
					{
						// the selected login method was already tried
						if ( tmpMethodId == excludedLoginMethodId ) continue;
					}
					else
					{
						continue;
					}
					
					if ( module.loginAndCreateAdminUser( user, password ) )
					{
						validLogin = true;
						break;
					}
				}
				
				if ( !validLogin )
				{
					// Reached when no auto-create module accepted the credentials, including when
					// none is configured.
					throw new FailedLoginException("Invalid user and/or password" );
				}
			}
			catch (DAOException e) 
			{
				// Logged at debug level here, unlike the error-level logging of the first lookup.
				LOGGER.debug( e.getMessage(), e );
				throw new UnexpectedLoginException( "An error occurred while accessing the user database", e );
			}
		}
	}
	
	/**
	 * Handles two factor login
	 * 
	 * @param loginContext
	 * @throws LoginException
	 */
	public void loginUserTwoFactor(AdminClientLoginContext loginContext) throws LoginException
	{
		// Relies on the admin user already being on the context, which loginUser sets before
		// running the first factor.
		UserVO adminUser = loginContext.getAdminUser();
		
		TwoFactorAuthType twoFactorAuthType = 
			TwoFactorAuthType.parse(adminUser.getTwoFactorAuthType());
			
		// A fresh module is built on every call from current settings; two-factor modules are not
		// cached in loginMethods.
		TwoFactorLoginModule  module = null;
		
		try
		{
			if ( twoFactorAuthType == TwoFactorAuthType.RADIUS )
			{
				RadiusLoginMethod radiusModule = new RadiusLoginMethod();
				module = radiusModule;
				
				radiusModule.init(
					LoginSettings.getInstance().getTwoFactorRadiusSecretEncrypted(),
					LoginSettings.getInstance().getTwoFactorRadiusHost(),
					LoginSettings.getInstance().getTwoFactorRadiusAlternateHost(),
					LoginSettings.getInstance().getTwoFactorRadiusPort(),
					LoginSettings.getInstance().getTwoFactorRadiusRetryAttempts(),
					LoginSettings.getInstance().getTwoFactorRadiusTimeout(),
					LoginSettings.getInstance().getTwoFactorRadiusNasIpAddress(),
					LoginSettings.getInstance().getTwoFactorRadiusNasIdentifier(),
					LoginSettings.getInstance().getTwoFactorRadiusNasPort()
				);
			}
			else if ( twoFactorAuthType == TwoFactorAuthType.TOTP )
			{
				TOTPLoginMethod totpModule = new TOTPLoginMethod();
				module = totpModule;
				
				totpModule.init( 
					LoginSettings.getInstance().getTwoFactorTOTPDisplayNameForAdmin(),
					adminUser.getUnencryptedTOTPSecret());
			} 
			else if ( twoFactorAuthType == TwoFactorAuthType.GOTP )
			{
				// GOTP needs no init call here, unlike the RADIUS and TOTP modules.
				module = new GOTPLoginMethod();
			}
			
			if ( module == null )
			{
				// Reached when the user's stored two-factor type is none of the three handled
				// values.
				throw new UnexpectedLoginException("The expected two factor login method does not exist");
			}	
			
			module.loginUser( loginContext );
		}
		catch (FailedLoginException e) 
		{
			// Login failures pass through unchanged; only other exceptions, runtime ones included,
			// are logged and wrapped below.
			throw e;
		}
		catch ( LoginException e )
		{
			throw e;
		}
		catch (Exception e) 
		{
			LOGGER.error( e.getMessage(), e );
			throw new UnexpectedLoginException(
				"An unexpected error occurred while validating second factor", e );
			}
	}
	
	public void loginWebUser(WebClientLoginContext loginContext) throws LoginException
	{
		// Loads the module map if it is still null, and fails before any user lookup if that load
		// fails again.
		this.validateLoginMethods();
		
		WebUserVO webUser = null;
		
		// validate username lengths - to avoid a database error downstream
		//
		String user = loginContext.getUsername();
		if ( user != null )
		{
			// More than 64 characters is rejected before the lookup; a null username passes this
			// check.
			if ( user.length() > 64 )
			{
				throw new FailedLoginException("User Name exceeded maximum length '" + user + "'");
			}
		}
		
		
		try 
		{
			webUser = WebUserAPI.findWebUserForLogin( user );
			// These checks run only for an existing user; any LoginException they throw leaves the
			// method immediately.
			WebUserLoginUtilities.checkIP(webUser, loginContext.getSocketAddress());
			WebUserLoginUtilities.checkSessions( webUser );
			WebUserLoginUtilities.checkLimits(webUser);
			WebUserLoginUtilities.checkDomainRestriction(
				webUser, loginContext.getListenerInfo() );
		} 
		catch ( NoDataFoundException e )
		{
			// user does not exist yet; handled below
		}
		catch ( DAOException e ) 
		{
			LOGGER.error( e.getMessage(), e );
			throw new UnexpectedLoginException("An error occurred while accessing the user database", e );
		}
			
		// webUser is null only when the lookup threw NoDataFoundException.
		if( webUser == null )
		{
			try
			{
				int excludedLoginMethodId = -1;
				
				if ( this.isLoginMethodSupplied(loginContext.getLoginMethodId()) )
				{
					LoginModule autoDBCreateModule = 
						loginMethods.get( loginContext.getLoginMethodId() );
					
					// If user does not exist in the database and the login method
					// supports creating the user
					if ( autoDBCreateModule.isAutoCreateWebUsers() )
					{
						excludedLoginMethodId = loginContext.getLoginMethodId();
						
						if ( autoDBCreateModule.loginAndCreateWebUser( loginContext ) )
						{
							// The user is read back after creation so the IP, limit and domain
							// checks run against the stored record. Sessions are not checked on
							// this path.
							webUser = WebUserAPI.findWebUserForLogin( user );
							
							WebUserLoginUtilities.checkIP(webUser, loginContext.getSocketAddress());
							WebUserLoginUtilities.checkLimits(webUser);
							WebUserLoginUtilities.checkDomainRestriction(
								webUser, loginContext.getListenerInfo() );
							
							// Returning here skips the enabled, expiry and password-expiry checks
							// that apply to existing users.
							return;
						}
					}
				}
				
				// Try each login defined by the administrator
				//
				Integer method = null;
				LoginModule module = null;
				
				Iterator<Integer> it = loginMethods.keySet().iterator();
				
				boolean validLogin = false;
				while ( it.hasNext() )
				{
					method = it.next();
					module = loginMethods.get( method );
					
					if ( module.isAutoCreateWebUsers() )
					{
						// Skips the selected method, which was already tried above; the Integer
						// key is unboxed for the comparison.
						if ( method == excludedLoginMethodId ) continue;
					}
					else
					{
						continue;
					}
					
					if ( module.loginAndCreateWebUser( loginContext ) )
					{
						validLogin = true;
						break;
					}
				}
				
				// The successful module has created the user, so the record is read back and
				// checked the same way as in the selected-method branch.
				if ( validLogin )
				{
					webUser = WebUserAPI.findWebUserForLogin( user );
						
					WebUserLoginUtilities.checkIP(webUser, loginContext.getSocketAddress());
					
					WebUserLoginUtilities.checkLimits(webUser);
					
					WebUserLoginUtilities.checkDomainRestriction(
						webUser, loginContext.getListenerInfo() );
				}
				else
				{
					throw new FailedLoginException("Invalid user and/or password" );
				}
				
			}
			catch ( DAOException e )
			{
				LOGGER.debug( e.getMessage(), e );
				
				throw new UnexpectedLoginException( "An error occurred while accessing the user database", e );	
			} 
			
			return;
		}
		
		// Disabled accounts are rejected before expired ones, and both before any credentials are
		// checked.
		if ( !webUser.isEnabledForLogin() )
		{
			throw new AccountDisabledException("Account is disabled" );
		}

		if ( webUser.isAccountExpired() )
		{
			throw new AccountExpiredException("Account is expired" );
		}
		
		// try the method selected at login or
		// the method of the webuser
		
		LoginModule module;
		
		try
		{			
			int loginMethodId = 0;
			
			// Step 1: Use login method as selected in login screen
			if ( this.isLoginMethodSupplied( loginContext.getLoginMethodId() ) )
			{
				loginMethodId = loginContext.getLoginMethodId();
			}
			else
			{
				loginMethodId = webUser.getLoginMethod();
			}
			
			// Set before the module runs, because modules read the hash algorithm and user from
			// the context.
			loginContext.setPasswordHashAlgorithm(webUser.getPasswordHashAlgorithm());
			loginContext.setWebUser(webUser);
			
			if ( loginMethodId == 0 )
			{
				// For example, no selection and a user method of 0 resolve to the web-user default
				// id, not the admin default.
				loginMethodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
			}
			
			module = loginMethods.get(loginMethodId);
			
			if ( module == null )
			{
				throw new UnexpectedLoginException( "An error occurred while accessing the available login methods");
			}		
			
			module.loginWebUser( loginContext);
		} 
		catch (FailedLoginException e) 
		{
			// this might throw an exception of type 'AccountJustDisabledException'
			handleFailedLoginAttempt( webUser );
			
			throw e;
		}
		catch ( DAOException e ) 
		{
			LOGGER.error( e.getMessage(), e );
			
			throw new UnexpectedLoginException( "An unexpected error occurred while validating login credentials", e );
		}		
		
		// Password expiry is enforced only for the internal module, and only after its credential
		// check succeeds.
		if ( module instanceof InternalLoginMethod )
		{
			if ( webUser.isPasswordExpired() )
			{
				throw new WebUserPasswordExpiredException(webUser, "Password is expired" );
			}
		}
	}
	
	/**
	 * Handles two factor login for web users
	 * 
	 * @throws LoginException
	 */
	public void loginWebUserTwoFactor(WebClientLoginContext loginContext) throws LoginException
	{
		// Relies on loginWebUser having set the web user on the context; the two-factor type comes
		// from the web-client code, not the admin one.
		WebUserVO webUser = loginContext.getWebUser();
		
		TwoFactorAuthType twoFactorLoginMethod = 
			TwoFactorAuthType.parse(webUser.getGhttpsTwoFactorAuthTypeCode());
			
		TwoFactorLoginModule module = null;		
		
		try 
		{
			if ( twoFactorLoginMethod == TwoFactorAuthType.RADIUS )
			{
				RadiusLoginMethod radiusModule = new RadiusLoginMethod();
				module = radiusModule;
				
				radiusModule.init(
					LoginSettings.getInstance().getTwoFactorRadiusSecretEncrypted(),
					LoginSettings.getInstance().getTwoFactorRadiusHost(),
					LoginSettings.getInstance().getTwoFactorRadiusAlternateHost(),
					LoginSettings.getInstance().getTwoFactorRadiusPort(),
					LoginSettings.getInstance().getTwoFactorRadiusRetryAttempts(),
					LoginSettings.getInstance().getTwoFactorRadiusTimeout(),
					LoginSettings.getInstance().getTwoFactorRadiusNasIpAddress(),
					LoginSettings.getInstance().getTwoFactorRadiusNasIdentifier(),
					LoginSettings.getInstance().getTwoFactorRadiusNasPort()
				);
			}
			else if ( twoFactorLoginMethod == TwoFactorAuthType.TOTP )
			{
				TOTPLoginMethod totpModule = new TOTPLoginMethod();
				module = totpModule;
				
				totpModule.init( 
					LoginSettings.getInstance().getTwoFactorTOTPDisplayNameForWebClient(),
					webUser.getUnencryptedTOTPSecret());
			} 
			else if ( twoFactorLoginMethod == TwoFactorAuthType.GOTP )
			{
				module = new GOTPLoginMethod();
			}
			
			if ( module == null )
			{
				throw new UnexpectedLoginException("The expected two factor login method does not exist");
			}	
			
			module.loginWebUser( loginContext );
			
			// if we get here we've logged in successfully
			// Check sessions
			//
			WebUserLoginUtilities.checkSessions(webUser);
		}
		catch ( FailedLoginException e )
		{		
			try
			{
				// Counts the failure; a DAOException while recording it is swallowed in
				// handleFailedLoginAttempt, so the original failure is still thrown.
				handleFailedLoginAttempt( webUser );
			}
			catch ( AccountJustDisabledException ee )
			{
				// don't tell users that their account just got disabled
				//
				throw new AccountJustDisabledException("Access Denied");
			}
			
			throw e;
		}
		catch ( LoginException e )
		{
			// Any other LoginException, including the one thrown when the module is null, passes
			// through unchanged.
			throw e;
		}
		catch ( Exception e )
		{
			LOGGER.error( e.getMessage(), e );
			
			throw new UnexpectedLoginException(
				"An unexpected error occurred while validating second factor", e );
		}	
	}	
	
	/**
	 * for test of web user login methods only
	 * 
	 * @throws LoginException
	 */
	public void testWebUserCredentials(WebClientLoginContext loginContext) throws LoginException
	{
		// Checks credentials against one chosen method only. It does no user lookup, has no
		// fallback to a default method and does not count failures.
		this.validateLoginMethods();
		
		// validate username lengths - to avoid a database error downstream
		//
		String user = loginContext.getUsername();
		if ( user != null )
		{
			if ( user.length() > 64 )
			{
				throw new FailedLoginException("Username exceeded maximum length '" + user + "'");
			}
		}		
		
		try
		{
			// Uses the context's method id directly, so a null or unknown id finds no module and
			// gives the error below.
			LoginModule module = loginMethods.get( loginContext.getLoginMethodId() );						
			
			if ( module == null )
			{
				throw new UnexpectedLoginException( "An error occurred while accessing the available login methods");
			}
			
			module.loginWebUser( loginContext );
		}
		catch (FailedLoginException e) 
		{
			// The module's own failure message is replaced with a generic one.
			throw new FailedLoginException("Invalid user and/or password" );
		}
		catch ( DAOException e )
		{
			throw new UnexpectedLoginException("An unexpected error occurred while validating login credentials", e);
		}
	}	
	
	/**
	 * Keeps failed-attempt bookkeeping from turning into a database error for the caller; only
	 * AccountJustDisabledException can leave this method.
	 */
	private static void handleFailedLoginAttempt( WebUserVO webUser ) throws AccountJustDisabledException
	{
		try 
		{
			WebUserLoginUtilities.handleFailedLoginAttempt(webUser);
		} 
		catch (DAOException e) 
		{
			LOGGER.debug( e.getMessage(), e );
			e.printStackTrace();
		}
	}	
	
	/**
	 * Reloads only when the map is null, such as after a failed first load. It calls loadSettings
	 * directly, so it takes no class lock and does not reschedule LDAP jobs.
	 */
	private void validateLoginMethods() throws LoginException
	{
		if (loginMethods == null) 
		{
			loadSettings();
			
			if (loginMethods == null)
			{
				throw new UnexpectedLoginException( 
					"An error occurred while accessing the available login methods");
			}
		}
		
	}
	
	public boolean isSelfRegistrationSupported( int loginMethodId )
	{
		boolean supported = false;
		
		// Returns false for an id with no loaded module.
		LoginModule module = loginMethods.get(loginMethodId);
		
		if ( module != null )
		{	
			supported = (module.isSelfRegistrationAllowed());
		}		
		
		return supported;
	}
	
	/**
	 * 
	 * @return true if enhanced Web Client LDAP registration and or accounts
	 * provisioning is supported
	 */
	public boolean isEnhancedWebUserLDAPSupported()
	{
		boolean supported = false;
		
		// Null before any successful load, in which case this reports false.
		if ( ldapServerLoginMethods != null )
		{
			for (LoginModule module : ldapServerLoginMethods)
			{
				if ( module.isAllowedForWebUser() )
				{
					supported = true;
					break;
				}
			}
		}
		
		return supported;		
	}
	
	public boolean isEnhancedAdminUserLDAPSupported()
	{
		boolean supported = false;
		
		// Same check as the web-user variant, but with the admin-user permission of each
		// LDAP-server module.
		if ( ldapServerLoginMethods != null )
		{
			for (LoginModule module : ldapServerLoginMethods)
			{
				if ( module.isAllowedForAdminUser() )
				{
					supported = true;
					break;
				}
			}
		}
		
		return supported;
	}
	
	/**
	 * Empties the shared module map without setting it to null, so validateLoginMethods will not
	 * reload. Later lookups find no module until refreshLoginMethods runs. The LDAP list and SAML
	 * map are left as they are.
	 */
	public void destroy()
	{
		Iterator<Integer> it = loginMethods.keySet().iterator();
		
		Integer method = null;
		LoginModule module = null;
		
		while ( it.hasNext() )
		{
			method = it.next();
			
			module = loginMethods.get(method);
			
			// The entry is removed before destroy is called, so it is gone from the map even if
			// destroy throws.
			it.remove();
			
			module.destroy();
		}
	}
	
	public SingleSignOnSettings getSSOSettings( int methodId )
	{
		// Returns null for ids that are not SAML or HS1_SAML methods.
		return samlLoginMethods.get(methodId);
	}
	
}
