/*
 * Exposes only a GroupVO's name. It wraps either a new empty GroupVO or a caller's instance, so
 * setNameElement writes straight into that object.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.GroupVO;

public class AdminGroupNameCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "group";
	private GroupVO group = null;
	
	public AdminGroupNameCodec() 
	{
		group = new GroupVO();
	}
	public AdminGroupNameCodec(GroupVO group) 
	{
		this.group = group;
	}
	
	public String getNameElement() 
	{
		return group.getName();
	}
	
	public void setNameElement(String name) 
	{
		group.setName(name);
	}
	
	public GroupVO getWrappedObject()
	{ 
		return group;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
