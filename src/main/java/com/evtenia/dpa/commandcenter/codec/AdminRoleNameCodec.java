/*
 * Exposes only a RoleVO's name. It wraps either a new empty RoleVO or a caller's instance, so name
 * changes go straight into that object.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.RoleVO;

public class AdminRoleNameCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "role";
	private RoleVO role = null;
	
	public AdminRoleNameCodec() 
	{
		role = new RoleVO();
	}
	
	public AdminRoleNameCodec(RoleVO role) 
	{
		this.role = role;
	}
	
	public String getNameElement() 
	{
		return role.getName();
	}
	
	public void setNameElement(String name) 
	{
		role.setName(name);
	}
	
	public RoleVO getWrappedObject()
	{
		return role;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
