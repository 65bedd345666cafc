/*
 * Presents key store entries as a selectable table whose row key is the entry alias; getRowData
 * scans the list and matches the alias ignoring case, returning null when no entry has it.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.dpa.crypto.x509.KeyStoreEntry;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class KeyStoreEntryDataModel extends ListDataModel<KeyStoreEntry> implements SelectableDataModel<KeyStoreEntry> {

	public KeyStoreEntryDataModel(List<KeyStoreEntry> list)
	{
		super(list);
	}

	@SuppressWarnings("unchecked")
	@Override
	public KeyStoreEntry getRowData(String arg0) {

		List<KeyStoreEntry> list = (List<KeyStoreEntry>)getWrappedData();
		for(KeyStoreEntry ev : list) {
			if (ev.getAlias().equalsIgnoreCase(arg0))
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(KeyStoreEntry arg0) {
		return arg0.getAlias();
	}
}
