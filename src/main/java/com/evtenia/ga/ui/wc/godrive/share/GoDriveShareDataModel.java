/*
 * Wraps the share rows in a JSF list model that PrimeFaces selection can map to and from string
 * row keys, using each row's getKey.
 */
package com.evtenia.ga.ui.wc.godrive.share;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class GoDriveShareDataModel extends ListDataModel<ISharedItem> implements SelectableDataModel<ISharedItem>
{
	public GoDriveShareDataModel (List<ISharedItem> data)
	{
		super(data);		
	}// constructor
	
	/**
	 * Scans the rows in order and returns the first whose key matches ignoring case, or null if
	 * none does.
	 */
	public ISharedItem getRowData (String key)
	{
		@SuppressWarnings("unchecked")
		List<ISharedItem> dataList = (List<ISharedItem>) getWrappedData();

		for (ISharedItem object : dataList)
		{
			if (object.getKey().equalsIgnoreCase(key))
				return object;
		}
		return null;
	}// getRowData

	public Object getRowKey (ISharedItem object)
	{
		return object.getKey();
	}// getRowKey
}// GoDriveShareDataModel
