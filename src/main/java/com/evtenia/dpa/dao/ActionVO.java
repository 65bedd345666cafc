package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * The action of a trigger: its type code and its definition as XML.
 */
public class ActionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int triggerID = 0;
	private short type = 0;
	/**
	 * getXml returns this array without copying it, so changes to the returned bytes change the
	 * action.
	 */
	private byte[] xml = null;
	private int domainId = 0;

	public int getTriggerID()
	{
		return triggerID;
	}

	public void setTriggerID(int triggerID)
	{
		this.triggerID = triggerID;
	}

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
	}

	public byte[] getXml()
	{
		return xml;
	}

	public void setXml(byte[] xml)
	{
		this.xml = xml;
	}

	public int getDomainId()
	{
		return domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}
}
