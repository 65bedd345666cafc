/*
 * Loads the packages returned by the API's top-by-size query for the dashboard's domains and shows
 * them as table rows. A click on a row sends the browser to the package manager page for that row.
 * Settings arrive as a string map and are loaded into a settings object. Their row count, which
 * validateSettings limits to 1 through 100, caps how many packages are fetched. Both
 * loadGadgetView and refresh rebuild the list from scratch, wrapping each record in an
 * English-locale UI object. A failed fetch is reported and logged without being rethrown.
 * rowClicked builds a URL from the clicked row's URL-encoded user and modified-on values and runs
 * a script that sets window.location.href.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.TopPackageSizeSettingsVO;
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
 * Gadget that shows the top packages ordered by size.
 * 
 */
public class TopPackageSizeGadget extends GadgetUI
{
  /**
   * Logger.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(TopPackageSizeGadget.class);
  /**
   * Only a file name, not a path, is handed back by getPreviewImage.
   */
  private static final String PREVIEW_IMAGE_NAME = "toppackages.png";
  
  /**
   * Starts as a fresh object so setSettingsMap has something to load into before any other call,
   * while setSettings can swap it out entirely.
   */
  private TopPackageSizeSettingsVO settings = new TopPackageSizeSettingsVO(); 
  /**
   * Stays null until the first loadPackages run, so the view must cope with null before
   * loadGadgetView or refresh has been called.
   */
  private List<PackageUI> packages = null;
  /**
   * Overwritten on every rowClicked with that click's row object.
   */
  private PackageUI selectedPackage = null;
  
  public TopPackageSizeGadget()
  {
    super();
  }
  
  public TopPackageSizeGadget(Boolean manageDashboard, DashboardUI dashboard)
  {
    super(manageDashboard, dashboard);
  }
  
  public String getGadgetCode()
  {
    return GadgetType.SECUREMAIL_TOP_PACKAGES.getCode();
  }
  
  /**
   * Loads the persisted values into the existing settings object instead of replacing it.
   */
  public void setSettingsMap(Map<String, String> settings)
  {
    this.settings.loadSettings(settings);
  }

  @Override
  public void loadGadgetView()
  {
    loadPackages();
  }

  @Override
  public boolean isAuthorized()
  {
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SECUREMAIL_VIEW);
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
  
  public void refresh()
  {
    loadPackages();
  }

  @Override
  public boolean validateSettings()
  {
    boolean isValid = true;
    
    // The range is inclusive, so 0 and 101 fail while 1 and 100 pass. The error is queued for
    // display and false tells the caller the check failed.
    if (settings.getRows() < 1 || (settings.getRows() > 100))
    {
      isValid = false;
      UIUtilities.addError(getBundleString("error.rowsRange"), true);
    }
    
    return isValid;
  }


  public TopPackageSizeSettingsVO getSettings()
  {
    return settings;
  }

  public void setSettings(TopPackageSizeSettingsVO settings)
  {
    this.settings = settings;
  }

  public List<PackageUI> getPackages()
  {
    return packages;
  }

  public void setPackages(List<PackageUI> packages)
  {
    this.packages = packages;
  }

  private void loadPackages()
  {
    try
    {
      // If this call throws, the assignment below never runs and the list from the previous load
      // stays in place.
      List<PackageVO> packageList = SecureMailAPI.getTopPackagesBySize(settings.getRows(), dashboard.getDomains());
      // A new list on each load keeps a refresh from appending to the old rows.
      packages = new ArrayList<PackageUI>();
      for (PackageVO vo : packageList)
      {
        // The locale is fixed to English here rather than the admin's current language.
        PackageUI ui = new PackageUI(Locale.ENGLISH, vo);
        packages.add(ui);
      }
    }
    catch (Exception e)
    {
      // The exception is reported and logged but not rethrown, so the page still renders with
      // whatever list is present.
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    }
  }
  
  public void rowClicked(ActionEvent event)
  {
    // The cast requires the table to be bound to PackageUI rows.
    selectedPackage = (PackageUI)TableUtilities.getSelectedRowObject(event);
    
    String url = null;
    
    String scriptName = null;
    String queryParams = null;
    
    StringBuffer buffer = new StringBuffer("/goanywhere/securemail/PackageManager.xhtml");
    // Each value is encoded on its own; for example, a user "a b" becomes u=a+b.
    buffer.append("?u=" + encodeParameter(selectedPackage.getUser()));
    buffer.append("&m=" + encodeParameter(selectedPackage.getModifiedOn()));
    url = buffer.toString();
    
    // The URL sits inside single quotes in JavaScript, and URLEncoder turns a quote in a value
    // into %27, so it cannot end the string early.
    String script = "window.location.href='" + url + "'";
    
    UIUtilities.executeScript(script);
  }
  
  /**
   * URL-encodes a query parameter value so it cannot break out of the generated script.
   */
  private static String encodeParameter(Object value)
  {
    try
    {
      // String.valueOf turns a null value into the text "null" rather than throwing.
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this branch is not expected to run; wrapping
      // keeps callers free of a checked exception.
      throw new IllegalStateException(e);
    }
  }
  
  /**
   * The bundle is looked up on each call in the admin's current language, and a missing key throws
   * MissingResourceException.
   */
  protected static String getBundleString(String key)
  {
    ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.TopPackageSizeGadget", AdminClientUIUtilities.getCurrentLanguage());
    return bundle.getString(key);
  }
}
