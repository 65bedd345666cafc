package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentSecureMailActivitySettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.securemail.PackageUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface class to implement the recent secure mail activity gadget.
 */
public class RecentSecureMailActivityGadget extends GadgetUI {

    /**
     * Used only to log unexpected failures while loading packages.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(RecentSecureMailActivityGadget.class);
    private static final String PREVIEW_IMAGE_NAME = "recentsecuremail.png";

    /**
     * Starts with default settings until a saved settings map is loaded into it.
     */
    private RecentSecureMailActivitySettingsVO settings = new RecentSecureMailActivitySettingsVO();
    /**
     * Stays null until the first load; after that it is at least empty.
     */
    private List<PackageUI> packages = null;
    /**
     * Holds the package chosen most recently, kept after the redirect is issued.
     */
    private PackageUI selectedPackage = null;

    /**
     * Creates a new instance of this class.
     */
    public RecentSecureMailActivityGadget() {
    }

    /**
     * Creates a new instance of this class, specifying whether the dashboard may be managed, and the dashboard.
     * 
     * @param manageDashboard  Specifies whether the user may manage the dashboard.
     * @param dashboardUI  The DashboardUI object for this gadget.
     */
    public RecentSecureMailActivityGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
        // Unboxing throws NullPointerException if manageDashboard is null.
        super(manageDashboard.booleanValue(), dashboardUI);
    }

    /*******
     * Methods required by implementing GadgetUI.
     *******/

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGadgetCode() {
        return GadgetType.RECENT_SECUREMAIL_PACKAGES.getCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSettingsMap(Map<String, String> settingsMap) {
        this.settings.loadSettings(settingsMap);    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadGadgetView() {
        loadPackages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthorized() {
        // Hidden unless the user may view Secure Mail, which also guards the Package Manager page
        // it links to.
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SECUREMAIL_VIEW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return RecentSecureMailActivityGadget.getBundleString("gadget.title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPreviewImage() {
        return RecentSecureMailActivityGadget.PREVIEW_IMAGE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGoToLinkEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGoToLinkUrl() {
        return "/securemail/PackageManager.xhtml";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getSettingsMap() {
        return this.settings.getSettingMap();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        loadPackages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSettings() {
        boolean success = true;
        // Rows must be between 1 and 100 inclusive; values outside that range add a localized
        // error.
        if ((settings.getRows() < 1) || (settings.getRows() > 100)) {
            success = false;
            UIUtilities.addError(RecentSecureMailActivityGadget.getBundleString("error.rowsRange"), true);
        }
        return success;
    }

    /*******
     * Getters and Setters
     *******/

    /**
     * Returns the settings object for this gadget.
     * @return an instance of the RecentSecureMailActivitySettingsVO class
     */
    public RecentSecureMailActivitySettingsVO getSettings() {
        return this.settings;
    }

    /**
     * Sets the settings for this gadget.
     * @param settings the settings object to apply to this gadget
     */
    public void setSettings(RecentSecureMailActivitySettingsVO settings) {
        this.settings = settings;
    }
    /**
    * Gets the list of secure mail packages to display.
    * @return The list of packages to display.
    */
    public List<PackageUI> getPackages() {
        return this.packages;
    }

    /**
     * Sets the list of Packages to display on the gadget.
     * @param packages The list of packages that should display.
     */
    public void setUsers(List<PackageUI> packages) {
        // Despite its name, this replaces the package list, and the next load overwrites it.
        this.packages = packages;
    }

    /*******
     * Utility methods for this class.
     *******/

    /**
     * Gets the most recent packages for the gadget.
     */
    private void loadPackages() {
        // Reset before the query so that any failure, including no data, leaves an empty list.
        this.packages = new ArrayList<PackageUI>();
        try {
            List<PackageVO> data = new ArrayList<PackageVO>();
            // Returns at most the configured number of rows, limited to the dashboard's domains.
            data = SecureMailAPI.getRecentPackages(this.settings.getRows(), dashboard.getDomains());
            for (PackageVO d : data) {
                // Rows are always built with an English locale, whatever the user's language.
                PackageUI ui = new PackageUI(Locale.ENGLISH, d);
                packages.add(ui);
            }
        } catch (NoDataFoundException ndfe) {
            // Nothing to do, just don't add anything to our collection.
        } catch (Exception e) {
            // Reported and logged without rethrowing, so other gadgets still render.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Called when the User selects a package row; redirects to the Package Manager page.
     * @param e the JSF action event
     */
    public void rowClicked(ActionEvent e) {
        this.selectedPackage = (PackageUI) TableUtilities.getSelectedRowObject(e);
        // Go to the Package Manager page for the selected package's user and modification time.
        String url = null;
        String path = null;
        String params = null;
        StringBuffer sb = new StringBuffer("/goanywhere/securemail/PackageManager.xhtml");
        // Both values are URL-encoded because they go inside a single-quoted script string; a null
        // date becomes the text "null".
        sb.append("?u=" + encodeParam(selectedPackage.getUser()));
        sb.append("&m=" + encodeParam(selectedPackage.getModifiedOn()));
        url = sb.toString();
        // tell the client to redirect to the specified URL
        UIUtilities.executeScript("window.location.href='" + url + "'");
    }

    /**
     * URL-encodes a value so it can be placed safely in the redirect script.
     */
    private static String encodeParam(Object value) {
        try {
            // String.valueOf turns null into the text "null" instead of failing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported by the platform, so this branch does not normally run.
            return "";
        }
    }

    /**
     * Gets from the resource bundle the value associated with the given key.
     *
     * @param key  The key to find in the resource bundle.
     *
     * @return  The string associated with the key.
     */
    protected static String getBundleString(String key) {
        // The bundle is looked up on every call, in the current user's language; a missing key
        // throws MissingResourceException.
        ResourceBundle resources = ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.dashboard.RecentSecureMailActivityGadget",
            AdminClientUIUtilities.getCurrentLanguage());
        return resources.getString(key);
    }

}
