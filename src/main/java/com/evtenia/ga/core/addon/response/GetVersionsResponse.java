package com.evtenia.ga.core.addon.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The marketplace's answer to a GetVersionsRequest: the latest version of each add-on asked for.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetVersionsResponse
{
	/**
	 * Each "version" element becomes one entry; an answer with none leaves the list empty, not
	 * null.
	 */
	private List<Version> version=new ArrayList<Version>();

	public List<Version> getVersion()
	{
		return version;
	}
}
