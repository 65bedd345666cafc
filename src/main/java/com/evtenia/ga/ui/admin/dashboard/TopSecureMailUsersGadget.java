/*
 * Lists the users returned by the API's size-by-user query for the dashboard's domains, each with
 * first and last names. A click on a row sends the browser to the web user list filtered on that
 * user. Settings arrive as a string map whose row count, which validateSettings limits to 1
 * through 100, caps the query. loadGadgetView and refresh both rebuild the list, wrapping each
 * record in an English-locale UI object. Names are then filled in from the cached web user profile
 * for the record's user name. Showing the link to the user page needs a separate web-user view
 * permission on top of the one that authorizes the gadget.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.TopSecureMailUsersSettingsVO;
import com.evtenia.ga.data.db.securemail.SecureMailSizeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.securemail.SecureMailSizeUI;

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
 * Gadget that shows how much SecureMail size is used by the users.
 * 
 */
public class TopSecureMailUsersGadget extends GadgetUI
{
  /**
   * Logger.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(TopSecureMailUsersGadget.class);
  /**
   * Only a file name is handed back by getPreviewImage, with no folder part.
   */
  private static final String PREVIEW_IMAGE_NAME = "topsecuremail.png";
  
  /**
   * Created up front so setSettingsMap can load into it, and setSettings can replace it wholesale.
   */
  private TopSecureMailUsersSettingsVO settings = new TopSecureMailUsersSettingsVO(); 
  /**
   * Null until the first loadUsers call, so the table has to handle a null list.
   */
  private List<SecureMailSizeUI> users = null;
  /**
   * Overwritten by each rowClicked with the clicked row.
   */
  private SecureMailSizeUI selectedUser = null;
  
  public TopSecureMailUsersGadget()
  {
    super();
  }
  
  public TopSecureMailUsersGadget(Boolean manageDashboard, DashboardUI dashboard)
  {
    super(manageDashboard, dashboard);
  }
  
  public String getGadgetCode()
  {
    return GadgetType.SECUREMAIL_TOP_USERS.getCode();
  }
  
  /**
   * Copies map values into the current settings object instead of building a new one.
   */
  public void setSettingsMap(Map<String, String> settings)
  {
    this.settings.loadSettings(settings);
  }

  @Override
  public void loadGadgetView()
  {
    loadUsers();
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
    loadUsers();
  }

  @Override
  public boolean validateSettings()
  {
    boolean isValid = true;
    
    // Rows outside 1 through 100 inclusive fail: 0 or 101 queue the range error and return false,
    // while 1 or 100 pass.
    if (settings.getRows() < 1 || (settings.getRows() > 100))
    {
      isValid = false;
      UIUtilities.addError(getBundleString("error.rowsRange"), true);
    }
    
    return isValid;
  }


  public TopSecureMailUsersSettingsVO getSettings()
  {
    return settings;
  }

  public void setSettings(TopSecureMailUsersSettingsVO settings)
  {
    this.settings = settings;
  }

  public List<SecureMailSizeUI> getUsers()
  {
    return users;
  }

  public void setUsers(List<SecureMailSizeUI> users)
  {
    this.users = users;
  }

  private void loadUsers()
  {
    try
    {
      List<SecureMailSizeUI> uiList = new ArrayList<SecureMailSizeUI>();
      // The configured row count and the dashboard's domains bound the query. If it throws, users
      // keeps its earlier value because the new list below is never assigned.
      List<SecureMailSizeVO> secureMailSizeList = SecureMailAPI.getSecureMailSizeByUser(settings.getRows(), dashboard.getDomains());
      // A fresh list per load keeps refreshes from piling rows onto old ones.
      users = new ArrayList<SecureMailSizeUI>();
      for (SecureMailSizeVO vo : secureMailSizeList)
      {
        // The locale is fixed to English, not the admin's current language.
        SecureMailSizeUI ui = new SecureMailSizeUI(Locale.ENGLISH, vo);
        // There is one cache lookup per row, keyed by the user name the UI object exposes. The
        // profile's first and last names then overwrite the row's name fields.
        WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(ui.getUserName());
        ui.setFirstName(profile.getFirstName());
        ui.setLastName(profile.getLastName());
        users.add(ui);
      }
    }
    catch (Exception e)
    {
      // The exception is reported and logged but not rethrown, so a row that fails part way leaves
      // the rows added so far.
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    }
  }
  
  public void rowClicked(ActionEvent event)
  {
    // The cast needs the table to be bound to SecureMailSizeUI rows.
    selectedUser = (SecureMailSizeUI)TableUtilities.getSelectedRowObject(event);
    
    String url = null;
    
    String scriptName = null;
    String queryParams = null;
    
    StringBuffer buffer = new StringBuffer("/goanywhere/security/webusers/ListWebUsers.xhtml");
    // The user name is URL-encoded; for example, "j doe" becomes u=j+doe.
    buffer.append("?u=" + encodeParameter(selectedUser.getUserName()));
    url = buffer.toString();
    
    // The URL is wrapped in single quotes in JavaScript, and because URLEncoder turns a quote into
    // %27, a name cannot end that string early.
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
      // String.valueOf makes a null value into the text "null" before encoding.
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this is not expected to happen; it is rethrown
      // unchecked so rowClicked needs no throws clause.
      throw new IllegalStateException(e);
    }
  }
  
  public boolean isWebUserLinkRendered()
  {
    // This is checked apart from isAuthorized's SECUREMAIL_VIEW, so an admin may see the gadget
    // while the user link stays hidden.
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_VIEW);
  }
  
  /**
   * Each call resolves the bundle in the admin's current language, and an unknown key throws
   * MissingResourceException.
   */
  protected static String getBundleString(String key)
  {
    ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.TopSecureMailUsersGadget", AdminClientUIUtilities.getCurrentLanguage());
    return bundle.getString(key);
  }
}
