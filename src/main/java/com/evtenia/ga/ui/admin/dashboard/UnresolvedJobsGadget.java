/*
 * Shows the most recent unresolved jobs within a chosen date range and status filter, limited to
 * the admin's own jobs unless the admin may manage all jobs. Settings arrive as a string map that
 * supplies the row count, the statuses and an optional date-range code. When no code is set,
 * getSelectedDateRange falls back to the last seven days. loadJobs and getGoToLinkUrl both go
 * through getSelectedDateRange, so the table and the link share one range. The go-to link opens
 * the completed jobs page filtered to unresolved jobs. Clicking a job id sends the browser to that
 * job's entry.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.UnresolvedJobsSettingsVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.ResolvedStatus;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gadget that shows recently unresolved jobs. 
 *
 */
public class UnresolvedJobsGadget extends GadgetUI
{
  /**
   * Logger.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(UnresolvedJobsGadget.class);
  /**
   * getPreviewImage returns this file name without any path.
   */
  private static final String PREVIEW_IMAGE_NAME = "unresolvedJobs.png";
  
  /**
   * Built up front so setSettingsMap can load into it before any other call.
   */
  private UnresolvedJobsSettingsVO settings = new UnresolvedJobsSettingsVO(); 
  /**
   * Null until the first loadJobs call, which resets it to an empty list before querying.
   */
  private List<JobVO> unresolvedJobs = null;
  
  public UnresolvedJobsGadget()
  {
    super();
  }
  
  public UnresolvedJobsGadget(Boolean manageDashboard, DashboardUI dashboard)
  {
    super(manageDashboard, dashboard);
  }
  
  public String getGadgetCode()
  {
    return GadgetType.UNRESOLVED_JOBS.getCode();
  }
  
  public void setSettingsMap(Map<String, String> settings)
  {
    // Values are loaded into the existing settings object, not a replacement.
    this.settings.loadSettings(settings);
  }

  @Override
  public void loadGadgetView()
  {
    loadJobs();
  }
  
  @Override
  public boolean isAuthorized()
  {
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW);
  }
  
  public String getTitle()
  {
    return getBundleString("gadget.title");
  }
  
  public String getPreviewImage()
  {
    return PREVIEW_IMAGE_NAME;
  }
  
  public boolean isEditEnabled()
  {
    return true;
  }

  public boolean isRefreshEnabled()
  {
    return true;
  }

  public boolean isGoToLinkEnabled()
  {
    // Unlike the other gadgets here, this one turns on the go-to link, whose target comes from
    // getGoToLinkUrl.
    return true;
  }
  
  public String getGoToLinkUrl()
  {
    // The status list goes in as comma-separated codes; for example, two statuses S1 and S2 give
    // status=S1,S2.
    String linkUrl = "/jobs/CompletedJobs.xhtml"
      + "?resolution=" + ResolvedStatus.UNRESOLVED.getCode()
     + "&status=" + StringUtilities.stringArrayToCSV(settings.getStatus());
    
    // If unresolved jobs list is not empty, a date range filter will be added to the URL
    if (unresolvedJobs != null && unresolvedJobs.size() > 0)
    {
      DateRange range = getSelectedDateRange();
      // The range is sent as the range type's day count, not as start and end times.
      linkUrl += "&dateRange=" + range.getRangeEnum().getDays();
    }
    
    return linkUrl;
  }
  
  public Map<String, String> getSettingsMap()
  {
    return settings.getSettingMap();
  }
  
  public void refresh()
  {
    loadJobs();
  }

  @Override
  public boolean validateSettings()
  {
    boolean isValid = true;

    // Rows must be 1 through 100 inclusive, so 0 or 101 fail and queue the range error.
    if (settings.getRows() < 1 || (settings.getRows() > 100))
    {
      isValid = false;
      UIUtilities.addError(getBundleString("error.rowsRange"), true);
    }
    
    return isValid;
  }
  
  public UnresolvedJobsSettingsVO getSettings()
  {
    return settings;
  }

  public void setSettings(UnresolvedJobsSettingsVO settings)
  {
    this.settings = settings;
  }

  public List<JobVO> getUnresolvedJobs()
  {
    return unresolvedJobs;
  }

  private DateRange getSelectedDateRange()
  {
    // LAST_7_DAYS is the default when the settings carry no date-range code.
    DateRange dateRange = new DateRange(DateRangeType.LAST_7_DAYS);
    String dateRangeCode = settings.getDateRange();
    
    if (dateRangeCode != null)
    {
      // A non-null code is parsed into its range type, which then replaces the default.
      DateRangeType rangeType = DateRangeType.parse(dateRangeCode);
      dateRange = new DateRange(rangeType);
    }
    
    return dateRange;
  }
  
  private void loadJobs()
  {
    // Resetting to an empty list first means a failed query leaves an empty table, not the
    // previous load's jobs.
    unresolvedJobs = new ArrayList<JobVO>();
    String userName = null;
    
    // Admins without JOBS_MANAGEALLJOBS get their own user name as a filter; those with it pass
    // null.
    if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS))
      userName = AdminClientUIUtilities.getCurrentUser();
    
    DateRange dateRange = getSelectedDateRange();
    
    // Both bounds come from one DateRange instance, so they describe a single span.
    Timestamp from = dateRange.getStartTime();
    Timestamp to = dateRange.getEndTime();
    
    try
    {
      // Row count, user filter, statuses, time bounds and the dashboard's domains all bound this
      // query.
      unresolvedJobs = JobAPI.getUnresolvedJobs(settings.getRows(), userName, settings.getStatus(), from, to, dashboard.getDomains());
    }
    catch (Exception e)
    {
      // The exception is reported and logged but not rethrown, so the page renders with the empty
      // list.
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    }
  }
  
  public void jobIdClicked(ActionEvent event)
  {
    String url = null;
    // The cast needs the table to be bound to JobVO rows.
    JobVO rowObject = (JobVO)TableUtilities.getSelectedRowObject(event);
    
    String scriptName = null;
    String queryParams = null;
    
    // This path carries a leading context segment, while getGoToLinkUrl builds a relative path to
    // the same page.
    StringBuffer buffer = new StringBuffer("/goanywhere/jobs/CompletedJobs.xhtml");
    buffer.append("?id=" + rowObject.getId());
    url = buffer.toString();
    
    // The page is opened by running a script that sets window.location.href.
    String script = "window.location.href='" + url + "'";
    
    UIUtilities.executeScript(script);
  }
  
  protected static String getBundleString(String key)
  {
    // The bundle is looked up per call in the admin's current language, and an unknown key throws
    // MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.UnresolvedJobsGadget", AdminClientUIUtilities.getCurrentLanguage());
    return bundle.getString(key);
  }  
}
