/*
 * Serves one page of a key vault's SSH keys at a time to a PrimeFaces lazy table. load turns the
 * table's paging and sort arguments into a reused search request and saves the sort and page size
 * in the user's preferences. It then calls the search service and wraps each result as an
 * SSHKeyUI. Row keys are key ids, and getRowData finds a row by scanning the page currently
 * wrapped.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.KMSSSHKeysPreferences;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeySearchRequest;
import com.evtenia.ga.core.kms.key.ssh.SSHKeySearchResults;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHKeyDataModel extends LazyDataModel<SSHKeyUI>
{
	private static final long serialVersionUID = -4182861709124920266L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SSHKeyDataModel.class);
	private String bundleName = null;
	/**
	 * Built once with the vault id and filters; each load overwrites only its offset, page size
	 * and sort fields.
	 */
	private SSHKeySearchRequest searchRequest = null;
	private KMSSSHKeysPreferences preferences = null;

	public SSHKeyDataModel(String keyVaultId,List<BaseFilter> filters,String bundleName,KMSSSHKeysPreferences preferences)
	{
		super();
		searchRequest = new SSHKeySearchRequest(keyVaultId,filters);
		this.bundleName = bundleName;
		this.preferences = preferences;
	}

	@SuppressWarnings("unchecked")
	@Override
	public SSHKeyUI getRowData(String rowKey) 
	{
		// Matches the key id without regard to case and searches only the current page, so it
		// returns null when the key is not on that page.
		for (SSHKeyUI key: this.getWrappedData())
		{
			if (key.getKeyId().equalsIgnoreCase(rowKey))
				return key;
		}
		return null;
	}

	@Override
	public Object getRowKey(SSHKeyUI entry) 
	{
		return entry.getKeyId();
	}

	public List<SSHKeyUI> load(int first, int pageSize, String sortColumn, SortOrder sortOrder, Map<String, Object> filters) 
	{
		SSHKeySearchResults results = null;

		// The literal "sortColumn" means no column was chosen, and it is replaced by the column
		// saved in preferences.
		if (sortColumn.equals("sortColumn"))
			sortColumn = preferences.getSortColumnElement();

		List<SSHKeyUI> list = null;

		String dir = null;
		
		// Only DESCENDING gives "desc"; ASCENDING, UNSORTED and null all give "asc".
		if (SortOrder.DESCENDING.equals(sortOrder))
			dir = "desc";
		else
			dir = "asc";

		preferences.setSortColumnElement(sortColumn);
		preferences.setSortOrderElement(dir);
		preferences.setPageSizeElement(pageSize);
		
		// Set up the request
		searchRequest.setOffset(first);
		// first is a zero-based row offset, so first 20 with pageSize 10 asks for rows 21 to 30.
		searchRequest.setItemsPerPage(pageSize);
		searchRequest.setSortColumn(sortColumn);
		searchRequest.setSortOrderCode(dir);
		
		int totalRows = 0;

		list = null;
		results = null;
		totalRows = 0;

		try
		{
			results = SSHKeyAPI.search(searchRequest);
			list = new ArrayList<SSHKeyUI>(results.getKeys().size());

			for (SSHKeyVO pData : results.getKeys()) 
				list.add(new SSHKeyUI(pData,bundleName));

			totalRows = results.getTotalRecords();

		} 
		catch (DAOException e) 
		{
			// On a failed search the table shows no rows and a row count of 0, and the error is
			// added as a UI message.
			list = new ArrayList<SSHKeyUI>();
			UIUtilities.addError(e);

			LOGGER.error(e.getMessage(), e);
		}

		this.setRowCount(totalRows);
		return list;
	}
}
