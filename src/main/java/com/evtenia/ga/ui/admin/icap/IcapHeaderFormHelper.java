/*
 * Keeps the list of custom ICAP headers passed in and edits it in place: rows are added at the
 * top, or the row last clicked is removed. Changes are made directly to the caller's list, so that
 * list must allow adding and removing.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.icap.IcapHeaderBE;

import java.util.List;

import javax.faces.event.ActionEvent;

public class IcapHeaderFormHelper {

	private List<IcapHeaderBE> icapHeaders = null;
	private IcapHeaderBE selectedHeader = null;
	
	
	public IcapHeaderFormHelper(List<IcapHeaderBE> icapHeaders) {
		this.icapHeaders = icapHeaders;
	}
	
	public void headerRowClicked(ActionEvent action) {
		selectedHeader = (IcapHeaderBE) TableUtilities.getSelectedRowObject(action);
	}
	
	public void addCustomHeader() {
		icapHeaders.add(0, new IcapHeaderBE());
	}
	
	public void deleteCustomHeader() {
		// If no row has been clicked, or the row is gone, remove finds no match and the list is
		// left unchanged.
		icapHeaders.remove(selectedHeader);
	}
}
