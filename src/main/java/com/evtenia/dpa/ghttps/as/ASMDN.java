package com.evtenia.dpa.ghttps.as;

import java.io.Serializable;
import java.util.Base64;

/**
 * The receipt (MDN) of an AS message, kept with the message's audit log record.
 */
public class ASMDN implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventID = 0;
	private byte[] mdnData = null;
	private String checksum = null;

	public long getEventID()
	{
		return eventID;
	}

	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public byte[] getMdnData()
	{
		return mdnData;
	}

	public void setMdnData(byte[] mdnData)
	{
		this.mdnData = mdnData;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public String generateChecksum()
	{
		// The receipt bytes are hashed as Base64 text and null data as the text "null". For
		// example, eventID 3 with bytes {1, 2, 3} gives "3AQID".
		return ASChecksum.generate(eventID + (mdnData == null ? "null" : Base64.getEncoder().encodeToString(mdnData)));
	}

	public boolean isValid()
	{
		return ASChecksum.isValid(checksum, generateChecksum());
	}
}
