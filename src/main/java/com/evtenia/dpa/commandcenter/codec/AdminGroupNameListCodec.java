/*
 * Holds a list of GroupVO objects and represents each one through a name-only AdminGroupNameCodec
 * child. Unlike the addon list codec, it stores the VOs themselves rather than the codecs.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.GroupVO;

import java.util.ArrayList;
import java.util.List;

public class AdminGroupNameListCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "groups";
	private List<GroupVO> groups = null;
	
	public AdminGroupNameListCodec() 
	{
		groups = new ArrayList<>();
	}
	
	public AdminGroupNameListCodec(List<GroupVO> groups) 
	{
		// The caller's list is kept by reference; a null list throws NullPointerException in the
		// loop.
		this.groups = groups;
		
		for(GroupVO group : groups)
		{
			// A fresh name codec is made per group and registered only as a child.
			AdminGroupNameCodec codec = new AdminGroupNameCodec(group);
			children.add(codec);
		}
	}
	
	public AdminGroupNameCodec createGroupElement() 
	{
		AdminGroupNameCodec groupCodec = new AdminGroupNameCodec();
		// Only the new codec's GroupVO goes into the list, and the codec is not added to children.
		// A name set on the returned codec reaches the list through the shared GroupVO.
		groups.add(groupCodec.getWrappedObject());
		return groupCodec;
	}
	
	public List<GroupVO> getWrappedObject()
	{ 
		return groups;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
