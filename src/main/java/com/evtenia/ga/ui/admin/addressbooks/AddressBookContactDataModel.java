/*
 * Lazy PrimeFaces table model for the contacts of one address book. Each load call turns the
 * table's paging and sort state into the one search request kept by the model. It saves the sort
 * column, sort order and page size to the user's contact preferences, runs the search, and wraps
 * each returned contact for display. Row keys are contact ids as strings, and getRowData finds
 * them only among the rows of the last loaded page.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AddressBookContactPreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.addressbook.AddressBookSearchRequest;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookContactDataModel extends LazyDataModel<AddressBookContactUI>

  {

    private static final long serialVersionUID = 4555130305985230445L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookContactDataModel.class);

    /**
     * Filters fixed at construction and applied again on every search.
     */
    private List<BaseFilter> filters = null;

    /**
     * Created once for the book. Each load overwrites its paging, sort and filter settings.
     */
    private AddressBookSearchRequest searchRequest = null;

    private AddressBookContactPreferences preferences = null;


    public AddressBookContactDataModel(int bookId, List<BaseFilter> filters)
      {
      this.filters = filters;
      searchRequest = new AddressBookSearchRequest(bookId);
      preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookContactPreferences();
      }


    @Override
    public AddressBookContactUI getRowData(String rowKey)
      {
      List<AddressBookContactUI> contacts = getWrappedData();
      // Compares ignoring case. A key not on the current page gives null.
      for (AddressBookContactUI contact : contacts)
        {
        if (contact.getContactId().equalsIgnoreCase(rowKey))
          return contact;
        }
      return null;
      }


    @Override
    public Object getRowKey(AddressBookContactUI contact)
      {
      return contact.getContactId();
      }


    public List<AddressBookContactUI> load(int first, int pageSize, String sortField, SortOrder order, Map<String, Object> tableFilters)
      {
      List<AddressBookContactUI> contacts = null;
      // When the table reports the column "sortColumn", the column saved in preferences is used
      // instead, so the user's last sort comes back. sortField must not be null.
      if (sortField.equals("sortColumn"))
        sortField = preferences.getSortColumnElement();
      com.evtenia.commons.SortOrder sortOrder = com.evtenia.commons.SortOrder.ASCENDING;
      // Any order other than DESCENDING, UNSORTED included, becomes ascending.
      if (SortOrder.DESCENDING.equals(order))
        sortOrder = com.evtenia.commons.SortOrder.DESCENDING;
      preferences.setSortColumnElement(sortField);
      preferences.setSortOrderElement(sortOrder.getCode());
      preferences.setPageSizeElement(pageSize);
      searchRequest.setSortOrder(sortOrder);
      searchRequest.setSortColumn(sortField);
      searchRequest.setItemsPerPage(pageSize);
      // first is the row offset, so with a page size of 25 the third page starts at 50.
      searchRequest.setOffset(first);
      searchRequest.setFilters(filters);
      GenericSearchResults searchResults = null;
      int totalRecords = 0;
      try
        {
        searchResults = AddressBookContactAPI.search(AdminClientUIUtilities.getAdminUserSession(), searchRequest);
        contacts = new ArrayList<AddressBookContactUI>(searchResults.getResults().size());
        for (AddressBookContactVO temp : (List<AddressBookContactVO>)searchResults.getResults())
          contacts.add(new AddressBookContactUI(temp));
        totalRecords = searchResults.getTotalRecords();
        }
      catch (DAOException e)
        {
        // On a search failure the page is empty, the error is shown, and the row count is set to
        // 0.
        contacts = new ArrayList<AddressBookContactUI>();
        UIUtilities.addError(e);
        LOGGER.error(e.getMessage(), e);
        }
      setRowCount(totalRecords);
      return contacts;
      }

  }
