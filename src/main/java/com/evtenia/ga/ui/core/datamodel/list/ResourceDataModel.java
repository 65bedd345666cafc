/*
 * Presents resource records as a selectable table keyed by their numeric id.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.ga.data.db.resource.ResourceVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ResourceDataModel extends ListDataModel<ResourceVO> implements SelectableDataModel<ResourceVO>
{
	@SuppressWarnings("unchecked")
	public ResourceDataModel(List<ResourceVO> list)
	{
		super(list);
	}


	@SuppressWarnings("unchecked")
	@Override
	public ResourceVO getRowData(String rowKey) {

		List<ResourceVO> list = (List<ResourceVO>)getWrappedData();
		
		// The key arrives as text and is parsed before comparing; key 7 finds the first resource
		// with id 7, and non-numeric text throws NumberFormatException.
		int ikey = Integer.parseInt(rowKey);
		
		for(ResourceVO ev : list) {
			if (ev.getId() == ikey)
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(ResourceVO eventVO) {
		return eventVO.getId();
	}
}
