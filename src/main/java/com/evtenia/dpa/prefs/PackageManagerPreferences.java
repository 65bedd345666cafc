/*
 * Holds the package manager page's saved columns and selected package statuses, on top of the
 * search settings inherited from AbstractSearchPagePreferences. Both values can be read and
 * written as CSV strings through the *Element accessors or directly through the *AsList accessors,
 * and both views share the same fields. The constructor runs loadDefaults, so a new instance shows
 * the default columns, sorts on modified_on and has every status selected.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.packages.PackageColumns;
import com.evtenia.dpa.packages.PackageStatus;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerPreferences
		extends AbstractSearchPagePreferences {
	
	public static final String	TAG_NAME = "packageManagerPreferences";

	private List<String>			columnsElement = null;
	private PackageStatus[]		selectedStatusesElement = null;

	public PackageManagerPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(columnsElement);
	}
	
	public void setColumnsElement(String columns) {
		columnsElement = CollectionsUtilities.csvToList(columns, true);
	}
	
	/**
	 * Each CSV token becomes a status through PackageStatus.parse, keeping its order. If csvToList
	 * returns null, the earlier selection is kept.
	 */
	public void setSelectedStatusesElement(String statuses) {
		List<String> list = CollectionsUtilities.csvToList(statuses, true);
		if (list != null) {
			selectedStatusesElement = new PackageStatus[list.size()];
			for (int i = 0; i < list.size(); i++)
				selectedStatusesElement[i] = PackageStatus.parse(list.get(i));
		}
	}
	
	/**
	 * Builds the CSV from each status's getCode, in array order.
	 */
	public String getSelectedStatusesElement() {
		List<String> list = new ArrayList<>(selectedStatusesElement.length);
		for(PackageStatus status : selectedStatusesElement)
			list.add(status.getCode());
		return CollectionsUtilities.listToCSV(list);
	}
	
	public List<String> getColumnsElementAsList() {
		return columnsElement;
	}
	public void setColumnsElementFromList(List<String> columns) {
		this.columnsElement = columns;
	}
	public PackageStatus[] getSelectedStatusesElementAsList() {
		return selectedStatusesElement;
	}
	public void setSelectedStatusesElementFromList(PackageStatus[] statuses) {
		this.selectedStatusesElement = statuses;
	}
	
	public void setColumnsAsDefault() {
		columnsElement = PackageColumns.getDefaultPackageColumns();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		setColumnsAsDefault();
		sortColumnElement = "modified_on";
		selectedStatusesElement = PackageStatus.values();
	}
}
