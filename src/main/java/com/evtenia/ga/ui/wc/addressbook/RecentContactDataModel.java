/*
 * Wraps an in-memory list of recent contacts for a selectable PrimeFaces table, keyed by email
 * address. Sort events only record the chosen column and order in the user's preferences.
 * ContactChooserForm reads those preferences when it asks getRecentlyUsed for the list.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.event.data.SortEvent;
import org.primefaces.model.SelectableDataModel;

public class RecentContactDataModel
extends ListDataModel<RecentContactVO>
implements SelectableDataModel<RecentContactVO>
{
	private WebUserPreferences preferences=null;
	
	public RecentContactDataModel(List<RecentContactVO> list) 
	{
		
		super(list);
		this.preferences=WebClientUIUtilities.getPreferences();
	}
	
	@Override
	public RecentContactVO getRowData(String rowKey)
	{
		List<RecentContactVO> messageList=(List<RecentContactVO>)getWrappedData();

		for(RecentContactVO item : messageList)
		{
			if(item.getEmail().equalsIgnoreCase(rowKey))
			{
				return item;
			}
		}

		return null;
	}

	@Override
	public Object getRowKey(RecentContactVO message)
	{
		return message.getEmail();
	}
	
	/**
	 * Saves the column and order from the event; nothing here reorders the wrapped list, and the
	 * saved values apply when the list is next fetched.
	 */
	public void sort(SortEvent sortEvent)
	{
		String sortColumn=JSFUtilities.getSortColumn(sortEvent);		
		this.preferences.setAddressBookRecentSortBy(sortColumn);		
		String sortOrder=JSFUtilities.getSortOrder(sortEvent);		
		this.preferences.setAddressBookRecentSortOrder(sortOrder);
	}
}
