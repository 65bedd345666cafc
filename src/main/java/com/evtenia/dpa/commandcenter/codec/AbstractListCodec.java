/*
 * Abstract base for list-entry codecs. It holds one string value behind a plain getter and setter
 * pair and has no other logic.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public abstract class AbstractListCodec extends AbstractXMLBean 
{
	private String value;
	
	public String getValueElement() 
	{
		return value;
	}
	
	public void setValueElement(String value) 
	{
		this.value = value;
	}
}
