/*
 * Deprecated XML response root that wraps a list of CloudConnector entries.
 */
package com.evtenia.ga.core.addon.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Deprecated
public class Marketplace
{
	private List<CloudConnector> cloudConnector=null;
	
	public Marketplace()
	{
		cloudConnector=new ArrayList<CloudConnector>();
	}
	
	public List<CloudConnector> getCloudConnector()
	{
		return cloudConnector;
	}
	
	public void setCloudConnector(List<CloudConnector> cloudConnector)
	{
		this.cloudConnector=cloudConnector;
	}
}
