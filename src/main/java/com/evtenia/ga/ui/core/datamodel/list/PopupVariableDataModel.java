/*
 * Presents popup variables as a selectable table whose row key is the variable name.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.ga.core.PopupVariable;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class PopupVariableDataModel extends ListDataModel<PopupVariable> implements SelectableDataModel<PopupVariable> {

	public PopupVariableDataModel(List<PopupVariable> arg0) {
		super(arg0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public PopupVariable getRowData(String arg0) {

		List<PopupVariable> list = (List<PopupVariable>)getWrappedData();
		for(PopupVariable ev : list) {
			// Names must match exactly, with case counting; the first match is returned, or null
			// if there is none.
			if (ev.getName().equals(arg0))
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(PopupVariable arg0) {
		return arg0.getName();
	}

}
