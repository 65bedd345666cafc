/*
 * Serves address books to a PrimeFaces data table one page at a time, wrapping each search result
 * in an AddressBookUI row. The table calls load with an offset, page size and sort settings. load
 * saves the sort column, order and page size into the user's address book preferences, fills the
 * single shared search request and runs AddressBookAPI.search. It then sets the row count from the
 * total the search reports. getRowKey and getRowData both key rows by the wrapper's string id.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AddressBookPreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookSearchRequest;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookDataModel extends LazyDataModel<AddressBookUI> {

	private static final long serialVersionUID = 4555130305985230445L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookDataModel.class);
	private List<BaseFilter> filters = null;
	/**
	 * Built once from the user's domains in the constructor, then changed in place by every load
	 * call.
	 */
	private AddressBookSearchRequest searchRequest = null;
	private AddressBookPreferences preferences = null;

	public AddressBookDataModel(List<BaseFilter> filters, List<DomainVO> userDomains) {
		this.filters = filters;
		searchRequest = new AddressBookSearchRequest(userDomains);
		preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookPreferences();
	}

	@Override
	public AddressBookUI getRowData(String rowKey) {
		for (AddressBookUI book : getWrappedData()) {
			// Only the rows of the last loaded page are searched, with a case-insensitive id
			// match; a key not on that page yields null.
			if (book.getId().equalsIgnoreCase(rowKey)) {
				return book;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(AddressBookUI obj) {
		return obj.getId();
	}

	public List<AddressBookUI> load(int first, int pageSize, String sortField, org.primefaces.model.SortOrder sortOrder, Map<String, Object> map) {
		// The placeholder column name "sortColumn" is replaced by the column saved in the
		// preferences, so the table reopens with the user's last sort.
		if (sortField.equals("sortColumn")) {
			sortField = preferences.getSortColumnElement();
		}

		// Every PrimeFaces order other than DESCENDING, including unsorted, becomes ascending.
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;

		if (org.primefaces.model.SortOrder.DESCENDING.equals(sortOrder)) {
			order = com.evtenia.commons.SortOrder.DESCENDING;
		}

		// Save the user preferences
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(order.getCode());
		preferences.setPageSizeElement(pageSize);

		searchRequest.setSortOrder(order);
		searchRequest.setSortColumn(sortField);
		searchRequest.setItemsPerPage(pageSize);
		searchRequest.setOffset(first);
		searchRequest.setFilters(filters);

		List<AddressBookUI> results = new ArrayList<>();
		int totalRecords = 0;
		try {
			GenericSearchResults libResults = AddressBookAPI.search(AdminClientUIUtilities.getAdminUserSession(), searchRequest);
			List<AddressBookVO> libResultsList = libResults.getResults();
			results = new ArrayList<>(libResultsList.size());
			for (AddressBookVO book : libResultsList) {
				results.add(new AddressBookUI(book));
			}
			totalRecords = libResults.getTotalRecords();
		}
		catch (DAOException e) {
			// On a failed search the page is empty and the row count is set to 0, because
			// totalRecords is never updated.
			results = new ArrayList<>();
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		setRowCount(totalRecords);

		return results;
	}

}
