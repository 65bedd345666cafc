/*
 * Backs the inbox page: preRender takes one-time values out of the request and session, and the
 * action methods open other views for the chosen package. preRender shows a redirect error, or
 * rebuilds the selected package from the session keys that onRowSelection writes before it
 * redirects. It also shows messages the session holds from an earlier send. On its first call it
 * refreshes the table while keeping that selection. forward, reply, sendFiles and view each build
 * the next view's form, place it in a request attribute and return the matching outcome. Page size
 * and sort settings are read from the preferences that InboxDataModel writes on each load.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.InboxPackage;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxForm implements Serializable {
  private static final long serialVersionUID = 7591962776139906982L;
  private static final Logger LOGGER = LoggerFactory.getLogger(InboxForm.class);

  public static final String VIEW_NAME = "inbox";

  private InboxDataModel inboxDataModel = null;
  /**
   * Bound to the row the user checks in the table; onRowSelection reads it to open the details
   * view.
   */
  private InboxPackage checkedPackage = null;
  /**
   * The package the actions work on. It is set by actionIconClicked or setSelectedPackage, or
   * rebuilt by preRender from the session.
   */
  private InboxPackage selectedPackage = null;
  private DataTable inboxDataTable = null;
  private WebUserPreferences preferences = null;
  /**
   * Makes the refresh in preRender run only once for each instance of this bean.
   */
  private boolean initialized = false;
  
  
  public InboxForm() {
    // The rows and sort order are read before preRender on a postback to a view kept open
    preferences = WebClientUIUtilities.getPreferences();
  }
  
  public void preRender() {
    String error = (String)UIUtilities.getRequest().getAttribute("packageRedirectError");
    // Removing the attribute after reading it shows the error once. Boolean.valueOf gives true
    // only for "true" in any case, so null or any other text shows no error.
    UIUtilities.getRequest().removeAttribute("packageRedirectError");
    HttpSession session = UIUtilities.getSession();
    
    if(Boolean.valueOf(error))
      UIUtilities.addError(getBundleString("error.packageUnavailable"));
    else {
      // The package and recipient that onRowSelection stored are wrapped as the selection and then
      // removed, so each is used only once.
      PackageVO pkg = (PackageVO)session.getAttribute(SessionAttributes.PACKAGE_TO_VIEW.getAttributeKey());
      if(pkg!=null) {
        PackageRecipientVO rcpt = (PackageRecipientVO)session.getAttribute(SessionAttributes.PACKAGE_RECIPIENT_TO_VIEW.getAttributeKey());
      
        selectedPackage = new InboxPackage(pkg,rcpt);
      
        session.removeAttribute(SessionAttributes.PACKAGE_TO_VIEW.getAttributeKey());
        session.removeAttribute(SessionAttributes.PACKAGE_RECIPIENT_TO_VIEW.getAttributeKey());
      }
    }
    
    // Messages left in the session are shown once, then removed.
    List messages = (List)session.getAttribute("packageSentMessages");
    if(messages!=null) {
      UIUtilities.addMessages(messages);
      session.removeAttribute("packageSentMessages");
    }
    
    preferences = WebClientUIUtilities.getPreferences();
    // Secure mail is recorded as the last visited feature only for users who may send mail.
    if(WebClientUIUtilities.getCurrentUser().isSendMailAllowed())
      preferences.setLastVisitedFeature("securemail");
   
    if(!initialized) {
      initialized = true;
      // refresh clears selectedPackage, so the package taken from the session is saved first and
      // put back afterwards.
      InboxPackage pendingPackage = selectedPackage;
      refresh();
      selectedPackage = pendingPackage;
    }
  }
  
  public String forward() {
    HttpServletRequest request = UIUtilities.getRequest();
    WebUserSession session = WebClientUIUtilities.getWebUserSession();
    List messages = null;
    PackageVO newPkg = null;
    ServiceFile pkgFolder = null;
    
    PackageVO selectedPkg = selectedPackage.getPkg();
    
    try {
      pkgFolder = selectedPkg.getPackageFolder();
      
      // Ignored files are collected first and removed after the loop, because removing from a list
      // while a for-each walks it throws ConcurrentModificationException. Only the in-memory list
      // changes; nothing is deleted from the store here.
      List<PackageFileVO> ignoredFiles = new ArrayList<>(selectedPkg.getFileCount()); 
      for(PackageFileVO file:selectedPkg.getFiles()) {
        ServiceFile file_ = pkgFolder.resolve(file.getFileName());
        if(SecureMailAPI.isPackageFileIgnored(file_,selectedPkg))
          ignoredFiles.add(file);
       }
      
      selectedPkg.getFiles().removeAll(ignoredFiles);
    }catch(FileSystemException|DAOException ex) {
      LOGGER.error(ex.getMessage(),ex);
      UIUtilities.addError(ex.getMessage());
      return null;
    }
    
    // A limit of 0 or less means no limit. The check runs after ignored files are dropped: with a
    // limit of 5, a package of 6 files with 1 ignored passes.
    if(SecureMailSettings.getInstance().getFileLimitPerPackage()>0) {
      int nbrAllowed = SecureMailSettings.getInstance().getFileLimitPerPackage();
      
      if(selectedPkg.getFileCount()>nbrAllowed) {
        UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"),nbrAllowed));
        return null;
      }
    }

    messages = new ArrayList<>();
    
    newPkg = PackageUtilities.createPackageForForwarding(request,WebClientUIUtilities.getCurrentUser(),selectedPkg,messages);
    // Any message from creating the new package stops the forward, and the table is refreshed.
    if(messages.size()>0) {
      UIUtilities.addMessages(messages);
      refresh();
      return null;
    }
     
    messages = new ArrayList<>();

    PackageUtilities.copyPackageFilesForForwarding(session,selectedPkg,newPkg,pkgFolder,messages);
    // Copy problems are shown, but the compose form still opens.
    if(messages.size()>0)
      UIUtilities.addMessages(messages);
    
    HttpSession webSession = UIUtilities.getSession(false);
    // The compose form opens only when a session is returned; otherwise the outcome is login.
    if(webSession!=null) {
      ComposeForm composeForm = new ComposeForm();
     
      composeForm.setPkg(newPkg);
      UIUtilities.getRequest().setAttribute("composeForm",composeForm);
      return "compose";
    }
    
    return "login";
  }

  public String reply() {
    PackageVO pkg = null;
    
    try {
      // A lookup failure is only logged, and the empty outcome is returned without any message to
      // the user.
      pkg = SecureMailAPI.getPackageDetails(selectedPackage.getPkg().getId(),true);
    }catch(DAOException ex) {
      LOGGER.error(ex.getMessage(),ex);
      return "";
    }
    
    
    // The reply is built from the fresh package details, the email address of the recipient entry
    // paired with the package, and the current user's domain; a null result ends with the empty
    // outcome.
    pkg = PackageUtilities.createPackageForReply(pkg,selectedPackage.getRecipient().getEmailAddress(),WebClientUIUtilities.getCurrentUser().getDomain());
    if(pkg==null)
      return "";

    HttpSession session = UIUtilities.getSession(false);
    if(session==null)
      return "login";

    ComposeForm composeForm = new ComposeForm();
    composeForm.setPkg(pkg);
    
    UIUtilities.getRequest().setAttribute("composeForm",composeForm);
    return "compose";
  }

  public String sendFiles() {
    HttpSession session = UIUtilities.getSession();
    if(session==null)
      return "login";

    PackageVO pkg = null;
    try {
      // The package details are loaded before SendFilesForm is built, so the form gets the full
      // package and the recipient entry from the selection.
      pkg = SecureMailAPI.getPackageDetails(selectedPackage.getPkg().getId(),true);
    }catch(DAOException ex) {
      LOGGER.error(ex.getMessage(),ex);
      return "";
    }
    
    SendFilesForm sendFilesForm = new SendFilesForm(selectedPackage.getRecipient(),pkg);
    UIUtilities.getRequest().setAttribute("sendFilesForm",sendFilesForm);
    
    return "sendFiles";
  }

  public String deletePackage() {
    int deletedPackages = 0;
    
    // The package is removed from this recipient's inbox; the count is 0 or 1.
    if(PackageUtilities.deletePackageFromInbox(selectedPackage.getPkg(),selectedPackage.getRecipient(),UIUtilities.getRequest()))
      ++deletedPackages;
     
    UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"),deletedPackages));
    refresh();
    return null;
  }
   
  public String refresh() {
    inboxDataModel = null;
    selectedPackage = null;
    checkedPackage = null;
    
    // The table is reset through UIUtilities.clearTableState, and nulling the model makes the next
    // render load the inbox again.
    UIUtilities.clearTableState(inboxDataTable);

    return null;
  }

  public InboxPackage getCheckedPackage() {
    return checkedPackage;
  }
  
  public void setCheckedPackage(InboxPackage checkedPackage) {
    this.checkedPackage = checkedPackage;
  }

  public InboxPackage getSelectedPackage() {
    if(selectedPackage==null)
      getInboxDataModel();
    
    return selectedPackage;
  }
  
  public void setSelectedPackage(InboxPackage selectedPackage) {
    this.selectedPackage = selectedPackage;
  }
  
  public InboxDataModel getInboxDataModel() {
    if(inboxDataModel==null)
      inboxDataModel = new InboxDataModel();
    
    return inboxDataModel;
  }

  public void setInboxDataModel(InboxDataModel inboxDataModel) {
    this.inboxDataModel = inboxDataModel;
  }
  
  public void onRowSelection(SelectEvent event) {
    PackageVO pkg = new PackageVO();
    
    try {
      // The details are stored in the session, not the request, because the faces-redirect below
      // makes the browser send a new request and request attributes do not reach it.
      pkg = SecureMailAPI.getPackageDetails(checkedPackage.getPkg().getId(),true);
      
      HttpSession session = UIUtilities.getSession();
      session.setAttribute(SessionAttributes.PACKAGE_TO_VIEW.getAttributeKey(),pkg);
      session.setAttribute(SessionAttributes.PACKAGE_RECIPIENT_TO_VIEW.getAttributeKey(),checkedPackage.getRecipient());

      ((ConfigurableNavigationHandler)FacesContext.getCurrentInstance().
       getApplication().getNavigationHandler()).performNavigation("ViewInboxDetails?faces-redirect=true");
    }catch(DAOException ex) {
      LOGGER.error(ex.getMessage(),ex);
      // If loading fails the redirect is skipped and the inbox stays on screen with a generic
      // error.
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
    }
  }
  
  public DataTable getInboxDataTable() {
    return inboxDataTable;
  }

  public void setInboxDataTable(DataTable inboxDataTable) {
    this.inboxDataTable = inboxDataTable;
  }

  public void actionIconClicked(ActionEvent event) {
    // The row whose action icon was clicked becomes the package that forward, reply, sendFiles,
    // view and deletePackage act on.
    selectedPackage = (InboxPackage)TableUtilities.getSelectedRowObject(event);
  }
  
  public String view() {
    PackageVO pkg = new PackageVO();
    
    try {
      pkg = SecureMailAPI.getPackageDetails(selectedPackage.getPkg().getId(),true);
      ViewInboxDetailsForm viewActivityForm = new ViewInboxDetailsForm(pkg,selectedPackage.getRecipient());
      
      UIUtilities.getRequest().setAttribute("viewInboxDetailsForm",viewActivityForm);
      
      return "viewInboxDetails";
    }catch(DAOException ex) {
      LOGGER.error(ex.getMessage(),ex);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      return null; 
    }
  }
  
  public static String getBundleString(String key) {
    // The bundle is loaded for the browser's locale; a key missing from it throws
    // MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.securemail.Inbox",WebClientUIUtilities.getBrowserLocale());
    return bundle.getString(key);
  }
  
  public int getRowsPerPage() {
    return preferences.getSecureMailInboxRows();
  }
  
  public String getSortOrder() {
    // Only a stored "asc" gives "ascending"; any other value gives "descending".
    if(preferences.getSecureMailInboxSortOrder().equals("asc"))
      return "ascending";
    
    return "descending";
  }
  
  public String getSortBy() {
    return preferences.getSecureMailInboxSortBy();
  }
  
  public boolean isRenderedSendFiles() {
    // Without a selected package the send-files action is hidden; otherwise PackageUtilities
    // decides from the current user and the package.
    if(getSelectedPackage()==null)
      return false;
      
    return PackageUtilities.isAllowedSendFiles(WebClientUIUtilities.getCurrentUser(),getSelectedPackage().getPkg());
  }
}
