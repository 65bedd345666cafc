package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.dpa.dao.IPFilterVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Implementation of a ListDataModel for search IP Filter Entries; used mainly
 * in a dataTable component
 *
 */
public class SearchIPFilterDataModel extends ListDataModel<IPFilterVO> 
	implements SelectableDataModel<IPFilterVO> {
	
	public SearchIPFilterDataModel(List<IPFilterVO> list) {
		super(list);
	}

	/* (non-Javadoc)
	 * @see org.primefaces.model.SelectableDataModel#getRowData(java.lang.String)
	 */
	@Override
	public IPFilterVO getRowData(String rowKey) {
		// Linear scan; returns null when no row has the id. A non-numeric key throws
		// NumberFormatException.
		List<IPFilterVO> items = (List<IPFilterVO>) getWrappedData();
		int idToLookFor = Integer.parseInt(rowKey);
		
		for (IPFilterVO vo : items) {
			if (vo.getId() == idToLookFor) {
				return vo;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.primefaces.model.SelectableDataModel#getRowKey(java.lang.Object)
	 */
	@Override
	public Object getRowKey(IPFilterVO object) {
		return Integer.valueOf(object.getId());
	}

}
