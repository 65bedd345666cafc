/*
 * Static entry points for SAML single sign-on. Each method wraps the given settings in a new
 * SAMLController and returns what that controller builds or parses. Nothing is kept between calls,
 * so every call reads the settings afresh.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.ga.core.saml.exception.InvalidMetadataFileException;

import java.io.InputStream;
import java.util.Locale;

public class SAMLAPI {
	
	public static String buildSAMLAuthenticationRequest(SingleSignOnSettings settings) throws Exception {

		SAMLController sc = null;
		
		sc = new SAMLController(settings);
		
		return sc.buildAssertionRequest();
		
	}
	
	/**
	 * relayState is passed through URLEncoder in the controller, so it must not be null. The
	 * locale only chooses the language of key-password errors raised while signing.
	 */
	public static String buildSAMLAuthenticationRequestURL(SingleSignOnSettings settings, String relayState, Locale locale) throws Exception {

		SAMLController sc = null;
		
		sc = new SAMLController(settings);
		
		return sc.buildAssertionRequestURL(relayState, locale);
		
	}
	
	public static String buildServiceProviderMetadata(SingleSignOnSettings settings) throws Exception {

		SAMLController sc = null;
		
		sc = new SAMLController(settings);
		
		return sc.buildServiceProviderMetadata();
		
	}
	
	public static IdentityProviderMetadata getIdentityProviderMetadata(SingleSignOnSettings settings, InputStream fileStream, Locale locale) throws InvalidMetadataFileException {
		SAMLController sc = null;
		
		sc = new SAMLController(settings);
		
		return sc.getIdentityProviderMetatdata(fileStream, locale);
	}
}
