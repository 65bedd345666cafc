/*
 * A JSF list model of GoDriveItemUI rows that also implements PrimeFaces SelectableDataModel,
 * using each item id as the row key so that selected keys map back to their rows.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class GoDriveDataModel extends ListDataModel<GoDriveItemUI> implements SelectableDataModel<GoDriveItemUI> {

	public GoDriveDataModel(List<GoDriveItemUI> list) {
		super(list);
	}

	@Override
	public GoDriveItemUI getRowData(String rowKey) {
		@SuppressWarnings("unchecked")
		List<GoDriveItemUI> files = (List<GoDriveItemUI>) getWrappedData();
		// A non-numeric key throws NumberFormatException. The scan is linear: it returns the first
		// item with that id, or null when none matches.
		int itemId = Integer.parseInt(rowKey);

		for(GoDriveItemUI gdf : files) {
			if(gdf.getItemId() == itemId) {
				return gdf;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(GoDriveItemUI object) {
		return object.getItemId();
	}

	public int sortName(Object obj1, Object obj2) {
		return sort((GoDriveItemUI) obj1, (GoDriveItemUI) obj2, "name");
	}

	public int sortLastModified(Object obj1, Object obj2) {
		return sort((GoDriveItemUI) obj1, (GoDriveItemUI) obj2, "date");
	}

	public int sortSize(Object obj1, Object obj2) {
		return sort((GoDriveItemUI) obj1, (GoDriveItemUI) obj2, "size");
	}

	/**
	 * A new comparator is built on each call and the order is always ascending; sortName,
	 * sortLastModified and sortSize only pick the "name", "date" or "size" key.
	 */
	public int sort(GoDriveItemUI f1, GoDriveItemUI f2, String sortBy) {
		GoDriveFileComparator comparator = new GoDriveFileComparator(sortBy, "ascending");
		return comparator.compare(f1, f2);
	}
}
