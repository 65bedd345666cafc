/*
 * Authenticates admin users from SAML. A browser login decodes a base64 response, validates it,
 * resolves or auto-creates the user and checks roles. It then swaps the HTTP session for a fresh
 * one holding principal, roles and preferences, and fires an admin success or failure event. A
 * WS-Trust login runs the same user resolution with no session and no events. testAuthenticate
 * runs similar checks but collects the messages into one APIException for display. Every path that
 * returns a user first requires at least one authorized role through validateAccess.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.GenericMessage;
import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.MessageType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.core.saml.SAMLResponseWorker;
import com.evtenia.ga.core.saml.SAMLUserCreationRuleFilter;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.user.UserWorker;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.service.AuthorizationException;
import com.evtenia.ga.ui.admin.services.config.SingleSignOnMessages;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminUserAuthenticationController extends AbstractUserAuthenticationController 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AdminUserAuthenticationController.class);
	
	public AdminUserAuthenticationController(SingleSignOnSettings settings)
	{
		super(settings);
	}
	
	/**
	 * The response is base64 text whose bytes are read as UTF-8 XML before the
	 * session-establishing flow runs.
	 */
	public UserVO authenticate(HttpServletRequest request, String base64EncodedResponse) throws Exception
	{
		byte[] data = null;
			
		data = Base64.decode(base64EncodedResponse);
		String xml = new String(data, "UTF-8");
		return authenticateAndAuthorize(request, xml);
	}
	
	/**
	 * The response here is plain XML; it is checked with the WS-Trust keys and trust settings, and
	 * no HTTP session or login event is involved.
	 */
	public UserVO authenticateWSTrust(String response) throws Exception
	{
		SAMLResponseWorker worker = constructResponseWorkerForWsTrust(response);	
		validateWSTrustAssertion(worker);
		return validateUser(worker);
	}
	
	/**
	 * Diagnostic variant: the response may be base64 or raw XML, and problems are collected
	 * instead of stopping at the first one.
	 */
	public UserVO testAuthenticate(String response, boolean base64Encoded) throws Exception
	{
		UserVO user = null;
		List<IMessage> errorColl = new ArrayList<IMessage>();
		
		if (base64Encoded)
		{
			byte[] data = null;		
			data = Base64.decode(response);
			String xml = new String(data, "UTF-8");
			response = xml;			
		}
		
		SAMLResponseWorker worker = constructResponseWorker(response);
		// A malformed document throws straight out of this method and is not added to the
		// collected messages.
		worker.validateXML();
		try {
			// Response validation failures are recorded but do not stop the user lookup below.
			validateResponse(worker);
		} 
		catch (APIException e) {
			errorColl.addAll(e.getMessages());
		}
		
		String loginId = null;
		try
		{
			loginId = retrieveUsername(worker);
			user = UserAPI.findUserForLogin(new SystemSession(), loginId);
			// This INFO message joins the same list as the errors, so a found user is also
			// reported through the thrown APIException.
			errorColl.add(new AuthenticationMessage(MessageType.INFO, "info.authentication.user.found", loginId));
			validateAccess(user);
		}
		catch(NoDataFoundException e)
		{
			errorColl.add(new AuthenticationMessage("error.authentication.webuser.notfound", loginId));
		}
		catch(LoginException e)
		{
			errorColl.add(new GenericMessage(e.getMessage()));
		}
		catch(APIException e)
		{
			errorColl.addAll(e.getMessages());
		}
		if (errorColl.size() > 0)
			throw new APIException(errorColl);
		return user;
	}
	
	/**
	 * Resolves the user by login ID. If none is found, the user is auto-created only when creation
	 * is enabled and the creation filters accept the assertion; otherwise the original
	 * NoDataFoundException is rethrown.
	 */
	private UserVO validateUser(SAMLResponseWorker worker) throws Exception
	{		
		boolean newUserCreated = false;
		UserVO user = null;
		String loginId = retrieveUsername(worker);
		
		try
		{
			user = UserAPI.findUserForLogin(new SystemSession(), loginId);
		}
		catch(NoDataFoundException e)
		{
			// check if auto-creation is allowed. If not, then re-throw the 
			// exception
			if (settings.isAutoCreateUserAllowed())
			{
				SAMLUserCreationRuleFilter filter = new SAMLUserCreationRuleFilter(
						settings.getCreationFilterSettings().getCreationFilters(), loginId);
				if (filter.accept(worker))
				{
					String email = worker.retrieveUserAttribute(settings.getUserEmailAttr(), 
							false);
					String alias = null;
					// A failure while reading the alias is only logged, so the user is still
					// created with a null alias.
					try {
						alias = retrieveAlias(worker);
					} catch (Exception e1) {
						LOGGER.warn("Failed to parse the authentication alias element.");
					}
					user = addUser(loginId, email, alias, worker.getAssertion());
					newUserCreated = true;
				}
				else
					throw e;
			}
			else
				throw e;
		}
		
		// Sync runs only for users that already existed, because a user created just above already
		// carries the assertion's values.
		if (!newUserCreated && settings.isSyncUserDuringLogin())
		{
			// synchronize the users attributes to the authentication 
			// information
			String email = worker.retrieveUserAttribute(settings.getUserEmailAttr(), true);
			if (settings.isHS1())
			{
				// For HS1 logins an existing user whose login method is not 102 is refused before
				// any attribute is updated.
				if (102 != user.getLoginMethod())
					throw new FailedLoginException("The user currently exists but is not a HelpSystems One user.");
				HS1ClientHelper.updateHS1User(worker.getAssertion(), user);
			}
			// Email is updated only when the assertion supplies one that differs ignoring case; a
			// difference in letter case alone is left as stored.
			if (email != null && !email.equalsIgnoreCase(user.getEmail()))
			{
				user.setEmail(email);
				UserAPI.updateEmail(new SystemSession(), user.getId(), email);
				LOGGER.info(MessageFormat.format(SingleSignOnMessages.getSystemString("info.adminUserSynced"), 
						settings.getLoginMethodName(), loginId));
			}
		}
		
		//Fetching the complete user details
		user = LoginUtilities.getUserDetails(loginId);
		//Validating User
		validateAccess(user);
		// The returned object is the full record reloaded by login ID, not the one found or
		// created above, and it has passed the role check.
		return user;

	}
	
	/**
	 * Validates the SAML response, resolves the user and establishes a new
	 * admin session holding the user's principal, roles and preferences.
	 */
	private UserVO authenticateAndAuthorize(HttpServletRequest request, String xml) throws Exception 
	{
		UserVO userVO = null;
		
		// Failure events raised before the username is read from the response carry this
		// placeholder as the login ID.
		String loginId="unknown";
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(MessageFormat.format(AuthenticationSystemMessages.getSystemString("debug.auth.saml.assertion.response"), xml));
		
		// The worker is built before the try block, so a key or certificate lookup failure escapes
		// without a login-failed event.
		SAMLResponseWorker worker = constructResponseWorker(xml);
		
		//Creating a dummy userSession.
		UserSession dummyUserSession = new UserSession(
				request.getSession().getId(),
				AdminService.getInstance().getTrackingId(request.getSession().getId()),
				0,loginId,
				request.getLocalAddr(),
				request.getLocalPort(),
				request.getRemoteAddr(),
				request.getRemotePort(),
				SystemInfo.getAdminInterfaceLocale());
				
		
		try 
		{
			// since this method may throw an exception, we need a 
			// dummy userSession initialized.
			validateResponse(worker);
		} 
		catch (Exception e) 
		{
			//Firing login failure message
			fireLoginFailedEvent(loginId, dummyUserSession, e);
			// The original exception is rethrown unchanged once the failure event has been fired.
			throw e;
		}
		//Getting the Login ID of the user from the SAML Response.
		loginId = retrieveUsername(worker);
		// From here on, events name the real login ID.
		dummyUserSession.setUserName(loginId);

		try 
		{
			userVO = validateUser(worker);
			//Copying the Session details from the old session.
			HttpSession oldSession = request.getSession(false);

			//Since we may have already been to the login page before, the session
			//may already be established. We want to get that values before 
			//invalidating the session.
			String requestedTrackingId = null;
			// request.getSession() above already created a session if none existed, so this
			// normally finds that one. Its tracking ID is saved before invalidation so it can be
			// carried over to the new session.
			if(oldSession!=null)
			{
				requestedTrackingId = AdminService.getInstance().getTrackingId(oldSession.getId());
				oldSession.invalidate();
			}

			// Create a new session
			HttpSession newSession = request.getSession(true);
			
			//Old session may be null or it might not contain trackingId
			if(StringUtilities.isEmpty(requestedTrackingId))
				requestedTrackingId = AdminService.getInstance().getTrackingId(newSession.getId());
			
			// clear the password before storing the user in the session
			userVO.setPassword("");

			// Only the fresh session receives the principal, roles and preferences, so the
			// authenticated state is never attached to a session ID that existed before login.
			newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL, 
				LoginUtilities.toPrincipal(userVO));
			newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_ROLES, 
				getAuthorizedUserRoles(userVO));
			newSession.setAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey(), 
				getUserPreferences(userVO));
			
			//Updating the session attributes.
			AdminService.getInstance().updateSession(
					newSession,
					request.getRemoteAddr(),
					request.getRemotePort(),
					request.getLocalAddr(),
					request.getLocalPort(),
					userVO.getName(),
					requestedTrackingId);
			
			//Making sure that available domains are set in the session.
			DomainAPI.loadAvailableDomains(userVO, newSession,
					DPASettings.getCurrentSettings().getSystemLogLocale());
			
			String successLoginLogMessage = MessageFormat.format(
				SecurityMessages.getSystemString("log.successfulSAMLLogin"), loginId);
			
			//Accepting the new session as the Session of current login.
			dummyUserSession.setUserId(userVO.getId());
			// The placeholder session is pointed at the real user ID and new session ID so the
			// success event refers to them.
			dummyUserSession.setId(newSession.getId());
			
			//Setting the Logged In User Sessions Type.
			//Marking the SubmittedFromType as admin.
			AdminService.getInstance().setSessionSubmittedFrom(newSession.getId(), SubmittedFromType.ADMIN);
			
			//Logging successful login.
			AdminEventUtilities.fireAdminLoginSuccessfulEvent(AdminService.getInstance(), 
				dummyUserSession, successLoginLogMessage);

		} 
		catch (LoginException e) 
		{
			// Login exceptions keep their own type and message for the caller.
			fireLoginFailedEvent(loginId, dummyUserSession, e);
			throw e;
		} 
		catch (Exception e) 
		{
			// Any other failure is turned into a FailedLoginException whose message is the logged
			// failure text.
			String msg = fireLoginFailedEvent(loginId, dummyUserSession, e);
			throw new FailedLoginException(msg);
		}
		return userVO;
	}

	/**
	 * Logging the login failed event and returning the log message.
	 * @return Log message
	 */
	private String fireLoginFailedEvent(String loginId, UserSession userSession, 
		Exception ex) {

		// MessageFormat fills the pattern with the login ID and the exception message; a null
		// message is written as the text null.
		String failedLoginLogMessage = MessageFormat.format(
				SecurityMessages.getSystemString("log.failedLogin"), loginId,
				ex.getMessage());

		AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), 
			userSession, failedLoginLogMessage);

		return failedLoginLogMessage;
	}
	
	/**
	 * A DAOException while reading roles becomes UnexpectedLoginException, and an empty role set
	 * becomes NoAuthorizationException naming the user.
	 */
	private void validateAccess(UserVO user) throws LoginException
	{
		Set<String> roles = new HashSet<String>(10);
		
		try {
			roles = getAuthorizedUserRoles(user);
		}
		catch(DAOException e) {
			throw new UnexpectedLoginException(e);
		}
		
		if(roles.isEmpty()) 
		{
			String message = MessageFormat.format(SecurityMessages.getSystemString("log.failedLogin"), user.getName(),
					"User has no roles");			
			throw new NoAuthorizationException(message); 
		}
	}
	
	private Set<String> getAuthorizedUserRoles(UserVO userVO) throws DAOException 
	{
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			return UserWorker.getAuthorizedRoles(conn, userVO);
		}
		finally {
			// The connection is released in finally, whether or not the role lookup throws.
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Falls back to new, empty preferences when the stored XML is absent, cannot be loaded or
	 * cannot be decoded, logging the failure.
	 */
	private UserPreferences getUserPreferences(UserVO userVO) 
	{
		String strVal = null;
		try 
		{
			strVal = UserAPI.getUserPeferencesXML(new SystemSession(), userVO);
		}
		catch (DAOException e) 
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		UserPreferences prefs = null;
		try 
		{
			if (strVal == null) 
			{
				prefs = new UserPreferences();
			} 
			else 
			{
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				prefs = (UserPreferences) decoder.decode(strVal);
			}
		}
		catch (DecodingException e) 
		{
			LOGGER.error(e.getMessage(), e);
			prefs = new UserPreferences();
		}

		return prefs;
	}
	
	private UserVO addUser(String loginId, String email, String alias, Assertion assertion) 
			throws LoginException
	{
		UserVO user = new UserVO();
		try
		{
			// HS1 users are built from the assertion; other users are created from the configured
			// template ID.
			if (settings.isHS1())
				user = HS1ClientHelper.addHS1User(assertion, loginId, alias, email);
			else
				user = UserAPI.addUser(new SystemSession(), loginId, email, alias, 
					settings.getTemplateId());
			LOGGER.info(MessageFormat.format(SingleSignOnMessages.getSystemString("info.adminUserAdded"), 
					settings.getLoginMethodName(), loginId));
		}
		catch (AuthorizationException e)
		{
			// Authorization failures become NoAuthorizationException, and every other failure
			// becomes UnexpectedLoginException, so the caller sees only login exceptions.
			throw new NoAuthorizationException(e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new UnexpectedLoginException(e.getMessage(), e);
		}
		return user;
	}
}
