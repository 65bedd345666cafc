/*
 * Download request for a secure-form payload file. The base request gets the file and length with
 * its other arguments null and false, and the encryption info, file and payload are then set
 * directly.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.data.db.secureform.PayloadVO;

public class SecureFormDownloadRequest extends BaseFileDownloadRequest
{

	private PayloadVO payload = null;

	public SecureFormDownloadRequest(ServiceFile sFile, EncryptionInfo encryptionInfo, PayloadVO payload, long length)
	{
		super(sFile, null, null,null,null, false, length);
		this.encryptionInfo = encryptionInfo;
		this.payload = payload;
		this.file = sFile;
	}

	public PayloadVO getPayload() {
		return payload;
	}
	
	
}
