/*
 * Checks WS-Security UsernameTokens for an AS4 request by logging the user in through the web-user
 * login cache and requiring the AS4 service permission. Plain-text passwords are accepted and
 * PasswordDigest is rejected outright. On a login failure it writes the login-failed audit event
 * (plus an account-disabled event when the account was just disabled) and sets a flag so the
 * caller knows a failed-login event was already logged. The logged-in user is kept for the caller,
 * which builds one validator per request from the session id, client address and listener.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.auditlog.as4.AS4EventUtilities;
import com.evtenia.ga.core.services.ListenerInfo;

import java.net.InetSocketAddress;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.wss4j.dom.validate.Credential;
import org.apache.wss4j.dom.validate.Validator;

public class UsernamePasswordValidator implements Validator {

	/**
	 * Request start time carried into the audit events so they can report timing.
	 */
	private long startTime = 0;
	private String sessionId = null;
	private InetSocketAddress clientAddress = null;
	private ListenerInfo listenerInfo = null;
	private WebUserVO loggedInWebUser = null;
	private boolean failedLoginAuditLogged = false;
	
	public UsernamePasswordValidator(long startTime, String sessionId
			, InetSocketAddress clientAddress, ListenerInfo listenerInfo) {
		this.startTime = startTime;
		this.sessionId = sessionId;
		this.clientAddress = clientAddress;
		this.listenerInfo = listenerInfo;
	}

	@Override
	public Credential validate(Credential credential, RequestData data)
			throws WSSecurityException {
		// WSS4J passes the credential being checked; without one there is nothing to validate.
		if (credential == null) {
			String reason = "noCredential";
			throw new WSSecurityException(
					WSSecurityException.ErrorCode.FAILURE,
					reason
			);
		}
		
		// A credential without a UsernameToken is returned unchanged, so this validator only
		// checks username tokens.
		UsernameToken userToken = credential.getUsernametoken();
		if (userToken != null) {
			String passwordType = userToken.getPasswordType();
			
			// The match is case-insensitive on the fragment, e.g. a type ending in #PasswordDigest
			// is refused before any login attempt.
			if (StringUtilities.isNotEmpty(passwordType) && passwordType.toLowerCase().
					contains("#PasswordDigest".toLowerCase())) {
				throw new WSSecurityException(WSSecurityException.ErrorCode.UNSUPPORTED_SECURITY_TOKEN, "Password Digest is not supported");
			}					
			
			WebClientLoginContext loginContext = new WebClientLoginContext(
					userToken.getName(), userToken.getPassword(), this.clientAddress, this.listenerInfo); 		
			try {			
				LoginMethods.getCache().loginWebUser(loginContext);
				// This field is set before the permission check below, so it keeps the user even
				// when that check throws.
				loggedInWebUser = loginContext.getWebUser();
				DefaultWebUserPrincipal userPrincipal = new DefaultWebUserPrincipal();
				userPrincipal.setId(loggedInWebUser.getId());
				userPrincipal.setName(loggedInWebUser.getName());
				// The principal keeps the clear token password, which the plain-text check above
				// allows.
				userPrincipal.setPassword(userToken.getPassword());
				loggedInWebUser.setDefaultWebUserPrincipal(userPrincipal);
				if(!loggedInWebUser.isAS4ServiceAllowed()){
					 throw new GenericLoginException("Permission Denied");
				}
			} catch (LoginException e) {

				// User id stays 0 when the login context holds no user, e.g. for an unknown
				// username.
				int userId = 0;
				WebUserVO webUser = loginContext.getWebUser();

				if (webUser != null) {
					userId = webUser.getId();
				}

				// The session record joins the session id, its AS4Service tracking id, the
				// listener's address and port, and the client's address and port for the audit
				// event.
				WebUserSession webUserSession = new WebUserSession(this.sessionId, 
						AS4Service.getInstance().getTrackingId(this.sessionId)
						, userId, userToken.getName()
						, webUser, listenerInfo.getAddress(), listenerInfo.getPort()
						, clientAddress.getAddress().getHostAddress(), this.clientAddress.getPort(), null);										
				AS4EventUtilities.fireAS4LoginFailedEvent(AS4Service.getInstance(), webUserSession, startTime, e.getMessage(), e);
				// The flag lets the caller skip logging a second failed-login event for the same
				// request.
				failedLoginAuditLogged = true;
				if((e instanceof AccountJustDisabledException)) {
					AS4EventUtilities.fireAS4AccountDisabledEvent(AS4Service.getInstance(), webUserSession, startTime);
				}
				// The thrown exception carries only the error code; the login reason goes to the
				// audit event.
				throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION);			
			}
		}
				
		return credential;
	}

	public WebUserVO getLoggedInWebUser() {
		return loggedInWebUser;
	}

	public boolean isFailedLoginAuditLogged() {
		return failedLoginAuditLogged;
	}

	

}
