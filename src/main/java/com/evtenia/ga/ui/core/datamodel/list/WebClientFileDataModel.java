/*
 * Holds web client file entries for a selectable table, keyed by each entry's own row key, and
 * edits the wrapped list in place. getRowData is the lookup behind both the table and the add
 * methods, which use it to skip entries whose key is already present; removal goes by key and
 * folder listing goes by parent directory.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class WebClientFileDataModel extends ListDataModel<WebClientFile> implements SelectableDataModel<WebClientFile> {

	public WebClientFileDataModel(List<WebClientFile> arg0) {
		super(arg0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public WebClientFile getRowData(String arg0) {

		List<WebClientFile> list = (List<WebClientFile>)getWrappedData();
		for(WebClientFile ev : list) {
			if (ev.getRowKey().equals(arg0))
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(WebClientFile arg0) {
		return arg0.getRowKey();
	}

	@SuppressWarnings("unchecked")
	public void addRowData(List<WebClientFile> list) {
		
		if (CollectionsUtilities.isEmpty(list))
			return;
	
		List<WebClientFile> myList = (List<WebClientFile>)getWrappedData();
		for(WebClientFile w : list) {
			// Matches are added straight into the wrapped list, so a key repeated inside the
			// incoming list is added only once.
			WebClientFile wim = getRowData(w.getRowKey());
			if (wim == null)
				myList.add(w);
		}		
	}
	
	@SuppressWarnings("unchecked")
	public void addRowData(WebClientFile w) {
		
		if (w == null)
			return;
	
		List<WebClientFile> myList = (List<WebClientFile>)getWrappedData();
		
		WebClientFile wim = getRowData(w.getRowKey());
		if (wim == null)
			myList.add(w);
		
	}
	
	@SuppressWarnings("unchecked")
	public void removeRow(String rowKey) {
		// An empty key does nothing, and only the first entry with the key is removed.
		if (StringUtilities.isEmpty(rowKey))
			return;
		
		List<WebClientFile> myList = (List<WebClientFile>)getWrappedData();
		Iterator<WebClientFile> iter = myList.iterator();
		while(iter.hasNext()) {
			WebClientFile f = iter.next();
			if (f.getRowKey().equals(rowKey)) {
				iter.remove();
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<WebClientFile> getSubFolders(String currentDirectory) {
		List<WebClientFile> myList = (List<WebClientFile>)getWrappedData();
		
		List<WebClientFile> list = new ArrayList<WebClientFile>();
		for(WebClientFile w : myList) {
			// Builds a new list of the entries whose parent directory equals the given one; the
			// wrapped list is left unchanged.
			if (w.getParentDirectory().equals(currentDirectory))
				list.add(w);
		}
		
		return list;
	}
}
