/*
 * Returns the item record and the revision record produced when a file stub is created, on top of
 * the inherited response fields.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;

public class CreateFileStubResponse extends GoDriveAPIResponse {
	
	/**
	 * Both values are null until set, and the setters store the given references as they are.
	 */
	private GoDriveItemVO itemVO = null;
	private GoDriveRevisionVO revisionVO = null;
	
	public GoDriveItemVO getItemVO() { return itemVO; }
	public void setItemVO(GoDriveItemVO itemVO) { this.itemVO = itemVO; }
	
	public GoDriveRevisionVO getRevisionVO() { return revisionVO; }
	public void setRevisionVO(GoDriveRevisionVO revisionVO) { this.revisionVO = revisionVO; }

}
