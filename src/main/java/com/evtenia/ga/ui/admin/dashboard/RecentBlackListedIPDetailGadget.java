package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.SystemBlacklistDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentBlackListedIPDetailSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface class to implement the recent blacklisted ips gadget.
 */
public class RecentBlackListedIPDetailGadget extends GadgetUI {

    /**
     * Shared by every instance; used only to log failures while loading the table.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(RecentBlackListedIPDetailGadget.class);
    private static final String PREVIEW_IMAGE_NAME = "recentBlackListedIPDetail.png";

    /**
     * Starts with default settings so the gadget can load before any saved settings map is
     * applied.
     */
    private RecentBlackListedIPDetailSettingsVO settings = new RecentBlackListedIPDetailSettingsVO();
    /**
     * Stays null until the first load; after that it is never null, because the load sets an empty
     * list before querying.
     */
    private List<SystemBlacklistVO> blacklistedIps = null;

    /**
     * Creates a new instance of this class.
     */
    public RecentBlackListedIPDetailGadget() {
    }

    /**
     * Creates a new instance of this class, specifying whether the dashboard may be managed, and the dashboard.
     * 
     * @param manageDashboard  Specifies whether the user may manage the dashboard.
     * @param dashboardUI  The DashboardUI object for this gadget.
     */
    public RecentBlackListedIPDetailGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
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
        return GadgetType.RECENT_BLACKLISTED_IPS.getCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSettingsMap(Map<String, String> settingsMap) {
        // Merges the saved map into the existing settings object rather than replacing it.
        this.settings.loadSettings(settingsMap);    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadGadgetView() {
        // Shares one loader with refresh so both paths fill the table the same way.
        loadBlackListedIPs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthorized() {
        // Hidden unless the user may view the automatic IP block list that the go-to link opens.
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AUTOIPBLACKLIST_VIEW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return RecentBlackListedIPDetailGadget.getBundleString("gadget.title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPreviewImage() {
        return RecentBlackListedIPDetailGadget.PREVIEW_IMAGE_NAME;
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
        return "/security/ipfilter/AutoBlockList.xhtml";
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
        loadBlackListedIPs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSettings() {
        // This gadget has no bounded settings to check, so any stored range is accepted here.
        boolean success = true;
        return success;
    }

    /*******
     * Getters and Setters
     *******/

    /**
     * Returns the settings object for this gadget.
     * @return an instance of the RecentBlackListedIPDetailSettingsVO class
     */
    public RecentBlackListedIPDetailSettingsVO getSettings() {
        return this.settings;
    }

    /**
     * Sets the settings for this gadget.
     * @param settings the RecentBlackListedIPDetailSettingsVO object to use
     */
    public void setSettings(RecentBlackListedIPDetailSettingsVO settings) {
        this.settings = settings;
    }

    /**
     * Gets the list of Black listed IPs to be displayed in the table on this gadget.
     * @return the list of blacklisted IPs.
     */
    public List<SystemBlacklistVO> getBlackListedIps() {
        return blacklistedIps;
    }

    /*******
     * Utility methods for this class.
     *******/

    /**
     * Load blacklisted IPs for this gadget.
     */
    private void loadBlackListedIPs() {
        // An empty list is set first so that a failed query still leaves an empty table rather
        // than a null or stale one.
        this.blacklistedIps = new ArrayList<>();
        try {
            this.blacklistedIps = getBlacklistedIpList();
        } catch (Exception ex) {
            // The error is reported to the user and logged, but never rethrown, so one failing
            // gadget does not break the dashboard.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    private List<SystemBlacklistVO> getBlacklistedIpList() throws DAOException {

        // The stored range code picks the time window; the entries come from a window computed at
        // call time, so each refresh moves it forward.
        DateRangeType rangeType = DateRangeType.parse(settings.getRange());
        DateRange dateRange = new DateRange(rangeType);

        // All entries in the window are returned, since this gadget has no row limit setting.
        List<SystemBlacklistVO> results = SystemBlacklistDAOImpl.getInstance().getEntries(
           dateRange.getStartTime(), dateRange.getEndTime());

        return results;
    }

    protected static String getBundleString(String key) {
        // The bundle is looked up on every call, using the current user's language.
        ResourceBundle resources = ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.dashboard.RecentBlackListedIPDetailGadget",
            AdminClientUIUtilities.getCurrentLanguage());
        // Throws MissingResourceException if the key is absent for that language.
        return resources.getString(key);
    }

}
