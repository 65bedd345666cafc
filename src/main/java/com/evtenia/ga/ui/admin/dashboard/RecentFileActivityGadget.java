package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentFileActivitySettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.ga.ui.core.logs.RecentFileActivityUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface class to implement the Recent File Activity gadget.
 */
public class RecentFileActivityGadget extends GadgetUI {

    /**
     * Used only to log failures while loading activity.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(RecentFileActivityGadget.class);
    private static final String PREVIEW_IMAGE_NAME = "recentfileactivity.png";

    /**
     * Starts with default settings until a saved settings map is loaded into it.
     */
    private RecentFileActivitySettingsVO settings = new RecentFileActivitySettingsVO();
    /**
     * Stays null until a load succeeds; if the first load fails it stays null, not empty.
     */
    private List<RecentFileActivityUI> activities = null;
    /**
     * Holds the row chosen most recently, kept after the redirect is issued.
     */
    private RecentFileActivityUI selectedActivity = null;

    /**
     * Creates a new instance of this class.
     */
    public RecentFileActivityGadget() {
    }

    /**
     * Creates a new instance of this class, specifying whether the dashboard may be managed, and the dashboard.
     * @param manageDashboard  Specifies whether the user may manage the dashboard.
     * @param dashboardUI  The DashboardUI object for this gadget.
     */
    public RecentFileActivityGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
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
        return GadgetType.RECENT_FILE_ACTIVITY.getCode();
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
        loadActivity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthorized() {
        // The gadget is shown if the user can view the logs of any one module; loadActivity later
        // narrows the modules to those this user may see.
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW) ||
            AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return RecentFileActivityGadget.getBundleString("gadget.title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPreviewImage() {
        return RecentFileActivityGadget.PREVIEW_IMAGE_NAME;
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
        // There is no single target page, so the go-to link is off and its URL is null.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGoToLinkUrl() {
        return null;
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
        loadActivity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSettings() {
        boolean success = true;
        // Rows must be between 1 and 100 inclusive, the same bound the other recent-item gadgets
        // use.
        if ((settings.getRows() < 1) || (settings.getRows() > 100)) {
            success = false;
            UIUtilities.addError(RecentFileActivityGadget.getBundleString("error.rowsRange"), true);
        }
        return success;
    }

    /*******
     * Getters and Setters
     *******/

    /**
     * Returns the settings object for this gadget.
     * @return an instance of the RecentFileActivitySettingsVO class
     */
    public RecentFileActivitySettingsVO getSettings() {
        return this.settings;
    }

    /**
     * Sets the settings for this gadget.
     * @param settings the settings object to apply to this gadget
     */
    public void setSettings(RecentFileActivitySettingsVO settings) {
        this.settings = settings;
    }
    /**
    * Gets the list of recent file activity entries to display.
    * @return The list of activity entries to display.
    */
    public List<RecentFileActivityUI> getActivities() {
        return this.activities;
    }

    /*******
     * Utility methods for this class.
     *******/

    /**
     * Load the file activity for the gadget.
     */
    private void loadActivity() {
        try {
            List<GlobalLogIndexVO> data = new ArrayList<GlobalLogIndexVO>();
            // Authorization here uses the numeric user id, not the username.
            int user = AdminClientUIUtilities.getCurrentUserId();
            // Drops configured modules the user may not view, so the query never returns entries
            // from modules the user cannot access.
            List<GlobalIndexModule> modules = GlobalIndexUtilities.getAuthorizedModuleList(settings.getModuleList(), user);
            // With no permitted modules the query is skipped and the table shows empty.
            if (modules.size() > 0) {
                data = JobFileAuditAPI.getRecentFileActivity(
                    modules, settings.getSeverityList(), settings.getRows(), dashboard.getDomains());
            }
            // Built only after the query succeeds, so a failure keeps the previous list.
            activities = new ArrayList<RecentFileActivityUI>();
            for (GlobalLogIndexVO d : data) {
                RecentFileActivityUI ui = new RecentFileActivityUI(d);
                activities.add(ui);
            }
        } catch (Exception e) {
            // The error is reported and logged without being rethrown, so other gadgets still
            // render.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Called when the User selects an activity row; redirects to the Global Search page.
     * @param e the JSF action event
     */
    public void rowClicked(ActionEvent e) {
        selectedActivity = (RecentFileActivityUI) TableUtilities.getSelectedRowObject(e);
        // Go to the Global Search page filtered by the selected user and module.
        String url = null;
        String path = null;
        String params = null;
        StringBuffer sb = new StringBuffer("/goanywhere/logs/GlobalSearch.xhtml");
        // Both values are URL-encoded because they are placed inside a single-quoted script
        // string.
        sb.append("?u=" + encodeParam(selectedActivity.getUser()));
        sb.append("&m=" + encodeParam(selectedActivity.getModuleCode()));
        url = sb.toString();
        // tell the client to redirect to the specified URL
        UIUtilities.executeScript("window.location.href='" + url + "'");
    }

    /**
     * Returns the list of modules from which the user may choose.
     *
     * @return the list of modules, as SelectItem instances
     */
    public List<SelectItem> getAvailableModules() {
        // Get the list of available modules.
        List<GlobalIndexModule> modules = settings.getAvailableModuleList();
        // Now load the available modules into a list of SelectItems to sort them.
        List<SelectItem> options = new ArrayList<SelectItem>(modules.size());
        // Labels come from the bundle, so every available module needs an "option.module.<name>"
        // key.
        for (GlobalIndexModule module : modules) {
            // The resource key consists of the prefix "option.module." followed by
            // the module name.
            String label = RecentFileActivityGadget.getBundleString("option.module." + module.getName());
            options.add(new SelectItem(module.getCode(), label));
        }
        // Sorted after localizing, so the order follows the labels shown in the user's language.
        Collections.sort(options, new SelectItemComparator());
        return options;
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
            "com.evtenia.ga.ui.admin.dashboard.RecentFileActivityGadget",
            AdminClientUIUtilities.getCurrentLanguage());
        return resources.getString(key);
    }

}
