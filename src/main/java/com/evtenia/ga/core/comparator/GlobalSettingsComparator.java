/*
 * Compares two maps of global setting keys to string values, new and old, and records each
 * difference with localized labels. compare() walks a fixed sequence of keys, sending plain keys
 * through the inherited compare helpers. Locale, transfer rates, times, weekday values, SMTP
 * connection type, SMS provider, country codes and map location are first rendered as display text
 * by private helpers and then passed to checkField. The bandwidth, SMS, gofast and maps sections
 * are examined only when the new map marks them enabled, and a decryption failure on a secret
 * field is logged and that field skipped.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.sms.SMSProviders;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.PasswordInputVariable;
import com.evtenia.ga.projects.addons.Addon;
import com.evtenia.ga.ui.admin.globalsettings.UpdateSettingsForm;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSettingsComparator extends AbstractSettingsComparator {

	private List<CountryCodeVO> oldCountryCodes;
	private List<CountryCodeVO> newCountryCodes;

	private static Logger LOGGER = LoggerFactory.getLogger(GlobalSettingsComparator.class);

	/**
	 * @param newSettings New Global Settings
	 * @param oldSettings Old Global Settings
	 */
	public GlobalSettingsComparator(Map<String, String> newSettings, Map<String, String> oldSettings, List<CountryCodeVO> oldCountryCodes, List<CountryCodeVO> newCountryCodes, Locale locale) {
		// The parent keeps the two maps and the locale, which the helpers below read as
		// newSettings, oldSettings and locale.
		super(newSettings, oldSettings, locale);
		this.oldCountryCodes = oldCountryCodes;
		this.newCountryCodes = newCountryCodes;

	}

	/**
	 * Entries are appended in the order of the calls below. Each section flag is compared before
	 * its section, and the gate checks only the new map: if a section is enabled in the old
	 * settings but disabled in the new ones, only the flag change is recorded.
	 */
	@Override
	public List<DifferenceResult> compare() {

		this.compare("general.instanceName");
		this.compare("general.adminSiteURL");
		this.compareLocale();
		this.compare("general.datePattern");
		this.compare("general.timePattern");
		this.compare("general.timestampPattern");
		this.compare("data.documentsDirectory");
		this.compare("services.packagesDir");
		this.compare("data.indexDirectory");
		this.compare("data.monitorsDirectory");
		this.compare("data.addonWorkspaceDir");
		this.compare("bandwidth.inbound.enabled");
		// The new map must contain this key; a missing entry makes get return null and the equals
		// call throw.
		if (newSettings.get("bandwidth.inbound.enabled").equals("true")) {
			this.compareTransferRate("bandwidth.inbound.maxBytes", "bandwidth.inbound.maxBytesUnit");
			this.compare("bandwidth.inbound.limitTime");
			this.compareTime("bandwidth.inbound.limitTimeStart");
			this.compareTime("bandwidth.inbound.limitTimeEnd");
			this.compare("bandwidth.inbound.limitDays");
			this.compareDaysOfWeek("bandwidth.inbound.limitDaysOfWeek");
		}

		this.compare("bandwidth.outbound.enabled");
		if (newSettings.get("bandwidth.outbound.enabled").equals("true")) {
			this.compareTransferRate("bandwidth.outbound.maxBytes", "bandwidth.outbound.maxBytesUnit");
			this.compare("bandwidth.outbound.limitTime");
			this.compareTime("bandwidth.outbound.limitTimeStart");
			this.compareTime("bandwidth.outbound.limitTimeEnd");
			this.compare("bandwidth.outbound.limitDays");
			this.compareDaysOfWeek("bandwidth.outbound.limitDaysOfWeek");
		}
		this.compare("smtp.host");
		this.compare("smtp.port");
		this.compare("smtp.user");
		// A CryptoException is logged and only this one field is skipped, so the remaining
		// comparisons still run; the other encrypted fields follow the same pattern.
		try {
			this.compareEncryptedWithRemarks("smtp.password", "remark.password");
		} catch (CryptoException e) {
			LOGGER.error("Error decrypting smtp password", e);
		}
		this.compare("smtp.fromName");
		this.compare("smtp.fromEmail");
		this.compareConnectionType();
		this.compare("smtp.maxConnections");
		this.compare("smtp.sslContextProtocol");
		this.compare("smtp.enabledSSLProtocols");
		this.compare("smtp.timeout");
		this.compare("sms.enabled");
		if (newSettings.get("sms.enabled").equals("true")) {
			// The provider is compared first so that providerChanged can be handed to the
			// provider-specific fields below.
			boolean providerChanged = compareSMSProvider();
			String provider = newSettings.get("sms.provider");

			// The new provider alone decides which field set is compared, so fields belonging only
			// to a different old provider are not examined.
			SMSProviders p = SMSProviders.parse(provider);
			switch (p) {
				case CLICKATELL:
					this.compare("sms.clickatell.url", providerChanged);
					this.compare("sms.clickatell.user");
					try {
						this.compareEncryptedWithRemarks("sms.clickatell.password", "remark.password");
					} catch (CryptoException e) {
						LOGGER.error("Error decrypting Clickatell password", e);
					}
					this.compare("sms.clickatell.api.id");
					this.compare("sms.clickatell.from.number");
					this.compare("sms.clickatell.mobile.originated");
					break;
				case PLIVO:
					this.compare("sms.plivo.url", providerChanged);
					this.compare("sms.plivo.auth.id");
					try {
						this.compareEncryptedWithRemarks("sms.plivo.auth.token", "remark.authToken");
					} catch (CryptoException e) {
						LOGGER.error("Error decrypting Plivo token", e);
					}
					this.compare("sms.plivo.from.number");
					break;
				case ADD_ON:
					// For an add-on provider, the compared fields come from the input variables
					// the add-on declares, and the add-on is looked up in the cache by the
					// provider string.
					AddonCache ac = AddonCache.getInstance();
					Addon addon = (Addon) ac.getAddon(provider);
					List<AbstractInputVar> aivs = (List<AbstractInputVar>) (List) addon.getInputVariables(locale);
					for (AbstractInputVar aiv : aivs) {
						// Each key is "sms." plus the variable name; for example, a variable named
						// apiKey is read from "sms.apiKey". The label is plain text and is passed
						// with useLabelBundle false, so it is shown as given.
						String key = "sms." + aiv.getVariableNameAttribute();
						String label = "SMS " + aiv.getLabelAttribute();
						String oldValue = "";

						// When the provider changed, the old value stays empty. Every non-empty
						// new value is then recorded against nothing rather than against whatever
						// the old map holds under the same key.
						if (!providerChanged) {
							oldValue = oldSettings.get(key);
						}

						// Password variables go through the encrypted comparison, with the label
						// text plus " Changed" as the remark; all other variables use the plain
						// string check.
						if (aiv instanceof PasswordInputVariable) {
							String changedLabel = aiv.getLabelAttribute() + " Changed";
							try {
								compareEncryptedWithRemarks(label, newSettings.get(key), oldValue, changedLabel, false);
							} catch (CryptoException e) {
								LOGGER.error("Error decrypting " + aiv.getLabelAttribute() + " for comparison", e);
							}
						} else {
							checkField(label, newSettings.get(key), oldValue, false);
						}
					}
					break;
				case TWILIO:
					this.compare("sms.twilio.url", providerChanged);
					this.compare("sms.twilio.account.sid");
					try {
						this.compareEncryptedWithRemarks("sms.twilio.auth.token", "remark.authToken");
					} catch (CryptoException e) {
						LOGGER.error("Error decrypting Twilio token", e);
					}
					this.compare("sms.twilio.from.number");
					break;
				default:
					break;
			}

			// The default country and the country-code list are compared for every provider, after
			// the provider-specific fields.
			this.compare("sms.default.country");
			this.compareCountryCodes();
		}
		this.compare("http.proxy.type");
		this.compare("http.proxy.host");
		this.compare("http.proxy.port");
		this.compare("http.proxy.username");
		try {
			this.compareEncryptedWithRemarks("http.proxy.password", "remark.password");
		} catch (CryptoException e) {
			LOGGER.error("Error decrypting proxy password", e);
		}
		this.compare("fileLock.enabled");
		this.compare("fileLock.timeout");
		this.compare("runtime.maxPoolSize");
		this.compare("runtime.threadKeepAliveTime");
		this.compare("monitorRuntime.maxPoolSize");
		this.compare("monitorRuntime.threadKeepAliveTime");
		this.compare("serviceLevelAgreementEngine.maxPoolSize");
		this.compare("serviceLevelAgreementEngine.threadKeepAliveTime");
		this.compare("gofast.enabled");
		if (newSettings.get("gofast.enabled").equals("true")) {
			this.compare("gofast.memorylimit.size");
			this.compare("gofast.memorylimit.unit");
			this.compare("gofast.overflowDirectory");
			this.compare("gofast.debugmode");
		}
		this.compare("maps.enabled");
		if (newSettings.get("maps.enabled").equals("true")) {
			this.compareWithRemarks("maps.javascriptkey", "remark.javascriptkey");
			this.compareVerifiedPrimaryLocation();
		}

		return compareResults;
	}

	/**
	 * Folds address, latitude and longitude into one formatted string per side, so a change in any
	 * of the three is reported as a single address difference.
	 */
	protected boolean compareVerifiedPrimaryLocation() {
		String key = "label.maps.address";

		String oldString = getPrimaryLocationString(oldSettings);
		String newString = getPrimaryLocationString(newSettings);

		return this.checkField(key, newString, oldString);
	}

	/**
	 * The three values fill arguments {0}, {1} and {2} of the "label.maps.addressValue" pattern,
	 * in that order.
	 */
	private String getPrimaryLocationString(Map<String, String> settings) {
		String format = getBundleString("label.maps.addressValue");

		String address = settings.get("maps.address");
		String latitude = settings.get("maps.latitude");
		String longitude = settings.get("maps.longitude");

		String output = MessageFormat.format(format, address, latitude, longitude);

		return output;
	}

	/**
	 * Each stored locale string is parsed and compared by display name, which
	 * Locale.getDisplayName() renders in the JVM default locale. Two strings that parse to the
	 * same locale therefore record nothing.
	 */
	private boolean compareLocale() {
		String oldLocaleString = oldSettings.get("general.locale");
		String newLocaleString = newSettings.get("general.locale");

		Locale oldLocale = DPASettings.parseLocale(oldLocaleString);
		String oldDName = oldLocale.getDisplayName();

		Locale newLocale = DPASettings.parseLocale(newLocaleString);
		String newDName = newLocale.getDisplayName();

		return this.checkField("label.general.locale", newDName, oldDName);
	}

	/**
	 * key1 holds the amount and key2 the unit code. Both sides are rendered through the
	 * "text.transferRate" pattern, with the amount as {0} and the parsed unit as {1}. The
	 * difference is recorded under "label." plus key1, for example
	 * label.bandwidth.inbound.maxBytes.
	 */
	private boolean compareTransferRate(String key1, String key2) {

		String oldMBs = oldSettings.get(key1);
		String oldMBsUnit = oldSettings.get(key2);

		String newMBs = newSettings.get(key1);
		String newMBsUnit = newSettings.get(key2);

		String key = "text.transferRate";

		String formatString = getBundleString(key);
		String oldData = MessageFormat.format(formatString, oldMBs, UpdateSettingsForm.MaxBytesUnit.parse(oldMBsUnit));
		String newData = MessageFormat.format(formatString, newMBs, UpdateSettingsForm.MaxBytesUnit.parse(newMBsUnit));

		return this.checkField("label." + key1, newData, oldData);
	}

	/**
	 * Both stored times are converted to display form before comparison, so two stored forms that
	 * display identically record nothing. The label key is "label." plus the setting key.
	 */
	private boolean compareTime(String key1) {
		String oldTimeStr = oldSettings.get(key1);
		String newTimeStr = newSettings.get(key1);

		String oldData = TimeOfDayUtilities.formatTimeForDisplay(oldTimeStr);
		String newData = TimeOfDayUtilities.formatTimeForDisplay(newTimeStr);


		return this.checkField("label." + key1, newData, oldData);
	}

	/**
	 * Each stored value is parsed as a decimal int, and Integer.valueOf throws
	 * NumberFormatException on non-numeric text. Both sides are then turned into display text by
	 * DayOfWeekUtilities before comparison.
	 */
	private boolean compareDaysOfWeek(String key) {
		String oldInt = oldSettings.get(key);
		String newInt = newSettings.get(key);

		int oldBitFlag = Integer.valueOf(oldInt).intValue();
		int newBitFlag = Integer.valueOf(newInt).intValue();

		String oldData = DayOfWeekUtilities.formatDaysForDisplay(oldBitFlag);
		String newData = DayOfWeekUtilities.formatDaysForDisplay(newBitFlag);

		return this.checkField("label." + key, newData, oldData);
	}

	/**
	 * Each connection type code is shown through the bundle key "option." plus the code. An
	 * unknown code has no such key, and ResourceBundle.getString throws MissingResourceException.
	 */
	private boolean compareConnectionType() {

		String oldType = oldSettings.get("smtp.connectionType");
		String key = "option." + oldType;
		String oldData = getBundleString(key);

		String newType = newSettings.get("smtp.connectionType");
		key = "option." + newType;
		String newData = getBundleString(key);

		return this.checkField("label.smtp.connectionType", newData, oldData);
	}

	/**
	 * Built-in providers are named through "option." plus their code, while add-on providers take
	 * the name from their add-on cache entry. An old add-on absent from the cache leaves its name
	 * empty, so the change is recorded as one-sided. The result is true only when the two display
	 * names differ, and compare() uses it to decide whether old provider values are reused.
	 */
	private boolean compareSMSProvider() {
		String oldProvider = oldSettings.get("sms.provider");
		String newProvider = newSettings.get("sms.provider");

		SMSProviders oldSP = SMSProviders.parse(oldProvider);
		SMSProviders newSP = SMSProviders.parse(newProvider);

		String oldName = "";

		if (oldSP != SMSProviders.ADD_ON) {
			String oldNameKey = "option." + oldSP.getCode();
			oldName = getBundleString(oldNameKey);
		} else {
			AddonCache a = AddonCache.getInstance();
			CachedAddon oAddon = a.getAddon(oldProvider);
			if (oAddon != null) {
				oldName = oAddon.getName();
			}
		}

		String newName = "";
		if (newSP != SMSProviders.ADD_ON) {
			String newNameKey = "option." + newSP.getCode();
			newName = getBundleString(newNameKey);
		} else {
			AddonCache a = AddonCache.getInstance();
			CachedAddon nAddon = a.getAddon(newProvider);
			newName = nAddon.getName();
		}

		return this.checkField("label.sms.provider", newName, oldName);
	}

	/**
	 * Sizes are compared first so the loop can index both lists with the same bound. Elements are
	 * then compared pairwise by equals in list order, so the same codes in a different order count
	 * as a change.
	 */
	private boolean compareCountryCodes() {
		boolean didChange = false;

		int oldSize = this.oldCountryCodes.size();
		int newSize = this.newCountryCodes.size();

		if (oldSize != newSize) {
			didChange = true;
		}

		if (!didChange)
			for (int i = 0; i < this.oldCountryCodes.size(); i++) {
				CountryCodeVO oldCC = this.oldCountryCodes.get(i);
				CountryCodeVO newCC = this.newCountryCodes.get(i);
				if (!oldCC.equals(newCC)) {
					didChange = true;
					break;
				}
			}

		// Any change is recorded as one entry whose first value is the change notice text and
		// whose second is empty, so the individual codes are never listed.
		if (didChange) {
			String key = "label.sms.countryCodeChange";
			this.checkField("label.sms.countryCode", getBundleString(key), "");
		}

		return didChange;
	}

	/**
	 * Loads, on each lookup, the bundle named after this class for the inherited locale; a missing
	 * key throws MissingResourceException.
	 */
	@Override
	public String getBundleString(String key) {
		ResourceBundle r = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.GlobalSettingsComparator", this.locale);

		return r.getString(key);
	}
}
