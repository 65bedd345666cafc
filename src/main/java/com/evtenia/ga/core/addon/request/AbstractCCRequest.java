/*
 * Declares the base XML request body shared by the add-on request types. JAXB binds its fields
 * directly, so each subclass's payload carries a licenseBundle element and a version element next
 * to its own.
 */
package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AbstractCCRequest
{
	/**
	 * Starts as null, and JAXB leaves a null element out of the marshalled XML.
	 */
	@XmlElement
	private String licenseBundle=null;
	
	/**
	 * Defaults to "2", so the element is present unless a caller overwrites it.
	 */
	@XmlElement
	private String version="2";
	
	public String getLicenseBundle()
	{
		return licenseBundle;
	}
	
	public void setLicenseBundle(String licenseBundle)
	{
		this.licenseBundle=licenseBundle;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version=version;
	}
}
