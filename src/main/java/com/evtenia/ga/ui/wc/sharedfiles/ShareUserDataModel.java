/*
 * Table model for manage-access rows that PrimeFaces can select by string key. getRowKey returns
 * each row's getKey value, and getRowData scans for a key that matches ignoring case.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ShareUserDataModel extends ListDataModel<ISharedItem> implements
		SelectableDataModel<ISharedItem> {

	public ShareUserDataModel(List<ISharedItem> rows) {
		super(rows);
	}

	@Override
	public ISharedItem getRowData(String key) {

		List<ISharedItem> shareUserList = (List<ISharedItem>) getWrappedData();

		// A linear scan that returns the first match, so with duplicate keys the earlier row wins.
		// It gives null when nothing matches.
		for (ISharedItem userShare : shareUserList) {
			if ((userShare.getKey().equalsIgnoreCase(key)))
				return userShare;
		}
		return null;
	}

	@Override
	public Object getRowKey(ISharedItem userShare) {
		return userShare.getKey();
	}
}
