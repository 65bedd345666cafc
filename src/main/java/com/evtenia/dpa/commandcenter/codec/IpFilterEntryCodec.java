/*
 * Maps one CustomString to an ipFilterEntry bean whose address element reads and writes the
 * string's value.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class IpFilterEntryCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="ipFilterEntry";
	private CustomString ipFilterEntry=null;
	
	/**
	 * A fresh CustomString here lets IpFilterEntriesCodec put the object in its list before the
	 * address is known.
	 */
	public IpFilterEntryCodec()
	{
		ipFilterEntry=new CustomString();
	}
	
	public IpFilterEntryCodec(CustomString ipFilterEntry)
	{
		this.ipFilterEntry=ipFilterEntry;
	}
	
	public String getAddressElement()
	{
		return ipFilterEntry.getValue();
	}
	
	public void setAddressElement(String address)
	{
		ipFilterEntry.setValue(address);;
	}
	
	public CustomString getWrappedObject()
	{
		return ipFilterEntry;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
