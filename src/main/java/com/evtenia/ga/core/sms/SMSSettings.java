package com.evtenia.ga.core.sms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SMS part of the global settings: every "sms.*" setting, whether SMS is on, which provider
 * sends (a built-in code or an add-on UUID) and the default country. Secrets (the Clickatell
 * password and the Plivo and Twilio auth tokens, and add-on password inputs) are kept encrypted
 * as stored and decrypted only when the provider is built.
 */
public class SMSSettings {

	/**
	 * Also the prefix AddonSMSProvider puts before an add-on input name to find its setting.
	 */
	public static final String PREFIX = "sms.";
	public static final String ENABLED = "sms.enabled";
	public static final String PROVIDER = "sms.provider";
	public static final String DEFAULT_COUNTRY = "sms.default.country";

	public static final String CLICKATELL_URL = "sms.clickatell.url";
	public static final String CLICKATELL_USER = "sms.clickatell.user";
	public static final String CLICKATELL_PASSWORD = "sms.clickatell.password";
	public static final String CLICKATELL_API_ID = "sms.clickatell.api.id";
	public static final String CLICKATELL_FROM_NUMBER = "sms.clickatell.from.number";
	public static final String CLICKATELL_MOBILE_ORIGINATED = "sms.clickatell.mobile.originated";

	public static final String PLIVO_URL = "sms.plivo.url";
	public static final String PLIVO_AUTH_ID = "sms.plivo.auth.id";
	public static final String PLIVO_AUTH_TOKEN = "sms.plivo.auth.token";
	public static final String PLIVO_FROM_NUMBER = "sms.plivo.from.number";

	public static final String TWILIO_URL = "sms.twilio.url";
	public static final String TWILIO_ACCOUNT_SID = "sms.twilio.account.sid";
	public static final String TWILIO_AUTH_TOKEN = "sms.twilio.auth.token";
	public static final String TWILIO_FROM_NUMBER = "sms.twilio.from.number";

	private final Map<String, String> values;

	private final Locale locale;

	private SMSSettings(Map<String, String> values, Locale locale) {
		this.values = values;
		this.locale = locale;
	}

	/**
	 * The SMS settings out of the whole global settings map (only the "sms." keys are kept).
	 */
	public static SMSSettings create(Map<String, String> settings, Locale locale) {
		// A copy: later changes to the global map do not show here. A null map gives empty
		// settings.
		Map<String, String> values = new HashMap<String, String>();
		if (settings != null) {
			for (Map.Entry<String, String> e : settings.entrySet()) {
				// Null keys are skipped; null values are kept.
				if (e.getKey() != null && e.getKey().startsWith(PREFIX)) {
					values.put(e.getKey(), e.getValue());
				}
			}
		}
		return new SMSSettings(values, locale);
	}

	/**
	 * Fresh, enabled settings for another provider (a built-in code or an add-on UUID), as the
	 * settings page starts them when the provider is changed: a built-in provider gets its
	 * public gateway URL, everything else is empty.
	 */
	public static SMSSettings create(String provider) {
		Map<String, String> values = new HashMap<String, String>();
		// A changed provider starts out enabled.
		values.put(ENABLED, Boolean.TRUE.toString());
		// The raw value is kept, so an add-on UUID is stored exactly as given.
		values.put(PROVIDER, provider);
		switch (SMSProviders.parse(provider)) {
		case CLICKATELL:
			values.put(CLICKATELL_URL, ClickatellSMSProvider.DEFAULT_URL);
			values.put(CLICKATELL_MOBILE_ORIGINATED, Boolean.FALSE.toString());
			break;
		case PLIVO:
			values.put(PLIVO_URL, PlivoSMSProvider.DEFAULT_URL);
			break;
		case TWILIO:
			values.put(TWILIO_URL, TwilioSMSProvider.DEFAULT_URL);
			break;
		// An add-on gets only enabled and provider; its inputs start unset.
		default:
			break;
		}
		// With a null locale, an add-on provider falls back to the JVM default.
		return new SMSSettings(values, null);
	}

	public boolean isEnabled() {
		// A missing value, or anything other than "true" (any case), means disabled.
		return Boolean.parseBoolean(values.get(ENABLED));
	}

	/**
	 * The sms.provider value: a built-in provider code or the UUID of an SMS add-on.
	 */
	public String getProvider() {
		return values.get(PROVIDER);
	}

	public SMSProviders getProviderType() {
		return SMSProviders.parse(getProvider());
	}

	/**
	 * The name of the country new phone numbers default to.
	 */
	public String getDefaultCountry() {
		return values.get(DEFAULT_COUNTRY);
	}

	/**
	 * One setting by its full key ("sms.twilio.url"); null when not set.
	 */
	public String getValue(String key) {
		return values.get(key);
	}

	/**
	 * All the SMS settings, as stored (secrets encrypted).
	 */
	public Map<String, String> getSettings() {
		// A read-only view that still reflects these values; secrets stay encrypted.
		return Collections.unmodifiableMap(values);
	}

	/**
	 * The provider that sends with these settings.
	 * 
	 * @throws IllegalStateException when a stored secret cannot be decrypted
	 */
	public SMSProvider getSMSProvider() {
		try {
			// A new provider is built on each call, and its secrets are decrypted at that time.
			switch (getProviderType()) {
			case CLICKATELL:
				return new ClickatellSMSProvider(url(CLICKATELL_URL, ClickatellSMSProvider.DEFAULT_URL), values.get(CLICKATELL_USER),
						decrypt(CLICKATELL_PASSWORD), values.get(CLICKATELL_API_ID), values.get(CLICKATELL_FROM_NUMBER),
						Boolean.parseBoolean(values.get(CLICKATELL_MOBILE_ORIGINATED)));
			case PLIVO:
				return new PlivoSMSProvider(url(PLIVO_URL, PlivoSMSProvider.DEFAULT_URL), values.get(PLIVO_AUTH_ID),
						decrypt(PLIVO_AUTH_TOKEN), values.get(PLIVO_FROM_NUMBER));
			case TWILIO:
				return new TwilioSMSProvider(url(TWILIO_URL, TwilioSMSProvider.DEFAULT_URL), values.get(TWILIO_ACCOUNT_SID),
						decrypt(TWILIO_AUTH_TOKEN), values.get(TWILIO_FROM_NUMBER));
			default:
				// The add-on gets its own copy of every sms.* value, still encrypted; it decrypts
				// its password inputs itself.
				return new AddonSMSProvider(getProvider(), new HashMap<String, String>(values), locale);
			}
		} catch (CryptoException e) {
			// Unchecked, so a stored secret that cannot be decrypted does not force a checked
			// exception on callers.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private String url(String key, String defaultUrl) {
		String url = values.get(key);
		// A missing or empty URL gives the public gateway; a set URL is trimmed.
		return StringUtilities.isEmpty(url) ? defaultUrl : url.trim();
	}

	private String decrypt(String key) throws CryptoException {
		String value = values.get(key);
		// Null and empty pass through undecrypted, so an unset secret stays unset.
		return StringUtilities.isEmpty(value) ? value : EncryptionTool.decryptPassword(value);
	}
}
