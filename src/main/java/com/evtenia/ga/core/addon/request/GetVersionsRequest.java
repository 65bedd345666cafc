package com.evtenia.ga.core.addon.request;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks for the latest versions of the add-ons with the given uuids, written as repeated "uuid"
 * elements.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetVersionsRequest extends AbstractCCRequest
{
	/**
	 * Each entry is written as its own "uuid" element, so two uuids give two sibling elements.
	 */
	@XmlElement
	private List<String> uuid=new ArrayList<String>();

	public List<String> getUuid()
	{
		return uuid;
	}

	public void setUuid(List<String> uuid)
	{
		this.uuid=uuid;
	}
}
