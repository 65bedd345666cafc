/*
 * Wraps a list of web groups for a PrimeFaces selectable table, using each group's ID as its row
 * key. getRowKey hands out the ID, and getRowData maps a key back to its group by scanning the
 * wrapped list.
 */
package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.dpa.dao.WebGroupVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Subclass of an ListDataModel with support for row selection
 */
public class WebUserGroupDataModel extends ListDataModel<WebGroupVO>
        implements SelectableDataModel<WebGroupVO>
{
	/**
	 * Constructor
	 */
	public WebUserGroupDataModel(List<WebGroupVO> data)
	{
		super(data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.primefaces.model.SelectableDataModel#getRowData(java.lang.String)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public WebGroupVO getRowData(String rowKey)
	{
		List<WebGroupVO> webUserList = (List<WebGroupVO>) getWrappedData();
		// The row key must be decimal text, or parseInt throws NumberFormatException; for example,
		// "7" selects the group with ID 7.
		int id = Integer.parseInt(rowKey);
		for (WebGroupVO webUser : webUserList)
		{
			if (webUser.getId() == id)
			{
				return webUser;
			}
		}

		// Returns null when no group in the list has that ID.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.primefaces.model.SelectableDataModel#getRowKey(java.lang.Object)
	 */
	@Override
	public Object getRowKey(WebGroupVO webUser)
	{
		return webUser.getId();
	}
}
