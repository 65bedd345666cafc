/*
 * Holds web client folders for a selectable table keyed by folder id and edits the wrapped list in
 * place; adds skip ids already present, and removing a folder also calls removeChild on its
 * parent.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFolder;
import com.evtenia.gofast.common.StringUtilities;

import java.util.Iterator;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class WebClientFolderDataModel extends ListDataModel<WebClientFolder> implements SelectableDataModel<WebClientFolder> {

	public WebClientFolderDataModel(List<WebClientFolder> arg0) {
		super(arg0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public WebClientFolder getRowData(String arg0) {

		List<WebClientFolder> list = (List<WebClientFolder>)getWrappedData();
		for(WebClientFolder ev : list) {
			// Folders with a null id are skipped, so they can never be found; as a result
			// addRowData appends every folder whose id is null.
			if (ev.getId() != null && ev.getId().equals(arg0))
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(WebClientFolder arg0) {
		return arg0.getId();
	}

	@SuppressWarnings("unchecked")
	public void addRowData(List<WebClientFolder> list) {
		
		if (CollectionsUtilities.isEmpty(list))
			return;
	
		List<WebClientFolder> myList = (List<WebClientFolder>)getWrappedData();
		for(WebClientFolder w : list) {
			WebClientFolder wim = getRowData(w.getId());
			if (wim == null)
				myList.add(w);
		}		
	}
	
	@SuppressWarnings("unchecked")
	public void addRowData(WebClientFolder w) {
		
		if (w == null)
			return;
	
		List<WebClientFolder> myList = (List<WebClientFolder>)getWrappedData();
		
		WebClientFolder wim = getRowData(w.getId());
		if (wim == null)
			myList.add(w);
		
	}
	
	@SuppressWarnings("unchecked")
	public void removeRow(String rowKey) {
		// An empty key returns at once, and only the first folder with the key is removed.
		if (StringUtilities.isEmpty(rowKey))
			return;
		
		List<WebClientFolder> myList = (List<WebClientFolder>)getWrappedData();
		Iterator<WebClientFolder> iter = myList.iterator();
		while(iter.hasNext()) {
			WebClientFolder f = iter.next();
			if (f.getId() != null && f.getId().equals(rowKey)) {
				
				WebClientFolder parent = f.getParent();
				if (parent != null) {
					// Calls removeChild on the parent with the same id before the folder leaves
					// the list; a folder without a parent is only removed from the list.
					parent.removeChild(rowKey);
				}
				
				iter.remove();
				return;
			}
		}
	}

}
