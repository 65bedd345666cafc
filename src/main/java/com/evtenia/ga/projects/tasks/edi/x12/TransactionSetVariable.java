package com.evtenia.ga.projects.tasks.edi.x12;

import java.io.Serializable;

/**
 * One transaction set (ST/SE) of a functional group, as the X12 tasks expose it in project variables.
 */
public class TransactionSetVariable implements Serializable
{
	private static final long serialVersionUID = 60344784652854935L;

	private String transactionSetId = null;
	private String stControlNumber = null;
	private String transactionVersion = null;
	/**
	 * Stays 0 until setSegmentCount is called.
	 */
	private int segmentCount = 0;

	/**
	 * The transaction set identifier (ST01), for example "850".
	 */
	public String getTransactionSetId()
	{
		return transactionSetId;
	}

	public void setTransactionSetId(String transactionSetId)
	{
		this.transactionSetId = transactionSetId;
	}

	/**
	 * The transaction set control number (ST02).
	 */
	public String getStControlNumber()
	{
		return stControlNumber;
	}

	public void setStControlNumber(String stControlNumber)
	{
		this.stControlNumber = stControlNumber;
	}

	/**
	 * The version of the transaction set: the implementation convention reference (ST03) when present, otherwise the transaction set identifier.
	 */
	public String getTransactionVersion()
	{
		return transactionVersion;
	}

	public void setTransactionVersion(String transactionVersion)
	{
		// Stored as given; the fallback to the identifier is not applied here.
		this.transactionVersion = transactionVersion;
	}

	/**
	 * The number of segments of the transaction set (SE01).
	 */
	public int getSegmentCount()
	{
		return segmentCount;
	}

	public void setSegmentCount(int segmentCount)
	{
		this.segmentCount = segmentCount;
	}

	@Override
	public String toString()
	{
		// For example "ST*850*0001".
		return "ST*" + transactionSetId + "*" + stControlNumber;
	}
}
