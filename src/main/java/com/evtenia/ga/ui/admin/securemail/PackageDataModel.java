/*
 * Gives PrimeFaces a lazy, paged list of packages that match filter criteria fixed when the model
 * is built. Each load call writes the sort column, sort order and page size back to the admin's
 * package manager preferences. It then asks the package DAO for one page and for the total count
 * of matching packages, and that count sets the row count used for paging. Row keys are package
 * ids.
 */
package com.evtenia.ga.ui.admin.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.prefs.PackageManagerPreferences;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageDataModel
extends LazyDataModel<PackageVO>
{
	private static final long serialVersionUID = 4530234074035064276L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PackageDataModel.class);
	
	private PackageStatus[] statuses = null;
	private String createdBy = null;
	private Timestamp modifiedOnFrom = null;
	private Timestamp modifiedOnTo = null;
	private Timestamp sentOnFrom = null;
	private Timestamp sentOnTo = null;
	private List<DomainVO> domains = null;
	
	public PackageDataModel(PackageStatus[] statuses, String createdBy,
			Date modifiedOnFrom, Date modifiedOnTo,
			Date sentOnFrom, Date sentOnTo,
			List<DomainVO> domains) {
		super();
		this.statuses = statuses;
		// An empty creator filter is stored as null. Date bounds become Timestamps for the DAO,
		// and a null bound stays null.
		this.createdBy = StringUtilities.isEmpty(createdBy) ? null : createdBy;
		this.modifiedOnFrom = modifiedOnFrom == null ? null : new Timestamp(modifiedOnFrom.getTime());
		this.modifiedOnTo = modifiedOnTo == null ? null : new Timestamp(modifiedOnTo.getTime());
		this.sentOnFrom = sentOnFrom == null ? null : new Timestamp(sentOnFrom.getTime());
		this.sentOnTo = sentOnTo == null ? null : new Timestamp(sentOnTo.getTime());
		this.domains = domains;
	}

	@Override
	public PackageVO getRowData(String rowId) {
		// Searches only the page wrapped now, so an id from another page gives null.
		for (PackageVO vo : getWrappedData()) {
			if(vo.getId().equals(rowId)) {
				return vo;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(PackageVO vo) {
		return vo.getId();
	}

	public List<PackageVO> load(int first, int pageSize, String sortColumn, SortOrder order, Map<String, Object> filters) {
		
		PackageManagerPreferences packageManagerPreferences = AdminClientUIUtilities.getUserPreferences().getPackageManagerPreferences(); 
		
		// The literal "sortColumn" is replaced by the saved preference. The parameter must not be
		// null, since equals is called on it.
		if((sortColumn).equals("sortColumn")) {
			sortColumn = packageManagerPreferences.getSortColumnElement();
		}
		
		packageManagerPreferences.setSortColumnElement(sortColumn);
		
		String sortOrderValue = null;
		// Any order other than DESCENDING, including UNSORTED, is stored and queried as "asc".
		if (SortOrder.DESCENDING.equals(order)) {
			sortOrderValue = "desc";
		}  else {
			sortOrderValue = "asc";
		}
		packageManagerPreferences.setSortOrderElement(sortOrderValue);
		
		//Store the page size
		packageManagerPreferences.setPageSizeElement(pageSize);
		
		List<PackageVO> packages = new ArrayList<>();
		int rowCount = 0;
		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		
		try {
			packages = packageDAO.getPackages(createdBy, statuses,
					null, first,
					pageSize, sortColumn,
					sortOrderValue, modifiedOnFrom,
					modifiedOnTo,
					sentOnFrom,
					sentOnTo, domains);
			
			// Counts with the same filters as the page query, without offset or size, so the
			// paginator knows the full total.
			rowCount = packageDAO.getPackageCount(createdBy, statuses,
					null,
					modifiedOnFrom,
					modifiedOnTo,
					sentOnFrom,
					sentOnTo, domains);			
		} catch (NoDataFoundException e) {			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// When either DAO call throws, rowCount stays 0; a NoDataFoundException is dropped without
		// logging.
		this.setRowCount(rowCount);			
		return packages;	
	}
}
