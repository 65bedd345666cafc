/*
 * Ranks web users by transfer activity over a configured date range and shows them in a table,
 * aggregated either by bytes moved or by transfer count. Settings arrive as a string map and pick
 * the modules, the upload and download directions, the row count and the aggregate type.
 * loadTransferHistory first narrows the chosen modules to those the current admin is authorized
 * for, then calls the API query that matches the aggregate type, wrapping each record in a UI
 * object in the admin's language. getHistoryUrl links a row to a global log search for that user,
 * those modules and the same time span. getAvailableModules builds the sorted module options for
 * the settings form from bundle labels.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.AggregateTransferType;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.TopWebUserTransferSettingsVO;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.ga.ui.core.webusers.TransferHistoryUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gadget that shows the top web user transfers.
 * 
 */
public class TopWebUserTransfersGadget extends GadgetUI
{
  /**
   * Logger.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(TopWebUserTransfersGadget.class);
  /**
   * getPreviewImage returns this bare file name.
   */
  private static final String PREVIEW_IMAGE_NAME = "topwebusertransfer.png";
  
  /**
   * Exists from construction so setSettingsMap can load into it before a view load.
   */
  private TopWebUserTransferSettingsVO settings = new TopWebUserTransferSettingsVO(); 
  /**
   * Null until the first load, after which it always holds a list, possibly empty, unless the load
   * throws before assigning it.
   */
  private List<TransferHistoryUI> transferHistory = null;
  
  public TopWebUserTransfersGadget()
  {
    super();
  }
  
  public TopWebUserTransfersGadget(Boolean manageDashboard, DashboardUI dashboard)
  {
    super(manageDashboard, dashboard);
  }
  
  public String getGadgetCode()
  {
    return GadgetType.TOP_WEB_USER_TRANSFERS.getCode();
  }
  
  public void setSettingsMap(Map<String, String> settings)
  {
    // Values from the map are loaded into the current settings object, not a replacement.
    this.settings.loadSettings(settings);
  }

  @Override
  public void loadGadgetView()
  {
    loadTransferHistory();
  }

  @Override
  public boolean isAuthorized()
  {
    // Any single one of these nine log-view actions is enough to show the gadget.
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW)
    || AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW);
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
    return false;
  }
  
  public String getGoToLinkUrl()
  {
    return null;
  }
  
  public Map<String, String> getSettingsMap()
  {
    return settings.getSettingMap();
  }
  
  /**
   * The view uses this and the method below to pick which measure to display; with neither
   * aggregate type set, both are false.
   */
  public boolean isGroupedByBytes()
  {
    return settings.getAggregateType() == AggregateTransferType.BYTES_TRANSFERED;
  }
  
  public boolean isGroupedByNumTransfers()
  {
    return settings.getAggregateType() == AggregateTransferType.NUMBER_OF_TRANSFERS;
  }
  
  public void refresh()
  {
    loadTransferHistory();
  }

  @Override
  public boolean validateSettings()
  {
    boolean isValid = true;
    
    // At least one direction must be selected; with both uploads and downloads off this error is
    // queued.
    if (!(settings.isDownloads() || settings.isUploads()))
    {
      UIUtilities.addError(getBundleString("error.transfertype"), true);
      isValid = false;
    }
    
    // This check runs even when the direction check already failed, so both errors can appear
    // together. Rows must be 1 through 100 inclusive.
    if (settings.getRows() < 1 || (settings.getRows() > 100))
    {
      isValid = false;
      UIUtilities.addError(getBundleString("error.rowsRange"), true);
    }
    
    return isValid;
  }


  public TopWebUserTransferSettingsVO getSettings()
  {
    return settings;
  }

  public void setSettings(TopWebUserTransferSettingsVO settings)
  {
    this.settings = settings;
  }

  public String getHistoryUrl(TransferHistoryUI entry)
  {
    // A new DateRange is built from the range setting on every call, so from and to are taken at
    // the time the link is built.
    DateRange dateRange = new DateRange(settings.getRange());
    StringBuffer buffer = new StringBuffer();
    buffer.append("/logs/GlobalSearch.xhtml");
    // The modules go in as one comma-separated value; for example, two modules A and B give m=A,B.
    buffer.append("?m=" + StringUtilities.stringArrayToCSV(settings.getModules()));
    buffer.append("&u=" + entry.getUserName());
    buffer.append("&from=" + dateRange.getStartTimeInMillis());
    // from and to are epoch milliseconds taken from the same DateRange, so they describe one
    // consistent span.
    buffer.append("&to=" + dateRange.getEndTimeInMillis());
    return buffer.toString();    
  }
  
  public List<TransferHistoryUI> getTransferHistory()
  {
    return transferHistory;
  }
  
  private void loadTransferHistory()
  {
    // Starts empty so that with no authorized module, or an aggregate type matching neither
    // branch, the list comes out empty rather than null.
    List<TransferHistoryVO> voList = new ArrayList<TransferHistoryVO>();
    try
    {
      DateRange range = new DateRange(settings.getRange());
      int userId = AdminClientUIUtilities.getCurrentUserId();
      // The configured modules are filtered against the current admin's id, so the query only
      // covers modules this admin may see.
      List<GlobalIndexModule> allowedModules = GlobalIndexUtilities.getAuthorizedModuleList(settings.getModuleList(), userId);
      
      if (allowedModules.size() > 0)
      {
        // The aggregate type decides which query runs. Both queries get the same range, modules,
        // direction flags, row count and domains.
        if (settings.getAggregateType() == AggregateTransferType.BYTES_TRANSFERED)
          voList = WebUserAPI.getTransferHistoryBytesTransferred(range, allowedModules, settings.isUploads(), settings.isDownloads(), settings.getRows(), dashboard.getDomains());  
        else if (settings.getAggregateType() == AggregateTransferType.NUMBER_OF_TRANSFERS)
          voList = WebUserAPI.getTransferHistoryNumberOfTransfers(range, allowedModules, settings.isUploads(), settings.isDownloads(), settings.getRows(), dashboard.getDomains());
      }
      
      // Rebuilt on each load so refreshes do not append to old rows.
      transferHistory = new ArrayList<TransferHistoryUI>();
      for (TransferHistoryVO transferVO : voList)
      {
        // Unlike the other gadgets here, the row's locale follows the admin's current language.
        TransferHistoryUI ui = new TransferHistoryUI(AdminClientUIUtilities.getCurrentLanguage(), transferVO);
        transferHistory.add(ui);
      }
    }
    catch (Exception e)
    {
      // The exception is reported and logged but not rethrown, so the view still renders.
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    }      
  }

  public List<SelectItem> getAvailableModules()
  {
    // Sizing the list to the module count avoids regrowth while it is filled.
    List<GlobalIndexModule> modules = settings.getAvailableModulesList();
    List<SelectItem> availableModules = new ArrayList<SelectItem>(modules.size());
    
    for (GlobalIndexModule module : modules)
    {
      // The label key is built from the module name; for example, a module named X reads
      // option.module.X, which must exist in the bundle or MissingResourceException is thrown.
      String label = getBundleString("option.module." + module.getName());
      SelectItem item = new SelectItem(module.getCode(), label);
      availableModules.add(item);
    }
    
    // Sorted with SelectItemComparator, so the options appear in that comparator's order rather
    // than the list's order.
    Collections.sort(availableModules, new SelectItemComparator());
    return availableModules;
  }

  protected static String getBundleString(String key)
  {
    // The bundle is resolved per call for the admin's current language.
    ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.TopWebUserTransfersGadget", AdminClientUIUtilities.getCurrentLanguage());
    return bundle.getString(key);
  }
}
