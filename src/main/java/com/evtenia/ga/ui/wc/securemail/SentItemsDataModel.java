/*
 * Supplies the Sent Items table one page at a time. Each load reads the current user's packages
 * that are in active, inactive, revoked or denied status and whose send status is all emails sent,
 * some emails sent or sending denied. It returns one page and sets the row count to the total. The
 * loaded page is kept so getRowData can find a row by the id key that getRowKey hands out.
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

/**
 * Represents data in the Sent Items view
 * 
 */
public class SentItemsDataModel extends LazyDataModel<PackageVO>
{
	private static final long serialVersionUID = -5101423017029154164L;
	private static final Logger LOGGER = LoggerFactory.getLogger(OutboxDataModel.class);
	/**
	 * Holds the most recently loaded page, which is all that getRowData searches; it stays null
	 * until a load fetches rows or hits an exception.
	 */
	private List<PackageVO> packages = null;
	// The User Preferences for the current Web Client user
	private WebUserPreferences preferences = null;

	public SentItemsDataModel ()
	{
		super();
		// Preferences are read once here, so every later load writes to this same object.
		preferences = WebClientUIUtilities.getPreferences();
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
	 * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
	 */
	@Override
	public PackageVO getRowData (String rowKey)
	{
		// Linear scan of the current page only; a key for a row outside it gives null.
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
	 * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String, org.primefaces.model.SortOrder, java.util.Map)
	 */
	public List<PackageVO> load (int first, int pageSize, String multiSortMeta, SortOrder sortOrder, Map<String, Object> filters)
	{
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		PackageDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		// Determine the sort direction
		String dir = null;
		// Any order other than ASCENDING, UNSORTED included, is sent to the query as desc.
		if (sortOrder.equals(SortOrder.ASCENDING))
		{
			dir = "asc";
		}
		else
		{
			dir = "desc";
		}
		// Record the effects of this list access in the user preferences
		int totalRecords = 0;
		// These are written before querying, so the page size and sort are recorded even when the
		// query fails.
		preferences.setSecureMailSentItemsRows(pageSize);
		preferences.setSecureMailSentItemsSortOrder(dir);
		preferences.setSecureMailSentItemsSortBy(multiSortMeta);
		try
		{
			PackageStatus[] status = {PackageStatus.ACTIVE, PackageStatus.INACTIVE, PackageStatus.REVOKED, PackageStatus.DENIED};
			PackageSendStatus[] sendStatus = {PackageSendStatus.ALL_EMAILS_SENT, PackageSendStatus.SOME_EMAILS_SENT, PackageSendStatus.DENIED_SENDING};
			// The count runs first so the start row can be adjusted against it, and with zero
			// records no page query is made.
			totalRecords = dao.getPackagesCount(user.getName(), status, sendStatus);
			int offset = LazyDataUtilities.determineProperOffset(totalRecords, pageSize, first);
			if (totalRecords > 0)
			{
				packages = dao.getPackages(user.getName(), status, sendStatus, offset, pageSize, multiSortMeta, dir);
			}
		}
		catch (NoDataFoundException nodf)
		{
			packages = new ArrayList<PackageVO>();
		}
		catch (DAOException e)
		{
			packages = new ArrayList<PackageVO>();
			LOGGER.error(e.getMessage(), e);
			// Both catch paths leave an empty page, but only a DAO failure is logged and reported
			// to the user.
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}
		this.setRowCount(totalRecords);
		return packages;
	}
}
