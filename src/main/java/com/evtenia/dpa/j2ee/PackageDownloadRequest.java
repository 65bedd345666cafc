/*
 * A file download request that also carries the package, the recipient and a file id. It extends
 * BaseFileDownloadRequest, so FileServer serves it through sendBaseFile.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class PackageDownloadRequest extends BaseFileDownloadRequest
{
	private PackageVO pkg = null;
	private PackageRecipientVO pkgRecipient = null;
	private int fileId = 0;

	public PackageDownloadRequest(ServiceFile file, long fileSize, PackageVO pkg,
		PackageRecipientVO pkgRecipient, EncryptionInfo encryptionInfo, int fileId)
	{
		super(file, null, null, null, null, false, fileSize); 

		this.pkg = pkg;
		this.pkgRecipient = pkgRecipient;
		// The encryption info is stored directly in the inherited field rather than passed through
		// the super constructor.
		this.encryptionInfo = encryptionInfo;

		this.fileId = fileId;
	}

	public PackageVO getPkg()
	{
		return pkg;
	}

	public PackageRecipientVO getPkgRecipient()
	{
		return pkgRecipient;
	}

	public int getFileId()
	{
		return fileId;
	}
}
