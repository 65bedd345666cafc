package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tells the marketplace that an add-on was uninstalled.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UninstallRequest extends AbstractCCRequest
{
	/**
	 * With field access this is written as a "uuid" element; renaming the field changes the XML.
	 */
	@XmlElement
	private String uuid=null;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid=uuid;
	}
}
