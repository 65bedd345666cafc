package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.util.List;

import javax.faces.model.ListDataModel;

/**
 * Reads SecureFormVO objects from an array to a JSF DataTable.
 */
public class SecureFormDataModel extends ListDataModel<SecureFormVO> {

	
	/**
	 * Public constructor
	 * @param forms the array to read.
	 */
	public SecureFormDataModel(List<SecureFormVO> forms){
		
		super(forms);
	}
	
	
	@SuppressWarnings("unchecked")
	public SecureFormVO getRowData(String rowKey) {

		List<SecureFormVO> sfs = (List<SecureFormVO>) getWrappedData();
		// Throws NumberFormatException when the key is not an integer; returns null when no form
		// has that id.
		int formId = Integer.parseInt(rowKey);
		for(SecureFormVO sf:  sfs) {
			if(sf.getId() == formId) {
				return sf;
			}
		}
		return null;
	}
	
	public int getRowKey(SecureFormVO sf) {

		
		return sf.getId();
	}
}
