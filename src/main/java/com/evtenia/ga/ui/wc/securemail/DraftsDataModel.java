/*
 * Supplies the current web user's draft packages to a PrimeFaces table one page at a time, saving
 * the chosen page size and sort into the user's preferences.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftsDataModel extends LazyDataModel<PackageVO>
{
  private static final long serialVersionUID = 7762103180819453546L;
  private static final Logger LOGGER = LoggerFactory.getLogger(DraftsDataModel.class);  
  private List<PackageVO> packages = null;
  /**
   * Each load writes the page size and sort into these preferences.
   */
  WebUserPreferences preferences = null;

  public DraftsDataModel() {
    preferences = WebClientUIUtilities.getPreferences();
  }
    
  /**
   * Searches only the packages from the most recent load, by id; load must have run first.
   */
  @Override
  public PackageVO getRowData(String rowKey) {
    for(PackageVO pkg : packages) {
      if(pkg.getId().equals(rowKey)) {
        return pkg;
      }
    }
    return null;
  }

  @Override
  public Object getRowKey(PackageVO pkg) {
    return pkg.getId();
  }
  
  public List<PackageVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters)
  {
    WebUserVO wuvo = WebClientUIUtilities.getCurrentUser();
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    String dir = null;
    
    // Any order other than ASCENDING, including unsorted, is sent as desc.
    if(sortOrder.equals(SortOrder.ASCENDING)) { 
      dir = "asc";
    }
    else {
      dir = "desc";
    }    
    
    preferences.setSecureMailDraftsRows(pageSize);
    preferences.setSecureMailDraftsSortOrder(dir);
    preferences.setSecureMailDraftsSortBy(sortField);
    
    int rowCount = 0;    
    try 
    {
      PackageStatus[] statuses = new PackageStatus[] { PackageStatus.DRAFT };
      // Requests one row beyond the page size, starting at first, and separately counts all of the
      // user's drafts for the paginator.
      packages = packageDAO.getPackages(wuvo.getName(), statuses, null, first, pageSize + 1, sortField, dir);
      rowCount = packageDAO.getPackagesCount(wuvo.getName(), statuses, null);              
    }
    catch(NoDataFoundException e) {
      packages = new ArrayList<PackageVO>();
    } 
    catch (DAOException e) {
      // Other DAO failures also give an empty page and a row count of 0, but are logged and shown
      // to the user.
      packages = new ArrayList<PackageVO>();
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
    }
    setRowCount(rowCount);    
    return packages;
  }
}
