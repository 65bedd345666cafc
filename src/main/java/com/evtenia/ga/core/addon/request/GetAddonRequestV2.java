/*
 * Carries the request for one add-on: its uuid, an mftVersion and an addonVersion, added to the
 * inherited license and version elements.
 */
package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetAddonRequestV2 extends AbstractCCRequest
{
	/**
	 * All three fields start null, and JAXB omits each one left null, so only the values that were
	 * set are sent.
	 */
	@XmlElement
	private String uuid=null;
	
	@XmlElement
	private String mftVersion=null;

	@XmlElement
	private String addonVersion=null;
	
	public String getUuid()
	{
		return uuid;
	}
	
	public void setUuid(String uuid)
	{
		this.uuid=uuid;
	}
	
	public String getMftVersion()
	{
		return mftVersion;
	}
	
	public void setMftVersion(String mftVersion)
	{
		this.mftVersion=mftVersion;
	}
	
	public String getAddonVersion()
	{
		return addonVersion;
	}
	
	public void setAddonVersion(String addonVersion)
	{
		this.addonVersion=addonVersion;
	}

}
