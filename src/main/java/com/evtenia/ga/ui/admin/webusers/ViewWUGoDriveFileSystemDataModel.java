/*
 * Adapts a list of drive items into a selectable table model keyed by each item's numeric ID
 * written as a decimal string.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ViewWUGoDriveFileSystemDataModel extends ListDataModel<GoDriveItemUI> implements SelectableDataModel<GoDriveItemUI> {

	public ViewWUGoDriveFileSystemDataModel(List<GoDriveItemUI> items) {
		super(items);
	}

	@Override
	public GoDriveItemUI getRowData(String rowKey) {
		int itemId = Integer.parseInt(rowKey);
		for (GoDriveItemUI uiItem : (List<GoDriveItemUI>)getWrappedData()) {
			if (uiItem.getItemId() == itemId) {
				return uiItem;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(GoDriveItemUI uiItem) {
		return Integer.toString(uiItem.getItemId());
	}

}
