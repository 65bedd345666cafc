package com.evtenia.ga.core.addon.response;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One add-on of the marketplace catalog.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Addon
{
	/**
	 * With field access these are filled straight from the catalog XML by field name; only
	 * lastUpdated and moreInfo have setters.
	 */
	private int id=0;
	private String uuid=null;
	private String name=null;
	private String description=null;
	private String authorId=null;
	/**
	 * 0 when the element is absent.
	 */
	private int addonType=0;
	private String version=null;
	private String minMFTVersion=null;
	/**
	 * Kept as the text the catalog sends; nothing here parses it as a number.
	 */
	private String price=null;
	private Date lastUpdated=null;

	/**
	 * Fetched from the marketplace on demand and kept here; not part of the catalog XML.
	 */
	@XmlTransient
	private String moreInfo=null;

	public int getId()
	{
		return id;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getAuthorId()
	{
		return authorId;
	}

	public int getAddonType()
	{
		return addonType;
	}

	public String getVersion()
	{
		return version;
	}

	public String getMinMFTVersion()
	{
		return minMFTVersion;
	}

	public String getPrice()
	{
		return price;
	}

	public Date getLastUpdated()
	{
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated)
	{
		this.lastUpdated=lastUpdated;
	}

	public String getMoreInfo()
	{
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo)
	{
		this.moreInfo=moreInfo;
	}
}
