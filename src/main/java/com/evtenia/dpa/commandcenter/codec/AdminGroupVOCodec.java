/*
 * Wraps a GroupVO with its name, description and nested lists of user, role and domain names.
 * Building from an existing group creates a sub-codec and a child for each non-null list, in the
 * order users, roles, domains. The create...Element methods work the other way round. Each one
 * makes an empty list codec, installs that codec's backing list on the group at once, and returns
 * it. Entries added through the returned codec therefore land in the group.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.GroupVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminGroupVOCodec extends AbstractXMLBean 
{
	private static Logger LOGGER = LoggerFactory.getLogger(AdminGroupVOCodec.class);
	private static final String TAG_NAME = "group";
	
	private GroupVO group = null;
	private AdminUserNameListCodec adminUserNameListCodec = null;
	private AdminRoleNameListCodec adminRoleNameListCodec = null;
	private DomainNameListCodec domainNameListCodec = null;
	
	public AdminGroupVOCodec() 
	{
		group = new GroupVO();
	}
	
	public AdminGroupVOCodec(GroupVO group) 
	{
		this.group = group;
		
		// Null lists are skipped, so no sub-codec or child exists for them.
		if(group.getUsers() != null)
		{
			adminUserNameListCodec = new AdminUserNameListCodec(group.getUsers());
			children.add(adminUserNameListCodec);
		}

		if(group.getRoles() != null)
		{
			adminRoleNameListCodec = new AdminRoleNameListCodec(group.getRoles());
			children.add(adminRoleNameListCodec);
		}
		
		if(group.getDomains() != null)
		{
			domainNameListCodec = new DomainNameListCodec(group.getDomains());
			children.add(domainNameListCodec);
		}
	}
	
	public String getNameElement() 
	{
		return group.getName();
	}
	
	public void setNameElement(String name) 
	{
		group.setName(name);
	}
	
	public String getDescriptionElement() 
	{
		return group.getDescription();
	}
	
	public void setDescriptionElement(String description) 
	{
		group.setDescription(description);
	}
	
	public AdminUserNameListCodec createAdminUsersElement() 
	{
		adminUserNameListCodec = new AdminUserNameListCodec();
		// Replaces any users list the group already had. Calling this again detaches entries added
		// through the earlier codec. The new codec is not added to children.
		group.setUsers(adminUserNameListCodec.getWrappedObject());
		return adminUserNameListCodec;
	}
	
	public AdminRoleNameListCodec createAdminRolesElement() 
	{
		adminRoleNameListCodec = new AdminRoleNameListCodec();
		// Same replace-and-share pattern as createAdminUsersElement, applied to roles.
		group.setRoles(adminRoleNameListCodec.getWrappedObject());
		return adminRoleNameListCodec;
	}
	
	public DomainNameListCodec createDomainsElement() {
		domainNameListCodec = new DomainNameListCodec();
		// Same pattern for domains, using the list backing DomainNameListCodec.
		group.setDomains(domainNameListCodec.getWrappedObject());
		return domainNameListCodec;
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
