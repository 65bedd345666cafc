/*
 * XML response root that wraps a list of Addon entries, starting empty.
 */
package com.evtenia.ga.core.addon.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MarketplaceV2
{
	/**
	 * With field access, the element name comes from this field rather than from the getAddon
	 * accessor, so entries marshal as repeated addons elements.
	 */
	private List<Addon> addons=null;
	
	public MarketplaceV2()
	{
		addons=new ArrayList<Addon>();
	}
	
	public List<Addon> getAddon()
	{
		return this.addons;
	}
	
	public void setAddon(List<Addon> addons)
	{
		this.addons=addons;
	}
}
