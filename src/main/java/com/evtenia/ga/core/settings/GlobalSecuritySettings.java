package com.evtenia.ga.core.settings;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GlobalSecuritySettings class contains global security related settings.
 *
 */
public class GlobalSecuritySettings implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalSecuritySettings.class);

    private static final long serialVersionUID = 6570470937589895516L;

    /**
     * Constant for Bouncy Castle FIPS Java provider.
     *
     */
    public static final String BC_FIPS_PROVIDER = "BC";

    /**
     * Constant for RSA BSAFE Java provider.
     *
     */
    public static final String RSA_FIPS_PROVIDER = "RSA";

    /**
     * Properties key for the FIPS enabled setting.
     *
     */
    private static final String FIPS_ENABLED = "fips.enabled";

    /**
     * Properties key for the FIPS Java provider setting.
     *
     */
    private static final String FIPS_PROVIDER = "fips.provider";

    /**
     * The property key for the DRBG required entropy setting.
     *
     */
    private static final String DRBG_REQUIRED_ENTROPY_BITS = "drbg.requiredEntropy.bits";

    /**
     * Property key for the TLS disabled cipher suites setting.
     *
     */
    private static final String TLS_DISABLED_CIPHER_SUITES = "tls.disabledCipherSuites";

    /**
     * Property key for the TLS disabled protocols setting.
     *
     */
    private static final String TLS_DISABLED_PROTOCOLS = "tls.disabledProtocols";

    /**
     * Property key for the X509 allow all implicit trust setting.
     *
     */
    private static final String X509_ALLOW_ALL_IMPLICIT_TRUST = "x509.implicitTrust.allowAll";

    /**
     * Property key for the SSH allow all implicit trust setting.
     *
     */
    private static final String SSH_ALLOW_ALL_IMPLICIT_TRUST = "ssh.implicitTrust.allowAll";

    /**
     * Property key for whether to use strict hostname verification for X509 certificates.
     *
     */
    private static final String X509_STRICT_HOSTNAME_VERIFICATION = "x509.hostnameVerification.strict";

    /**
     * Property key for server certificate basic constraint checking.
     *
     */
    private static final String X509_SERVER_BASIC_CONSTRAINT_CHECKING_ENABLED = "x509.server.basicConstraintChecking.enabled";

    /**
     * Property key for client certificate basic constraint checking.
     *
     */
    private static final String X509_CLIENT_BASIC_CONSTRAINT_CHECKING_ENABLED = "x509.client.basicConstraintChecking.enabled";

    /**
     * Property key for email certificate basic constraint checking.
     *
     */
    private static final String X509_EMAIL_BASIC_CONSTRAINT_CHECKING_ENABLED = "x509.email.basicConstraintChecking.enabled";

    /**
     * Property key for server certificate EC named curve checking.
     *
     */
    private static final String X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED = "x509.server.ecNamedCurveChecking.enabled";

    /**
     * Property key for client certificate EC named curve checking.
     *
     */
    private static final String X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED = "x509.client.ecNamedCurveChecking.enabled";

    /**
     * Property key for email certificate EC named curve checking.
     *
     */
    private static final String X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED = "x509.email.ecNamedCurveChecking.enabled";

    /**
     * Property key for server certificate date validity checking.
     *
     */
    private static final String X509_SERVER_DATE_VALIDITY_CHECKING_ENABLED = "x509.server.dateValidityChecking.enabled";

    /**
     * Property key for client certificate date validity checking.
     *
     */
    private static final String X509_CLIENT_DATE_VALIDITY_CHECKING_ENABLED = "x509.client.dateValidityChecking.enabled";

    /**
     * Property key for email certificate date validity checking.
     *
     */
    private static final String X509_EMAIL_DATE_VALIDITY_CHECKING_ENABLED = "x509.email.dateValidityChecking.enabled";

     /**
     * Property key for server certificate extended key usage checking.
     *
     */
    private static final String X509_SERVER_EXTENDED_KEY_USAGE_CHECKING_ENABLED = "x509.server.extendedKeyUsageChecking.enabled";

    /**
     * Property key for client certificate extended key usage checking.
     *
     */
    private static final String X509_CLIENT_EXTENDED_KEY_USAGE_CHECKING_ENABLED = "x509.client.extendedKeyUsageChecking.enabled";

    /**
     * Property key for email certificate extended key usage checking.
     *
     */
    private static final String X509_EMAIL_EXTENDED_KEY_USAGE_CHECKING_ENABLED = "x509.email.extendedKeyUsageChecking.enabled";

    /*
     * Property key for client certificate CRL checking.
     *
     */
    private static final String X509_CLIENT_CRL_CHECKING_ENABLED = "x509.client.crlChecking.enabled";

    /*
     * Property key for server certificate CRL checking.
     *
     */
    private static final String X509_SERVER_CRL_CHECKING_ENABLED = "x509.server.crlChecking.enabled";

    /*
     * Property key for email certificate CRL checking.
     *
     */
    private static final String X509_EMAIL_CRL_CHECKING_ENABLED = "x509.email.crlChecking.enabled";

    /*
     * Keys for CRL settings
     *
     */
    private static final String CRL_PREFIX = "x509.crlChecking.";
    private static final String CRL_REFRESH_INTERVAL = CRL_PREFIX + "refreshInterval";
    private static final String CRL_URLS = CRL_PREFIX + "urls";

    /*
     * The delimiter used to separate CRL URLs
     *
     */
    private static final String CRL_URL_SEPARATOR = "|";

    /**
     * Contains the security settings as a Properties object.
     *
     */
    private Properties properties = null;

    /**
     * The system drbg entropy setting.
     *
     */
    private SettingWithDefault<Integer> drbgEntropySetting = null;

    /*
     * The CRL settings.
     *
     */
    private CRLSettings crlSettings = null;

    public GlobalSecuritySettings() {
        properties = new Properties();

        // Initialize the default values.
        properties.setProperty(FIPS_ENABLED, "false");
        // BC is the default provider, so isFIPSEnabledForBC is true as soon as FIPS is switched on
        // without a provider being chosen.
        properties.setProperty(FIPS_PROVIDER, BC_FIPS_PROVIDER);
        // Empty strings stand for "nothing disabled"; the array getters return a zero-length array
        // for them instead of splitting into one empty element.
        properties.setProperty(TLS_DISABLED_CIPHER_SUITES, "");
        properties.setProperty(TLS_DISABLED_PROTOCOLS, "");
        properties.setProperty(SSH_ALLOW_ALL_IMPLICIT_TRUST, "true");
        properties.setProperty(X509_ALLOW_ALL_IMPLICIT_TRUST, "true");
        properties.setProperty(X509_STRICT_HOSTNAME_VERIFICATION, "false");
        properties.setProperty(X509_SERVER_BASIC_CONSTRAINT_CHECKING_ENABLED, "true");
        properties.setProperty(X509_CLIENT_BASIC_CONSTRAINT_CHECKING_ENABLED, "true");
        properties.setProperty(X509_EMAIL_BASIC_CONSTRAINT_CHECKING_ENABLED, "true");
        properties.setProperty(X509_SERVER_DATE_VALIDITY_CHECKING_ENABLED, "true");
        properties.setProperty(X509_CLIENT_DATE_VALIDITY_CHECKING_ENABLED, "true");
        properties.setProperty(X509_EMAIL_DATE_VALIDITY_CHECKING_ENABLED, "true");
        properties.setProperty(X509_SERVER_EXTENDED_KEY_USAGE_CHECKING_ENABLED, "true");
        properties.setProperty(X509_CLIENT_EXTENDED_KEY_USAGE_CHECKING_ENABLED, "true");
        properties.setProperty(X509_EMAIL_EXTENDED_KEY_USAGE_CHECKING_ENABLED, "true");
        properties.setProperty(X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED, "true");
        properties.setProperty(X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED, "true");
        properties.setProperty(X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED, "true");

        // CRL checking is disabled by default
        properties.setProperty(X509_SERVER_CRL_CHECKING_ENABLED, "false");
        // These keys are false by default, so isAnyCRLCheckEnabled starts out false and a bad
        // refresh interval is not logged until a CRL check is enabled.
        properties.setProperty(X509_CLIENT_CRL_CHECKING_ENABLED, "false");
        properties.setProperty(X509_EMAIL_CRL_CHECKING_ENABLED, "false");

        // DRBG entropy setting. Note that we don't put the default here since we need to keep track whenever it is changed.
        drbgEntropySetting = createSettingWithDefault(DRBG_REQUIRED_ENTROPY_BITS, 256);

        // CRL settings
        crlSettings = new CRLSettings();
    }

    /**
     * Constructor for a GlobalSecuritySettings object with the provided Properties.
     *
     * @param properties A Properties object containing the settings to be used.
     */
    public GlobalSecuritySettings(Properties properties) {
        // Defaults are set first so setProperties only overrides the keys present in the given
        // Properties; every other key keeps its default.
        this();

        setProperties(properties);
    }

    /**
     * Gets whether FIPS mode is enabled.
     *
     * @return true if enabled, false if not
     */
    public boolean isFIPSEnabled() {
        return isFeatureEnabled(FIPS_ENABLED);
    }

    /**
     * Gets whether FIPS mode is enabled for the RSA BSAFE Java provider.
     *
     * @return true if enabled for RSA, false if not
     */
    public boolean isFIPSEnabledForRSA() {
        // The provider name is compared ignoring case, so "rsa" also matches. A provider set to
        // null makes this throw once FIPS is enabled.
        return isFIPSEnabled() && getFIPSProvider().equalsIgnoreCase(RSA_FIPS_PROVIDER);
    }

    /**
     * Gets whether FIPS mode is enabled for the BC Java provider.
     *
     * @return true if enabled for BC, false if not
     */
    public boolean isFIPSEnabledForBC() {
        return isFIPSEnabled() && getFIPSProvider().equalsIgnoreCase(BC_FIPS_PROVIDER);
    }

    /**
     * Sets whether FIPS mode is enabled. The current provider is unchanged by this action.
     *
     * @param enabled true if enabled, false if not
     */
    public void setFIPSEnabled(boolean enabled) {
        properties.put(FIPS_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Gets the enabled FIPS provider.
     *
     * @return the currently enabled FIPS provider.
     */
    public String getFIPSProvider() {
        return properties.getProperty(FIPS_PROVIDER);
    }

    /**
     * Sets the FIPS provider.
     *
     * @param provider The FIPS provider to use
     */
    public void setFIPSProvider(String provider) {
        properties.put(FIPS_PROVIDER, provider);
    }

    /**
     * Gets the DRBG required entropy bits setting.
     *
     * @return the DRBG required entropy bits setting
     */
    public SettingWithDefault<Integer> getDRBGRequiredEntropyBits() {
        return drbgEntropySetting;
    }

    /**
     * Gets the disabled TLS cipher suite list.
     *
     * @return The disabled TLS cipher suite list as a comma separated list.
     */
    public String getDisabledCipherSuites() {
        return properties.getProperty(TLS_DISABLED_CIPHER_SUITES);
    }

    /**
     * Sets the disabled TLS cipher suite list.
     *
     * @param disabledCipherSuites The disabled TLS cipher suite list as a comma separated list.
     */
    public void setDisabledCipherSuites(String disabledCipherSuites) {
        properties.setProperty(TLS_DISABLED_CIPHER_SUITES, disabledCipherSuites);
    }

    /**
     * Gets the disabled TLS cipher suite array.
     *
     * @return The disabled TLS cipher suite array.
     */
    public String[] getDisabledCipherSuitesArray() {
        // Get the disabled cipher suites.
        String cipherSuites = properties.getProperty(TLS_DISABLED_CIPHER_SUITES);

        // Split the string on commas.
        if(StringUtilities.isNotEmpty(cipherSuites))
            return cipherSuites.split(",");
        else
            return new String[0];
    }

    /**
     * Sets the disabled cipher suites. The provided cipher suites are saved into a comma separated list.
     *
     * @param disabledCipherSuitesArray The string values for the disabled cipher suites.
     */
    public void setDisabledCipherSuites(Iterable<String> disabledCipherSuitesArray) {
        // Joining adds a trailing comma that is stripped below, so ["A","B"] becomes "A,B" and an
        // empty Iterable gives "".
        String cipherSuites = "";

        // Iterate over the array of disabled cipher suites.
        for(String cipherSuite : disabledCipherSuitesArray)
            cipherSuites += cipherSuite + ",";

        // Remove any dangling comma on the end just in case.
        cipherSuites = cipherSuites.replaceAll(",$", "");

        // Set the value.
        properties.put(TLS_DISABLED_CIPHER_SUITES, cipherSuites);
    }

    /**
     * Gets the disabled TLS protocols.
     *
     * @return The disabled TLS protocols in a comma separated list as a string.
     */
    public String getDisabledProtocols() {
        return properties.getProperty(TLS_DISABLED_PROTOCOLS);
    }

    /**
     * Sets disabled TLS protocols.
     *
     * @param disabledProtocols The comma separated list of protocols to disable. For example, "SSLv3,TLSv1,TLSv1.1".
     */
    public void setDisabledProtocols(String disabledProtocols) {
        properties.setProperty(TLS_DISABLED_PROTOCOLS, disabledProtocols);
    }

    /**
     * Gets the disabled TLS protocols.
     *
     * @return The disabled protocols as an array.
     */
    public String[] getDisabledProtocolsArray() {
        // Get the disabled protocols string.
        final String protocols = properties.getProperty(TLS_DISABLED_PROTOCOLS);

        // Split the string on commas.
        if(StringUtilities.isNotEmpty(protocols))
            return protocols.split(",");
        else
            return new String[0];
    }

    /**
     * Sets the disabled TLS protocols.
     *
     * @param disabledProtocolsArray The values for disabled protocols.
     */
    public void setDisabledProtocols(Iterable<String> disabledProtocolsArray) {
        // Works like the cipher suite setter: ["SSLv3","TLSv1"] becomes "SSLv3,TLSv1" and no items
        // give an empty string.
        String protocols = "";

        // Iterate over the array and add each protocol name plus a comma.
        for(String protocol : disabledProtocolsArray)
            protocols += protocol + ",";

        // Remove any dangling comma on the end just in case.
        protocols = protocols.replaceAll(",$", "");

        // Set the value.
        properties.put(TLS_DISABLED_PROTOCOLS, protocols);
    }

    /**
     * Gets whether SSH implicit trust allows all.
     *
     * @return true if all are allowed, false otherwise. Defaults to true.
     */
    public boolean isSSHAllowAllImplicitTrust() {
        // Starts at true, so a missing or empty value counts as allowed; any text other than
        // "true" (case ignored) counts as false.
        boolean isAllowed = true;

        // Get the current setting.
        String allowAll = properties.getProperty(SSH_ALLOW_ALL_IMPLICIT_TRUST);

        // Convert the string to a boolean.
        if(StringUtilities.isNotEmpty(allowAll))
            isAllowed = Boolean.parseBoolean(allowAll);

        return isAllowed;
    }

    /**
     * Sets whether SSH implicit trust allows all.
     *
     * @param enabled true to allow all, false otherwise
     */
    public void setSSHAllowAllImplicitTrust(boolean enabled) {
        properties.put(SSH_ALLOW_ALL_IMPLICIT_TRUST, Boolean.toString(enabled));
    }

    /**
     * Gets whether X509 implicit trust allows all.
     *
     * @return true if all are allowed, false otherwise. Defaults to true.
     */
    public boolean isCertificateAllowAllImplicitTrust() {
        // Starts at true, so a missing or empty value counts as allowed; any text other than
        // "true" (case ignored) counts as false.
        boolean isAllowed = true;

        // Get the current setting.
        String allowAll = properties.getProperty(X509_ALLOW_ALL_IMPLICIT_TRUST);

        // Convert the string to a boolean.
        if(StringUtilities.isNotEmpty(allowAll))
            isAllowed = Boolean.parseBoolean(allowAll);

        return isAllowed;
    }

    /**
     * Sets whether X509 implicit trust allows all.
     *
     * @param enabled true to allow all, false otherwise
     */
    public void setCertificateAllowAllImplicitTrust(boolean enabled) {
        properties.put(X509_ALLOW_ALL_IMPLICIT_TRUST, Boolean.toString(enabled));
    }

    /**
     * Gets whether X509 certificates should use strict hostname verification.
     *
     * @return true if using strict hostname verification.
     */
    public boolean isCertificateHostnameVerificationStrict() {
        // Starts at false, so a missing or empty value means non-strict verification.
        boolean isStrict = false;

        String strictHostnameVerification = properties.getProperty(X509_STRICT_HOSTNAME_VERIFICATION);

        if(StringUtilities.isNotEmpty(strictHostnameVerification))
            isStrict = Boolean.parseBoolean(strictHostnameVerification);

        return isStrict;
    }

    /**
     * Sets whether X509 certificates should use strict hostname verification.
     *
     * @param strict true if using strict hostname verification.
     */
    public void setCertificateHostnameVerificationStrict(boolean strict) {
        properties.put(X509_STRICT_HOSTNAME_VERIFICATION, Boolean.toString(strict));
    }

    /**
     * Returns whether the basic constraint check for client certificates is enabled or not.
     *
     * @return true if basic constraint check for client certificates is enabled, false otherwise
     */
    public boolean isClientCertificateBasicConstraintCheckEnabled() {
        return isFeatureEnabled(X509_CLIENT_BASIC_CONSTRAINT_CHECKING_ENABLED);
    }

    /**
     * Enables or disables basic constraint check for client certificates. This feature is enabled by default.
     *
     * @param enabled true to enable basic constraint check, false to disable
     */
    public void setClientCertificateBasicConstraintCheckEnabled(boolean enabled) {
        properties.put(X509_CLIENT_BASIC_CONSTRAINT_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the basic constraint check for server certificates is enabled or not.
     *
     * @return true if basic constraint check for server certificates is enabled, false otherwise
     */
    public boolean isServerCertificateBasicConstraintCheckEnabled() {
        return isFeatureEnabled(X509_SERVER_BASIC_CONSTRAINT_CHECKING_ENABLED);
    }

    /**
     * Enables or disables basic constraint check for server certificates. This feature is enabled by default.
     *
     * @param enabled true to enable basic constraint check, false to disable
     */
    public void setServerCertificateBasicConstraintCheckEnabled(boolean enabled) {
        properties.put(X509_SERVER_BASIC_CONSTRAINT_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the basic constraint check for email certificates is enabled or not.
     *
     * @return true if basic constraint check for email certificates is enabled, false otherwise
     */
    public boolean isEmailCertificateBasicConstraintCheckEnabled() {
        return isFeatureEnabled(X509_EMAIL_BASIC_CONSTRAINT_CHECKING_ENABLED);
    }

    /**
     * Enables or disables basic constraint check for email certificates. This feature is enabled by default.
     *
     * @param enabled true to enable basic constraint check, false to disable
     */
    public void setEmailCertificateBasicConstraintCheckEnabled(boolean enabled) {
        properties.put(X509_EMAIL_BASIC_CONSTRAINT_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the date validity check for client certificates is enabled or not.
     *
     * @return true if date validity check for client certificates is enabled, false otherwise
     */
    public boolean isClientCertificateDateValidityCheckEnabled() {
        return isFeatureEnabled(X509_CLIENT_DATE_VALIDITY_CHECKING_ENABLED);
    }

    /**
     * Enables or disables date validity check for client certificates. This feature is enabled by default.
     *
     * @param enabled true to enable date validity check, false to disable
     */
    public void setClientCertificateDateValidityCheckEnabled(boolean enabled) {
        properties.put(X509_CLIENT_DATE_VALIDITY_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the date validity check for server certificates is enabled or not.
     *
     * @return true if date validity check for server certificates is enabled, false otherwise
     */
    public boolean isServerCertificateDateValidityCheckEnabled() {
        return isFeatureEnabled(X509_SERVER_DATE_VALIDITY_CHECKING_ENABLED);
    }

    /**
     * Enables or disables date validity check for server certificates. This feature is enabled by default.
     *
     * @param enabled true to enable date validity check, false to disable
     */
    public void setServerCertificateDateValidityCheckEnabled(boolean enabled) {
        properties.put(X509_SERVER_DATE_VALIDITY_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the date validity check for email certificates is enabled or not.
     *
     * @return true if date validity check for email certificates is enabled, false otherwise
     */
    public boolean isEmailCertificateDateValidityCheckEnabled() {
        return isFeatureEnabled(X509_EMAIL_DATE_VALIDITY_CHECKING_ENABLED);
    }

    /**
     * Enables or disables date validity check for email certificates. This feature is enabled by default.
     *
     * @param enabled true to enable date validity check, false to disable
     */
    public void setEmailCertificateDateValidityCheckEnabled(boolean enabled) {
        properties.put(X509_EMAIL_DATE_VALIDITY_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the CRL check for client certificates is enabled or not.
     *
     * @return true if CRL check for client certificates is enabled, false otherwise
     */
    public boolean isClientCertificateCRLCheckEnabled() {
        return isFeatureEnabled(X509_CLIENT_CRL_CHECKING_ENABLED);
    }

    /**
     * Enables or disables CRL check for client certificates. This feature is disabled by default.
     *
     * @param enabled true to enable CRL check, false to disable
     */
    public void setClientCertificateCRLCheckEnabled(boolean enabled) {
        properties.put(X509_CLIENT_CRL_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the CRL check for server certificates is enabled or not.
     *
     * @return true if CRL check for server certificates is enabled, false otherwise
     */
    public boolean isServerCertificateCRLCheckEnabled() {
        return isFeatureEnabled(X509_SERVER_CRL_CHECKING_ENABLED);
    }

    /**
     * Enables or disables CRL check for server certificates. This feature is disabled by default.
     *
     * @param enabled true to enable CRL check, false to disable
     */
    public void setServerCertificateCRLCheckEnabled(boolean enabled) {
        properties.put(X509_SERVER_CRL_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the CRL check for email certificates is enabled or not.
     *
     * @return true if CRL check for email certificates is enabled, false otherwise
     */
    public boolean isEmailCertificateCRLCheckEnabled() {
        return isFeatureEnabled(X509_EMAIL_CRL_CHECKING_ENABLED);
    }

    /**
     * Enables or disables CRL check for email certificates. This feature is disabled by default.
     *
     * @param enabled true to enable CRL check, false to disable
     */
    public void setEmailCertificateCRLCheckEnabled(boolean enabled) {
        properties.put(X509_EMAIL_CRL_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the EC named curve check for client certificates is enabled or not.
     *
     * @return true if EC named curve check for client certificates is enabled, false otherwise
     */
    public boolean isClientECNamedCurveCheckEnabled() {
        return isFeatureEnabled(X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables EC named curve check for client certificates. This feature is enabled by default.
     *
     * @param enabled true to enable EC named curve check, false to disable
     */
    public void setClientECNamedCurveCheckEnabled(boolean enabled) {
        properties.put(X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the EC named curve check for server certificates is enabled or not.
     *
     * @return true if EC named curve check for server certificates is enabled, false otherwise
     */
    public boolean isServerECNamedCurveCheckEnabled() {
        return isFeatureEnabled(X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables EC named curve check for server certificates. This feature is enabled by default.
     *
     * @param enabled true to enable EC named curve check, false to disable
     */
    public void setServerECNamedCurveCheckEnabled(boolean enabled) {
        properties.put(X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the EC named curve check for email certificates is enabled or not.
     *
     * @return true if EC named curve check for email certificates is enabled, false otherwise
     */
    public boolean isEmailECNamedCurveCheckEnabled() {
        return isFeatureEnabled(X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables EC named curve check for email certificates. This feature is enabled by default.
     *
     * @param enabled true to enable EC named curve check, false to disable
     */
    public void setEmailECNamedCurveCheckEnabled(boolean enabled) {
        properties.put(X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the extended key usage check for client certificates is enabled or not.
     *
     * @return true if extended key usage check for client certificates is enabled, false otherwise
     */
    public boolean isClientCertificateExtendedKeyUsageCheckEnabled() {
        return isFeatureEnabled(X509_CLIENT_EXTENDED_KEY_USAGE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables extended key usage check for client certificates. This feature is enabled by default.
     *
     * @param enabled true to enable extended key usage check, false to disable
     */
    public void setClientCertificateExtendedKeyUsageCheckEnabled(boolean enabled) {
        properties.put(X509_CLIENT_EXTENDED_KEY_USAGE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the extended key usage check for server certificates is enabled or not.
     *
     * @return true if extended key usage check for server certificates is enabled, false otherwise
     */
    public boolean isServerCertificateExtendedKeyUsageCheckEnabled() {
        return isFeatureEnabled(X509_SERVER_EXTENDED_KEY_USAGE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables extended key usage check for server certificates. This feature is enabled by default.
     *
     * @param enabled true to enable extended key usage check, false to disable
     */
    public void setServerCertificateExtendedKeyUsageCheckEnabled(boolean enabled) {
        properties.put(X509_SERVER_EXTENDED_KEY_USAGE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Returns whether the extended key usage check for email certificates is enabled or not.
     *
     * @return true if extended key usage check for email certificates is enabled, false otherwise
     */
    public boolean isEmailCertificateExtendedKeyUsageCheckEnabled() {
        return isFeatureEnabled(X509_EMAIL_EXTENDED_KEY_USAGE_CHECKING_ENABLED);
    }

    /**
     * Enables or disables extended key usage check for email certificates. This feature is enabled by default.
     *
     * @param enabled true to enable extended key usage check, false to disable
     */
    public void setEmailCertificateExtendedKeyUsageCheckEnabled(boolean enabled) {
        properties.put(X509_EMAIL_EXTENDED_KEY_USAGE_CHECKING_ENABLED, Boolean.toString(enabled));
    }

    /**
     * Gets the current CRL settings.
     * @return The CRL settings
     */
    public CRLSettings getCRLSettings() {
        return crlSettings;
    }

    public void setCRLSettings(CRLSettings crlSettings) {
        this.crlSettings = crlSettings;
    }

    public void setProperties(Properties p) {
        // The incoming values are merged over the existing ones; keys missing from p keep their
        // current values.
        properties.putAll(p);

        // Update the DRBG bits required if the current setting is not default.
        if (properties.containsKey(DRBG_REQUIRED_ENTROPY_BITS) && !isFeatureDefault(DRBG_REQUIRED_ENTROPY_BITS)) {
            String requiredEntropyBitsStr = properties.getProperty(DRBG_REQUIRED_ENTROPY_BITS);
            try {
                // Try to parse as integer.
                int requiredEntropyBits = Integer.parseInt(requiredEntropyBitsStr);

                // Values under 256 are refused and the setting goes back to its default. For
                // example, 128 is logged as too small, while 384 is accepted.
                if (requiredEntropyBits < 256) {
                    String errmsg = MessageFormat.format(GlobalSecuritySettingsMessages.getBundleString("error.drbgRequiredEntropyBits.tooSmall"), 256);
                    LOGGER.error(errmsg);
                    // Because of the change handler bound in createSettingWithDefault, this also
                    // writes "default" back into properties for the key.
                    drbgEntropySetting.setUsingDefault(true);
                } else {
                    drbgEntropySetting.setValue(requiredEntropyBits);
                }
            } catch (NumberFormatException nfe) {
                // The property is not a valid integer.
                String errmsg = MessageFormat.format(GlobalSecuritySettingsMessages.getBundleString("error.drbgRequiredEntropyBits.invalid"),
                                                     requiredEntropyBitsStr, 256);
                LOGGER.error(errmsg, nfe);
                drbgEntropySetting.setUsingDefault(true);
            }
        }

        // Parse the CRL settings
        if (crlSettings == null) {
            crlSettings = new CRLSettings();
        }
        if (properties.containsKey(CRL_REFRESH_INTERVAL)) {
            try {
                crlSettings.setRefreshInterval(Integer.parseInt(properties.getProperty(CRL_REFRESH_INTERVAL)));
            } catch(NumberFormatException nfe) {
                // A bad interval leaves the current CRLSettings value in place. It is logged only when
                // some CRL check is enabled, since otherwise the value is not used.
                if (isAnyCRLCheckEnabled()) {
                    String errmsg = MessageFormat.format(GlobalSecuritySettingsMessages.getBundleString("error.refreshInterval.invalid"), crlSettings.getRefreshInterval());
                    LOGGER.error(errmsg, nfe);
                }
            }
            // The CRL keys are removed from properties because crlSettings now holds them;
            // getProperties adds them back from crlSettings on output.
            properties.remove(CRL_REFRESH_INTERVAL);
        }
        if (properties.containsKey(CRL_URLS)) {
            List<String> crlUrls = new ArrayList<String>();
            String urls = properties.getProperty(CRL_URLS);
            if (StringUtilities.isNotEmpty(urls)) {
                // Separate the urls
                String[] urlArray = urls.split(StringUtilities.escapeForRegex(CRL_URL_SEPARATOR));
                for (String url : urlArray) {
                    crlUrls.add(url);
                }
            }
            crlSettings.setURLs(crlUrls);
            properties.remove(CRL_URLS);
        }
    }

    public Properties getProperties() {
        // The copy gets the CRL keys added to it without touching this object's own properties.
        Properties p = (Properties) properties.clone();

        // Store the CRL settings in the properties
        p.put(CRL_REFRESH_INTERVAL, Integer.toString(crlSettings.getRefreshInterval()));
        // The reverse of the split in setProperties: URLs a and b are stored as "a|b".
        p.put(CRL_URLS, String.join(CRL_URL_SEPARATOR, crlSettings.getURLs()));

        // Never store the value for EC Named Curve check when it is true.
        if ("true".equals(p.getProperty(X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED))) {
            // A true value is left out of the output because the constructor already defaults it
            // to true; only a false value is written out.
            p.remove(X509_CLIENT_EC_NAMED_CURVE_CHECKING_ENABLED);
        }
        if ("true".equals(p.getProperty(X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED))) {
            p.remove(X509_EMAIL_EC_NAMED_CURVE_CHECKING_ENABLED);
        }
        if ("true".equals(p.getProperty(X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED))) {
            p.remove(X509_SERVER_EC_NAMED_CURVE_CHECKING_ENABLED);
        }

        return p;
    }

    public boolean isAnyCRLCheckEnabled() {
        return isClientCertificateCRLCheckEnabled() || isServerCertificateCRLCheckEnabled() || isEmailCertificateCRLCheckEnabled();
    }

    /**
     * Check to see if a feature is enabled.
     *
     * @param key The property that toggles the feature.
     * @return boolean True if feature is enabled.
     */
    private boolean isFeatureEnabled(String key) {
        // A missing or empty value counts as disabled. Note that this ignores defaults of true,
        // which only work because the constructor stores them.
        boolean isEnabled = false;

        // Get the current setting.
        String enabled = properties.getProperty(key);

        // Convert the string to a boolean.
        if (StringUtilities.isNotEmpty(enabled)) {
            isEnabled = Boolean.parseBoolean(enabled);
        }

        return isEnabled;
    }

    /**
     * Check to if a feature is set to a default value.
     *
     * @param key The property that toggles the feature.
     * @return boolean True if the feature is using the default value.
     */
    private boolean isFeatureDefault(String key) {
        // A missing or empty value counts as default, as does "default" in any case; any other
        // text counts as an explicit value.
        boolean isDefault = true;

        String settingValue = properties.getProperty(key);

        if (StringUtilities.isNotEmpty(settingValue)) {
            isDefault = "default".equalsIgnoreCase(settingValue);
        }

        return isDefault;
    }

    /**
     * Builds a SettingWithDefault object and binds the value changed event to update the properties accordingly.
     *
     * @param propertyName The property name for the setting/
     * @param defaultValue The default value for the setting.
     * @return The SettingWithDefault object.
     * @param <T> The type parameter.
     */
    private <T extends Serializable> SettingWithDefault<T> createSettingWithDefault(String propertyName, T defaultValue) {
        SettingWithDefault.Builder<T> settingBuilder = new SettingWithDefault.Builder<>(defaultValue);
        // Keeps the Properties text in step with the setting: "default" while the default is in
        // use, otherwise the value as text, for example "384".
        settingBuilder.valueChangeHandler((usingDefault, newValue) -> {
            if (usingDefault) {
                properties.setProperty(propertyName, "default");
            } else {
                properties.setProperty(propertyName, newValue.toString());
            }
        });

        return settingBuilder.build();
    }
}
