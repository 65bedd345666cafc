package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Class to handle resources as messages in different locales.
 */
public class AttachGoDriveFilesMessages
{
  //Constants -----------------------------------------------------------------

	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.securemail.AttachGoDriveFiles";

  //Methods ---------------------------------------------------------------------

  /**
   * @return a string in the admin interface locale.
   */
  public static String getEnglishString(String key)
  {
    // Despite the name, the locale is the admin interface locale, used here for log text.
    return ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale()).getString(key);
  }

  /**
   * @return an String for the current user locale.
   */
  public static String getLocalizedFacesString(String key)
  {
  	return getLocalizedString(key, UIUtilities.getRequest());
  }

  /**
   * @return an String for the current user locale.
   */
  public static String getLocalizedString(String key, HttpServletRequest request)
  {
    // The locale comes from the request and is narrowed to a supported one, so unsupported browser
    // locales still resolve a bundle.
    return ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getSupportedLocale(request)).getString(key);
  }
}
