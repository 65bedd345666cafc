package com.evtenia.ga.core.system;

import com.evtenia.commons.validation.ValidateSystemProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JVM system properties that tune the server (set with -D or in system.properties). Each has
 * a fixed key; a property that is not set, or set to a value that can not be used, gives the
 * caller's default.
 */
public enum SystemProperty {
	ADMIN_CLIENT_WEBHELP_URL("com.evtenia.adminClientWebhelpUrl"),
	ADMIN_X_FORWARDED_FOR_PROXY_PATTERN("com.evtenia.adminXForwardedForProxyPattern"),
	AGENT_CONNECT_POOL_SIZE("com.evtenia.agentConnectPoolSize"),
	AGENT_DISCONNECT_POOL_SIZE("com.evtenia.agentDisconnectPoolSize"),
	AGENT_PROXY_THREADS("com.evtenia.agentProxyThreads"),
	AGENT_SERVER_THREADS("com.evtenia.agentServerThreads"),
	ALLOW_FIPS_PROVIDER_BC("com.evtenia.allowFipsProviderBc"),
	AS2_AIP_SIGNMSG_REMOVE_ATTRIBUTE("com.evtenia.as2AipSignmsgRemoveAttribute"),
	AS2_AIP_SIGNRCT_REMOVE_ATTRIBUTE("com.evtenia.as2AipSignrctRemoveAttribute"),
	BYPASS_PAGINATED_QUERIES("com.evtenia.bypassPaginatedQueries"),
	CONFIG_DIRECTORY("com.evtenia.configDirectory"),
	COPY_TASK_BUFFER_SIZE("com.evtenia.copyTaskBufferSize"),
	DISABLE_ADMIN_SAML_ID_CACHING("com.evtenia.disableAdminSamlIdCaching"),
	DISABLE_CONTENT_SECURITY_POLICY("com.evtenia.disableContentSecurityPolicy"),
	DISABLE_WEBCLIENT_LEGACY_API_DTD_PROTECTION("com.evtenia.disableWebclientLegacyApiDtdProtection"),
	DISABLE_WEB_CLIENT_SAML_ID_CACHING("com.evtenia.disableWebClientSamlIdCaching"),
	FIPS_MODE_DEFAULT_SSL_PROTOCOL("com.evtenia.fipsModeDefaultSslProtocol"),
	FORMATTED_EVENT_ID_ARCHIVE("com.evtenia.formattedEventIdArchive"),
	FORMATTED_EVENT_ID_SYSLOG("com.evtenia.formattedEventIdSyslog"),
	JOB_FILE_EVENT_POOL_SIZE("com.evtenia.jobFileEventPoolSize"),
	LDAP_FILTER_OUT_LIMIT("com.evtenia.ldapFilterOutLimit"),
	LEGACY_SMB_PATH("com.evtenia.legacySmbPath"),
	MAXIMUM_AGENT_SERVER_WORKER_THREADS("com.evtenia.agent.server.worker.maximum.threads"),
	OVERRIDE_SSH_RESOURCE_RSA_ALGORITHM("com.evtenia.overrideSshResourceRsaAlgorithm"),
	SEQUENCE_RETRY_MAXIMUM("com.evtenia.sequenceRetryMaximum"),
	SFTP_SERVER_BUFFER_SIZE("com.evtenia.sftpServerBufferSize"),
	SFTP_SERVER_MAX_BYTES_BEFORE_REKEY("com.evtenia.sftpServerMaxBytesBeforeRekey"),
	SFTP_SERVER_MAX_PACKETS_BEFORE_REKEY("com.evtenia.sftpServerMaxPacketsBeforeRekey"),
	SFTP_SERVER_MAX_SECONDS_BEFORE_REKEY("com.evtenia.sftpServerMaxSecondsBeforeRekey"),
	SFTP_SERVER_MAX_WINDOW_SIZE("com.evtenia.sftpServerMaxWindowSize"),
	SSH_CLIENT_MAX_BYTES_BEFORE_REKEY("com.evtenia.sshClientMaxBytesBeforeRekey"),
	SSH_CLIENT_MAX_SECONDS_BEFORE_REKEY("com.evtenia.sshClientMaxSecondsBeforeRekey"),
	USE_BC_PROVIDER_FOR_PGP("com.evtenia.useBcProviderForPgp"),
	USE_LEGACY_TOTP_SECRET_LENGTH("com.evtenia.useLegacyTotpSecretLength"),
	WEBCLIENT_X_FORWARDED_FOR_PROXY_PATTERN("com.evtenia.webclientXForwardedForProxyPattern"),
	WEBDOC_DOMAIN("com.evtenia.webdocDomain"),
	WEBDOC_KEY_ID("com.evtenia.webdocKeyId");

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemProperty.class);

	private String propertyKey = null;

	private SystemProperty(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	/**
	 * @return the value, or null if the property is not set
	 */
	public String getValue() {
		// Raw value, not trimmed; surrounding spaces are kept.
		return System.getProperty(propertyKey);
	}

	/**
	 * @return the value, or the default if the property is not set or is empty
	 */
	public String getValue(String defaultValue) {
		String value = getValue();
		// A blank value counts as not set, and a set value is trimmed: "  42 " gives "42".
		return (value == null || value.trim().isEmpty()) ? defaultValue : value.trim();
	}

	/**
	 * @return whether the value is "true" (ignoring case); false if the property is not set
	 */
	public boolean isTrue() {
		// Boolean.parseBoolean is true only for "true" in any case; "yes" or "1" give false.
		return Boolean.parseBoolean(getValue("false"));
	}

	/**
	 * @param defaultValue used when the property is not set
	 */
	public boolean isTrue(String defaultValue) {
		// The default applies only when the property is unset or blank. A set value other than
		// "true" gives false, whatever the default.
		return Boolean.parseBoolean(getValue(defaultValue));
	}

	/**
	 * @return the value as an int, or the default if the property is not set or not a number
	 */
	public int getIntValue(int defaultValue) {
		// The default is boxed from a primitive, so the result is never null and intValue cannot
		// throw.
		return getIntValue(Integer.valueOf(defaultValue), null).intValue();
	}

	/**
	 * @param validator checks the value read; when it throws, the default is used instead
	 * @return the value as an Integer, or the default if the property is not set, not a number or
	 *         refused by the validator
	 */
	public Integer getIntValue(Integer defaultValue, ValidateSystemProperty<Integer> validator) {
		// getValue(null) trims and maps blank to null, so " 8 " parses as 8 and a blank value
		// gives the default.
		String value = getValue(null);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Integer.valueOf rejects "8.0", "0x10" and values outside the int range with
			// NumberFormatException, which is handled below.
			Integer result = Integer.valueOf(value);
			if (validator != null) {
				validator.validate(result);
			}
			return result;
		} catch (Exception e) {
			LOGGER.warn("Invalid value '" + value + "' for system property " + propertyKey + "; using " + defaultValue, e);
			// In this form the default may be null, and then null is returned.
			return defaultValue;
		}
	}

	/**
	 * Finds a property by its key or by its constant name.
	 *
	 * @throws IllegalArgumentException if none matches
	 */
	public static SystemProperty parse(String name) {
		for (SystemProperty property : values()) {
			// The key must match exactly, case included; the constant name matches ignoring case,
			// so "agent_proxy_threads" finds AGENT_PROXY_THREADS.
			if (property.propertyKey.equals(name) || property.name().equalsIgnoreCase(name)) {
				return property;
			}
		}
		// An unknown name throws rather than returning null.
		throw new IllegalArgumentException("Unknown system property: " + name);
	}
}
