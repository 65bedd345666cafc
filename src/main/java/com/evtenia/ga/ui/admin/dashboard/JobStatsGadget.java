/*
 * Builds a dashboard gadget that shows job counts by state (active, successful, failed, cancelled)
 * as a pie chart for a configured date range. loadGadgetView and refresh query JobAPI into stats,
 * limited to the current user unless all jobs may be managed, and getChartData turns stats into a
 * PrimeFaces pie model. A slice click goes through chartDataSelect, which maps the slice position
 * back to a jobs page, stores it in navigateUrl and sends the browser there by script. The slice
 * order in the model and the index checks in chartSelected must stay aligned.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.JobStatsSettingsVO;
import com.evtenia.ga.projects.JobStats;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.Map;
import java.util.ResourceBundle;

import org.primefaces.event.ItemSelectEvent;
import org.primefaces.model.chart.PieChartModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gadget to display a Job Status View.
 */
public class JobStatsGadget extends GadgetUI
{
    //=======================================================================
    //Class Variables
    private static Logger LOGGER = LoggerFactory.getLogger(JobStatsGadget.class);

    //=======================================================================
    //Constants
    private static final String PREVIEW_IMAGE_NAME = "jobstats.png";

    //=======================================================================
    //Member Variables
    private JobStatsSettingsVO settings = new JobStatsSettingsVO();
    private JobStats stats = null;
    /**
     * Holds the last page chosen from a slice click; it is set just before the redirect script
     * runs.
     */
    private String navigateUrl = null;

    //=======================================================================
    //Constructors
    public JobStatsGadget()
    {}

    public JobStatsGadget(Boolean manageDashboard, DashboardUI dashboard)
    {
        super(manageDashboard.booleanValue(), dashboard);
    }

    //=======================================================================
    //GadgetUI Implementation
    public String getGadgetCode()
    {
        return(GadgetType.JOB_STATS.getCode());
    }

    public void setSettingsMap(Map<String, String> settings)
    {
        this.settings.loadSettings(settings);
    }

    public void loadGadgetView()
    {
        loadStatistics();
    }

    public boolean isAuthorized()
    {
        return(AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW));
    }

    public String getTitle()
    {
        return(getBundleString("gadget.title"));
    }

    public String getPreviewImage()
    {
        return(PREVIEW_IMAGE_NAME);
    }

    public boolean isEditEnabled()
    {
        return(true);
    }

    public boolean isRefreshEnabled()
    {
        return(true);
    }

    public boolean isGoToLinkEnabled()
    {
        return(false);
    }

    public String getGoToLinkUrl()
    {
        return(null);
    }

    public Map<String, String> getSettingsMap()
    {
        return(settings.getSettingMap());
    }

    public void refresh()
    {
        loadStatistics();
    }

    public boolean validateSettings()
    {
        return(true);
    }

    //=======================================================================
    //Getters/Setters
    public boolean isRetrieveStats()
    {
        // Returns true until the first load has run. A failed load still leaves stats non-null, so
        // it turns false either way.
        return(stats == null);
    }

    public JobStats getStats()
    {
        return(stats);
    }

    private void loadStatistics()
    {
        try
        {
            // Only DAOException is caught here; any other exception from range parsing or the
            // query propagates to the caller.
            DateRange range = new DateRange(DateRangeType.parse(settings.getRange()));

        	// Limit to the current user's jobs unless all jobs may be managed
        	if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS))
        	{
        		stats = JobAPI.getJobStats(AdminClientUIUtilities.getAdminUserSession(),range,AdminClientUIUtilities.getCurrentUser(),dashboard.getDomains());
        	}
        	else
        	{
        		// Passing null in place of the current user is the unrestricted case chosen by the
        		// permission check above.
        		stats = JobAPI.getJobStats(AdminClientUIUtilities.getAdminUserSession(),range,null,dashboard.getDomains());
        	}
        }
        catch(DAOException e)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
            // An empty JobStats replaces the failed result so that stats is not left null for
            // getChartData.
            stats = new JobStats();
        }
    }

    public PieChartModel getChartData()
    {
    	// This needs a prior load: while stats is still null, getPieDataSet would dereference
    	// null.
    	return getPieDataSet(getStats());
    }

    private PieChartModel  getPieDataSet(JobStats stats)
    {
        PieChartModel model = new PieChartModel();
        model.setLegendPosition("w");
        model.setShowDataLabels(true);
        model.setDataFormat("value");
        model.setDiameter(135);
        model.setShadow(false);
        // Colors apply in the order the slices are set below, so active, successful, failed and
        // cancelled each keep their color. Reordering the set calls shifts both the colors and the
        // click mapping.
        model.setSeriesColors("034ea2,3c8214,b32727,3d444c");

        model.set(getBundleString("status.active"),stats.getActive());
        model.set(getBundleString("status.successful"),stats.getSuccessful());
        model.set(getBundleString("status.failed"),stats.getFailed());
        model.set(getBundleString("status.cancelled"),stats.getCancelled());
        return(model);
    }

    public void chartDataSelect(ItemSelectEvent event)
    {
    	// The item index is the slice position in the model, from 0 for active through 3 for
    	// cancelled.
    	int index=event.getItemIndex();

    	DateRangeType dateRangeType = DateRangeType.parse(settings.getRange());
    	chartSelected(index,dateRangeType.getDays());
    }

    /**
     * Index 0 goes straight to the active jobs page with no filter. Indexes 1 to 3 open the
     * completed jobs page filtered by S, F or C over the range in days. For example, index 2 with
     * a 7-day range builds a CompletedJobs link carrying dateRange=7 and status=F.
     */
    private void chartSelected(int index,int dateRange)
    {
    	String url = null;
    	String status = null;

    	if(index == 0)
    	{
    		this.navigateUrl="/goanywhere/jobs/ActiveJobs.xhtml";
    		UIUtilities.executeScript("window.location.href='" +  navigateUrl + "'");
    		return;
    	}
    	else if(index == 1)
    	{
    		 url="/goanywhere/jobs/CompletedJobs.xhtml";
    		 status = "S";

    	}
    	else if(index == 2)
    	{
    		 url="/goanywhere/jobs/CompletedJobs.xhtml";
    		 status = "F";
    	}
    	else if(index == 3)
    	{
    		 url="/goanywhere/jobs/CompletedJobs.xhtml";
    		 status = "C";
    	}

    	StringBuffer sb = new StringBuffer(url);
    	sb.append("?dateRange="+dateRange);
    	sb.append("&");
    	sb.append("&");
    	sb.append("status="+status);

    	this.navigateUrl = sb.toString();
    	UIUtilities.executeScript("window.location.href='" +  navigateUrl + "'");

    }

    //=======================================================================
    //Getters/Setters
    public JobStatsSettingsVO getSettings()
    {
        return settings;
    }

    public void setSettings(JobStatsSettingsVO settings)
    {
        this.settings = settings;
    }

    public String getNavigateUrl()
    {
        return navigateUrl;
    }

    public void setNavigateUrl(String navigateUrl)
    {
        this.navigateUrl = navigateUrl;
    }

    protected static String getBundleString(String name)
    {
        return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.JobStatsGadget",AdminClientUIUtilities.getCurrentLanguage()).getString(name));
    }
}
