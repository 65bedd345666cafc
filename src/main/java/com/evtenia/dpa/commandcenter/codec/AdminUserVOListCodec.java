/*
 * Holds an ordered list of AdminUserVOCodec entries under the users tag, either taken from a given
 * list or grown one entry at a time.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class AdminUserVOListCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="users";
	private List<AdminUserVOCodec> adminUserCodecs=null;
	
	public AdminUserVOListCodec()
	{
		adminUserCodecs=new ArrayList<AdminUserVOCodec>();
	}
	
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show here, and
	 * registers every entry as a child in list order.
	 */
	public AdminUserVOListCodec(List<AdminUserVOCodec>adminUsers)
	{
		adminUserCodecs=adminUsers;
		for(AdminUserVOCodec auv:adminUsers)
			children.add(auv);
	}

	/**
	 * Adds a fresh empty user codec to the list only; add, by contrast, also records the codec in
	 * children.
	 */
	public AdminUserVOCodec createUserElement()
	{
		AdminUserVOCodec rvc=new AdminUserVOCodec();
		adminUserCodecs.add(rvc);
		return rvc;
	}
	
	public void add(AdminUserVOCodec rolevoc)
	{
		adminUserCodecs.add(rolevoc);
		children.add(rolevoc);
	}

	public List<AdminUserVOCodec>getWrappedObject()
	{
		return adminUserCodecs;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
