/*
 * Holds named job values in a Properties map, storing String values as Base64 of their UTF-8 bytes
 * and other objects as given. getProperties returns a fresh copy with String values decoded back.
 * getBytes and the byte[] constructor convert the stored, encoded map to and from bytes through
 * StringUtilities, and JobDataUtilities calls both.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class JobData
{
	private Properties properties = null;
	
	public JobData()
	{
		properties = new Properties();
	}
	
	protected JobData(byte[] data)throws IOException
	{
		properties = StringUtilities.toProperties(data);
	}
	
	public void add(String name,String value)
	{
		byte[] encoded = null;
		try
		{
			// A null value throws NullPointerException here, before anything is stored.
			encoded = value.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException exc)
		{
			encoded = value.getBytes();
		}
		
		this.properties.setProperty(name, Base64.encode(encoded));
	}
	
	public void add(String name,Object value)
	{
		// Strings go through the encoding overload so getProperties can decode every String value
		// it finds; a null value reaches Properties.put, which as a Hashtable throws
		// NullPointerException.
		if (value instanceof String)
			add(name, (String)value);
		else
		    properties.put(name, value);
	}
	
	public Properties getProperties()
	{
		// Builds a new Properties, so adding or removing entries in the result leaves this
		// object's stored map unchanged.
		Properties tResult = new Properties();
		
		Iterator<Map.Entry<Object, Object>> iter = this.properties.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<Object, Object> entry = iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			
			// Only String values were Base64-encoded by add, so other objects are copied through
			// as stored.
			if (value instanceof String)
			{
				try
				{
					value = new String(Base64.decode((String)value),"UTF-8");
				}
				catch(UnsupportedEncodingException exc)
				{
					value = new String(Base64.decode((String)value));
				}
			}
			
			tResult.put(key,value);
		}
		
		return tResult;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (object == null || !(object instanceof JobData))
			return false;
		
		JobData other = (JobData)object;
		// Compares the encoded maps; since encoding the same string always gives the same text,
		// equal decoded contents give equal encoded maps.
		return this.properties.equals(other.properties);
	}
	
	@Override
	public int hashCode()
	{
		return this.properties.hashCode();
	}
	
	protected byte[] getBytes()throws IOException
	{
		return StringUtilities.toBytes(this.properties);
	}
}
