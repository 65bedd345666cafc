package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One installed add-on (uuid and version) in a check for updates request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AddonCheckForUpdateVersion
{
	/**
	 * With field access the field names are the XML element names, so renaming one changes the
	 * XML.
	 */
	@XmlElement
	private String uuid=null;

	@XmlElement
	private String version=null;

	/**
	 * Needed by JAXB to create instances when reading XML.
	 */
	public AddonCheckForUpdateVersion()
	{
	}

	public AddonCheckForUpdateVersion(String uuid, String version)
	{
		this.uuid=uuid;
		this.version=version;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getVersion()
	{
		return version;
	}
}
