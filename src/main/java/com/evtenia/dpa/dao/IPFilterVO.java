package com.evtenia.dpa.dao;

import com.evtenia.commons.net.CIDR;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * An IP filter entry: an address, range or pattern, with the label it is shown with, the CIDR
 * blocks it stands for and who created and changed it.
 */
public class IPFilterVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = 0;
	/**
	 * New entries default to GLOBAL.
	 */
	private IPFilterType type = IPFilterType.GLOBAL;
	private String label = null;
	private String definition = null;
	/**
	 * This holds the blocks the definition stands for, and stays null until set. The two setters
	 * are independent, so changing the definition leaves this list as it was.
	 */
	private List<CIDR> cidrList = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public IPFilterType getType()
	{
		return type;
	}

	public void setType(IPFilterType type)
	{
		this.type = type;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDefinition()
	{
		return definition;
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}

	/**
	 * Returns the list itself, so changes to it change the entry.
	 */
	public List<CIDR> getCIDRList()
	{
		return cidrList;
	}

	public void setCIDRList(List<CIDR> cidrList)
	{
		this.cidrList = cidrList;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn()
	{
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn)
	{
		this.modifiedOn = modifiedOn;
	}
}
