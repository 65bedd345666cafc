/*
 * Keeps a list of DomainVO objects for the domains tag; existing domains become DomainNameCodec
 * children, and createDomainElement appends a fresh domain whose name the returned codec fills in.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.ArrayList;
import java.util.List;

public class DomainNameListCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="domains";
	private List<DomainVO> domains=null;
	
	public DomainNameListCodec()
	{
		domains=new ArrayList<DomainVO>();
	}
	
	/**
	 * Uses the given list itself, so when AdminUserVOCodec passes a user's domains, both share one
	 * list.
	 */
	public DomainNameListCodec(List<DomainVO> domains)
	{
		this.domains=domains;
		for(DomainVO dv:domains)
			children.add(new DomainNameCodec(dv));
	}
	
	public DomainNameCodec createDomainElement()
	{
		DomainNameCodec codec=new DomainNameCodec();
		domains.add(codec.getWrappedObject());
		return codec;
	}

	public List<DomainVO>getWrappedObject()
	{
		return domains;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

}
