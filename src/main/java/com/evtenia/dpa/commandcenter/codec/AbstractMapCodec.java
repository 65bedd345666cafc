/*
 * Abstract base for name/value entry codecs. It stores two independent strings, each with its own
 * Element getter and setter, and applies no validation or defaults.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public abstract class AbstractMapCodec extends AbstractXMLBean 
{
	private String name;
	private String value;
	
	public String getNameElement() 
	{
		return name;
	}
	
	public void setNameElement(String name) 
	{
		this.name = name;
	}
	
	public String getValueElement() 
	{
		return value;
	}
	
	public void setValueElement(String value) 
	{
		this.value = value;
	}
}
