package com.evtenia.ga.ui.admin.wcbrand;

import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.File;
import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Read-only bean for showing an existing brand's details; it holds the brand it was given without
 * copying it.
 */
public class ViewWebClientBrandForm implements Serializable {

    private static final long serialVersionUID = -2298234512311803847L;

    private WebClientBrandVO brand = null;

    /**
     * Bean for viewing the various details for an existing brand.
     * 
     */
    public ViewWebClientBrandForm(WebClientBrandVO brand) {
        this.brand = brand;
    }

    /**
     * @return - the folder which is used to store custom web client files.
     */
    public File getCustomFolder() {
        return GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER;
    }

    /**
     * @return the webClientBrand.
     */
    public WebClientBrandVO getBrand() {
        return brand;
    }

    /**
     * @return the backgroundImageType label as String.
     */
    public String getImageLabel() {
        return brand.getBackgroundImageType().getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @return the loginPanelAlignment label as String.
     */
    public String getLoginPanelAlignmentLabel() {
        return brand.getLoginPanelAlignment().getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @return the headerLogo label as String.
     */
    public String getHeaderLogoLabel() {
        return brand.getHeaderLogoType().getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @return the loginLogo label as String.
     */
    public String getLoginLogoLabel() {
        return brand.getLoginLogoType().getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * util method to get the name for the specific language name.
     * 
     * @param language
     *            as String.
     * @return as String.
     */
    public String getLanguageName(String language) {
        return getBundleString("lang." + language);
    }

    /**
     * @param key
     *            The key.
     * @return The String for the current language.
     */
    private static String getBundleString(String key) {
        // The bundle name's package is "wcbrands", which differs from this class's package.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages", AdminClientUIUtilities.getCurrentLanguage())
                .getString(key);
    }
}
