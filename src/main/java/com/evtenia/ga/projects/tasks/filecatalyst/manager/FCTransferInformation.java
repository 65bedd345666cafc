package com.evtenia.ga.projects.tasks.filecatalyst.manager;

import com.evtenia.commons.file.TransferInfo;

/**
 * One file transfer of a FileCatalyst task in progress, as the active transfers page shows it:
 * the bytes moved so far and the current rate in bytes per second.
 */
public class FCTransferInformation
{
	/**
	 * Identifies this transfer among those of the task in progress.
	 */
	private final String id;
	private final TransferInfo mftTransferInfo;
	private final long bytesTransferred;
	private final long currentRate;

	/**
	 * A snapshot of one moment: the fields are final, so newer progress needs a new instance.
	 */
	public FCTransferInformation(String id, TransferInfo mftTransferInfo, long bytesTransferred, long currentRate)
	{
		this.id = id;
		this.mftTransferInfo = mftTransferInfo;
		this.bytesTransferred = bytesTransferred;
		this.currentRate = currentRate;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * What the product shows about the transfer (file, size, direction, job).
	 */
	public TransferInfo getMftTransferInfo()
	{
		return mftTransferInfo;
	}

	public long getBytesTransferred()
	{
		return bytesTransferred;
	}

	public long getCurrentRate()
	{
		return currentRate;
	}
}
