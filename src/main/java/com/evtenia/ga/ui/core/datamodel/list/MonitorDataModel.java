/*
 * Presents monitor records as a selectable table keyed by their numeric id.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class MonitorDataModel extends ListDataModel<MonitorVO> implements SelectableDataModel<MonitorVO>
{
	@SuppressWarnings("unchecked")
	public MonitorDataModel(List<MonitorVO> list)
	{
		super(list);
	}


	@SuppressWarnings("unchecked")
	@Override
	public MonitorVO getRowData(String rowKey) {

		List<MonitorVO> list = (List<MonitorVO>)getWrappedData();
		
		// The key arrives as text, so it is parsed first, and a non-numeric key throws
		// NumberFormatException. Key 42 returns the first row with id 42, or null.
		int ikey = Integer.parseInt(rowKey);
		
		for(MonitorVO ev : list) {
			if (ev.getId() == ikey)
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(MonitorVO eventVO) {
		return eventVO.getId();
	}
}
