/*
 * Table model of SharedFileUI rows that PrimeFaces can select by numeric id. The row key is the
 * item id, and getRowData parses the string key and scans for that id. sortName supplies an
 * ascending name comparison through GoDriveFileComparator.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileUI;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class SharedFilesDataModel extends ListDataModel<SharedFileUI> implements SelectableDataModel<SharedFileUI>{

	public SharedFilesDataModel(List<SharedFileUI> rows) {
		super(rows);
	}

	@Override
	public SharedFileUI getRowData(String id) {
		List<SharedFileUI> fileShares = (List<SharedFileUI>) getWrappedData();
		// Key "17" finds the row with id 17. A non-numeric key makes Integer.parseInt throw
		// NumberFormatException.
		int fileToFind = Integer.parseInt(id);
		
		for(SharedFileUI file : fileShares){
			if(file.getId() == fileToFind)
				return file;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(SharedFileUI item) {
		return item.getId();
	}
	
	/**
	 * Both arguments are cast to GoDriveItemUI, so other types raise ClassCastException.
	 */
	public int sortName(Object item1, Object item2) {
		return this.sort((GoDriveItemUI) item1, (GoDriveItemUI) item2, "name");
	}

	/**
	 * Builds a new ascending comparator for the given property on every call.
	 */
	public int sort(GoDriveItemUI item1, GoDriveItemUI item2, String propertyName) {

		GoDriveFileComparator comparator = new GoDriveFileComparator(
				propertyName, "ascending");
		return comparator.compare(item1, item2);
	}
	

}
