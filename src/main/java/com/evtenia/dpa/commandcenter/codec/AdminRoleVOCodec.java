/*
 * Wraps a RoleVO with its name, description and nested lists of user and group names. Building
 * from an existing role adds a sub-codec and a child for each non-null list, users first, then
 * groups. The create...Element methods install a new empty list on the role and return its codec.
 * Entries added through that codec end up in the role.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.RoleVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminRoleVOCodec extends AbstractXMLBean 
{
	private static Logger LOGGER = LoggerFactory.getLogger(AdminRoleVOCodec.class);
	private static final String TAG_NAME = "role";
	private RoleVO role = null;
	
	private AdminUserNameListCodec adminUserNameListCodec = null;
	private AdminGroupNameListCodec adminGroupNameListCodec = null;
	
	public AdminRoleVOCodec() 
	{
		role = new RoleVO();
	}
	
	public AdminRoleVOCodec(RoleVO role) 
	{
		this.role = role;
		
		// Null lists are skipped, so those sub-codec fields stay null and no child is added.
		if(role.getUsers() != null)
		{
			adminUserNameListCodec = new AdminUserNameListCodec(role.getUsers());
			children.add(adminUserNameListCodec);
		}

		if(role.getGroups() != null)
		{
			adminGroupNameListCodec = new AdminGroupNameListCodec(role.getGroups());
			children.add(adminGroupNameListCodec);
		}
	}
	
	public String getNameElement() 
	{
		return role.getName();
	}
	
	public void setNameElement(String name) 
	{
		role.setName(name);
	}
	
	public String getDescriptionElement() 
	{
		return role.getDescription();
	}
	
	public void setDescriptionElement(String description) 
	{
		role.setDescription(description);
	}
	
	public AdminUserNameListCodec createUsersElement() 
	{
		adminUserNameListCodec = new AdminUserNameListCodec();
		// Replaces the role's users list with the new codec's empty list. Earlier entries remain
		// only in the old list. Children are not changed.
		role.setUsers(adminUserNameListCodec.getWrappedObject());
		return adminUserNameListCodec;
	}
	
	public AdminGroupNameListCodec createGroupsElement() 
	{
		adminGroupNameListCodec = new AdminGroupNameListCodec();
		// Same replace-and-share pattern for groups.
		role.setGroups(adminGroupNameListCodec.getWrappedObject());
		return adminGroupNameListCodec;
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
