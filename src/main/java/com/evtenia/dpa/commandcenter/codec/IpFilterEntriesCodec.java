/*
 * Holds IP filter entries as CustomString values under the ipFilterEntries tag, wrapping each
 * existing one in an IpFilterEntryCodec child, or appending a new empty CustomString for each
 * entry created.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class IpFilterEntriesCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="ipFilterEntries";
	private List<CustomString>ipFilterEntries=null;
	
	public IpFilterEntriesCodec()
	{
		ipFilterEntries=new ArrayList<CustomString>();
	}
	
	public IpFilterEntriesCodec(List<CustomString> ipFilterEntries)
	{
		this.ipFilterEntries=ipFilterEntries;
		for(CustomString ip:ipFilterEntries)
		{
			children.add(new IpFilterEntryCodec(ip));
		}
	}
	/**
	 * The new entry's CustomString joins the list before its address is set, so a later
	 * setAddressElement call changes the listed value.
	 */
	public IpFilterEntryCodec createIpFilterEntryElement()
	{
		IpFilterEntryCodec codec=new IpFilterEntryCodec();
		ipFilterEntries.add(codec.getWrappedObject());
		return codec;
	}
	
	public List<CustomString>getWrappedObject()
	{
		return ipFilterEntries;
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
