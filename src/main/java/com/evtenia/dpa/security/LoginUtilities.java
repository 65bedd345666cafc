package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.InvalidOAuthChallengeException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminListenerInfo;
import com.evtenia.ga.core.services.admin.AdminListenerInfoCache;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for user login.
 *
 */

public class LoginUtilities {
    // ----------------------------------------------------------------------------
    // Class Variables
    // ----------------------------------------------------------------------------
    /**
     * Logger for the class
     */
    private static Logger LOGGER = LoggerFactory.getLogger(LoginUtilities.class);

    // ----------------------------------------------------------------------------
    // Static Methods
    // ----------------------------------------------------------------------------
    
    /**
     * Obtain the user details for the specified user name, in preparation for a user login.
     * User accounts that are not enabled are rejected.
     * 
     * @param username - name of the user for login
     * @return user details
     * @throws LoginException
     */
    public static UserVO getUserDetails(String username) throws LoginException {
    	// A missing user becomes a FailedLoginException with a generic message, while a disabled
    	// account keeps its own AccountDisabledException, so callers can tell the two apart.
    	try {
    		// Look up the user details
    		UserVO userDetails= UserAPI.findUserForLogin(new SystemSession(), username);
    		
    		// Reject disabled user accounts
    		if (!userDetails.isEnabled())
    			throw new AccountDisabledException("User account is disabled: " + username);
    		
    		return userDetails;
    	} catch (NoDataFoundException e) {
    		// The user name is left out of this message, unlike the disabled case above.
    		throw new FailedLoginException("Invalid user name");
    	} catch (DAOException e) {
    		throw new UnexpectedLoginException(e);
    	}
    }
 
    /**
     * Update a user's last login date.
     * 
     * @param userId - User's ID
     * @param lastLoginDate - Last login date to set
     */
    public static void saveLastLoginDate(int userId, Timestamp lastLoginDate) {
    	// Only the id and date are set on this value object; nothing else about the user is read
    	// or changed here.
    	UserVO vo= new UserVO();
    	vo.setId(userId);
    	vo.setLastLoginDate(lastLoginDate);
    	
    	// A failed update is only printed and never thrown, so a login is not blocked when the
    	// last login date cannot be saved.
    	try {
    		UserAPI.updateLastLoginDate(new SystemSession(), vo);
    	} catch (DAOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Query a user's roles.
     * 
     * @param username - User name
     * @return The roles for the user
     * @throws LoginException
     */
    public static Set<String> getRoles(String username) throws LoginException {
    	try {
    		UserVO user= UserAPI.findUser(new SystemSession(), username, true);
    		
    		// TreeSet gives sorted role names and drops duplicate names from roles that share a
    		// name.
    		Set<String> roleSet= new TreeSet<String>();
    		
    		for (RoleVO role : user.getRoles()) {
    			roleSet.add(role.getName());
    		}
    		
    		return roleSet;
    	} catch (NoDataFoundException e) {
    		// Reaching this point means the user existed at login, so a missing user is reported
    		// as unexpected rather than as a failed login.
    		throw new UnexpectedLoginException("User not found: " + username);
    	} catch (DAOException e) {
    		throw new UnexpectedLoginException("An error occurred while accessing the user/role database", e);
    	}
    }
    
    /**
     * Create a user principal from the proper subclass of {@link UserVO}.
     *  
     * @param model
     * @return A user principal instance.
     */
    public static DefaultUserPrincipal toPrincipal(UserVO model) {
    	DefaultUserPrincipal principal= new DefaultUserPrincipal();
    	
    	principal.setId(model.getId());
    	principal.setName(model.getName());
    	// A null password leaves the principal's password unset rather than explicitly writing
    	// null.
    	if (model.getPassword() != null)
    	    principal.setPassword(model.getPassword());
    	principal.setDescription(model.getDescription());
    	principal.setEmail(model.getEmail());
    	principal.setLastLoginDate(model.getLastLoginDate());
    	principal.setRestrictedToHomeDir(model.isRestrictedToHomeDir());
    	principal.setFilePermissions(model.getFilePermissions());
    	// The home directory is resolved from the whole model, not copied from a single field.
    	principal.setHomeDirectory(FileManagerUtilities.getHomeDirectory(model));
    	principal.setEncryptedSecretKey(model.getEncryptedSecretKey());
    	return principal;
    }

	/**
	 * Determines if two-factor authentication has been enabled via the Admin
	 * client and user details.
	 * 
	 * @param userVO user value object
	 * @return whether two-factor authentication has been enabled or not
	 */
	public static boolean isTwoFactorAuthEnabled(UserVO userVO) {
		return isTwoFactorAuthEnabled(userVO.getTwoFactorAuthType());
	}

	/**
	 * Determines if two-factor authentication has been enabled via the Admin
	 * client and user details.
	 * 
	 * @param webUserVO web user value object
	 * @return whether two-factor authentication has been enabled or not
	 */
	public static boolean isTwoFactorAuthEnabled(WebUserVO webUserVO) {
		return isTwoFactorAuthEnabled(webUserVO.getGhttpsTwoFactorAuthTypeCode());
	}

	/**
	 * Determines if two-factor authentication has been enabled via the Admin
	 * client and user details.
	 * 
	 * @param twoFactorAuthTypeCode two-factor authentication type
	 * @return whether two-factor authentication has been enabled or not
	 */
	private static boolean isTwoFactorAuthEnabled(String twoFactorAuthTypeCode) {

		// assume not enabled
		boolean enabled = false;

		// A null or empty type code means two-factor authentication is off, with no parsing or
		// logging.
		if (StringUtilities.isEmpty(twoFactorAuthTypeCode)) {
			return enabled;
		}
		
		try {
			// Each known type counts only when its matching global setting is on, so a user-level
			// type alone is not enough.
			switch (TwoFactorAuthType.parse(twoFactorAuthTypeCode)) {
			case RADIUS:
				if (LoginSettings.getInstance().isTwoFactorRadiusAuthEnabled()) {
					enabled = true;
				}
				break;
			case TOTP:
				if (LoginSettings.getInstance().isTwoFactorTOTPAuthEnabled()) {
					enabled = true;
				}
				break;
			// GOTP needs the feature allowed plus at least one delivery channel: email, or SMS
			// when SMS is also enabled in the server settings.
			case GOTP:
				if (LoginSettings.getInstance().isGotpAllowed()
						&& (LoginSettings.getInstance().isGotpAllowedEmail()
								|| (LoginSettings.getInstance().isGotpAllowedSMS() 
								&& DPASettings.getCurrentSettings().isSmsEnabled()))) {
					enabled = true;
				}
				break;
			// Any other parsed type is treated as enabled, with no settings check.
			default:
				enabled = true;
				break;
			}
			
		} catch (IllegalArgumentException e) {
			// An unparseable code is logged and treated as not enabled instead of failing the
			// login.
			LOGGER.error("Error parsing two factor auth type", e);
		}
		
		return enabled;

	}
	
	/**
	 * Finalizes authentication for a user when they sign-in to authorize a new
	 * device.
	 * 
	 * @param request
	 *            HTTP request
	 * @param deviceId
	 *            identifier of the device
	 * 
	 * @param webUserVO
	 *            the signed-in web user
	 */
	public static void authenticatedDeviceAuthorization(HttpServletRequest request, String deviceId,
			WebUserVO webUserVO) {

		/**
		 * Confirm that the device is reverifying password and not pending
		 * two-factor authentication.
		 */
		if (AuthenticationAPI.isDeviceReverifying(deviceId)) {

			// Authorization is granted only when the signed-in user owns the device; every other
			// outcome leaves a dashboard message in the session instead of throwing.
			try {
				WebUserVO ownerWebUserVO = WebUserAPI.findByDeviceId(deviceId);
				
				if( null!=ownerWebUserVO) {
					/**
					 * Grant or refuse access, based on username validity
					 * 
					 * We only authorize the access if the user logs in as the
					 * same user that is trying to authorize device.
					 */
					if (webUserVO.getId() == ownerWebUserVO.getId()) {
						AuthenticationAPI.authorizeUserToDevice(deviceId, ownerWebUserVO);
	
						// The device is read after authorization and its client type selects the
						// mobile redirect flag and the Macintosh validation code below.
						GoDriveDeviceVO device = DeviceAPI.getDevice(deviceId);
	
						// store flag to indicate whether device is supported mobile
						request.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI_MOBILE.getAttributeKey(),
								device.getClientType() == DeviceClientType.IOSClient
										|| device.getClientType() == DeviceClientType.AndroidClient);
	
						// store the redirect URI from the AuthenticationAPI to be retrieved later
						String redirectURI= AuthenticationAPI.getOAuthRedirectURI(deviceId);
						request.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI.getAttributeKey(),
								redirectURI);
	
						request.getSession().setAttribute(SessionAttributes.DASHBOARD_INFO_MESSAGE.getAttributeKey(),
								DeviceClientMessages.getLocalizedString(request.getLocale(), "info.device.authorized"));
	
						/**
						 * For Macintosh Client, provide validation code.
						 */
						if (device.getClientType() == DeviceClientType.MacintoshClient) {
							// Macintosh clients get the authorization code shown in the warning
							// message, filled into the localized template through MessageFormat.
							String validationCode = AuthenticationAPI.getAuthorizationCode(deviceId);
							String warningMessage = DeviceClientMessages.getLocalizedString(request.getLocale(),
									"warn.device.authorized");
							request.getSession().setAttribute(SessionAttributes.DASHBOARD_WARN_MESSAGE.getAttributeKey(),
									MessageFormat.format(warningMessage, validationCode));
						}
					} else {
						String errorMessage = "Unable to verify user credentials because you are already logged in as a different user.  Please logout and try again.";
						request.getSession().setAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey(),
								errorMessage);
					}
				}
				else {
					/*
					 * Invalid deviceId
					 */
					String errorMessage = "Unable to verify user credentials: Invalid device";
					request.getSession().setAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey(),
							errorMessage);					
				}
				
			} catch (DAOException | InvalidOAuthChallengeException e) {
				LOGGER.error("Unable to authorize user to device", e);
				String errorMessage = DeviceClientMessages.getLocalizedString(request.getLocale(), "error.internal");
				request.getSession().setAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey(),
						errorMessage);
			}

		} else {
			/**
			 * Prompt user to acknowledge device verify, as the device is in the
			 * middle of two-factor authentication.
			 */
			String promptType = "true";
			// The session flag is stored as the string "true", not as a Boolean.
			request.getSession().setAttribute(SessionAttributes.DEVICE_ACKNOWLEDGE_PROMPT.getAttributeKey(), promptType);
		}
	}
	
	/**
	 * Retrieves the current single sign-on settings from session.
	 *  
	 * @param request
	 * 			HttpServletRequest
	 * 
	 * @return single sign-on settings, if found, or null.
	 */
	public static AdminSingleSignOnSettings getSessionSSOSettings(HttpServletRequest request) {
	
		SingleSignOnSettings sso = null;

		// Passing false avoids creating a session just to look up settings; with no session the
		// result is null.
		HttpSession session = request.getSession(false);
		
		if (session != null) {
			sso = (SingleSignOnSettings) session.getAttribute(SessionAttributes.SSO_SETTINGS.getAttributeKey());
		}
		
		// The cast fails with ClassCastException if the stored settings are not
		// AdminSingleSignOnSettings.
		return (AdminSingleSignOnSettings) sso;
	}

	/**
	 * Retrieves the single sign-on settings of the listener matching the
	 * request's address.
	 *  
	 * @param request
	 *            HttpServletRequest
	 *          
	 * @return single sign-on settings of the listener, or null if no listener is found.
	 */
	public static AdminSingleSignOnSettings getListenerSSOSettings(HttpServletRequest request) {
		
		AdminSingleSignOnSettings settings= null;
				
		// The listener is matched by the request's address; when none matches, null is returned.
		AdminListenerInfo info= AdminListenerInfoCache.getInstance().findInfoByAddress(request);
		
		if (info != null) {
			settings= info.getSSOSettings();
		}
		
		return settings;
	}
	
}
