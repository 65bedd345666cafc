package com.evtenia.ga.core.addon.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The latest version of one marketplace add-on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Version
{
	/**
	 * No setters: JAXB fills the fields directly from the elements named after them.
	 */
	private String uuid=null;
	private String version=null;

	public String getUuid()
	{
		return uuid;
	}

	public String getVersion()
	{
		return version;
	}
}
