/*
 * Supplies a dashboard gadget with fixed content: it is always authorized, has no settings, cannot
 * be edited, refreshed or linked, and its view loading, refresh and settings setter do nothing.
 * Its only changing parts are the title, read from the GettingStartedGadget resource bundle in the
 * current user's language, and the license button check, which fetches the product license lazily
 * and keeps it in a field for later calls. The dashboard recognises it through the GETTING_STARTED
 * gadget code.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.license.gen2.License;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Gadget to display Getting Started information.
 */
public class GettingStartedGadget extends GadgetUI
{
    private static final String PREVIEW_IMAGE_NAME = "gettingstarted.png";
    /**
     * Cache for the product license. It stays null until isLicenseItemRendered finds one, so while
     * no license exists the lookup is repeated on every call.
     */
    private License license = null;

    //=======================================================================
    //Constructors
    public GettingStartedGadget()
    {}

    public GettingStartedGadget(Boolean manageDashboard, DashboardUI dashboard)
    {
        // Unboxing throws NullPointerException when manageDashboard is null.
        super(manageDashboard.booleanValue(), dashboard);
    }

    /**
     * Returns a fixed external portal address for the page to link to; no settings or state affect
     * it.
     */
    public String getInsidersWebSite()
    {
        return "https://portal.vendor.example/";
    }

    //=======================================================================
    //GadgetUI Implementation
    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isAuthorized()
     */
    public boolean isAuthorized()
    {
        return true;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isEditEnabled()
     */
    public boolean isEditEnabled()
    {
        return false;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isRefreshEnabled()
     */
    public boolean isRefreshEnabled()
    {
        return false;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isGoToLinkEnabled()
     */
    public boolean isGoToLinkEnabled()
    {
        return false;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getGoToLinkUrl()
     */
    public String getGoToLinkUrl()
    {
        return null;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getGadgetCode()
     */
    public String getGadgetCode()
    {
        return GadgetType.GETTING_STARTED.getCode();
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getTitle()
     */
    public String getTitle()
    {
        return getBundleString("gadget.title");
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getPreviewImage()
     */
    public String getPreviewImage()
    {
        return PREVIEW_IMAGE_NAME;
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getSettingsMap()
     */
    public Map<String, String> getSettingsMap()
    {
        // Returns a fresh empty map on each call because the gadget keeps no settings, and
        // setSettingsMap discards whatever it is given.
        return new HashMap<String, String>();
    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#setSettingsMap(java.util.Map)
     */
    public void setSettingsMap(Map<String, String> settings)
    {

    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#loadGadgetView()
     */
    public void loadGadgetView()
    {

    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#refresh()
     */
    public void refresh()
    {

    }

    /**
     * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#validateSettings()
     */
    public boolean validateSettings()
    {
        return true;
    }

    /* Render license button */
    public boolean isLicenseItemRendered()
    {
        if(license == null)
        {
            license = ProductLicenseAPI.getLicense();
        }
        // The button shows only when no license was found and the user holds LICENSE_CHANGESTATUS.
        // Once a license is cached, the && short-circuits to false without asking the permission
        // check.
        return(license == null && AdminClientUIUtilities.doesUserHaveAction(IAMAction.LICENSE_CHANGESTATUS));
    }

    protected static String getBundleString(String name)
    {
        // ResourceBundle.getBundle throws MissingResourceException when the bundle or the key is
        // absent, so an unknown name fails the call instead of returning null.
        return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.GettingStartedGadget",AdminClientUIUtilities.getCurrentLanguage()).getString(name));
    }
}
