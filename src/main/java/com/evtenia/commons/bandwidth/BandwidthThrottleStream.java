package com.evtenia.commons.bandwidth;

import com.evtenia.commons.file.TransferInfo;

/**
 * A stream of a transfer in progress, as the active transfers list shows it.
 */
public interface BandwidthThrottleStream {

	/**
	 * Returns the id of the stream, unique in the cluster.
	 */
	String getId();

	/**
	 * True if the stream keeps to its share of the limit.
	 */
	boolean isThrottled();

	long getTotalBytesTransferred();

	TransferInfo getTransferInfo();
}
