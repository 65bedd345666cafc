/*
 * Holds a list of RoleVO objects and represents each one through a name-only AdminRoleNameCodec
 * child. Entries created later through createRoleElement enter the list but not children.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.RoleVO;

import java.util.ArrayList;
import java.util.List;

public class AdminRoleNameListCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "roles";
	
	private List<RoleVO> roles = null;
	
	public AdminRoleNameListCodec() 
	{
		roles = new ArrayList<>();
	}
	
	public AdminRoleNameListCodec(List<RoleVO> roles) 
	{
		// Kept by reference; a null list throws NullPointerException in the loop.
		this.roles = roles;
		
		for(RoleVO role :roles)
		{
			AdminRoleNameCodec roleCodec = new AdminRoleNameCodec(role);
			children.add(roleCodec);
		}
	}
	
	public AdminRoleNameCodec createRoleElement() 
	{
		AdminRoleNameCodec roleCodec = new AdminRoleNameCodec();
		// The codec's RoleVO is shared with the list, so setting a name on the returned codec
		// updates the list entry.
		roles.add(roleCodec.getWrappedObject());
		return roleCodec;
	}
	
	public List<RoleVO> getWrappedObject()
	{ 
		return roles;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
