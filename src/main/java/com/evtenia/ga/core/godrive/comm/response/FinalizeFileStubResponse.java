/*
 * Returns the item record of a finalized file stub with the inherited response fields; the item is
 * null until set.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class FinalizeFileStubResponse extends GoDriveAPIResponse {
	
	private GoDriveItemVO itemVO = null;
	
	public GoDriveItemVO getItemVO() { return itemVO; }
	public void setItemVO(GoDriveItemVO itemVO) { this.itemVO = itemVO; }

}
