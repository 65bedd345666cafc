/*
 * Static helpers for web user login. They look up an account and reject disabled or expired ones,
 * and they enforce IP filters, day and time limits, listener domain restrictions and
 * concurrent-session caps by throwing an exception. Failed attempts are counted through the web
 * user DAO, and the account is disabled once the configured maximum is reached; other helpers
 * reset that count and store the last login date. The class also works out the landing page from
 * preferences and feature permissions, caches the user's virtual file tree, and reads SSO settings
 * from the HTTP session or the matching listener. No state is held here beyond the singletons and
 * caches it calls.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.IPAddressFilter;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.virtualfiles.VirtualFileAPI;
import com.evtenia.ga.core.virtualfiles.VirtualFolderCache;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserLoginUtilities
{
	private static Logger LOGGER=LoggerFactory.getLogger(WebUserLoginUtilities.class);
	/**
	 * Resource bundle base name for the English texts used when an account is disabled after too
	 * many failures.
	 */
	public static final String MESSAGE_FILE="com.evtenia.ga.webclient.WebUserLoginUtilities";
	
	/**
	 * Returns an enabled, unexpired user with its home directory attached. An unknown user name
	 * becomes FailedLoginException with a generic invalid-credentials message, and DAO failures
	 * become UnexpectedLoginException.
	 */
	static public WebUserVO getWebUserDetails(String userName) throws LoginException
	{
		try
		{
			WebUserVO user=WebUserAPI.findWebUserForLogin(userName);
			
			// The disabled check runs before the expiry check, so a user who is both disabled and
			// expired gets AccountDisabledException.
			if (!user.isEnabledForLogin())
				throw new AccountDisabledException("User account is disabled: "+userName);

			if (user.isAccountExpired())
				throw new AccountExpiredException("Account is expired");

			// Runs only after both checks pass; a DAO failure while loading is logged rather than
			// thrown, so the user is still returned.
			loadWebUserVirtualFileSystem(user);
			
			return user;
		}
		catch(NoDataFoundException ex)
		{	
			throw new FailedLoginException("Invalid user name and/or password");
		}
		catch(DAOException ex) 
		{	
			throw new UnexpectedLoginException(ex);
		}
	}
	
	/**
	 * Scans the forms consolidated for the user's id and groups (third argument false) for a
	 * matching id; returns false when none match.
	 */
	static public boolean hasFormAccess(WebUserVO user,int idForm) throws UnexpectedLoginException
	{
		try
		{
			for(Iterator I=SecureFormAPI.getConsolidatedSecureForms(user.getId(),user.getGroups(),false).iterator();I.hasNext();)
			{
				SecureFormVO form=(SecureFormVO)I.next();
				if (form.getId()==idForm)
					return true;
			}
		}
		catch(DAOException ex) 
		{
			throw new UnexpectedLoginException(ex);
		}
		
		return false;
	}
	
	/**
	 * A null session or a session without a user is silently ignored.
	 */
	static public void saveLastLoginDate(WebUserSession session,Timestamp timestamp)
	{
		if (session==null)
			return;
		if (session.getUser()==null)
			return;
		saveLastLoginDate(session.getUser().getId(),timestamp);	
	}

	/**
	 * Builds a value object carrying only the id and timestamp for the update; DAO errors are
	 * logged, not thrown.
	 */
	static public void saveLastLoginDate(int idUser,Timestamp timestamp)
	{
		WebUserDAO userDAO=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		WebUserVO newUser=new WebUserVO();
		newUser.setId(idUser);
		newUser.setLastLoginDate(timestamp);
		
		try
		{
			userDAO.updateLastLoginDate(newUser);
		}
		catch(DAOException ex)
		{
			LOGGER.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Same as the id overload but reads the id from the user, which must be non-null.
	 */
	static public void saveLastLoginDate(WebUserVO user,Timestamp timestamp)
	{
		WebUserDAO userDAO=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		WebUserVO newUser=new WebUserVO();
		newUser.setId(user.getId());
		newUser.setLastLoginDate(timestamp);
		
		try
		{
			userDAO.updateLastLoginDate(newUser);
		}
		catch(DAOException ex)
		{
			LOGGER.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Uses the gateway-translated address when one exists, otherwise the client address as given,
	 * then checks its InetAddress.
	 */
	static public void checkIP(WebUserVO user,InetSocketAddress clientAddress) throws LoginException
	{
		InetSocketAddress translatedAddress=GatewayAPI.getTranslatedAddress(clientAddress).orElse(clientAddress);
		checkIP(user, translatedAddress.getAddress());
	}
	
	/**
	 * Does nothing when the user has no IP filter. Otherwise it builds a filter from the user's
	 * CIDR entries and filter type, and throws RestrictedIPException naming the host address if
	 * the filter rejects the client.
	 */
	static private void checkIP(WebUserVO user,InetAddress clientAddress) throws LoginException
	{
		if (!user.isIpFilterEnabled())
			return;
		
		WebUserDAO dao=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();			
		try
		{
			Set entries=dao.getCIDREntries(user);
			IPAddressFilterType type=IPAddressFilterType.parse(user.getIpFilterType());
			
			IPAddressFilter filter=new IPAddressFilter(type,entries);
			if (!filter.accept(clientAddress))
				throw new RestrictedIPException("Restricted IP Address: "+clientAddress.getHostAddress());
		}
		catch(DAOException ex)
		{
			throw new UnexpectedLoginException(ex);
		}
	}
	
	static public void resetLoginAttempts(WebUserSession session)
	{
		if (session==null)
			return;
		if (session.getUser()==null)
			return;
		resetLoginAttempts(session.getUser().getId());		
	}

	static public void resetLoginAttempts(int idUser)
	{
		WebUserDAO dao=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		
		try
		{
			dao.resetLoginAttempts(idUser);
		}
		catch(DAOException ex)
		{
			LOGGER.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * limitDays and limitTime act as flags: only the value 1 turns on the check. The day check
	 * runs before the time check.
	 */
	static public void checkLimits(WebUserVO user) throws GenericLoginException
	{
		if (user.getLimitDays()==1)
		{
			if (!DayOfWeekUtilities.isUserAllowed(user))
				throw new GenericLoginException("User is not allowed on this day of the week");
		}
		
		if (user.getLimitTime()==1)
		{
			if (!TimeOfDayUtilities.isUserAllowed(user))
				throw new GenericLoginException("User is not allowed during this time of the day");
		}
	}
	
	/**
	 * A listener domain id of zero or less means no restriction. Otherwise the user's domain id
	 * must match, and the message is formatted with the user's domain name as {0} and the listener
	 * name as {1}.
	 */
	static public void checkDomainRestriction(WebUserVO user,ListenerInfo info) throws GenericLoginException   
	{
		if (info.getDomainId()>0)
		{
			if (user.getDomain().getId()!=(info.getDomainId()))
			{
				String msg=LoginMessages.getSystemString("error.domainrestriction");
				msg=MessageFormat.format(msg,new Object[]{user.getDomain().getName(),info.getName()});
				throw new GenericLoginException(msg);
			}
		}			
	}
	
	/**
	 * A maximum of zero or less means unlimited. Sessions are counted by user name; for example, a
	 * limit of 2 with 2 active sessions rejects the login, which would be the third.
	 */
	static public void checkSessions(WebUserVO user) throws WebUserMaxSessionsException
	{
		if (user.getMaxSessions()>0)
		{	
			int active=SystemWorkerDispatcher.getUserActiveSessionCount(user.getName());
			if (active>=user.getMaxSessions())
				throw new WebUserMaxSessionsException(user,"Web user '"+user.getName()
							+"' has reached their concurrent sessions limit of '"+user.getMaxSessions()+"'");
		}		
	}
	
	/**
	 * Maps the landing-page preference, or for "lastVisited" the stored last feature, to a page
	 * the user may open. If the chosen feature is not allowed, or the preference is unknown,
	 * control falls through, and the preference is reset to dashboard and saved.
	 */
	static public String getLandingPage(WebUserVO user,WebUserPreferences userPreferences) 
	{
		String landingPage=userPreferences.getLandingPage();
		String landingPageValue="";
		
		if (landingPage.equals("lastVisited")) 
			{	
				// With no stored last feature, a default is picked by counting the features the
				// user may use (GoDrive and secure mail also need the global setting enabled).
				// This choice is set on the preferences object but not saved here.
				if (StringUtilities.isEmpty(userPreferences.getLastVistedFeature())) 
				{				
					int counter=0;				
					if (user.isGoDriveAllowed() && GoDriveSettings.getInstance().isEnabled())
						counter++;
					if (user.isSecureFolderAllowed())
						counter++;
					if (user.isSendMailAllowed() && SecureMailSettings.getInstance().isEnabled())
						counter++;
					if (user.isSecureFormAllowed())
						counter++;
					
					// Exactly one feature sends the user straight to it; none or several go to the
					// dashboard. For example, only secure folders allowed gives a counter of 1 and
					// WebClient.xhtml.
					if (counter>1 || counter==0) 
						userPreferences.setLastVisitedFeature("/webclient/Dashboard.xhtml");
					else {
						if (GoDriveSettings.getInstance().isEnabled() && user.isGoDriveAllowed())							
							userPreferences.setLastVisitedFeature("/webclient/godrive/GoDrive.xhtml");
						else if (user.isSecureFolderAllowed())
							userPreferences.setLastVisitedFeature("/webclient/WebClient.xhtml");
						else if (user.isSecureFormAllowed())
							userPreferences.setLastVisitedFeature("/webclient/secureform/SecureFormList.xhtml");
						else if (SecureMailSettings.getInstance().isEnabled() && user.isSendMailAllowed())							
							userPreferences.setLastVisitedFeature("securemail");
						else
							userPreferences.setLastVisitedFeature("/webclient/Dashboard.xhtml");
					}
				}			
				// landingPageValue stays empty unless the preference is "lastVisited", so
				// otherwise only the preference name drives the branches below.
				landingPageValue=userPreferences.getLastVistedFeature(); 
			} 		
			

			// Each branch matches either the preference name or the last-visited page. A branch
			// whose permission check fails returns nothing and drops through to the dashboard
			// reset.
			if (landingPage.equals("dashboard") || landingPageValue.equals("/webclient/Dashboard.xhtml")) {
				return "/webclient/Dashboard.xhtml";
			} else if (landingPage.equals("godrive") || landingPageValue.equals("/webclient/godrive/GoDrive.xhtml")) {			
				if (user.isGoDriveAllowed() && GoDriveSettings.getInstance().isEnabled())
					return "/webclient/godrive/GoDrive.xhtml";
			} else if (landingPage.equals("secureMail") || landingPageValue.equals("securemail")) {			
				if (SecureMailSettings.getInstance().isEnabled() && user.isSendMailAllowed()) {				
					// Returns the user's default secure mail page: "COMPOSE" maps to
					// Compose.xhtml, and any other value is returned unchanged.
					String securemailLandingPage=userPreferences.getDefaultSecureMailPage();
					if ("COMPOSE".equals(securemailLandingPage))
						securemailLandingPage="/webclient/Compose.xhtml";
					return securemailLandingPage;
				}
			}  else if (landingPage.equals("secureFolders") || landingPageValue.equals("/webclient/WebClient.xhtml")) {			
				if (user.isSecureFolderAllowed())
					return "/webclient/WebClient.xhtml";
			} else if (landingPage.equals("secureForms") || landingPageValue.equals("/webclient/secureform/SecureFormList.xhtml")) {			
				if (user.isSecureFormAllowed()) 
					return "/webclient/secureform/SecureFormList.xhtml";
			} 
			
			// Reached only when no branch returned. A failure to save the reset preference is
			// logged, and the dashboard is still returned.
			userPreferences.setLandingPage("dashboard"); 
			
			try {
				PreferencesAPI.updatePreference(user.getId(), true, userPreferences.getLandingPageVO());
			}
			catch(DAOException ex) {
				LOGGER.error(ex.getMessage(),ex);
			}
			return "/webclient/Dashboard.xhtml";
	}
	
	static public void handleFailedLoginAttempt(WebUserVO user) throws AccountJustDisabledException,DAOException
	{
		handleFailedLoginAttempt(user,Command.LOGIN);
	}
	
	/**
	 * Anonymous users are never counted. The stored attempt count is incremented first. A maximum
	 * of zero or less turns off lockout. Otherwise a user still enabled for login is disabled with
	 * an audit message and AccountJustDisabledException is thrown. DAO errors from the increment
	 * propagate to the caller.
	 */
	static public void handleFailedLoginAttempt(WebUserVO user,Command action) throws AccountJustDisabledException,DAOException
	{
		if (user.isAnonymous())
			return;
		
		WebUserDAO dao=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		dao.incrementLoginAttempts(user);
		
		WebUserSecuritySettings settings=WebUserSecuritySettings.getCurrentSettings();
		int maxAttempts=settings.getMaxLoginAttempts();
		if (maxAttempts<=0)
			return;
		
		// Adds one for the attempt just recorded; for example, a maximum of 3 and getLoginAttempts
		// of 2 gives 3 >= 3, so the account is disabled.
		if ((user.getLoginAttempts()+1)>=maxAttempts)
		{
			if (user.isEnabledForLogin())
			{
				String msg=getWebUserDisabledMessage(user.getName(),action,maxAttempts);
				WebUserAPI.disableUser(new SystemSession(),user,msg,true);
				
				throw new AccountJustDisabledException(getEnglishString(
						WebUserLoginUtilities.MESSAGE_FILE,"error.accountDisabled"));
			}
		}
	}
	
	/**
	 * Builds the message in the admin interface locale with {0} user name, {1} maximum attempts
	 * and {2} operation. CHANGE_PASSWORD selects change-password wording; any other command gets
	 * login wording.
	 */
	static public String getWebUserDisabledMessage(String userName, Command action,int maxLoginAttempts)
	{
		String operation;	
		
		if (action == Command.CHANGE_PASSWORD)
			operation=getEnglishString(WebUserLoginUtilities.MESSAGE_FILE,"action.changePassword");
		else
			operation=getEnglishString(WebUserLoginUtilities.MESSAGE_FILE,"action.login");
		
		String msg=getEnglishString(WebUserLoginUtilities.MESSAGE_FILE,"error.failed.attempts");
		msg=MessageFormat.format(msg,
				new Object[]{
						userName,Integer.valueOf(maxLoginAttempts),operation
				});
		
		return msg;			
	}
	
	/**
	 * Looks in VirtualFolderCache by user id, and on a miss loads the tree through VirtualFileAPI
	 * and caches it. If that load fails, the error is logged and the home directory is left unset.
	 */
	static public void loadWebUserVirtualFileSystem(WebUserVO user)
	{
		VirtualFolderCache cache=VirtualFolderCache.getInstance();
		VirtualFileVO fileHome=cache.getVirtualFiles(user.getId());
		
		try
		{
			if (fileHome==null)
			{
				fileHome=VirtualFileAPI.getVirtualFiles(user);
				cache.put(user.getId(),fileHome);
			}		
			
			user.setHomeDirectory(fileHome);
		}
		catch(DAOException ex)
		{
			LOGGER.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Uses the admin interface locale, while getLocalizedString uses the browser locale. Both let
	 * ResourceBundle throw MissingResourceException for an unknown bundle or key.
	 */
	static public String getEnglishString(String bundle,String key)
	{
		ResourceBundle rb=ResourceBundle.getBundle(bundle,
				SystemInfo.getAdminInterfaceLocale());			
		return rb.getString(key);		
	}
	
	static public String getLocalizedString(String bundle,String key)
	{
		ResourceBundle rb=ResourceBundle.getBundle(bundle,
				WebClientUIUtilities.getBrowserLocale());		
		return rb.getString(key);		
	}
	
	/**
	 * getSession(false) avoids creating a session. The result is null when there is no session or
	 * no attribute, and the cast requires any stored settings to be the GHTTPS subtype.
	 */
	public static final GHTTPSSingleSignOnSettings getSessionSSOSettings(HttpServletRequest request)
	{
		SingleSignOnSettings settings=null;
		
		HttpSession session=request.getSession(false);
		if (session!=null)
			settings=(SingleSignOnSettings)session.getAttribute(SessionAttributes.SSO_SETTINGS.getAttributeKey());
		
		return (GHTTPSSingleSignOnSettings)settings;
	}

	/**
	 * Finds the listener matching the request's address; returns null when no listener matches.
	 */
	public static final GHTTPSSingleSignOnSettings getListenerSSOSettings(HttpServletRequest request)
	{
		GHTTPSListenerInfo gInfo=GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
		GHTTPSSingleSignOnSettings settings=null;
		
		if (gInfo!=null)
			settings=gInfo.getSSOSettings();
		return settings;
	}	
}
