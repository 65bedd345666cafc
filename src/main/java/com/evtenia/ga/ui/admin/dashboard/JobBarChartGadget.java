/*
 * Builds a dashboard gadget that charts job counts as bars over a configured date range, bucketed
 * by hour, weekday, day of month or month. Stored settings are loaded into a
 * JobBarChartSettingsVO. loadGadgetView and refresh then turn its range and bucket type into a
 * timestamp window, query JobAPI and keep the result in stats. getChartData reads stats to build
 * the PrimeFaces bar model, so one of those loads must run first. The same status filter from
 * reviewStatus feeds both the query and the link to the completed-jobs page.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.JobBarChartSettingsVO;
import com.evtenia.ga.projects.JobBarChartActivity;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;

import java.sql.Timestamp;
import java.util.Map;
import java.util.ResourceBundle;

import org.primefaces.model.chart.Axis;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.ChartSeries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gadget to display a Job bar chart.
 */
public class JobBarChartGadget extends GadgetUI
{
	private static Logger LOGGER = LoggerFactory.getLogger(JobBarChartGadget.class);

	//=======================================================================
    //Constants
    private static final String PREVIEW_IMAGE_NAME = "jobbarchart.png";

    //=======================================================================
    //Member Variables
    private JobBarChartSettingsVO settings = new JobBarChartSettingsVO();
    /**
     * Holds the result of the latest load; it is null until loadGadgetView or refresh runs.
     */
    private JobBarChartActivity stats = null;

    //=======================================================================
    //Constructors
    public JobBarChartGadget()
    {}

    public JobBarChartGadget(Boolean manageDashboard, DashboardUI dashboard)
    {
        super(manageDashboard.booleanValue(), dashboard);
    }

    //=======================================================================
    //GadgetUI Implementation
    public String getGadgetCode()
    {
        return(GadgetType.JOB_BAR_CHART.getCode());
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
        return(true);
    }

    public String getGoToLinkUrl()
    {
    	String url = "/jobs/CompletedJobs.xhtml";
    	// The link carries the range as a day count and the same statuses the chart used, joined
    	// by StringUtilities.stringArrayToCSV, so the target page lists the jobs behind the bars.
    	// For example, with no statuses configured the list holds S, F and C.
    	DateRangeType dRange= DateRangeType.parse(settings.getRange());

    	url +="?dateRange="+dRange.getDays();

    	String statuTypes[]= reviewStatus();

    	url +="&status="+StringUtilities.stringArrayToCSV(statuTypes);

    	return (url);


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
    public JobBarChartSettingsVO getSettings()
    {
        return settings;
    }

    public void setSettings(JobBarChartSettingsVO settings)
    {
        this.settings = settings;
    }

    public JobBarChartActivity getStats()
    {
        return(stats);
    }

    private void loadStatistics()
    {
    	// DateRangeType.parse on the stored range picks the window, and DateRange turns it into
    	// start and end milliseconds that getJobStats wraps as Timestamps.
    	DateRangeType dateRangeType = DateRangeType.parse(settings.getRange());
    	DateRange dateRange = new DateRange(dateRangeType);

        stats = getJobStats(dateRange.getStartTimeInMillis(),dateRange.getEndTimeInMillis());
    }

    private JobBarChartActivity getJobStats(long startTimeInMillis, long endTimeInMillis)
    {
        JobBarChartActivity stats = new JobBarChartActivity();
        Timestamp operationStartRange = new Timestamp(startTimeInMillis);
        Timestamp operatoionEndRange = new Timestamp(endTimeInMillis);
        // The bucket code is parsed before the try block, so an unknown code throws
        // IllegalArgumentException here, outside the DAOException handling.
        JobBarChartByType by = JobBarChartByType.parse(settings.getBy());

        try
        {
        	// Limit to the current user's jobs unless all jobs may be managed
        	String jobContact = null;
        	// A null contact is passed when the user may manage all jobs. Otherwise the current
        	// user is passed so only that user's jobs are counted. The dashboard's domains are
        	// passed along in both cases.
        	if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS))
        	{
        		jobContact = AdminClientUIUtilities.getCurrentUser();
        	}

        	//Set the Filter Status
        	String statuTypes[]= reviewStatus();

            stats.setRows(JobAPI.getJobCount(AdminClientUIUtilities.getAdminUserSession(),operationStartRange,operatoionEndRange,by,jobContact,statuTypes,dashboard.getDomains(),false));

        }
        catch(DAOException e)
        {
            // On failure the error is reported to the UI and logged, and the activity object is
            // still returned without rows set by this query.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }

        return(stats);
    }

    private String[] reviewStatus()
    {
    	// This default filter is used when nothing usable is configured.
    	String[] status = {"S","F","C"};

    	if((settings.getStatus() != null) && (settings.getStatus().length>0))
    	{
    		boolean isEmpty = true;

    		// One non-blank entry is enough to use the configured array as it stands, blank
    		// entries included. For example, {"", " "} falls back to the default, while {"F", ""}
    		// is returned unchanged.
    		for(String stats : settings.getStatus())
    		{
    			if(!stats.trim().equals(""))
    			{
    				isEmpty = false;
    				break;
    			}
    		}

    		if(isEmpty)
    		{
    			return status;
    		}
    		else
    		{
    			return settings.getStatus();
    		}

    	}
    	else
    	{
    		return status;
    	}
    }

    public BarChartModel getChartData()
    {
    	return getBarChartModel(getStats());
    }


    private BarChartModel  getBarChartModel(JobBarChartActivity stats)
    {
        BarChartModel model = new BarChartModel();
        model.setShadow(false);
        model.setSeriesColors("599ece");
        model.setDatatipFormat("%2$d");
        model.setMouseoverHighlight(false);

        ChartSeries series = new ChartSeries();

        int max = 0;

        // Each row becomes one bar keyed by its bucket, and the loop also tracks the highest count
        // for the Y axis.
        for ( JobBarChartItem row : stats.getRows())
        {
        	series.set(row.getKey(),row.getCount());
        	if(row.getCount() > max)
        	{
        		max = row.getCount();
        	}
        }


        // Round the axis maximum up to the next multiple of 4 above the highest count
        max++;
        // For example, a top count of 7 becomes 8 and a top count of 8 becomes 12. With no rows or
        // only zero counts the axis runs to 4, so the tallest bar stays below the top.
        while(max%4!=0)
        {
        	max++;
        }


        Axis axis = model.getAxis(AxisType.X);
        // The X label is the English bucket label from JobBarChartByType, while the Y label comes
        // from this gadget's bundle in the user's language.
        axis.setLabel(JobBarChartByType.parse(settings.getBy()).getLabel());


        axis = model.getAxis(AxisType.Y);
        axis.setLabel(getBundleString("label.jobs"));
        axis.setMin(0);
        axis.setMax(max);


        model.addSeries(series);
        return(model);
    }

    protected static String getBundleString(String name)
    {
        return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.JobBarChartGadget",AdminClientUIUtilities.getCurrentLanguage()).getString(name));
    }

}
