package com.evtenia.ga.ui.admin.license;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.LicenseRefreshResult;
import com.evtenia.ga.core.license.LicenseResult;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.license.LicenseUtilities;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.license.gen2.BundleException;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.Feature;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.license.gen2.LicenseOperationMode;
import com.evtenia.license.gen2.LicenseValidationException;
import com.evtenia.license.gen2.ModeType;
import com.evtenia.license.gen2.RequestType;
import com.evtenia.license.gen2.jaxb.Response;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the license page. It holds the current license and the text areas for manual
 * activation, refresh and deactivation. After each action it recomputes which manual request,
 * activation or deactivation, the page should offer.
 */
public class LicenseForm {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseForm.class);

    /** The current license */
    private License          license                   = null;

    /** The license bundle from the license activate text area */
    private String           activateInput             = null;

    /** The deactivation response from the license deactivate text area */
    private String           deactivateInput           = null;

    /**
     * The license bundle pasted into the manual refresh text area. It is cleared after every
     * refresh attempt, whether the attempt succeeds or fails.
     */
    private String           refreshInput             = null;

    /** The manual activation request */
    private String           manualActivationRequest   = null;

    /** The manual deactivation request */
    private String           manualDeactivationRequest = null;

    /**
     * Flag to determine if this init code has been executed already.
     */
    private boolean          initialized               = false;

    /**
     * Initializes the form. If there is a LicenseResponse object already in the
     * session, then refresh the license in the UI.
     */
    public void initialize() {
        // The guard makes the session response get applied once per bean. The validation and
        // LIMITED warnings also run only once, not on every page render.
        if (!initialized) {
            Response response = (Response)UIUtilities.getSession().getAttribute("LicenseResponse");

            // Update our license object using prefetched information
            if (response != null) {
                // A response left in the session is applied and then removed, so a later request
                // cannot apply the same response a second time.
                applyLicenseResponse(response);
                UIUtilities.getSession().removeAttribute("LicenseResponse");

                // After a deactivation, redirect the user to the unlicensed page.
                if (response.getT().equalsIgnoreCase(RequestType.DEACTIVATE.getCode())) {
                    // Add the messages to the session before the redirect
                    SaveHandlerUtilities.addMessagesToSession();
                    HttpServletResponse httpResponse = UIUtilities.getResponse();
                    HttpServletRequest httpRequest = UIUtilities.getRequest();
                    String path = httpResponse.encodeRedirectURL(httpRequest.getContextPath() + "/license/Unlicensed.xhtml");
                    try {
                        // This is set before the redirect so the bean does not run initialization
                        // again. On success the method returns early and skips
                        // prepareForManualActions. If the redirect throws, the code falls through
                        // to the normal tail.
                        initialized = true;
                        FacesContext.getCurrentInstance().getExternalContext().redirect(path);
                        return;
                    } catch (IOException ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    }
                }
            } else {
                // Validate the license before loading it
                try {
                    // Validation errors are reported but do not stop loading. The license is still
                    // read below, so the page can show its details.
                    ProductLicenseAPI.validateLicense(AdminClientUIUtilities.getAdminUserSession());
                } catch (LicenseValidationException lve) {
                    UIUtilities.addError(lve);
                } catch (Exception ex) {
                    LOGGER.error("Error activate license", ex);
                    AdminClientActions.handleUnexpectedError();
                }

                license = ProductLicenseAPI.getLicense();
                // A LIMITED license shows a different warning for STANDARD and ONLINE modes. Any
                // other mode shows no warning.
                if (license != null && license.getOperationMode() == LicenseOperationMode.LIMITED) {
                    if (license.getLicenseMode() == ModeType.STANDARD) {
                        UIUtilities.addWarn(getBundle().getString("message.limitedDr"));
                    }
                    if (license.getLicenseMode() == ModeType.ONLINE) {
                        UIUtilities.addWarn(getBundle().getString("message.limitedOnline"));
                    }
                }
            }
            
            // Remove any "goTo" outcome left in the session.
            if (UIUtilities.getSession().getAttribute("goToOutcome") != null) {
                UIUtilities.getSession().removeAttribute("goToOutcome");
            }

            // The order matters here. The license must be settled before prepareForManualActions,
            // which picks the request type based on it.
            initialized = true;
            prepareForManualActions();
        }
    }

    public void setLicense(License license) {
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    public String getLicenseType() {
        if (license == null) {
            return getBundle().getString("license.type.unlicensed");
        }
        switch (license.getLicenseType()) {
            case EVAL: {
                return getBundle().getString("license.type.evaluation");
            }
            case FREE: {
                return getBundle().getString("license.type.free");
            }
            case PERM: {
                return getBundle().getString("license.type.permanent");
            }
            case LIMITED_FREE_TRIAL: {
                return getBundle().getString("license.type.lft");
            }
        }
        // A license type outside the four cases shows as null on the page.
        return null;
    }

    public String getLicenseMode() {
        // The caller must ensure the license is non-null. There is no null check here, unlike
        // getLicenseType.
        switch (license.getLicenseMode()) {
            case STANDARD: {
                if (license.isOffline()) {
                    return getBundle().getString("license.mode.offline");
                } else {
                    return getBundle().getString("license.mode.standard");
                }
            }
            case ONLINE: {
                return getBundle().getString("license.mode.online");
            }
        }
        return null;
    }

    public String getServerId() {
        if (license == null) {
            return null;
        }
        // The server id is split into hyphen-separated groups of 4 characters for display.
        return StringUtilities.hyphenate(license.getServerId(), 4);
    }

    public String getCreatedOn() {
        if (license == null) {
            return null;
        }
        return DPASettings.getCurrentSettings().getDateFormat().format(license.getCreationDate());
    }

    public String getActivatedOn() {
        if (license == null || license.getActivatedDate() == null) {
            return null;
        }
        return DPASettings.getCurrentSettings().getDateFormat().format(license.getActivatedDate());
    }

    public String getExpiresOn() {
        if (license == null) {
            return null;
        }

        try {
            if (license.getExpirationDate() != null) {
                String result = null;
                String exp = DPASettings.getCurrentSettings().getDateFormat().format(license.getExpirationDate());

                // isExpired may throw. The catch below then logs the error and falls through to
                // the "never expires" label.
                if (license.isExpired()) {
                    result = MessageFormat.format(getBundle().getString("label.expired"), exp);
                } else {
                    result = exp;
                }
                return result;
            }
        } catch (Exception ex) {
            LOGGER.error("Error formatting expires on", ex);
            AdminClientActions.handleUnexpectedError();
        }

        // This is reached when there is no expiration date, and also after a formatting error.
        return getBundle().getString("label.expire.never");
    }

    /**
     * This assumes the license and its feature list are non-null.
     */
    public boolean isExpirationColumnShown() {
        boolean shown = false;
        for (Feature feature : license.getFeatures()) {
            if (feature.getExpiration() != null) {
                shown = true;
                break;
            }
        }

        return shown;
    }

    public List<LicensedFeatureUI> getLicensedFeatures() {
        if (license == null) {
            return null;
        }
        List<Feature> licFeatures = null;
        licFeatures = license.getFeatures();
        List<LicensedFeatureUI> features = new ArrayList<LicensedFeatureUI>(5);

        if (licFeatures != null) {
            for (Feature feature : licFeatures) {
                // UNKNOWN features are left out of the list. The rest are sorted by their
                // localized name.
                if (feature.getFeatureType() != FeatureType.UNKNOWN) {
                    features.add(new LicensedFeatureUI(feature));
                }
            }
        }

        Collections.sort(features, new LicensedFeatureComparator());
        return features;
    }

    /**
     * Redirects the user to the online activation URL
     */
    @Deprecated
    public void requestOnlineActivation() {
        String redirect = null;
        try {
            redirect = LicenseUtilities.getRequestOnlineActivationURL(UIUtilities.getRequest(), UIUtilities.getResponse());
            FacesContext.getCurrentInstance().getExternalContext().redirect(redirect);
        } catch (Exception ex) {
            LOGGER.error("Error building online activation request", ex);
            AdminClientActions.handleUnexpectedError();
        }
    }

    /**
     * Loads the license activation request for manual activation
     */
    public void loadManualActivationRequest() {
        try {
            manualActivationRequest = ProductLicenseAPI.getManualActivationRequest();
        } catch (Exception ex) {
            LOGGER.error("Error retrieving license activation request", ex);
            AdminClientActions.handleUnexpectedError();
        }
    }

    public String getManualActivationRequest() {
        return manualActivationRequest;
    }
    
    public String getRefreshInput() {
        return refreshInput;
    }

    public void setRefreshInput(String refreshInput) {
        this.refreshInput = refreshInput;
    }

    public void refreshLicenseManually() {
        try {
            // The license is replaced with the result even when an error occurred. Because of
            // that, the page reflects whatever the API returned.
            LicenseResult lr = ProductLicenseAPI.applyLicenseBundle(refreshInput);
            license = lr.getLicense();
            if (lr.isErrorOccurred()) {
                LOGGER.error("Error refreshing license manually", lr.getErrorMessage());
                UIUtilities.addError(lr.getErrorMessage(), true);
                refreshInput = null;
                return;
            }
        } catch (Exception ex) {
            LOGGER.error("Error refreshing license manually", ex);
            AdminClientActions.handleUnexpectedError();
            refreshInput = null;
            return;
        }

        if (license != null && license.getOperationMode() == LicenseOperationMode.LIMITED) {
            UIUtilities.addWarn(getBundle().getString("message.limitedDr"));
        }
        UIUtilities.addInfo(getBundle().getString("info.refresh"));
        refreshInput = null;
        prepareForManualActions();
    }
    
    public String getActivateInput() {
        return activateInput;
    }

    public void setActivateInput(String activateInput) {
        this.activateInput = activateInput;
    }

    /**
     * Reads the (encoded) license in the textarea on the page and applies it to
     * the server. Clears out the textarea on completion of the activation.
     */
    @Deprecated
    public void activateLicenseManually() {
        try {
            // This follows the same flow as refreshLicenseManually but shows the activate message.
            LicenseResult lr = ProductLicenseAPI.applyLicenseBundle(activateInput);
            license = lr.getLicense();
            if (lr.isErrorOccurred()) {
                LOGGER.error("Error activating license manually", lr.getErrorMessage());
                UIUtilities.addError(lr.getErrorMessage(), true);
                activateInput = null;
                return;
            }
        } catch (Exception ex) {
            LOGGER.error("Error activating license manually", ex);
            AdminClientActions.handleUnexpectedError();
            activateInput = null;
            return;
        }

        if (license != null && license.getOperationMode() == LicenseOperationMode.LIMITED) {
            UIUtilities.addWarn(getBundle().getString("message.limitedDr"));
        }
        UIUtilities.addInfo(getBundle().getString("info.activate"));
        activateInput = null;
        prepareForManualActions();
    }

    /**
     * Builds the online deactivation request bundle and redirects the browser
     * to the customer portal request URL with that bundle.
     */
    public void requestOnlineDeactivation() {
        try {
            CustomerPortalServerConfiguration conf = CustomerPortalServerConfiguration.getInstance();
            String bundle = ProductLicenseAPI.getOnlineDeactivationRequest(UIUtilities.getRequest().getScheme() + "://"
                                + UIUtilities.getRequest().getServerName() + ":" + UIUtilities.getRequest().getServerPort(),
                        "/admin/License.xhtml");
            FacesContext facesContext = FacesContext.getCurrentInstance();
            StringBuilder reqUrl = new StringBuilder();
            // The bundle is appended to the query string as-is. Any escaping must already be
            // present in the value the API returns.
            reqUrl.append(conf.getBaseURL()).append("/lic/request").append("?")
                    .append("bundle").append("=").append(bundle);
            facesContext.getExternalContext().redirect(reqUrl.toString());
        } catch (Exception ex) {
            LOGGER.error("Error building online deactivation request", ex);
            AdminClientActions.handleUnexpectedError();
        }
    }

    public String getDeactivateInput() {
        return deactivateInput;
    }

    public void setDeactivateInput(String deactivateInput) {
        this.deactivateInput = deactivateInput;
    }

    /**
     * Calculates the deactivation request for a manual deactivation.
     */
    public void loadManualDeactivationRequest() {
        try {
            manualDeactivationRequest = ProductLicenseAPI.getManualDeactivationRequest(AdminClientUIUtilities.getAdminUserSession());
        } catch (Exception ex) {
            LOGGER.error("Error retrieving license deactivation request", ex);
            AdminClientActions.handleUnexpectedError();
        }
    }

    public String getManualDeactivationRequest() {
        return manualDeactivationRequest;
    }

    /**
     * Reads the (encoded) response in the textarea on the page and applies it to
     * the server. On success the user is redirected to the unlicensed page.
     */
    public void deactivateLicenseManually() {
        Response response = null;
        try {
            // If the pasted text cannot be parsed, a fixed error message is shown and processing
            // stops before any license change.
            response = LicenseAPI.getResponse(deactivateInput);
        } catch (Exception ex) {
            UIUtilities.addError(getBundle().getString("error.deactivate.response"), true);
            LOGGER.error("Error deactivate license manually", ex);
            deactivateInput = null;
            return;
        }

        try {
            // On success the messages are stored in the session so they survive the redirect. The
            // method then returns without calling prepareForManualActions.
            license = ProductLicenseAPI.processDeactivationResponse(AdminClientUIUtilities.getAdminUserSession(), response);
            UIUtilities.addInfo(getBundle().getString("info.deactivate"));
            SaveHandlerUtilities.addMessagesToSession();
            UIUtilities.sendRedirect("/license/Unlicensed.xhtml");
            return;
        } catch (BundleException lbe) {
            UIUtilities.addError(lbe, true);
        } catch (LicenseException lme) {
            UIUtilities.addError(lme, true);
        } catch (LicenseValidationException lve) {
            UIUtilities.addError(lve, true);
        } catch (Exception ex) {
            LOGGER.error("Error deactivate license manually", ex);
            AdminClientActions.handleUnexpectedError();
        }

        deactivateInput = null;
        prepareForManualActions();
    }

    /**
     * If there is a server response in the session then apply it.
     * 
     * @param response
     */
    private void applyLicenseResponse(Response response) {
        try {
            // Response types other than ACTIVATE and DEACTIVATE are ignored silently.
            if (response.getT().equalsIgnoreCase(RequestType.ACTIVATE.getCode())) {
                LicenseResult lr = ProductLicenseAPI.processActivationResponse(response);

                if (lr.isErrorOccurred()) {
                    UIUtilities.addError(lr.getErrorMessage(), true);
                } else {
                    UIUtilities.addInfo(getBundle().getString("info.activate"));
                }
                // The license is taken from the result whether or not an error occurred.
                license = lr.getLicense();
            } else if (response.getT().equalsIgnoreCase(RequestType.DEACTIVATE.getCode())) {
                license = ProductLicenseAPI.processDeactivationResponse(AdminClientUIUtilities.getAdminUserSession(), response);
                UIUtilities.addInfo(getBundle().getString("info.deactivate"));
            }
        } catch (BundleException ex) {
            UIUtilities.addError(ex);
        } catch (LicenseException ex) {
            UIUtilities.addError(ex);
        } catch (LicenseValidationException ex) {
            UIUtilities.addError(ex);
        } catch (Exception ex) {
            LOGGER.error("Error applying license response", ex);
            AdminClientActions.handleUnexpectedError();
        }
    }

    /**
     * Refreshes the license information.
     *
     * @return null (to allow the page to be ajax-updated without a navigation to
     *             some other page)
     */
    public String refreshLicense() {
        try {
            // The two true flags are passed straight to the API. Their meaning is defined there.
            LicenseRefreshResult result = ProductLicenseAPI.refreshLicense(AdminClientUIUtilities.getAdminUserSession(), 
                    true, true);
            if (result.isValidationError()) {
                UIUtilities.addError(result.getValidationMessage(), true);
            } else if (result.isUpdated()) {
                // This assignment is overwritten by result.getLicense() further down, except on
                // the removed path, which redirects first.
                license = ProductLicenseAPI.getLicense();
                if (result.isRemoved()) {
                    UIUtilities.addWarning(getBundle().getString("info.refresh.removed"));
                    SaveHandlerUtilities.addMessagesToSession();
                    UIUtilities.sendRedirect("/license/Unlicensed.xhtml");
                    // No need to call prepareForManualActions since we redirect
                    return null;
                } else {
                    UIUtilities.addInfo(getBundle().getString("info.refresh.updated"));
                }
            } else {
                UIUtilities.addInfo(getBundle().getString("info.refresh.notupdated"));
            }
            license = result.getLicense();
        } catch (Exception ex) {
            LOGGER.error("Error refreshing license", ex);
            AdminClientActions.handleUnexpectedError();
        }

        prepareForManualActions();
        return null;
    }
    
    /**
     * Refreshes the license TTL
     * 
     * @return null (to allow the page to be ajax-updated without a navigation to
     *             some other page)
     */
    public String refreshTTL() {
        try {
            // The false flag is passed unchanged to the API.
            ProductLicenseAPI.refreshTTL(false);
            UIUtilities.addInfo(getBundle().getString("info.refresh.updated"));
            license = ProductLicenseAPI.getLicense();
        } catch (Exception ex) {
            LOGGER.error("Error validating license", ex);
            UIUtilities.addError(ex);
        }
        prepareForManualActions();
        return null;
    }

    /**
     * @return true if the message about renewing the license should be
     *         displayed
     */
    public boolean isRenewLicenseMessageRendered() {
        if (license != null && license.getOperationMode() != LicenseOperationMode.NONE) {
            return license.getExpirationDate() != null;
        } else {
            return false;
        }
    }
    
    public boolean isLimitedDisasterRecoveryModeMessageRendered() {
        return license.getOperationMode() == LicenseOperationMode.LIMITED;
    }

    public String getRenewLicenseMessage() {
        try {
            // If isExpired throws a ParseException, the code falls through to the "will expire"
            // message. That path formats the expiration date, so it needs a non-null date.
            // isRenewLicenseMessageRendered already checks for that.
            if (license.isExpired()) {
                return getBundle().getString("message.expired");
            }
        } catch (ParseException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        
        String expiration = DPASettings.getCurrentSettings().getDateFormat().format(license.getExpirationDate());
        return MessageFormat.format(getBundle().getString("message.willExpire"), expiration);
    }

    /**
     * Calculates the manual activation or deactivation request.
     */
    private void prepareForManualActions() {
        // Any license not in LIMITED mode gets a deactivation request. No license, or a LIMITED
        // one, gets an activation request.
        if (this.license != null && this.license.getOperationMode() != LicenseOperationMode.LIMITED) {
            loadManualDeactivationRequest();
        } else {
            loadManualActivationRequest();
        }
    }
    
    /**
     * Refresh button is shown if the user is licensed and if the user has the
     * correct action.
     * 
     * @return true if refresh button should be rendered
     */
    public boolean isRefreshRendered() {
        // This is shown for any non-LIMITED license, or a LIMITED license in ONLINE mode, and only
        // if the user has the refresh action.
        return license != null
                && (license.getOperationMode() != LicenseOperationMode.LIMITED || 
                        (license.getOperationMode() == LicenseOperationMode.LIMITED && license.getLicenseMode() == ModeType.ONLINE))
                && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_REFRESH);
    }

    /**
     * Manual refresh button is shown if the user is licensed and if the user
     * has the correct action. It is not shown in restricted mode.
     * 
     * @return true if manual refresh button should be rendered
     */
    public boolean isManualRefreshRendered() {
        if (SystemInfo.isRestrictedMode()) {
            return false;
        }

        return isRefreshRendered();
    }

    /**
     * Deactivate button is shown if the user is licensed and if the user has
     * the correct action.
     * 
     * @return true if deactivate button should be rendered
     */
    public boolean isDeactivateRendered() {
        if (SystemInfo.isRestrictedMode()) {
            return false;
        }

        return license != null && (license.getOperationMode() != LicenseOperationMode.LIMITED || 
                    (license.getOperationMode() == LicenseOperationMode.LIMITED && license.getLicenseMode() == ModeType.ONLINE))
                        && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_CHANGESTATUS);
    }
    
    /**
     * Limited disaster recovery button is only shown if the license is in
     * limited operation and standard mode.
     * 
     * @return true if limited dr button should be rendered
     */
    public boolean isLimitedDisasterRecoveryRendered() {
        return license != null
                && license.getOperationMode() == LicenseOperationMode.LIMITED
                        && license.getLicenseMode() == ModeType.STANDARD
                                && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_CHANGESTATUS);
    }
    
    /**
     * Only show the refresh TTL if the license is not in full operation
     * mode and is in online mode.
     *
     * @return true if license exists, online, and not in full operation mode
     */
    public boolean isRefreshTTLRendered() {
        // This covers any operation mode other than FULL, in ONLINE mode, including LIMITED.
        return license != null
                && (license.getOperationMode() != LicenseOperationMode.FULL
                && license.getLicenseMode() == ModeType.ONLINE)
                && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_REFRESH);
    }

    /**
     * Manual activate button is shown if there is no license or the license is
     * limited in standard mode, and if the user has the correct action. It is
     * not shown in restricted mode.
     * 
     * @return true if manual activate button should be rendered
     */
    public boolean isManualActivateRendered() {
        if (SystemInfo.isRestrictedMode()) {
            return false;
        }

        // The button shows when there is no license, or when the license is LIMITED and STANDARD.
        // It is the opposite case of the refresh and deactivate buttons.
        return (license == null || (license.getOperationMode() == LicenseOperationMode.LIMITED && license.getLicenseMode() == ModeType.STANDARD))
                        && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_CHANGESTATUS);
    }

    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.license.License", AdminClientUIUtilities.getCurrentLanguage());
    }
    
    /**
     * Counts the visible buttons, 0 to 3, for the layout's column count. For example, a
     * non-LIMITED ONLINE license for a user with both actions gives 2 (refresh and deactivate),
     * because refresh TTL needs a mode other than FULL.
     */
    public int getLicenseButtonColumns() {
        int i = 0;

        if (isRefreshRendered()) {
            i++;
        }

        if (isDeactivateRendered()) {
            i++;
        }

        if (isRefreshTTLRendered()) {
            i++;
        }

        return i;
    }
}
