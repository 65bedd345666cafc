/*
 * Converts a JobData's key/value properties to and from a list of jobDataProperty beans that carry
 * key and value attributes. The JobData constructor copies each property into its own codec,
 * adding it to both the list and the children. The no-argument path instead collects codecs
 * through createJobDataPropertyElement, which does not touch children. getAsJobData then builds a
 * new JobData from whatever the list holds.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.job.JobData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class JobDataCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="jobData";
	private List<JobDataPropertyCodec> properties=null;
	
	public JobDataCodec()
	{
		properties=new ArrayList<JobDataPropertyCodec>();
	}
	
	/**
	 * A null JobData gives an empty list; otherwise entries follow the Properties iteration order,
	 * which is not sorted, and keys and values pass through String.valueOf.
	 */
	public JobDataCodec(JobData jobData)
	{
		if(jobData!=null)
		{
			Properties p=jobData.getProperties();
			properties=new ArrayList<JobDataPropertyCodec>(p.size());
			Set<Map.Entry<Object,Object>>set=p.entrySet();
			for(Map.Entry<Object,Object>id:set)
			{
				JobDataPropertyCodec c=new JobDataPropertyCodec(String.valueOf(id.getKey()),String.valueOf(id.getValue()));
				properties.add(c);
				this.addChild(c);
			}
		}
		else
			properties=new ArrayList<JobDataPropertyCodec>();
	}
	
	/**
	 * Builds a fresh JobData on each call, adding the properties in list order; later edits to a
	 * property codec do not reach a JobData returned earlier.
	 */
	public JobData getAsJobData()
	{
		JobData jd=new JobData();
		for(JobDataPropertyCodec c:properties)
			jd.add(c.getKeyAttribute(),c.getValueAttribute());
		return jd;
	}
	
	public JobDataPropertyCodec createJobDataPropertyElement()
	{
		JobDataPropertyCodec prop=new JobDataPropertyCodec();
		properties.add(prop);
		return prop;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Inner, non-static class with private constructors, so only JobDataCodec creates instances,
	 * each tied to its enclosing codec.
	 */
	public class JobDataPropertyCodec extends AbstractXMLBean
	{
		public static final String TAG_NAME="jobDataProperty";
		public static final String ATTR_KEY="key";
		public static final String ATTR_VALUE="value";
		private String key=null;
		private String value=null;
		
		private JobDataPropertyCodec()
		{
			
		}
		
		private JobDataPropertyCodec(String k,String v)
		{
			key=k;
			value=v;
		}
		
		public String getKeyAttribute()
		{
			return key;
		}
		
		public void setKeyAttribute(String key)
		{
			this.key=key;
		}
		
		public String getValueAttribute()
		{
			 return value;
		}
		
		public void setValueAttribute(String value)
		{
			this.value=value;
		}
		
		@Override
		public String getTagName()
		{
			return TAG_NAME;
		}
	}
}
