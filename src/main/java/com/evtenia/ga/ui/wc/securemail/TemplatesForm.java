/*
 * Backs the secure mail templates page: it holds the table's data model, the single template
 * chosen by a row click and the templates checked for bulk actions, and turns them into deletions
 * or into a ComposeForm placed on the request under "composeForm" before returning the "compose"
 * outcome. refresh clears the cached model and both selections and rewinds the bound table, and
 * the constructor and the delete actions call it. Paging and sort settings come from the user's
 * preferences, loaded once in the constructor.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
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

import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplatesForm implements Serializable {
  private static final long serialVersionUID = -6709669316480026184L;
  private static final Logger LOGGER = LoggerFactory.getLogger(TemplatesForm.class);
  /**
   * Built lazily by its getter, so setting it to null in refresh makes the next render rebuild it.
   */
  private TemplatesDataModel templatesDataModel=null;
  private DataTable templateDataTable=null;
  private PackageVO selectedPackage=null;
  private PackageVO[] selectedPackages=null;
  private WebUserPreferences preferences=null;
  
  public TemplatesForm() {
    super();
    preferences=WebClientUIUtilities.getPreferences();
    preferences.setLastVisitedFeature("securemail");
    refresh();
  }
  
  public TemplatesDataModel getTemplatesDataModel() {
    if(templatesDataModel==null)
      templatesDataModel=new TemplatesDataModel();
       
    return templatesDataModel;
  }
 
  public DataTable getTemplateDataTable() {
    return templateDataTable;
  }

  public void setTemplateDataTable(DataTable templateDataTable) {
    this.templateDataTable = templateDataTable;
  }

  public String refresh() {    
    templatesDataModel=null;
    selectedPackage=null;
    selectedPackages=null;
    // The table binding is null until the view has bound a component, so rewinding to the first
    // row is skipped then.
    if(templateDataTable != null)
      templateDataTable.setFirst(0);
    return null;
  }
  
  /**
   * Deletes the template picked by rowClicked; on failure it reports the count message with 0
   * instead of the template name.
   */
  public String deleteTemplate() {
    String msg=null;
    
    // Messages raised while deleting are passed straight to the page's faces messages.
    if(PackageUtilities.deletePackage(selectedPackage,false,t -> UIUtilities.addMessage(t),UIUtilities.getRequest()))
        msg=MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.templateDeleted"),selectedPackage.getTemplateName());
    else
      msg=MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"),0);                        
    UIUtilities.addInfo(msg);
    return refresh();
  }
  
  /**
   * With nothing checked it returns without a message or refresh.
   */
  public void deleteTemplates() {
    if(selectedPackages == null || selectedPackages.length == 0)
      return;
    String msg=null;
    int deleted=0;
    PackageVO lastDeleted=null;
    
    for(PackageVO pkg : selectedPackages)
      if(PackageUtilities.deletePackage(pkg,false,t -> UIUtilities.addMessage(t),UIUtilities.getRequest())) {
        deleted++;
        lastDeleted=pkg;
      }
      
    // One success names that template, e.g. from three checked with one deleted; any other count,
    // including 0 or 3, uses the count message.
    if(deleted == 1)
      msg=MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.templateDeleted"),lastDeleted.getTemplateName());
    else
      msg=MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"),deleted);
    UIUtilities.addInfo(msg);        
    refresh();    
  }
   
  /**
   * Loads the full template, gives it the current user's domain and hands it to a ComposeForm in
   * template edit mode; a DAOException keeps the user on this page with an error.
   */
  public String edit() {
    PackageVO pkg=new PackageVO();   
    try {
      pkg=SecureMailAPI.getPackageDetails(selectedPackage.getId(),true);
      pkg.setDomain(WebClientUIUtilities.getCurrentUser().getDomain());  
      ComposeForm cf=new ComposeForm();
      PackageUtilities.preparePackageForEditing(pkg);
      cf.setPkg(pkg);
      cf.setTemplateMode(true);
      cf.setTemplateEditMode(true);      
      UIUtilities.getRequest().setAttribute("composeForm",cf);                  
      return "compose";
    } catch (DAOException e) {
      LOGGER.error(e.getMessage(),e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      return null;
    }
  }
  
  /**
   * Turns the selected template into a new outgoing package: load it, drop ignored files, enforce
   * the file limit, create the package, copy recipients and files, then open compose.
   */
  public String composeFrom() {
    PackageVO oldPkg=new PackageVO();
    PackageVO newPkg=null;
    
    try {
      oldPkg=SecureMailAPI.getPackageDetails(selectedPackage.getId(),true);
      oldPkg.setDomain(WebClientUIUtilities.getCurrentUser().getDomain());
    } catch (DAOException e) {
      LOGGER.error(e.getMessage(),e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      return null;
    }
        
    HttpServletRequest req=UIUtilities.getRequest();
    WebUserSession session=WebClientUIUtilities.getWebUserSession();
    List<Message> warnings=null;
    ServiceFile fromPackageFolder=null;
    
    try {      
      List<PackageFileVO> toRemove=null;      
      
      fromPackageFolder=oldPkg.getPackageFolder();
      
      // drop files that are excluded from packages, reporting each one
      toRemove=new ArrayList<>(oldPkg.getFileCount());
      for(PackageFileVO wf : oldPkg.getFiles()) {
        if(SecureMailAPI.isPackageFileIgnored(fromPackageFolder.resolve(wf.getFileName()),selectedPackage)) {
          toRemove.add(wf);
          UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.fileIgnored"),wf.getFileName()));
        }
      }
      oldPkg.getFiles().removeAll(toRemove);
    } catch (FileSystemException | DAOException e1) {
      LOGGER.error(e1.getMessage(),e1);
      UIUtilities.addError(e1.getMessage());
      return null;
    }
    
    // A limit of 0 or less means no limit; with a limit of 5 and 6 files remaining, the error
    // shows 5 and compose is not opened.
    if(SecureMailSettings.getInstance().getFileLimitPerPackage() > 0) {
      int maxFiles=SecureMailSettings.getInstance().getFileLimitPerPackage();
      if(oldPkg.getFileCount() > maxFiles) {
        UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"),maxFiles));
        return null;
      }
    }
    
    warnings=new ArrayList<>();
    newPkg=PackageUtilities.createPackageForForwarding(req,WebClientUIUtilities.getCurrentUser(),oldPkg,warnings,false);
    // Warnings while creating the package abort the action and reset the page selection.
    if(warnings.size() > 0) {
      UIUtilities.addMessages(warnings);
      refresh();
      return null;
    }
    
    // Recipients are copied from the template onto the new package.
    newPkg.setToAddress(oldPkg.getToAddress());
    newPkg.setCcAddress(oldPkg.getCcAddress());
    newPkg.setBccAddress(oldPkg.getBccAddress());
        
    warnings=new ArrayList<>();
    PackageUtilities.copyPackageFilesForForwarding(session,oldPkg,newPkg,fromPackageFolder,warnings);
    // Warnings from copying files are only shown; the compose flow still continues.
    if(warnings.size() > 0) 
      UIUtilities.addMessages(warnings); 
    
    // When getSession(false) yields null, the user is sent to the "login" outcome instead of
    // compose.
    if(UIUtilities.getSession(false) != null) {
      // Clearing the name keeps the composed package from carrying the template's name.
      newPkg.setTemplateName(null);
      ComposeForm cf=new ComposeForm();
      cf.setPkg(newPkg);
      UIUtilities.getRequest().setAttribute("composeForm",cf);
      return "compose";
    }
      
    return "login";    
  }
  
  public String add() {
    ComposeForm cf=new ComposeForm();
    cf.setTemplateMode(true);
    UIUtilities.getRequest().setAttribute("composeForm",cf);
    return "compose";
  }
  
  /**
   * Sets the single selection that deleteTemplate, edit and composeFrom read.
   */
  public void rowClicked(ActionEvent e) {
    selectedPackage=(PackageVO)TableUtilities.getSelectedRowObject(e);
  }

  public PackageVO getSelectedPackage() {
    return selectedPackage;
  }

  public PackageVO[] getSelectedPackages() {
    return selectedPackages;
  }

  public void setSelectedPackages(PackageVO[] selectedPackages) {
    this.selectedPackages = selectedPackages;
  }

  public int getRowsPerPage() {
    return preferences.getSecureMailTemplatesRows();
  }
  
  /**
   * Any stored value other than "asc" maps to descending.
   */
  public String getSortOrder() {
    if(preferences.getSecureMailTemplatesSortOrder().equals("asc"))
      return "ascending";
    return "descending";
  }   
  
  public String getSortBy() {
    return preferences.getSecureMailTemplatesSortBy();
  }
  
}
