/*
 * Loads one page at a time of an address book's contact groups for a PrimeFaces lazy table. Each
 * load stores the sort column, sort order and page size under the group preference keys, which
 * ContactChooserForm reads back. Rows are keyed by group id, and getRowData resolves a key only
 * within the loaded page.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.core.addressbook.AddressBookSearchRequest;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactGroupDataModel
extends LazyDataModel<AddressBookContactGroupVO>
{
	private static final long serialVersionUID=-3151966467485330334L;
	private static final Logger LOGGER=LoggerFactory.getLogger(ContactDataModel.class);	
    /**
     * Bound to one address book at construction; each load sets only its paging and sort fields.
     */
    private AddressBookSearchRequest searchRequest=null;
    private WebUserPreferences preferences=null;

	public ContactGroupDataModel(int addressBookId)
	{
		this.searchRequest=new AddressBookSearchRequest(Integer.valueOf(addressBookId));
		this.preferences=WebClientUIUtilities.getPreferences();
	}

	@Override
	public AddressBookContactGroupVO getRowData(String rowKey)
	{
		// Searches only the current page, comparing id strings case-insensitively, and returns
		// null when the key is not on it.
		List<AddressBookContactGroupVO> messageList=getWrappedData();	

		for(AddressBookContactGroupVO item : messageList)
		{
			if(String.valueOf(item.getId()).equalsIgnoreCase(rowKey))
			{
				return item;
			}
		}

		return null;	
	}

	@Override
	public Object getRowKey(AddressBookContactGroupVO AddressBookContactGroupVO)
	{
		return AddressBookContactGroupVO.getId();
	}
	
	public List<AddressBookContactGroupVO> load(int first,int pageSize,String sortField,SortOrder sortOrder,Map<String,Object> filters)
	{
		GenericSearchResults<AddressBookContactGroupVO> searchResults=null;
		com.evtenia.commons.SortOrder sortOrderEnum=com.evtenia.commons.SortOrder.ASCENDING;

		// With no specific column requested, the saved group sort column is used; if it is "name",
		// the groups are sorted by name.
		if("sortColumn".equals(sortField))
		{
			sortField=preferences.getAddressBookGroupsSortBy();
		}

		// Anything other than DESCENDING, including null, is sent as ascending.
		if(SortOrder.DESCENDING.equals(sortOrder))
		{
			sortOrderEnum=com.evtenia.commons.SortOrder.DESCENDING;
		}

		preferences.setAddressBookGroupsSortBy(sortField);
		preferences.setAddressBookGroupsPerPage(pageSize);
		preferences.setAddressBookGroupsSortOrder(sortOrderEnum.getCode());
		
		this.searchRequest.setSortOrder(sortOrderEnum);
		this.searchRequest.setSortColumn(sortField);
		this.searchRequest.setItemsPerPage(pageSize);
		this.searchRequest.setOffset(first);
		// Table filters are not used, so every group of the book is paged.
		this.searchRequest.setFilters(Collections.emptyList());

		int total=0;

		try
		{
			searchResults=AddressBookContactGroupAPI.search(null,this.searchRequest);
			total=searchResults.getTotalRecords();
			
		} catch (DAOException e)
		{
			UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
			// The error is shown and an empty page is returned; the previous row count stays in
			// place.
			return Collections.emptyList();
		}

		// The total across all pages, for the paginator: 7 groups at 5 per page gives 2 pages.
		this.setRowCount(total);
		return searchResults.getResults();
	}
}
