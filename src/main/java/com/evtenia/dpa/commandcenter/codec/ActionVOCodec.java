/*
 * Wraps an ActionVO so its type and XML payload can be read and written as strings. The no-arg
 * constructor starts from a fresh ActionVO that the setters fill in. The other constructor wraps
 * an existing ActionVO, whose changes then show through getWrappedObject. The payload is held as
 * bytes and converted with UTF-8 in both directions.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.ActionVO;

import java.io.UnsupportedEncodingException;

public class ActionVOCodec extends AbstractXMLBean
{
	private static final String TAG_NAME = "action";
	private ActionVO action = null;
	
	public ActionVOCodec() 
	{
		action = new ActionVO();
	}
	
	public ActionVOCodec(ActionVO action) 
	{
		this.action = action;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
	
	public String getTypeElement() 
	{
		return String.valueOf(action.getType());
	}
	
	public void setTypeElement(short type) 
	{
		action.setType(type);
	}
	
	public String getXmlElement() 
	{
		byte[] xml = action.getXml();
		
		// A missing payload gives null, not an empty string.
		if(xml == null)
			return null;
		
		try 
		{
			return new String(xml,"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			// UTF-8 is a charset every Java platform must support, so this platform-default
			// fallback is not expected to run.
			return new String(xml);
		}
	}
	
	public void setXmlElement(String xml) 
	{
		byte[] buff = null;
		
		try 
		{
			// A null argument throws NullPointerException here, while the getter tolerates a null
			// payload.
			buff = xml.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			buff = xml.getBytes();
		}
		
		action.setXml(buff);
	}
	
	public ActionVO getWrappedObject()
	{ 
		return action;
	}
}
