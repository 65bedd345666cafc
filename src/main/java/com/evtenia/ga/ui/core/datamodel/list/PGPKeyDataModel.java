/*
 * Presents PGP key entries as a selectable table whose row key is the fingerprint.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class PGPKeyDataModel extends ListDataModel<OpenPGPKeyEntry> implements SelectableDataModel<OpenPGPKeyEntry>{

	public PGPKeyDataModel(List<OpenPGPKeyEntry> arg0) {
		super(arg0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public OpenPGPKeyEntry getRowData(String arg0) {

		List<OpenPGPKeyEntry> list = (List<OpenPGPKeyEntry>)getWrappedData();
		for(OpenPGPKeyEntry ev : list) {
			// Fingerprints match ignoring case, so a key finds its row whatever its letter case;
			// the first match wins and null means none.
			if (ev.getFingerprint().equalsIgnoreCase(arg0))
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(OpenPGPKeyEntry arg0) {
		return arg0.getFingerprint();
	}

}
