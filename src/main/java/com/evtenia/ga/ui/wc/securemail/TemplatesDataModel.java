/*
 * Supplies the Templates table one page at a time from the current user's packages in TEMPLATE
 * status, with no send-status filter. Each load stores the page size, sort column and direction in
 * the user preferences read at construction. It then fetches the page and afterwards the total
 * count, which becomes the row count. getRowData looks up a row by the id key from getRowKey,
 * searching only the last loaded page.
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

/**
 * Represents data in the Templates view
 * 
 */
public class TemplatesDataModel extends LazyDataModel<PackageVO>
{
	private static final long serialVersionUID = 4822345787357245219L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TemplatesDataModel.class);
	/**
	 * Last loaded page, searched by getRowData; it is null before the first load.
	 */
	private List<PackageVO> packages = null;
	// The User Preferences for the current Web Client user
	private WebUserPreferences preferences = null;

	public TemplatesDataModel ()
	{
		super();
		preferences = WebClientUIUtilities.getPreferences();
	}
	/**
	 * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
	 */
	@Override
	public PackageVO getRowData (String rowKey)
	{
		for (PackageVO pkg: packages)
        {
            if (pkg.getId().equals(rowKey))
            {
            	return pkg;
            }
        }
		return null;
	}
	/**
	 * @see org.primefaces.model.LazyDataModel#getRowKey(java.lang.Object)
	 */
	@Override
	public Object getRowKey (PackageVO vo)
	{
		return vo.getId();
	}
	/**
	 * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String, org.primefaces.model.SortOrder, java.util.Map)
	 */
	public List<PackageVO> load (int first, int pageSize, String multiSortMeta, SortOrder sortOrder, Map<String, Object> filters)
	{
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		PackageDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		// Get the sort direction
		String dir = null;
		// Any order other than ASCENDING is sent to the query as desc.
		if (sortOrder.equals(SortOrder.ASCENDING))
		{
			dir = "asc";
		}
		else
		{
			dir = "desc";
		}
		int totalRecords = 0;
		preferences.setSecureMailTemplatesRows(pageSize);
		preferences.setSecureMailTemplatesSortBy(multiSortMeta);
		preferences.setSecureMailTemplatesSortOrder(dir);
		try
		{
			PackageStatus[] status = {PackageStatus.TEMPLATE};
			// The page query uses the row index first as given and asks for pageSize + 1 rows, so
			// a page size of 10 requests 11 rows.
			packages = dao.getPackages(user.getName(), status, null, first, pageSize + 1, multiSortMeta, dir);
			// Counting happens after the page fetch, so a failure in the page query leaves
			// totalRecords at 0.
			totalRecords = dao.getPackagesCount(user.getName(), status, null);
		}
		catch (NoDataFoundException nodf)
		{
			packages = new ArrayList<PackageVO>();
		}
		catch (DAOException e)
		{
			// As in the no-data case the page is empty, but here the error is logged and a
			// localized message is shown.
			packages = new ArrayList<PackageVO>();
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}
		setRowCount(totalRecords);
		return packages;
	}
}
