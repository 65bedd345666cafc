/*
 * Holds the outcome of comparing a local checksum with a remote one: a result flag plus both
 * values, with no setters.
 */
package com.evtenia.dpa.services.filesystem.checksum;

public class ChecksumVerificationResult
{

	private boolean positive = false;
	private String localFileChecksum = null;
	private String remoteFileChecksum = null;

	public ChecksumVerificationResult(boolean positive,String localFileChecksum,String remoteFileChecksum)
	{
		this.positive = positive;
		// Both values are upper-cased so that hex from any calculator compares alike; a null
		// checksum throws NullPointerException here.
		this.localFileChecksum = localFileChecksum.toUpperCase();
		this.remoteFileChecksum = remoteFileChecksum.toUpperCase();
	}

	/**
	 * Get local file checksum
	 */
	public String getLocalFileChecksum()
	{
		return localFileChecksum;
	}

	/**
	 * Get remote file checksum
	 */
	public String getRemoteFileChecksum()
	{
		return remoteFileChecksum;
	}

	/**
	 * Check if verification is positive
	 */
	public boolean isPositive()
	{
		return positive;
	}

}
