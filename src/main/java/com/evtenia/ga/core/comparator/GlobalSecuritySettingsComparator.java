/*
 * Produces a localized list of differences between a new and an old GlobalSecuritySettings.
 * compare() first turns each setting into display text, such as yes/no words, comma-joined
 * certificate-check targets, joined CRL URLs or a default-value phrase. It then passes the new
 * value as the first argument and the old as the second into the inherited checkField methods.
 * Labels and display words come from a resource bundle named after this class, loaded for the
 * locale given at construction, and entries appear in the order the checks run.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.ga.core.settings.CRLSettings;
import com.evtenia.ga.core.settings.GlobalSecuritySettings;
import com.evtenia.ga.core.settings.SettingWithDefault;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class GlobalSecuritySettingsComparator extends GenericComparator
{
	private GlobalSecuritySettings oldSettings;
	private GlobalSecuritySettings newSettings;
	private Locale locale;

	/**
	 * @param newSettings New Security Settings
	 * @param oldSettings Old Security Settings
	 * @param locale
	 */
	public GlobalSecuritySettingsComparator(GlobalSecuritySettings newSettings, GlobalSecuritySettings oldSettings, Locale locale)
	{
		// Arguments arrive new first and old second; compare() keeps that order, so each
		// DifferenceResult carries the new value before the old one.
		this.oldSettings = oldSettings;
		this.newSettings = newSettings;
		this.locale = locale;
	}

	/**
	 * FIPS enabled goes through the boolean overload, so its values are stored as "true" or
	 * "false". The trust flags further down are converted to localized yes/no text before
	 * comparison, and the entropy setting is rendered through getSettingWithDefault.
	 */
	@Override
	public List<DifferenceResult> compare()
	{
		// Compare FIPS Enabled
		this.checkField("label.fips.enabled", newSettings.isFIPSEnabled(),
				oldSettings.isFIPSEnabled());
		
		this.checkField("label.fips.provider", newSettings.getFIPSProvider(), oldSettings.getFIPSProvider());
		
		// DRBG
		this.checkField("label.drbg.requiredEntropy.bits", getSettingWithDefault(newSettings.getDRBGRequiredEntropyBits()), 
				getSettingWithDefault(oldSettings.getDRBGRequiredEntropyBits()));
		
		// TLS
		this.checkField("label.tls.disabledCiphers", newSettings.getDisabledCipherSuites(), 
				oldSettings.getDisabledCipherSuites());
		this.checkField("label.tls.disabledProtocols", newSettings.getDisabledProtocols(), 
				oldSettings.getDisabledProtocols());
		
		// Basic Constraints
		this.checkCertificateTrustCheckField("label.x509.basicConstraintChecking", 
				newSettings.isServerCertificateBasicConstraintCheckEnabled(),
				newSettings.isClientCertificateBasicConstraintCheckEnabled(),
				newSettings.isEmailCertificateBasicConstraintCheckEnabled(),
				
				oldSettings.isServerCertificateBasicConstraintCheckEnabled(), 
				oldSettings.isClientCertificateBasicConstraintCheckEnabled(), 
				oldSettings.isEmailCertificateBasicConstraintCheckEnabled());
		
		// Now Valid Date Range
		this.checkCertificateTrustCheckField("label.x509.dateValidityChecking", 
				newSettings.isServerCertificateDateValidityCheckEnabled(),
				newSettings.isClientCertificateDateValidityCheckEnabled(),
				newSettings.isEmailCertificateDateValidityCheckEnabled(),
				
				oldSettings.isServerCertificateDateValidityCheckEnabled(), 
				oldSettings.isClientCertificateDateValidityCheckEnabled(), 
				oldSettings.isEmailCertificateDateValidityCheckEnabled());
		
		// Now Extended Key Usage Values
		this.checkCertificateTrustCheckField("label.x509.extendedKeyUsageChecking", 
				newSettings.isServerCertificateExtendedKeyUsageCheckEnabled(),
				newSettings.isClientCertificateExtendedKeyUsageCheckEnabled(),
				newSettings.isEmailCertificateExtendedKeyUsageCheckEnabled(),
				
				oldSettings.isServerCertificateExtendedKeyUsageCheckEnabled(), 
				oldSettings.isClientCertificateExtendedKeyUsageCheckEnabled(), 
				oldSettings.isEmailCertificateExtendedKeyUsageCheckEnabled());
		
		// Now CRL Usage Values
		this.checkCertificateTrustCheckField("label.x509.crlChecking", 
				newSettings.isServerCertificateCRLCheckEnabled(),
				newSettings.isClientCertificateCRLCheckEnabled(),
				newSettings.isEmailCertificateCRLCheckEnabled(),
				
				oldSettings.isServerCertificateCRLCheckEnabled(), 
				oldSettings.isClientCertificateCRLCheckEnabled(), 
				oldSettings.isEmailCertificateCRLCheckEnabled());
		
		// The refresh interval and URL list are read from each side's nested CRL settings.
		CRLSettings newCrlSettings = newSettings.getCRLSettings();
		CRLSettings oldCrlSettings = oldSettings.getCRLSettings();
		
		// Now refresh interval
		this.checkField("label.x509.crlChecking.refreshInterval", newCrlSettings.getRefreshInterval(), oldCrlSettings.getRefreshInterval());
		
		// Now URLs
		String newUrls = "";
		String oldUrls = "";
		
		// A null URL list becomes an empty string, so two null or empty lists count as unchanged,
		// while a list present on only one side records a difference. The same URLs in a different
		// order join to different strings and count as changed.
		if (newCrlSettings.getURLs() != null)
		{
			newUrls = String.join(", ", newCrlSettings.getURLs());
		}
		
		if (oldCrlSettings.getURLs() != null)
		{
			oldUrls = String.join(", ", oldCrlSettings.getURLs());
		}
		
		this.checkField("label.x509.crlChecking.urls", newUrls, oldUrls);
		
		// Strict Hostname Verification
		this.checkField("label.x509.strictHostnameVerification", getBooleanAsYesNo(newSettings.isCertificateHostnameVerificationStrict()), 
				    getBooleanAsYesNo(oldSettings.isCertificateHostnameVerificationStrict()));
		
		// Allow all implicite trust
		this.checkField("label.x509.allowImplicitTrust", getBooleanAsYesNo(newSettings.isCertificateAllowAllImplicitTrust()), 
				    getBooleanAsYesNo(oldSettings.isCertificateAllowAllImplicitTrust()));
		
		// Allow all implicite trust for SSH
		this.checkField("label.ssh.allowImplicitTrust", getBooleanAsYesNo(newSettings.isSSHAllowAllImplicitTrust()), 
			    getBooleanAsYesNo(oldSettings.isSSHAllowAllImplicitTrust()));
		
		return compareResults;
	}

	/**
	 * Collapses each side's three usage flags into one display string, so a change to any of
	 * server, client or email shows as a single difference under the given key.
	 */
	private void checkCertificateTrustCheckField(String key, boolean newServer,
												 boolean newClient, boolean newEmail,
												 boolean oldServer, boolean oldClient, boolean oldEmail)
	{
		String oldCheck = getCertificateTrustCheckValue(oldServer, oldClient, oldEmail);
		String newCheck = getCertificateTrustCheckValue(newServer, newClient, newEmail);
		this.checkField(key, newCheck, oldCheck);
	}

	/**
	 * When the setting uses its default, the "label.default" pattern is filled with the default
	 * value as argument {0}. Otherwise the explicit value's toString is used, so switching between
	 * default and explicit shows as a change whenever the two texts differ.
	 */
	private String getSettingWithDefault(SettingWithDefault<?> settingWithDefault)
	{
		String output;
		
		if (settingWithDefault.isUsingDefault())
		{
			String bundleString = getBundleString("label.default");
			
			output = MessageFormat.format(bundleString, settingWithDefault.getDefaultValue());
		}
		else
		{
			output = settingWithDefault.getValue().toString();
		}

		return output;
	}

	/**
	 * Maps a flag to the localized "label.yes" or "label.no" text, so these settings are shown in
	 * words rather than as true/false.
	 */
	private String getBooleanAsYesNo(boolean booleanVal)
	{
		String result;
		
		if (booleanVal)
		{
			result = getBundleString("label.yes");
		}
		else
		{
			result = getBundleString("label.no");
		}
		
		return result;
	}

	/**
	 * Collects the names in the fixed order server, client, email and joins them with ", ". For
	 * example, server and email set gives the server text, then ", ", then the email text. With no
	 * flag set it returns the text for label.x509.validationCheck.none instead of an empty string,
	 * so the all-off state gets its own label.
	 */
	private String getCertificateTrustCheckValue(boolean server, boolean client, boolean email)
	{
		List<String> values = new ArrayList<>(3);
		
		if (server)
		{
			String key = "label.x509.validationCheck.server";
			values.add(getBundleString(key));
		}
		
		if (client)
		{
			String key = "label.x509.validationCheck.client";
			values.add(getBundleString(key));
		}
		
		if (email)
		{
			String key = "label.x509.validationCheck.email";
			values.add(getBundleString(key));
		}
		
		if (values.isEmpty())
		{
			return getBundleString("label.x509.validationCheck.none");
		}
		else
		{
			return String.join(", ", values);
		}
	}


	/**
	 * Fetches, on every call, the bundle whose base name is this class's fully qualified name, for
	 * the constructor's locale. A key absent from that bundle makes ResourceBundle.getString throw
	 * MissingResourceException.
	 */
	@Override
	public String getBundleString(String key)
	{
		ResourceBundle r = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.GlobalSecuritySettingsComparator",
				locale);
		return r.getString(key);
	}
}
