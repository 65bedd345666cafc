package com.evtenia.dpa.ghttps.as;

import java.io.Serializable;
import java.util.Base64;

/**
 * The raw data of one part of an AS message (such as the messaging header of an AS4 message), kept
 * with the message's audit log record.
 */
public class ASPartData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventID = 0;
	private byte[] data = null;
	private String checksum = null;

	public long getEventID()
	{
		return eventID;
	}

	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	/**
	 * The checksum input is the event id followed by the data in Base64, or by "null" when there
	 * is no data. For example, id 7 and bytes {1, 2} give "7AQI=". Changing either the id or the
	 * data changes the input.
	 */
	public String generateChecksum()
	{
		return ASChecksum.generate(eventID + (data == null ? "null" : Base64.getEncoder().encodeToString(data)));
	}
}
