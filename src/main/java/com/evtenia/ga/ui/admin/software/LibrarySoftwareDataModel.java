/*
 * Wraps a list of software records in a selectable table model whose row keys are the record ids.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.ga.data.db.software.SoftwareVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class LibrarySoftwareDataModel extends ListDataModel<SoftwareVO> implements SelectableDataModel<SoftwareVO> {
	public LibrarySoftwareDataModel(List<SoftwareVO> data) {
		super(data);
	}

	/**
	 * Parses the key as an int, so a non-numeric key throws NumberFormatException. It then scans
	 * the list and returns the first record whose id matches (key "42" finds the record with id
	 * 42), or null if none does.
	 */
	public SoftwareVO getRowData(String rowKey) {
		List<SoftwareVO> l = (List) getWrappedData();
		int id = Integer.parseInt(rowKey);
		for (SoftwareVO sw : l) {
			if (sw.getId() == id) {
				return sw;
			}
		}
		return null;
	}

	public Object getRowKey(SoftwareVO agent) {
		return Integer.valueOf(agent.getId());
	}
}
