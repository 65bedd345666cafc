/*
 * Presents one DomainVO through its name only, as a domain bean whose setter writes into the
 * wrapped DomainVO.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.domain.DomainVO;

public class DomainNameCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="domain";
	private DomainVO domain=null;
	
	/**
	 * A new DomainVO is made here so DomainNameListCodec can append it to its list before the name
	 * is set.
	 */
	public DomainNameCodec()
	{
		domain=new DomainVO();
	}
	
	public DomainNameCodec(DomainVO domain)
	{
		this.domain=domain;
	}
	
	public String getNameElement()
	{
		return domain.getName();
	}
	
	public void setNameElement(String name)
	{
		domain.setName(name);
	}
	
	public DomainVO getWrappedObject()
	{
		return domain;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
