/*
 * Loads one page at a time of an address book's contacts for a PrimeFaces lazy table, narrowed by
 * an optional query text. Each load saves the sort column, sort order and page size into the
 * user's preferences, which ContactChooserForm reads back for the table's initial settings. Rows
 * are keyed by contact id.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.addressbook.AddressBookSearchRequest;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactDataModel
extends LazyDataModel<AddressBookContactVO>
{
	private static final long serialVersionUID=4555130305985230445L;
	private static final Logger LOGGER=LoggerFactory.getLogger(ContactDataModel.class);	
    /**
     * Bound to one address book at construction; load changes only its paging and sort fields.
     */
    private AddressBookSearchRequest searchRequest=null;
    private WebUserPreferences preferences=null;
    private String query=null;

	public ContactDataModel(int addressBookId,String query)
	{
		this.searchRequest=new AddressBookSearchRequest(Integer.valueOf(addressBookId));
		this.preferences=WebClientUIUtilities.getPreferences();		
		this.query=query;
	}

	@Override
	public AddressBookContactVO getRowData(String rowKey)
	{
		// Searches only the currently loaded page, comparing id strings case-insensitively;
		// returns null when the key is not on that page.
		List<AddressBookContactVO> messageList=getWrappedData();	

		for(AddressBookContactVO item : messageList)
		{
			if(String.valueOf(item.getId()).equalsIgnoreCase(rowKey))
			{
				return item;
			}
		}

		return null;	
	}

	@Override
	public Object getRowKey(AddressBookContactVO AddressBookContactVO)
	{
		return AddressBookContactVO.getId();
	}

	public List<AddressBookContactVO> load(int first,int pageSize,String sortField,SortOrder sortOrder,Map<String,Object> filters)
	{
		GenericSearchResults<AddressBookContactVO> searchResults=null;
		com.evtenia.commons.SortOrder sortOrderEnum=com.evtenia.commons.SortOrder.ASCENDING;

		// "sortColumn" stands for no specific column, so the saved column preference is used
		// instead; with a saved "email", the request sorts by email.
		if("sortColumn".equals(sortField))
		{
			sortField=preferences.getAddressBookContactsSortBy();
		}

		// Any order other than DESCENDING, unsorted or null included, is treated as ascending.
		if(SortOrder.DESCENDING.equals(sortOrder))
		{
			sortOrderEnum=com.evtenia.commons.SortOrder.DESCENDING;
		}

		preferences.setAddressBookContactsSortBy(sortField);
		preferences.setAddressBookContactsPerPage(pageSize);
		preferences.setAddressBookContactsSortOrder(sortOrderEnum.getCode());
		
		this.searchRequest.setSortOrder(sortOrderEnum);
		this.searchRequest.setSortColumn(sortField);
		this.searchRequest.setItemsPerPage(pageSize);
		this.searchRequest.setOffset(first);
		// The table's filters map is not used; only the query text narrows results.
		this.searchRequest.setFilters(Collections.emptyList());

		int total=0;

		try
		{
			searchResults=AddressBookContactAPI.search(WebClientUIUtilities.getWebUserSession(),searchRequest,this.query);
			total=searchResults.getTotalRecords();
			
		} catch (DAOException e)
		{
			UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
			// On failure the error is shown and an empty page is returned, and the row count is
			// left unchanged.
			return Collections.emptyList();
		}

		// The row count is the total across all pages, from which the paginator works out pages:
		// 45 records at 20 per page gives 3.
		this.setRowCount(total);
		return searchResults.getResults();
	}
}
