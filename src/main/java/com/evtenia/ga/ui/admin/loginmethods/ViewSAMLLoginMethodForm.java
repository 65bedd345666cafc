/*
 * Exposes one SAML login method's single sign-on settings to a view-only page, along with
 * localized labels and flags that decide which fields are rendered. The constructor taking a
 * LoginMethodVO picks the settings class by user type and loads it from the method's stored
 * setting, its SAML creation filter settings and its name. The no-argument constructor only
 * creates an empty LoginMethodVO and assigns no settings, so methods that read settings rely on
 * the other constructor. The render flags nest. Attribute mappings need auto-create or sync at
 * login. Alias fields need auto-create and save alias. WS-Trust key fields need WS-Trust enabled
 * and the SAML certificate not in use.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;
import com.evtenia.ga.core.saml.SAMLFilterType;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.SingleSignOnMessages;

import java.io.Serializable;

/**
 * Handles view-only requests for SAML login methods.
 */
public class ViewSAMLLoginMethodForm implements Serializable  {
    private static final long serialVersionUID = -3960204333905090716L;

    private LoginMethodVO loginMethod = null;
    private SingleSignOnSettings settings = null;

    public ViewSAMLLoginMethodForm() {
        loginMethod = new LoginMethodVO();
    }

    public ViewSAMLLoginMethodForm(LoginMethodVO loginMethod) {
        this.loginMethod = loginMethod;
        // Admin methods get AdminSingleSignOnSettings and web methods get
        // GHTTPSSingleSignOnSettings; one of these branches must assign settings before the load
        // call below runs.
        if (loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
            settings = new AdminSingleSignOnSettings();
        } else if (loginMethod.getUserType() == LoginMethodUserType.WEB) {
            settings = new GHTTPSSingleSignOnSettings();
        }
        // Filling the settings here means later getters read loaded values, not defaults.
        settings.load(loginMethod.getLoginMethodSetting(),
                loginMethod.getSamlCreationFilterSettings(), loginMethod.getName());
    }

    public SingleSignOnSettings getSettings() {
        return settings;
    }

    public LoginMethodVO getLoginMethod() {
        return loginMethod;
    }

    /**
     * Turns the enum values held in the settings into labels in the current admin client language.
     */
    public String getAuthContext() {
        return settings.getAuthenticationContextType().
                getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    public String getAuthCompareType() {
        return settings.getAuthenticationComparisonType().
                getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    public String getNameIDFormat() {
        return settings.getNameIDFormat().getLabel(
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * Web methods get the web user tab title; every other user type, admin included, gets the
     * admin user title.
     */
    public String getUserTabName() {
        if (isWebUserLoginMethod()) {
            return SingleSignOnMessages.getUIString("tab.saml.webUserSettings",
                    AdminClientUIUtilities.getCurrentLanguage());
        }

        return SingleSignOnMessages.getUIString("tab.saml.adminUserSettings",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    public String getTemplateSettingLabel() {
        if (isWebUserLoginMethod()) {
            return SingleSignOnMessages.getUIString("label.sso.webUserTemplate",
                    AdminClientUIUtilities.getCurrentLanguage());
        }

        return SingleSignOnMessages.getUIString("label.sso.adminUserTemplate",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * Creation filters, the template and the authentication alias are all shown only when
     * auto-create users is allowed.
     */
    public boolean isCreationFiltersRendered() {
        return settings.isAutoCreateUserAllowed();
    }

    public boolean isTemplateRendered() {
        return settings.isAutoCreateUserAllowed();
    }

    /**
     * Email mapping is shown for both user types, while phone, first name and last name mappings
     * also require a web-user method.
     */
    public boolean isEmailMappingRendered() {
        return isAttributeMappingsRendered();
    }

    public boolean isPhoneMappingRendered() {
        return isAttributeMappingsRendered() && isWebUserLoginMethod();
    }

    public boolean isFirstNameMappingRendered() {
        return isAttributeMappingsRendered() && isWebUserLoginMethod();
    }

    public boolean isLastNameMappingRendered() {
        return isAttributeMappingsRendered() && isWebUserLoginMethod();
    }

    /**
     * Row tests for the creation filter table decide a row's kind from its SAMLFilterType.
     */
    public boolean isUsernameRow(SAMLCreationFilterVO vo) {
        return vo.getFilterType() == SAMLFilterType.PARSED_USERNAME;
    }

    public boolean isAttributeRow(SAMLCreationFilterVO vo) {
        return vo.getFilterType() == SAMLFilterType.ATTRIBUTE;
    }

    public boolean isAuthenticationAliasRendered() {
        return settings.isAutoCreateUserAllowed();
    }

    public boolean isSaveAliasRendered() {
        return isAuthenticationAliasRendered();
    }

    /**
     * Alias location needs both auto-create and save alias turned on.
     */
    public boolean isAliasLocationRendered() {
        return isAuthenticationAliasRendered() && settings.isSaveAlias();
    }

    /**
     * Also requires the alias location to be ATTRIBUTE; for example, auto-create on, save alias on
     * and location NAMEID shows the location row but not the attribute row.
     */
    public boolean isAliasAttributeRendered() {
        return isAuthenticationAliasRendered() && settings.isSaveAlias() &&
                SingleSignOnSettings.UsernameLocation.ATTRIBUTE
                        .equals(settings.getAliasLocation());
    }

    /**
     * Any alias location other than NAMEID, including null, gets the attribute option label.
     */
    public String getAliasLocationString() {
        if (SingleSignOnSettings.UsernameLocation.NAMEID
                .equals(settings.getAliasLocation())) {
            return SingleSignOnMessages.getUIString(
                    "label.sso.username.location.option.nameid",
                    AdminClientUIUtilities.getCurrentLanguage());
        }

        return SingleSignOnMessages.getUIString(
                "label.sso.username.location.option.attribute",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * WS-Trust key fields appear only when WS-Trust is enabled and the SAML certificate is not
     * reused. The vault or file field then follows the configured KeyLocation, chosen separately
     * for the private key and the certificate.
     */
    public boolean isWsTrustKeyLocationRendered() {
        return !settings.isUseSAMLCert() && settings.isWsTrustEnabled();
    }

    public boolean isWsTrustPrivateKeyVaultRendered() {
        return !settings.isUseSAMLCert() && settings.isWsTrustEnabled() &&
                settings.getWsTrustPrivateKeyLocation() == KeyLocation.KEY_VAULT;
    }

    public boolean isWsTrustPrivateKeyFileRendered() {
        return !settings.isUseSAMLCert() && settings.isWsTrustEnabled() &&
                settings.getWsTrustPrivateKeyLocation() == KeyLocation.FILE;
    }

    public boolean isWsTrustPublicKeyVaultRendered() {
        return !settings.isUseSAMLCert() && settings.isWsTrustEnabled() &&
                settings.getWsTrustCertificateKeyLocation() == KeyLocation.KEY_VAULT;
    }

    public boolean isWsTrustPublicKeyFileRendered() {
        return !settings.isUseSAMLCert() && settings.isWsTrustEnabled() &&
                settings.getWsTrustCertificateKeyLocation() == KeyLocation.FILE;
    }

    /**
     * True when either auto-create or sync during login is enabled.
     */
    private boolean isAttributeMappingsRendered() {
        return settings.isAutoCreateUserAllowed() || settings.isSyncUserDuringLogin();
    }

    /**
     * Only WEB counts as web; ADMIN or any other type is treated as not web.
     */
    private boolean isWebUserLoginMethod() {
        return loginMethod.getUserType() == LoginMethodUserType.WEB;
    }
}
