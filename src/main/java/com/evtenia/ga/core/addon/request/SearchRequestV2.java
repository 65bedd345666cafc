/*
 * Holds search parameters for add-ons: a keyword, an integer addonType, an integer startLimit and
 * an mftVersion, marshalled with the inherited license and version elements.
 */
package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchRequestV2 extends AbstractCCRequest
{
	@XmlElement
	private String keyword=null;
	
	/**
	 * Primitive ints cannot be null, so addonType and startLimit are always written, as 0 when
	 * never set.
	 */
	@XmlElement
	private int addonType=0;
	
	@XmlElement
	private int startLimit=0;
	
	/**
	 * Package-private, yet still bound, because field access maps every non-static, non-transient
	 * field whatever its visibility.
	 */
	@XmlElement
	String mftVersion=null;

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword=keyword;
	}

	public int getAddonType()
	{
		return addonType;
	}

	public void setAddonType(int addonType)
	{
		this.addonType=addonType;
	}

	public int getStartLimit()
	{
		return startLimit;
	}

	public void setStartLimit(int startLimit)
	{
		this.startLimit=startLimit;
	}

	public String getMftVersion()
	{
		return mftVersion;
	}

	public void setMftVersion(String mftVersion)
	{
		this.mftVersion=mftVersion;
	}
}
