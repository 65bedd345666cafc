package com.evtenia.ga.core.addon.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Requests a trial of an add-on for the given comma separated license ids.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialRequest extends AbstractCCRequest
{
	@XmlElement
	private String uuid=null;

	/**
	 * One comma separated string, not a list, so the caller joins the ids, e.g. "3,7" for two
	 * licenses.
	 */
	@XmlElement
	private String licenseIds=null;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid=uuid;
	}

	public String getLicenseIds()
	{
		return licenseIds;
	}

	public void setLicenseIds(String licenseIds)
	{
		this.licenseIds=licenseIds;
	}
}
