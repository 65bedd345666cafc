/*
 * Shared OAuth constants: header names, grant type values, the auth code query prefix, the access
 * token lifetime, and error codes for WWW-Authenticate responses.
 */
package com.evtenia.ga.core.auth;

public class OAuthConstants 
{
	public static final int ACCESS_TOKEN_LIFETIME = 3600;
	
	public static final String AUTH_CODE_QUERY_PARAM = "?auth_code=";
	
	public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
	
	public static final String AUTHORIZATION_BEARER_PREFIX = "Bearer ";
	
	public static final String PARAM_ACCESS_TOKEN = "AccessToken";
	
	public static final String GRANT_TYPE_AUTH_CODE = "authorization_code";
	
	public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	
	public static final String GRANT_TYPE_KERBEROS = "kerberos";
	
	public static final String GRANT_TYPE_MIGRATION = "migration";
	
	public static final String WWW_AUTHENTICATE_HEADER_NAME = "WWW-Authenticate";
	
	/**
	 * A bare challenge value with no error attributes.
	 */
	public static final String WWW_AUTHENTICATE_HEADER_MISSING = "Bearer";
	
	/**
	 * Has {0} and {1} placeholders; for example, error code expired_token gives Bearer
	 * error="expired_token" followed by the description.
	 */
	public static final String WWW_AUTHENTICATE_HEADER_VALUE = "Bearer error=\"{0}\", error_description=\"{1}\"";

	public static final String ERROR_EXPIRED_TOKEN = "expired_token";
	
	public static final String ERROR_INVALID_TOKEN = "invalid_token";
	
	public static final String ERROR_REVERIFY_CREDENTIALS = "verify_credentials";
	
	public static final String ERROR_DEVICE_DEACTIVATED = "device_deactivated";

}
