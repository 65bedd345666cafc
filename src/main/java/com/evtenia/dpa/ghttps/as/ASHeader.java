package com.evtenia.dpa.ghttps.as;

import java.io.Serializable;

/**
 * A header of an AS message, as recorded in the audit log.
 */
public class ASHeader implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventID = 0;
	private String name = null;
	private String value = null;
	private String checksum = null;

	public long getEventID()
	{
		return eventID;
	}

	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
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
		// The hash covers eventID, name and value concatenated. For example, 7, "AS2-To" and "x"
		// give "7AS2-Tox".
		return ASChecksum.generate(eventID + name + value);
	}

	public boolean isValid()
	{
		// Setting the event ID after the checksum is stored makes the header invalid.
		return ASChecksum.isValid(checksum, generateChecksum());
	}
}
