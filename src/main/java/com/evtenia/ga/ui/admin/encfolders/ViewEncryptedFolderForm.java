/*
 * Holds one encrypted folder record for display and formats its creation timestamp through a
 * Formatter instance; the record must be non-null before getCreatedOn is called.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;
import com.evtenia.ga.ui.admin.format.Formatter;

public class ViewEncryptedFolderForm {
	
	private EncryptedFolderVO folderVO = null;
	private Formatter timestampFormater = new Formatter();
	
	public ViewEncryptedFolderForm(EncryptedFolderVO folderVO) {
		this.folderVO = folderVO;
	}

	public EncryptedFolderVO getFolderVO() {
		return folderVO;
	}
	
	public String getCreatedOn() {
		return timestampFormater.formatDate(folderVO.getCreatedOn());
	}
}
