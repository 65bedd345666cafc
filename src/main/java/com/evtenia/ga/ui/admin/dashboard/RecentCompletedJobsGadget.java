package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentCompletedJobsSettingsVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface class to implement the recent completed jobs gadget.
 */
public class RecentCompletedJobsGadget extends GadgetUI {

    private static Logger LOGGER = LoggerFactory.getLogger(RecentCompletedJobsGadget.class);
    private static final String PREVIEW_IMAGE_NAME = "recentCompletedJobs.png";

    /**
     * Starts with default settings until a saved settings map is loaded into it.
     */
    private RecentCompletedJobsSettingsVO settings = new RecentCompletedJobsSettingsVO();
    /**
     * Stays null until the first load; getGoToLinkUrl checks for null for that reason.
     */
    private List<JobVO> completedJobs = null;

    /**
     * Creates a new instance of this class.
     */
    public RecentCompletedJobsGadget() {
    }

    /**
     * Creates a new instance of this class, specifying whether the dashboard may be managed, and the dashboard.
     * 
     * @param manageDashboard  Specifies whether the user may manage the dashboard.
     * @param dashboardUI  The DashboardUI object for this gadget.
     */
    public RecentCompletedJobsGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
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
        return GadgetType.RECENT_COMPLETED_JOBS.getCode();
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
        loadJobs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthorized() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return RecentCompletedJobsGadget.getBundleString("gadget.title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPreviewImage() {
        return RecentCompletedJobsGadget.PREVIEW_IMAGE_NAME;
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
        // The selected statuses are passed as one comma-separated value so the target page applies
        // the same filter.
        String url = "/jobs/CompletedJobs.xhtml?status=" +
            StringUtilities.stringArrayToCSV(settings.getStatus());
        // Determine date range by which to filter, if any records to be shown.
        if (this.completedJobs != null && completedJobs.size() > 0) {
            // The link window starts at the start of today and is pulled back to the earliest job
            // shown. For example, if the oldest listed job started yesterday at 09:00, "from"
            // becomes that time; "to" is always the end of today.
            DateRange dr = new DateRange(DateRangeType.TODAY);
            Date earliestTimestamp = dr.getStartDate();
            for (JobVO record : completedJobs) {
                // Assumes every listed job has a non-null start time.
                if (record.getStartTime().before(earliestTimestamp)) {
                    earliestTimestamp = record.getStartTime();
                }
            }
            Date latestTimestamp = dr.getEndDate();
            // Both bounds are sent as epoch milliseconds.
            url += "&from=" + earliestTimestamp.getTime();
            url += "&to=" + latestTimestamp.getTime();
        }
        return url;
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
        loadJobs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateSettings() {
        boolean success = true;
        // Rows must be between 1 and 100 inclusive; 0 or 101 is rejected with a localized message.
        if ((settings.getRows() < 1) || (settings.getRows() > 100)) {
            success = false;
            UIUtilities.addError(RecentCompletedJobsGadget.getBundleString("error.rowsRange"), true);
        }
        return success;
    }

    /*******
     * Getters and Setters
     *******/

    /**
     * Returns the settings object for this gadget.
     * @return an instance of the RecentCompletedJobsSettingsVO class
     */
    public RecentCompletedJobsSettingsVO getSettings() {
        return this.settings;
    }

    /**
     * Sets the settings for this gadget.
     * @param settings the RecentCompletedJobsSettingsVO object to use
     */
    public void setSettings(RecentCompletedJobsSettingsVO settings) {
        this.settings = settings;
    }

    /**
     * Gets the list of jobs to be displayed in the table on this gadget.
     * @return the list of jobs.
     */
    public List<JobVO> getCompletedJobs() {
        return completedJobs;
    }

    /*******
     * Utility methods for this class.
     *******/

    /**
     * Load completed jobs for this gadget.
     */
    private void loadJobs() {
        this.completedJobs = new ArrayList<>();
        String username = null;
        // Users without the manage-all-jobs right see only their own jobs; a null username means
        // no user filter.
        if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)) {
            username = AdminClientUIUtilities.getCurrentUser();
        }
        try {
            // The row count caps the list; the status and dashboard domains narrow it further.
            completedJobs = JobAPI.getRecentCompletedJobs(
                settings.getRows(), username, settings.getStatus(), dashboard.getDomains());
        } catch (Exception ex) {
            // The error is reported and logged but not rethrown, leaving the empty list set above.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(ex.getMessage(), ex);
        }
    }

        /**
     * Called when the User selects a log entry and wishes to manage that entry
     * @param e the JSF action event
     */
    public void jobIdClicked(ActionEvent e) {
        // The selected row comes from the table that fired the event.
        JobVO log = (JobVO) TableUtilities.getSelectedRowObject(e);
        // Go to the Completed Jobs page and auto load the specified log entry.
        String url = null;
        String path = null;
        String params = null;
        StringBuffer sb = new StringBuffer("/goanywhere/jobs/CompletedJobs.xhtml");
        // The job id goes into the URL unencoded, and the URL is placed inside a single-quoted
        // script string.
        sb.append("?id=" + log.getId());
        url = sb.toString();
        // tell the client to redirect to the specified URL
        UIUtilities.executeScript("window.location.href='" + url + "'");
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
            "com.evtenia.ga.ui.admin.dashboard.RecentCompletedJobsGadget",
            AdminClientUIUtilities.getCurrentLanguage());
        return resources.getString(key);
    }

}
