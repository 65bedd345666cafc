/*
 * Backs the outbox table as a lazily loaded model over the current user's active packages whose
 * sending has failed or not yet finished. Each load stores the page size and sort settings in the
 * user's preferences, counts the matching packages by user name, has the offset checked against
 * that count, and fetches that page. Row lookup by key searches only the page loaded most
 * recently.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutboxDataModel extends LazyDataModel<PackageVO> {
  private static final long serialVersionUID = -5101423017029154164L;
	private static final Logger LOGGER = LoggerFactory.getLogger(OutboxDataModel.class);

	/**
	 * Holds the page from the last load; getRowData searches only these rows.
	 */
	private List<PackageVO> packages = null;
  private WebUserPreferences preferences = null;

	public OutboxDataModel() {
    preferences = WebClientUIUtilities.getPreferences();
  }
	
	@Override
	public PackageVO getRowData(String rowKey) {
		// A linear search of the current page that compares package ids, the same value getRowKey
		// returns.
		for(PackageVO pkg:packages)
			if(pkg.getId().equals(rowKey))
				return pkg;
	  
		return null;
	}
	
	@Override
	public Object getRowKey(PackageVO object) {
		return object.getId();
	}
	
	public List<PackageVO> load(int first,int pageSize,String sortField,SortOrder sortOrder,Map<String,Object> filters) {
	  WebUserVO user = WebClientUIUtilities.getCurrentUser();
	  
	  int recordCount;
	  String orderBy;
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    String sortBy = null;

    // Any order other than ASCENDING, including an unsorted column, is passed to the DAO as
    // "desc".
    if(sortOrder.equals(SortOrder.ASCENDING))
      orderBy = "asc";
    else
      orderBy = "desc";
    
    // Written on every load so that the outbox view can restore the same page size and sort on a
    // later visit.
    preferences.setSecureMailOutboxRows(pageSize);
    preferences.setSecureMailOutboxSortOrder(orderBy);
    preferences.setSecureMailOutboxSortBy(sortField);
    
    recordCount = 0;
    try {
       // outbox holds active packages that have not been sent successfully yet
       recordCount = packageDAO.getPackagesCount(user.getName(),new PackageStatus[] { PackageStatus.ACTIVE },
                                                 new PackageSendStatus[] {PackageSendStatus.FAILED,
                                                                          PackageSendStatus.NOT_SENT,
                                                                          PackageSendStatus.PENDING,
                                                                          PackageSendStatus.SENDING});
       
       
       // first is replaced by the offset returned for this record count and page size before the
       // page is fetched.
       first = LazyDataUtilities.determineProperOffset(recordCount, pageSize, first);
       
       // The page uses the same status and send-status filters as the count, so the paginator's
       // total matches the rows it can reach; change both calls together.
       if(recordCount>0)
        packages = packageDAO.getPackages(user.getName(),new PackageStatus[] { PackageStatus.ACTIVE },
                                          new PackageSendStatus[] {PackageSendStatus.FAILED,
                                                                   PackageSendStatus.NOT_SENT,
                                                                   PackageSendStatus.PENDING,
                                                                   PackageSendStatus.SENDING},
                                          first,
                                          pageSize,
                                          sortField,
                                          orderBy);
    }catch(NoDataFoundException ex) {
      // No data gives an empty page without a message; a DAO failure is logged and shown as a
      // generic error, and recordCount keeps any value read before the exception.
      packages = new ArrayList<>();
    }catch(DAOException ex) {
      packages = new ArrayList<>();
      LOGGER.error(ex.getMessage(),ex);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
    } 
   
    // The paginator works out its page count from this total: with 45 packages and 10 rows per
    // page it shows 5 pages.
    this.setRowCount(recordCount);
    return packages;
	}
}
