package com.evtenia.ga.ui.admin.tools;

import com.evtenia.ga.ui.admin.filemanager.FilePlus;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * <br>
 * FileChooserDataModel class extends ListDataModel and implements
 * SelectableDataModel.
 * 
 */
public class FileChooserDataModel extends ListDataModel<FilePlus> implements
		SelectableDataModel<FilePlus> {

	/**
	 * constructor for FileChooserDataModel
	 * 
	 * @param dataList
	 *            files to select from
	 */
	public FileChooserDataModel(List<FilePlus> dataList) {
		super(dataList);
	}

	/**
	 * Gets a single row data from a table that has the given name,
	 * 
	 * @param name
	 *            name of the file selected
	 * @return FilePlus object
	 */
	@SuppressWarnings("unchecked")
	public FilePlus getRowData(String name) {
		// Rows are matched by exact, case-sensitive getName, while getRowKey returns
		// FilePlus.getRowKey. Lookup therefore finds a row only when the two are equal.
		List<FilePlus> fileList = (List<FilePlus>) getWrappedData();

		for (FilePlus filePlus : fileList) {
			if (filePlus.getName().equals(name))
				return filePlus;
		}

		// Returns null when no row has the given name; the first match wins.
		return null;
	}

	/**
	 * Returns the unique row identifier of FilePlus object.
	 * 
	 * @param filePlus
	 *            the file of the row
	 * @return an object that represents the unique row identifier for filePlus
	 */
	public Object getRowKey(FilePlus filePlus) {
		return filePlus.getRowKey();
	}
}
