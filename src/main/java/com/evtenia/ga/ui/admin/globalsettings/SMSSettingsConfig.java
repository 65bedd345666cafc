package com.evtenia.ga.ui.admin.globalsettings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.core.sms.SMSProvider;
import com.evtenia.ga.core.sms.SMSProviders;
import com.evtenia.ga.core.sms.SMSSettings;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The SMS settings as the global settings page edits them. The page binds the settings by their
 * full key through getValues(); the secret of a built-in gateway (password or auth token) is held
 * in clear text while the page is open and encrypted again by getSettings and getProvider.
 */
public class SMSSettingsConfig implements Serializable
{
	private static final long serialVersionUID = -2017356382964119025L;

	/**
	 * Keys whose values are encrypted when stored and held in clear text in values.
	 */
	private static final List<String> SECRETS = Arrays.asList(SMSSettings.CLICKATELL_PASSWORD, SMSSettings.PLIVO_AUTH_TOKEN,
			SMSSettings.TWILIO_AUTH_TOKEN);

	private final Map<String, String> values = new HashMap<String, String>();
	private final Locale locale;

	/**
	 * @throws IllegalStateException when a stored secret cannot be decrypted
	 */
	public SMSSettingsConfig(SMSSettings settings, Locale locale)
	{
		this.locale = locale;
		// values is this object's own map, so page edits do not go into the given settings map.
		values.putAll(settings.getSettings());
		try
		{
			for (String key : SECRETS)
			{
				String value = values.get(key);
				// An empty secret is left as it is, neither decrypted here nor encrypted on save.
				if (!StringUtilities.isEmpty(value))
					values.put(key, EncryptionTool.decryptPassword(value));
			}
		}
		catch (CryptoException e)
		{
			// One secret that fails to decrypt fails the whole construction.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The settings by full key ("sms.twilio.url"), for the page to read and write.
	 */
	public Map<String, String> getValues()
	{
		return values;
	}

	public boolean isEnabled()
	{
		return Boolean.parseBoolean(values.get(SMSSettings.ENABLED));
	}

	public void setEnabled(boolean enabled)
	{
		values.put(SMSSettings.ENABLED, Boolean.toString(enabled));
	}

	/**
	 * The sms.provider value: a built-in provider code or an SMS add-on's UUID; the default
	 * provider's code when none is set.
	 */
	public String getProviderString()
	{
		String provider = values.get(SMSSettings.PROVIDER);
		return StringUtilities.isEmpty(provider) ? SMSProviders.parse(provider).getCode() : provider;
	}

	public String getDefaultCountry()
	{
		return values.get(SMSSettings.DEFAULT_COUNTRY);
	}

	public void setDefaultCountry(String defaultCountry)
	{
		values.put(SMSSettings.DEFAULT_COUNTRY, defaultCountry);
	}

	/**
	 * The settings as stored: secrets encrypted.
	 *
	 * @throws IllegalStateException when a secret cannot be encrypted
	 */
	private Map<String, String> getStoredValues()
	{
		// Works on a copy so values keeps the clear text the page shows.
		Map<String, String> stored = new HashMap<String, String>(values);
		// An empty provider is stored as the default provider's code.
		stored.put(SMSSettings.PROVIDER, getProviderString());
		try
		{
			for (String key : SECRETS)
			{
				String value = stored.get(key);
				// Re-encrypts on every call, from the clear text in values.
				if (!StringUtilities.isEmpty(value))
					stored.put(key, EncryptionTool.encryptPassword(value));
			}
		}
		catch (CryptoException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		return stored;
	}

	/**
	 * The provider that sends with the values on the page.
	 */
	public SMSProvider getProvider()
	{
		// Builds the provider from the same encrypted map that getSettings saves.
		return SMSSettings.create(getStoredValues(), locale).getSMSProvider();
	}

	/**
	 * The settings to save.
	 */
	public List<SettingVO> getSettings()
	{
		List<SettingVO> list = new ArrayList<SettingVO>();
		// One setting per key in values, including keys the page did not change.
		for (Map.Entry<String, String> entry : getStoredValues().entrySet())
			list.add(new SettingVO(entry.getKey(), entry.getValue()));
		return list;
	}

	/**
	 * Checks that a built-in gateway has the values it needs to send (an SMS add-on checks its own
	 * values when it sends); each missing value is reported on the page.
	 *
	 * @param validate false skips the checks
	 * @param testOnly true when the values are only used for a test message; the same values are
	 *        needed for it
	 * @return true when the values can be used
	 */
	public boolean applySettings(boolean validate, boolean testOnly)
	{
		if (!validate)
			return true;
		List<String> required = new ArrayList<String>();
		// Any provider other than the three built-in gateways needs no values here.
		switch (SMSProviders.parse(getProviderString()))
		{
			case CLICKATELL:
				required.addAll(Arrays.asList(SMSSettings.CLICKATELL_USER, SMSSettings.CLICKATELL_PASSWORD,
						SMSSettings.CLICKATELL_API_ID));
				break;
			case PLIVO:
				required.addAll(Arrays.asList(SMSSettings.PLIVO_AUTH_ID, SMSSettings.PLIVO_AUTH_TOKEN,
						SMSSettings.PLIVO_FROM_NUMBER));
				break;
			case TWILIO:
				required.addAll(Arrays.asList(SMSSettings.TWILIO_ACCOUNT_SID, SMSSettings.TWILIO_AUTH_TOKEN,
						SMSSettings.TWILIO_FROM_NUMBER));
				break;
			default:
				break;
		}
		// Every missing value is reported, not only the first.
		boolean valid = true;
		for (String key : required)
		{
			// Checks the clear text values, so an empty secret is caught before encryption.
			if (StringUtilities.isEmpty(values.get(key)))
			{
				// The label key is "label." plus the full setting key, such as
				// "label.sms.twilio.url"; it must exist in the GlobalSettings bundle or getString
				// throws.
				UIUtilities.addError(MessageFormat.format(getBundleString("error.smsValueRequired"),
						getBundleString("label." + key)), true);
				valid = false;
			}
		}
		return valid;
	}

	private String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.GlobalSettings", locale).getString(key);
	}
}
