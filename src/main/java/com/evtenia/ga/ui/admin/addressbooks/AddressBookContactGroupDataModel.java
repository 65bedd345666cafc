/*
 * Lazy PrimeFaces table model for the contact groups of one address book. Each load maps the
 * table's offset, page size and sort onto the one search request held by the model, and stores
 * sort column, order and page size in the user's group preferences. It then searches and wraps
 * each returned group for display. The row count comes from the search total, not the page size.
 * getRowData looks up a group id only in the page returned by the last load.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AddressBookContactGroupPreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.core.addressbook.AddressBookSearchRequest;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookContactGroupDataModel extends LazyDataModel<AddressBookContactGroupUI>

  {

    private static final long serialVersionUID = -3470521449327192502L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookContactGroupDataModel.class);

    /**
     * Filters given at construction and reused on every load.
     */
    private List<BaseFilter> filters = null;

    /**
     * One request for the book, updated in place by every load.
     */
    private AddressBookSearchRequest searchRequest = null;

    private AddressBookContactGroupPreferences preferences = null;


    public AddressBookContactGroupDataModel(int bookId, List<BaseFilter> filters)
      {
      this.filters = filters;
      searchRequest = new AddressBookSearchRequest(bookId);
      preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookContactGroupPreferences();
      }


    @Override
    public AddressBookContactGroupUI getRowData(String rowKey)
      {
      List<AddressBookContactGroupUI> groups = getWrappedData();
      for (AddressBookContactGroupUI group : groups)
        {
        // Ids are compared ignoring case. An id not on the loaded page returns null.
        if (group.getGroupId().equalsIgnoreCase(rowKey))
          return group;
        }
      return null;
      }


    @Override
    public Object getRowKey(AddressBookContactGroupUI group)
      {
      return group.getGroupId();
      }


    public List<AddressBookContactGroupUI> load(int first, int pageSize, String sortField, SortOrder order, Map<String, Object> tableFilters)
      {
      // The column name "sortColumn" is swapped for the column saved in preferences. sortField
      // must not be null.
      if (sortField.equals("sortColumn"))
        sortField = preferences.getSortColumnElement();
      com.evtenia.commons.SortOrder sortOrder = com.evtenia.commons.SortOrder.ASCENDING;
      // Only DESCENDING maps to descending; ASCENDING and UNSORTED both give ascending.
      if (SortOrder.DESCENDING.equals(order))
        sortOrder = com.evtenia.commons.SortOrder.DESCENDING;
      // Preferences are updated before the search runs, so they keep the new settings even when
      // the search fails.
      preferences.setSortColumnElement(sortField);
      preferences.setSortOrderElement(sortOrder.getCode());
      preferences.setPageSizeElement(pageSize);
      searchRequest.setSortOrder(sortOrder);
      searchRequest.setSortColumn(sortField);
      searchRequest.setItemsPerPage(pageSize);
      // The offset is the index of the first row, so page 2 with 10 rows per page starts at 10.
      searchRequest.setOffset(first);
      searchRequest.setFilters(filters);
      // Starts empty and is replaced by a list sized to the results once the search returns.
      List<AddressBookContactGroupUI> groups = new ArrayList<AddressBookContactGroupUI>();
      GenericSearchResults searchResults = null;
      int totalRecords = 0;
      try
        {
        searchResults = AddressBookContactGroupAPI.search(AdminClientUIUtilities.getAdminUserSession(), searchRequest);
        groups = new ArrayList<AddressBookContactGroupUI>(searchResults.getResults().size());
        for (AddressBookContactGroupVO temp : (List<AddressBookContactGroupVO>)searchResults.getResults())
          groups.add(new AddressBookContactGroupUI(temp));
        totalRecords = searchResults.getTotalRecords();
        }
      catch (DAOException e)
        {
        // A failed search yields an empty page, an error message, and a row count of 0.
        groups = new ArrayList<AddressBookContactGroupUI>();
        UIUtilities.addError(e);
        LOGGER.error(e.getMessage(), e);
        }
      setRowCount(totalRecords);
      return groups;
      }

  }
