/*
 * Feeds a PrimeFaces lazy table with GoDrive search results for one user and one search text, both
 * fixed at construction. For each page request, load saves the page size as a user preference,
 * sets the total row count, and fetches that page of matches. Rows are keyed by item id, and
 * getRowData maps a key back to an item on the current page.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveLazyDataModel extends LazyDataModel<GoDriveItemUI>
{
	private static final long serialVersionUID = 7815748263784818222L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveLazyDataModel.class);

	private int userId = 0;

	private String searchText = null;

	public GoDriveLazyDataModel(int userId, String searchText)
	{
		this.userId = userId;
		this.searchText = searchText;
	}

	@Override
	public GoDriveItemUI getRowData(String rowKey)
	{
		// Searches only the currently loaded page, one item at a time. It returns null when no
		// item there has the id, and parseInt throws if the key is not numeric.
		@SuppressWarnings("unchecked")
		List<GoDriveItemUI> items = getWrappedData();
		int id = Integer.parseInt(rowKey);
		for (GoDriveItemUI item : items)
		{
			if (item.getItemId() == id)
				return item;
		}
		return null;
	}

	@Override
	public Object getRowKey(GoDriveItemUI item)
	{
		// The item id becomes the row key, and getRowData parses it back into an int.
		return item.getItemId();
	}

	public List<GoDriveItemUI> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters)
	{
		List<GoDriveItemUI> data = null;

		// Persist user's preference for pageSize
		WebClientUIUtilities.getPreferences().setGoDriveSearchRows(pageSize);

		// Whatever sort the table asks for, results are ordered by modification time, newest
		// first.
		sortField = "modified_on";
		boolean desc = true;

		try
		{
			// The total count is set before the page is fetched so the paginator can show the full
			// number of pages. If the count succeeds but the search fails, the count stays set
			// while the page comes back empty.
			this.setRowCount(GoDriveAPI.getSearchItemCount(userId, searchText));
			data = GoDriveAPI.searchItems(WebClientUIUtilities.getBrowserLocale(), userId, searchText, first, pageSize, sortField, desc);
		}
		catch (DAOException | FileSystemException ex)
		{
			LOGGER.error(ex.getMessage(), ex);
			// On a data access or file system error, the table gets an empty page instead of an
			// exception.
			data = new ArrayList<GoDriveItemUI>();
		}

		return data;
	}
}
