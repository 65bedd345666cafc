package com.evtenia.ga.ui.core.forms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.LanguageMenuType;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.MenuModel;

/**
 * Page-level values for the Admin Client: titles, date patterns, product and help links, and
 * language menus.
 */
public class GlobalPreferencesForm {

  private String windowTitle = null;

  public GlobalPreferencesForm() {
    // The title is worked out once here, so a later change to the environment name shows only
    // after computeWindowTitle is called again.
    this.computeWindowTitle();
  }

  public String getEnvironmentName() {
    return DPASettings.getCurrentSettings().getEnvironmentName();
  }

  public String getWindowTitle() {
    return windowTitle;
  }

  /**
   * For example, environment "Test" gives "GoAnywhere <version> - Test"; an empty name leaves out
   * the suffix.
   */
  public void computeWindowTitle() {
    windowTitle = "GoAnywhere " + ProductInformation.PRODUCT_VERSION;
    String env = getEnvironmentName();
    if (!StringUtilities.isEmpty(env)) {
      windowTitle = windowTitle + " - " + env;
    }
  }

  public Locale getLocale() {
    return DPASettings.getCurrentSettings().getLocale();
  }

  /**
   * Returns the date pattern (not the DateFormat object).
   */
  public String getDatePattern() {
    DateFormat formBean = DPASettings.getCurrentSettings().getDateFormat();
    if (formBean instanceof SimpleDateFormat) {
      return ((SimpleDateFormat) formBean).toPattern();
    }
    return "M/d/yyyy";
  }

  /**
   * Returns the date/time pattern (not the DateFormat object).
   */
  public String getDateTimePattern() {
    DateFormat formBean = DPASettings.getCurrentSettings().getTimestampFormat();
    if (formBean instanceof SimpleDateFormat) {
      return ((SimpleDateFormat) formBean).toPattern();
    }
    return "M/d/yyyy HH:mm:ss";
  }

  public String getInputDateTimePattern() {
    return DPASettings.getCurrentSettings().getInputDateTimePattern();
  }

  public String getInputTimePattern() {
    return DPASettings.getCurrentSettings().getInputTimePattern();
  }

  public String getInputTime12HrPattern() {
    return DPASettings.getCurrentSettings().getInputTime12HrPattern();
  }

  public String getInputDatePattern() {
    return DPASettings.getCurrentSettings().getInputDatePattern();
  }

  public TimeZone getTimeZone() {
    // This is the JVM default zone, not a value read from the product settings.
    return TimeZone.getDefault();
  }

  public boolean isFipsMode() {
    return SystemInfo.isFipsMode();
  }

  public boolean isBcFipsMode() {
    return SystemInfo.isBCFipsMode();
  }

  public boolean isClusterModeEnabled() {
    return SystemInfo.isClusterEnabled();
  }

  public String getSystemName() {
    return SystemInfo.getName();
  }

  public String getProductVersion() {
    return ProductInformation.PRODUCT_VERSION.getFullVersion();
  }

  /**
   * Fixed tokens like this one are probably put into resource paths and names, such as the webhelp
   * folder below, so a change must match the deployed files.
   */
  public String getProductCSSVersion() {
    return "CLRSHP";
  }
  
  public String getGfacesCSSVersion() {
    return "FNDNMO";
  }

  public String getCopyrightDate() {
    return "2008-2022";
  }

  public String getWebHelpVersion () {
    return "WTCGBY";
  }

  public String getWebHelpURL () {
    String url = SystemProperty.ADMIN_CLIENT_WEBHELP_URL.getValue();
    if (StringUtilities.isNotEmpty(url)) {
      return url;
    }
    // Used only when no webhelp URL property is set; the result is
    // "/goanywhere/webhelp_WTCGBY/csh.js".
    return "/goanywhere" + "/webhelp_" + getWebHelpVersion() + "/csh.js";
  }

  public String getProductSiteURL() {
    return "https://www.product-site.example";
  }

  public String getProductSitePoweredByURL() {
    return "https://www.product-site.example/powered-by";
  }

  public boolean isMultiDomainEnvironment() {
    return DomainAPI.isMultiDomainEnvironment();
  }

  public Locale getCurrentLanguage() {
    return AdminClientUIUtilities.getCurrentLanguage();
  }

  public boolean isMultiLanguage() {
    return AdminClientUIUtilities.isMultiLanguageSupported();
  }

  public Languages getSelectedLanguage() {
    return AdminClientUIUtilities.getSelectedLanguage();
  }

  /**
   * Construct and return the language menu model based on the supported languages configured for the Admin Client and the specified type.
   * @param languageMenuType the source of the menu, e.g. AUTH for Login page, MANUAL_LICENSE for license installation before authenticating
   * @return the menu model; unknown types fall back to AUTH
   */
  public MenuModel getLanguageMenu(String languageMenuType) {
    MenuModel model = null;
    LanguageMenuType menuType = null;
    // A type name that cannot be parsed falls back to AUTH instead of failing the page.
    try {
      menuType = LanguageMenuType.parse(languageMenuType);
    } catch (IllegalArgumentException ex) {
      menuType = LanguageMenuType.AUTH;
    }

    // Create different menu models based on the type
    switch (menuType) {
    case AUTH:
      model = createLanguageMenuModel("setLanguage");
      break;

    case MANUAL_LICENSE:
      model = createLanguageMenuModel("setManualLicenseLanguage");
      break;

    case LOGIN:
      model = createLanguageMenuModel("setLoginLanguage");
      break;

    default:
      model = createLanguageMenuModel("setLanguage");
    }

    return model;
  }

  public List<Languages> getAvailableLanguages() {
    return AdminClientSettings.getInstance().getSupportedLanguages();
  }
  
  /**
   * Construct an Admin Client menu model with default language data
   * @param methodName name of the menu action method to be invoked when menu item is selected
   * @return the menu model with all elements
   */
  private MenuModel createLanguageMenuModel(String methodName) {
    MenuModel localeModel = new DefaultMenuModel();

    for (Languages code : AdminClientSettings.getInstance().getSupportedLanguages()) {
      DefaultMenuItem item = new DefaultMenuItem(code.getLabel());
      // The command is a JSF EL expression that calls the chosen set*Language method on this bean
      // with the language code as a quoted literal, so a code containing a quote would break the
      // expression.
      item.setCommand("#{globalPreferencesForm." + methodName + "('" + code.getCode() + "')}");
      // disable ajax
      item.setAjax(false);
      localeModel.addElement(item);
    }

    // Menu items need unique ids before rendering so that PrimeFaces can route the command back to
    // the correct item.
    localeModel.generateUniqueIds();
    return localeModel;
  }

  public String setLanguage(String language) {
    AdminClientUIUtilities.setLanguage(language);

    // redirect to the Dashboard.xhtml after language has been updated and
    // force the URL to be updated in the browser
    return "/Dashboard.xhtml" + "?faces-redirect=true";
  }

  public String setManualLicenseLanguage(String language) {
    AdminClientUIUtilities.setLanguage(language);

    // return back to ManualLicense.xhtml page after updating the Language
    return "/license/ManualLicense.xhtml";
  }

  public String setLoginLanguage(String language) {
    AdminClientUIUtilities.setLanguage(language);

    // return back to Login.xhtml page after updating the Language
    return "/auth/Login.xhtml";
  }
  
  public int getSessionTimeout() {
    // The session timeout is in seconds, per the servlet API; a zero or negative value means the
    // session never times out.
    return UIUtilities.getSession().getMaxInactiveInterval();
  }

}
