/*
 * Registers the file-operation handlers and authenticates each request by Bearer token before a
 * handler runs. The constructor fills a fixed set of seven handler classes and leaves the
 * singleton set empty; both getters hand back those same set instances. authenticate validates the
 * token, caching the resolved WebUserVO in the HTTP session, then rejects the request unless the
 * token's device is ACTIVATED. On success it returns an attributes map whose "webUserVO" entry is
 * what handlers such as ChecksumHandler read to reach the user's file system.
 */
package com.evtenia.ga.ws.rest.files;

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
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.DeviceDeactivatedException;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.files.handler.ChecksumHandler;
import com.evtenia.ga.ws.rest.files.handler.DeleteHandler;
import com.evtenia.ga.ws.rest.files.handler.DownloadHandler;
import com.evtenia.ga.ws.rest.files.handler.ListHandler;
import com.evtenia.ga.ws.rest.files.handler.MakeDirectoryHandler;
import com.evtenia.ga.ws.rest.files.handler.MoveHandler;
import com.evtenia.ga.ws.rest.files.handler.UploadHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application class for the files apis
 */
public class FilesApplication implements RestApplication {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FilesApplication.class);
	private Set<Class<?>> classes = null;
	private Set<Object> singletons = null;
	/**
	 * Constructor
	 */
	public FilesApplication() {
		super();
		// Both sets are built once here and returned directly by the getters, so any change a
		// caller makes to them is visible to later callers.
		this.classes = new HashSet<Class<?>>();
		this.singletons = new HashSet<Object>();
		this.classes.add(UploadHandler.class);
		this.classes.add(DownloadHandler.class);
		this.classes.add(ListHandler.class);
		this.classes.add(MakeDirectoryHandler.class);
		this.classes.add(DeleteHandler.class);
		this.classes.add(MoveHandler.class);
		this.classes.add(ChecksumHandler.class);
	}
	
	@Override
    public Set<Class<?>> getClasses() {
		return this.classes;
    }
	
	@Override
	public Set<Object> getSingletons() {
		return this.singletons;
	}
	
	/**
	 * @see com.evtenia.ga.ws.rest.RestApplication#authenticate(HttpServletRequest)
	 */
	@Override
	public Map<String, Object> authenticate(HttpServletRequest request) throws LoginException, 
												BasicAuthenticationRequiredException, 
												BearerAuthenticationRequiredException,
												DAOException, 
												ExpiredAccessTokenException,
												InvalidTokenException,
												ReverifyCredentialsException,
												InvalidDeviceStatusException {
		String authHeader = request.getHeader("Authorization");
		// The prefix test upper-cases both sides, so "bearer", "BEARER" and "Bearer" all pass;
		// note it checks "bearer" with no trailing space.
		if ((authHeader == null) || (!authHeader.toUpperCase().startsWith("bearer".toUpperCase()))) {
			throw new BearerAuthenticationRequiredException("Missing Bearer Authorization Header");
		} else {
			String accessToken = "";
			try {
				// Strips the first seven characters whatever the prefix casing, so "bearer abc"
				// yields "abc"; a header of exactly six characters throws here, is caught, and
				// leaves accessToken at its initial value.
				accessToken = authHeader.substring("Bearer ".length());
			} catch (IndexOutOfBoundsException ex1) {}
			Map<String, Object> attributes = new HashMap<String, Object>();
			HttpSession session = request.getSession();
			WebUserVO user = (WebUserVO) session.getAttribute("webUserVO");
			// If an earlier request already put a user in the session, the token is checked
			// against that user's id; otherwise the user is resolved from the token and stored in
			// the session for later requests.
			if (user != null) {
				AuthenticationAPI.authenticateAccessToken(accessToken, false, user.getId());
			} else {
				user = AuthenticationAPI.authenticateAccessToken(accessToken, true);
				// The user is stored in the session before the device status check below, so it
				// stays cached even when that check rejects this request.
				session.setAttribute("webUserVO", user);
			}
			attributes.put("webUserVO", user);
			//if the device is not in an active state raise an exception
			DeviceAuthCache.CacheData data = DeviceAuthCache.getInstance().lookupByAccessToken(accessToken);
			// Any status other than ACTIVATED is logged and rejected: DEACTIVATED,
			// PENDINGDEACTIVATION and APPROVALDENIED raise DeviceDeactivatedException, and every
			// other status raises InvalidDeviceStatusException.
			if (DeviceClientStatus.ACTIVATED != data.getDeviceStatus()) {
				String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidDeviceStatus"),
						new Object[] { data.getAuth().getDeviceId(), data.getDeviceStatus() });
				LOGGER.error(errorMessage);
				if ((DeviceClientStatus.DEACTIVATED != data.getDeviceStatus()) && (DeviceClientStatus.PENDINGDEACTIVATION != data.getDeviceStatus())
						&& (DeviceClientStatus.APPROVALDENIED != data.getDeviceStatus())) {
					throw new InvalidDeviceStatusException(errorMessage);
				}
				throw new DeviceDeactivatedException(errorMessage);
			}
			return attributes;
		}
	}

}
