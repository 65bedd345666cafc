/*
 * Registers the mail REST handler classes and authenticates each incoming request by its Bearer
 * access token. The constructor fills the handler class set once, and the getters hand out the
 * class and singleton sets. authenticate reads the token, keeps the resolved web user in the HTTP
 * session under "webUserVO", then uses the device auth cache to require an activated device. It
 * returns a map holding the web user, or throws a device-status exception that reflects how the
 * device is not active.
 */
package com.evtenia.ga.ws.rest.mail;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.DeviceAuthCache;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.DeviceDeactivatedException;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.mail.handler.AttachLocalFileHandler;
import com.evtenia.ga.ws.rest.mail.handler.CreateDraftFromTemplateHandler;
import com.evtenia.ga.ws.rest.mail.handler.CreatePackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.DeleteAttachmentHandler;
import com.evtenia.ga.ws.rest.mail.handler.DraftHandler;
import com.evtenia.ga.ws.rest.mail.handler.DraftPackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.GetAttachmentHandler;
import com.evtenia.ga.ws.rest.mail.handler.InboxHandler;
import com.evtenia.ga.ws.rest.mail.handler.InboxPackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.OutboxHandler;
import com.evtenia.ga.ws.rest.mail.handler.RevokePackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.SMSHandler;
import com.evtenia.ga.ws.rest.mail.handler.SendPackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.SentItemsHandler;
import com.evtenia.ga.ws.rest.mail.handler.SentPackageHandler;
import com.evtenia.ga.ws.rest.mail.handler.SettingsHandler;
import com.evtenia.ga.ws.rest.mail.handler.TemplateHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailApplication implements RestApplication 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MailApplication.class);
	
	/**
	 * Fixed set of handler types for this application; filled only in the constructor.
	 */
	private Set<Class<?>> classes = null;
	/**
	 * Nothing in this class adds to this set, so it stays empty unless a caller changes the
	 * returned set.
	 */
	private Set<Object> singletons = null;

	public MailApplication ()
	{
		// A HashSet, so iteration order does not follow the order of the add calls below, and
		// adding a class twice keeps one entry.
		this.classes = new HashSet<Class<?>>();
		this.singletons = new HashSet<Object>();
		
		this.classes.add(CreatePackageHandler.class);
		this.classes.add(InboxHandler.class);
		this.classes.add(DraftHandler.class);
		this.classes.add(TemplateHandler.class);
		this.classes.add(SentItemsHandler.class);
		this.classes.add(OutboxHandler.class);
		this.classes.add(AttachLocalFileHandler.class);
		this.classes.add(InboxPackageHandler.class);
		this.classes.add(GetAttachmentHandler.class);
		this.classes.add(SendPackageHandler.class);
		this.classes.add(SettingsHandler.class);
		this.classes.add(DraftPackageHandler.class);
		this.classes.add(DeleteAttachmentHandler.class);
		this.classes.add(CreateDraftFromTemplateHandler.class);
		this.classes.add(SentPackageHandler.class);
		this.classes.add(RevokePackageHandler.class);
		this.classes.add(SMSHandler.class);
	}
	
	public Set<Class<?>> getClasses() 
	{
		return classes;
	}
	public Set<Object> getSingletons() 
	{
		return this.singletons;
	}
	/**
	 * Resolves the caller from the Authorization header and session, and returns a map with the
	 * key "webUserVO" for request handling.
	 */
	public Map<String, Object> authenticate(HttpServletRequest req) throws LoginException, BasicAuthenticationRequiredException, 
	BearerAuthenticationRequiredException, DAOException, ExpiredAccessTokenException, 
	InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException
	{
		String authHeader = req.getHeader("Authorization");
		
		// The comparison ignores case, so "bearer x" passes; it only checks the prefix, so a
		// header such as "BearerX" also passes this test.
		if(authHeader==null || !authHeader.toUpperCase().startsWith("Bearer".toUpperCase()))
			throw new BearerAuthenticationRequiredException("Missing Bearer Authorization Header");
		
		String accessToken = "";
		try
		{
			// Skips the seven characters of "Bearer ". A header of just "Bearer" makes
			// substring(7) throw, which is caught, and accessToken keeps its initial empty value.
			accessToken = authHeader.substring(("Bearer" + " ").length());
		}
		catch (IndexOutOfBoundsException e)
		{
		}

		//reuse the user stored in the session if there is one
		Map<String, Object> attrMap = new HashMap<String, Object>();
		// getSession() creates a session when none exists, so the user lookup below always has a
		// session.
		HttpSession session = req.getSession();
		WebUserVO webUser = (WebUserVO) session.getAttribute("webUserVO");
		if (webUser != null) {
			// With a cached user, the token is still checked, against that user's id; the return
			// value is ignored and the session user is kept.
			AuthenticationAPI.authenticateAccessToken(accessToken, false, webUser.getId());
		} else {
			// Without a cached user, the user resolved from the token is stored so later requests
			// in this session take the branch above.
			webUser = AuthenticationAPI.authenticateAccessToken(accessToken, true);
			session.setAttribute("webUserVO", webUser);
		}
		
		attrMap.put("webUserVO", webUser);
		
		//check if device corresponding to this access token is activated
		DeviceAuthCache.CacheData cacheData = DeviceAuthCache.getInstance().lookupByAccessToken(accessToken);
		if (DeviceClientStatus.ACTIVATED != cacheData.getDeviceStatus()) {
			String errorMsg = MessageFormat.format(RESTMessages.getString("error.invalidDeviceStatus"), 
					new Object[]{cacheData.getAuth().getDeviceId(), cacheData.getDeviceStatus()});
			
			LOGGER.error(errorMsg);
			
			// Throw a more specific device exception if pending deactivation, denial or if already deactivated
			boolean isIllegal = true;			
			// Deactivated, pending deactivation and approval denied lead to
			// DeviceDeactivatedException; every other non-activated status leads to
			// InvalidDeviceStatusException.
			if ((DeviceClientStatus.DEACTIVATED == cacheData.getDeviceStatus()) ||
				(DeviceClientStatus.PENDINGDEACTIVATION == cacheData.getDeviceStatus()) ||
				(DeviceClientStatus.APPROVALDENIED == cacheData.getDeviceStatus())) {
				isIllegal = false;
			}
				
			if (isIllegal) {
				throw new InvalidDeviceStatusException(errorMsg);
			} else {
				throw new DeviceDeactivatedException(errorMsg);
			}
		} else if (cacheData.getClientType() == DeviceClientType.OutlookPluginWindows) {
			// Only activated devices of the Windows Outlook plugin type record a last-connected
			// time; a failure is logged and the request still authenticates.
			try {
				DeviceAPI.updateLastConnected(cacheData.getAuth().getDeviceId());
			} catch(Exception e) {
				LOGGER.error("Failed to update device last connected on: " + e.getMessage(), e);
			}
		}

		return attrMap;
	}
}
