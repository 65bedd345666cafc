/*
 * Authenticates web or admin users by asking a WS-Trust service for a SAML 2.0 token.
 * Single-sign-on settings, chosen by the login method's user type, supply the service URL, the
 * applies-to entity ID and the enabled and auto-create flags. Each authenticate method runs the
 * base class's send-then-parse sequence and then hands the token to the matching AuthenticationAPI
 * call.
 */
package com.evtenia.dpa.wstrust;

import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import org.apache.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a WS Trust client which returns a SAML version 2.0 token.
 *
 */
public class SAMLWSTrustServerImpl extends AbstractWSTrustServerImpl {
	private static final Logger LOGGER = LoggerFactory.getLogger(SAMLWSTrustServerImpl.class);
		
	// The token type requested from the security token service
	private static final String TOKEN_TYPE = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";
	
	/**
	 * Assigned on both constructor branches, so it is non-null once construction finishes.
	 */
	private SingleSignOnSettings settings = null;
	
	public SAMLWSTrustServerImpl(LoginMethodVO loginMethod) {
		super(loginMethod);
		
		// WEB login methods get the web single-sign-on settings; every other user type gets the
		// admin settings.
		if (loginMethod.getUserType() == LoginMethodUserType.WEB) {
			settings = new GHTTPSSingleSignOnSettings();
		} else {
			settings = new AdminSingleSignOnSettings();
		}
		
		// Must run before any getter below, since all of them read values loaded here.
		settings.load(loginMethod.getLoginMethodSetting(), loginMethod.getSamlCreationFilterSettings(), loginMethod.getName());
	}
	
	/**
	 * A LoginException from the API is rethrown unchanged, so failed and unexpected logins stay
	 * distinct; any other exception is logged and wrapped.
	 */
	public void authenticateWebUser(String username, String password) throws LoginException {
		HttpResponse response = this.buildAndSendAuthRequest(username, password);
		String token = this.parseAndValidateResponse(response);
		
		try {
			AuthenticationAPI.authenticateWebUser(settings, null, token, null, true);
		} catch (LoginException le) {
			throw le;
		} catch (Exception e) {
			LOGGER.error("Unexpected error occured logging in", e);
			throw new UnexpectedLoginException(e);
		} 
	}
	
	/**
	 * Same sequence and error handling as authenticateWebUser, but uses the admin authentication
	 * call.
	 */
	public void authenticateAdminUser(String username, String password) throws LoginException {
		HttpResponse response = this.buildAndSendAuthRequest(username, password);
		String token = this.parseAndValidateResponse(response);
		
		try {
			AuthenticationAPI.authenticateAdminUser(settings, null, token, true);
		} catch (LoginException le) {
			throw le;
		} catch (Exception e) {
			LOGGER.error("Unexpected error occured logging in", e);
			throw new UnexpectedLoginException(e);
		} 
	}
	
	@Override
	public boolean isEnabled() {
		return settings.isWsTrustEnabled();
	}
	
	@Override
	public boolean isAutoCreateUserAllowed() {		
		return settings.isAutoCreateUserAllowed();
	}
	
	@Override
	protected String getTokenType() {
		return TOKEN_TYPE;
	}

	@Override
	protected String getDestinationURL() {
		return settings.getStsUrl();
	}
	
	@Override
	protected String getAppliesToEndpoint() {
		return settings.getWsTrustEntityId();
	}
}
