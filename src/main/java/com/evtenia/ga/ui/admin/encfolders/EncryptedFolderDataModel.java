/*
 * Wraps a list of encrypted folder records for a selectable data table, using each record's id as
 * the row key and finding rows by scanning the list for that id.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Required to implement the library-specific SelectableDataModel to handle
 * scoping of selections in the UI data table.
 * 
 */
public class EncryptedFolderDataModel extends ListDataModel<EncryptedFolderVO>
										implements SelectableDataModel<EncryptedFolderVO> {
	
	public EncryptedFolderDataModel(List<EncryptedFolderVO> data) {
		super(data);
	}

	/**
	 * SelectableDataModel<T>
	 */
	@Override
	public EncryptedFolderVO getRowData(String rowKey) {
		@SuppressWarnings("unchecked")
		final List<EncryptedFolderVO> items = (List<EncryptedFolderVO>) getWrappedData();
		
		// A non-numeric key throws NumberFormatException; a numeric key with no matching id
		// returns null.
		final int id = Integer.parseInt(rowKey);
		
		for (EncryptedFolderVO vo : items) {
            if (vo.getId() == id) {
                return vo;
            }
        }
        return null;
	}

	@Override
	public Object getRowKey(EncryptedFolderVO vo) {
		return vo.getId();
	}
}
