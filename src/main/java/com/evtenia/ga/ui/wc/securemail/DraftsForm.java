/*
 * Backs a page that lists the user's draft secure-mail packages and lets the user reopen one for
 * editing or delete one or several. The constructor loads the user's preferences, records secure
 * mail as the last visited feature and resets the selection state. The table's data model is built
 * lazily and thrown away by refresh, which also sends the paginator back to the first row, so the
 * next render reloads the drafts. edit loads the chosen draft, purges its ignored files, and hands
 * the package to a compose form through a request attribute named for the returned outcome. Page
 * size and sort settings come from the stored preferences.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftsForm implements Serializable {
  private static final long serialVersionUID = 5042796998022634741L;
  private static final Logger LOGGER = LoggerFactory.getLogger(DraftsForm.class);
   
  /**
   * Stays null until getDraftsDataModel first asks for it; refresh nulls it again so the next
   * render builds a fresh model.
   */
  private DraftsDataModel draftsDataModel = null;
  /**
   * Set by rowClicked and read by edit and deletePackage; refresh clears it.
   */
  private PackageVO selectedPackage = null;
  private DataTable draftsDataTable = null;
  private PackageVO selectedPackages[] = null;
  private WebUserPreferences preferences = null;
   
  public DraftsForm() {
    preferences = WebClientUIUtilities.getPreferences();
    preferences.setLastVisitedFeature("securemail");
    refresh();
  }

  public String edit() {
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    PackageVO pkg = new PackageVO();
    
    try {
      // The full package is reloaded by the selected row's id, then the password is replaced with
      // the user's default secure-mail password and the domain with the current user's domain.
      pkg = SecureMailAPI.getPackageDetails(selectedPackage.getId(),true);      
      pkg.setPassword(this.preferences.getDefaultSecureMailPassword());
      pkg.setDomain(WebClientUIUtilities.getCurrentUser().getDomain());
      
      // Each ignored file is deleted from the package record, then from the package folder on
      // disk. An error naming the file is shown, so the user learns why the file is gone from the
      // draft.
      for(PackageFileVO file:pkg.getFiles()) {
        ServiceFile file_ = pkg.getPackageFolder().resolve(file.getFileName());
        if(SecureMailAPI.isPackageFileIgnored(file_,pkg)) {
          packageDAO.deleteFile(pkg,file);
          // After each deletion the file list is read again from the store, so the package handed
          // to the compose form holds only the files still stored.
          pkg.setFiles(SecureMailAPI.getPackageFiles(pkg.getId()));
          
          if(file_!=null)
            file_.delete();
         
          UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.fileIgnored"),file.getFileName()));
        }
      }
      
      ComposeForm composeForm;
      // A request-files draft needs ComposeRequestFilesForm; any other package type opens in the
      // plain ComposeForm.
      if(pkg.getPackageType()==PackageType.REQUEST_FILES)
        composeForm = new ComposeRequestFilesForm();
      else
        composeForm = new ComposeForm();
      
      PackageUtilities.preparePackageForEditing(pkg);
      composeForm.setPkg(pkg);
      
      // The request attribute name goes with the outcome: "composeRequestFilesForm" with
      // "composeRequestFiles", and "composeForm" with "compose".
      if(pkg.getPackageType()==PackageType.REQUEST_FILES) {
        UIUtilities.getRequest().setAttribute("composeRequestFilesForm",composeForm);
        return "composeRequestFiles";
      }
      
      UIUtilities.getRequest().setAttribute("composeForm",composeForm);
      return "compose";
    }catch(DAOException|FileSystemException ex) {
      // On a data or file system failure the error is logged, a generic message is shown and null
      // is returned, so JSF stays on the drafts view.
      LOGGER.error(ex.getMessage(),ex);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
    }
   
    return null;
  }

  public String deletePackage() {
    int deletedPackages = 0;
    
    // The count is 0 or 1. Any messages that the deletion produces are added to the page as they
    // arrive.
    if(PackageUtilities.deletePackage(selectedPackage,false,message->UIUtilities.addMessage(message),UIUtilities.getRequest()))
      ++deletedPackages;
     
    UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"),deletedPackages));
    // refresh returns null, so the drafts view is shown again with its data reloaded.
    return refresh();
  }

  public void deletePackages() {
    // With nothing selected the method returns without showing any message or refreshing.
    if(selectedPackages==null || selectedPackages.length==0)
      return;
    
    int deletedPackages = 0;
    
    for(PackageVO selectedPackage__:selectedPackages)
      if(PackageUtilities.deletePackage(selectedPackage__,false,message->UIUtilities.addMessage(message),UIUtilities.getRequest()))
        ++deletedPackages;
     
    UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"),deletedPackages));
    refresh();
  }
  
  public PackageVO getSelectedPackage() {
    return selectedPackage;
  }
  
  public String refresh() {
    draftsDataModel = null;
    selectedPackage = null;
    selectedPackages = null;
    if(draftsDataTable!=null)
      draftsDataTable.setFirst(0);
   
    return null;
  }

  public DraftsDataModel getDraftsDataModel() {
    if(draftsDataModel==null)
      draftsDataModel = new DraftsDataModel();
    
    return draftsDataModel;
  }

  public void rowClicked(ActionEvent event) {
    selectedPackage = (PackageVO)TableUtilities.getSelectedRowObject(event);
  }

  public DataTable getDraftsDataTable() {
    return draftsDataTable;
  }

  public void setDraftsDataTable(DataTable draftsDataTable) {
    this.draftsDataTable = draftsDataTable;
  }

  public PackageVO[] getSelectedPackages() {
    return selectedPackages;
  }
 
  public void setSelectedPackages(PackageVO []selectedPackages) {
    this.selectedPackages = selectedPackages;
  }

  public int getRowsPerPage() {
    return preferences.getSecureMailDraftsRows();
  }
  
  public String getSortOrder() {
    // Only a stored "asc" gives "ascending"; "desc" or any other value gives "descending".
    if(preferences.getSecureMailDraftsSortOrder().equals("asc"))
      return "ascending";
    
    return "descending";
  }
  
  public String getSortBy() {
    return preferences.getSecureMailDraftsSortBy();
  }
}
