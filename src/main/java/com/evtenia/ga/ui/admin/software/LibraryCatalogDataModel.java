/*
 * Wraps a list of online catalog entries for a PrimeFaces selectable table, using each entry's id
 * as its row key. Lookup by key scans the list in order and returns the first entry whose id
 * equals the key, or null when none matches.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.ga.core.software.OnlineSoftware;

import java.util.List;
import java.util.Objects;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class LibraryCatalogDataModel extends ListDataModel<OnlineSoftware> implements SelectableDataModel<OnlineSoftware> {

	public LibraryCatalogDataModel(List<OnlineSoftware> list) {
		super(list);
	}

	@Override
	public OnlineSoftware getRowData(String rowKey) {
		List<OnlineSoftware>	data	=	(List<OnlineSoftware>)getWrappedData();
		
		for(OnlineSoftware software: data){
			if(Objects.equals(software.getId(),rowKey)){
				return software;
			}
		}
		
		return null;
	}

	@Override
	public Object getRowKey(OnlineSoftware software) {
		return software.getId();
	}
	
}
