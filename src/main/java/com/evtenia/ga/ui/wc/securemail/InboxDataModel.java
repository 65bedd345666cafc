/*
 * Backs the inbox table as a lazily loaded model: each load fetches one page of the current user's
 * inbox packages from the database. Each load stores the page size and sort settings in the user's
 * preferences, reads the total count, has the offset checked against that count, and then fetches
 * the page. Each package is paired with the current user's own recipient entry as an InboxPackage.
 * Row lookup by key and getFirstRow work only on the page loaded most recently.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.InboxPackage;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxDataModel extends LazyDataModel<InboxPackage> {
  private static final long serialVersionUID = 2016336747897036403L;
	private static final Logger LOGGER = LoggerFactory.getLogger(InboxDataModel.class);

	/**
	 * Holds only the page returned by the last load; getRowData and getFirstRow search nothing
	 * else.
	 */
	private List<InboxPackage> packages = null;
  private WebUserPreferences preferences = null;

	public InboxDataModel() {
    preferences = WebClientUIUtilities.getPreferences();
  }
	
	@Override
	public InboxPackage getRowData(String rowKey) {
		// A linear search of the current page that compares package ids, the same value getRowKey
		// returns.
		for(InboxPackage pkg:packages)
			if(pkg.getPkg().getId().equals(rowKey))
				return pkg;
	  
		return null;
	}
	
	@Override
	public Object getRowKey(InboxPackage object) {
		return object.getPkg().getId();
	}
	
	public List<InboxPackage> load(int first,int pageSize,String sortField,SortOrder sortOrder,Map<String,Object> filters) {
	  WebUserVO user = WebClientUIUtilities.getCurrentUser();
	  
	  int recordCount;
	  String orderBy;
	  packages = new ArrayList<>();
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    String sortBy = null;

    // Any order other than ASCENDING, including an unsorted column, is sent to the DAO as "desc".
    if(sortOrder.equals(SortOrder.ASCENDING))
      orderBy = "asc";
    else
      orderBy = "desc";
    
    // Saved on every load so that InboxForm's row and sort getters restore the same layout on the
    // next visit.
    preferences.setSecureMailInboxRows(pageSize);
    preferences.setSecureMailInboxSortOrder(orderBy);
    preferences.setSecureMailInboxSortBy(sortField);
    
    recordCount = 0;
    try {
      recordCount = packageDAO.getInboxPackageCount(user);
      // first is replaced by the offset returned for this record count and page size before the
      // page is fetched.
      first = LazyDataUtilities.determineProperOffset(recordCount, pageSize, first);
      
      if(recordCount>0) {
        // keep only the recipient entry that belongs to the current user
        for(PackageVO pkg:packageDAO.getInboxPackages(user,first,pageSize,sortField,orderBy))
          for(PackageRecipientVO rcpt:pkg.getRecipients())
            if(rcpt.getUserId()==user.getId()) {
              // A package with no recipient entry for the user is left out, so a page can hold
              // fewer rows than pageSize while the row count still includes it.
              packages.add(new InboxPackage(pkg,rcpt));
              break;
            }
      }
    }catch(NoDataFoundException ex) {
      packages = new ArrayList<>();
    }catch(DAOException ex) {
      packages = new ArrayList<>();
      LOGGER.error(ex.getMessage(),ex);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
    } 
   
    this.setRowCount(recordCount);
    return packages;
	}
	
	public void onRowSelect(SelectEvent event) {
	}
	
	public InboxPackage getFirstRow() {
	  // Returns null when no load has run yet or the last page was empty.
	  if(packages!=null && packages.size()>0)
	    return packages.get(0);
	  
	  return null;
	}
}
