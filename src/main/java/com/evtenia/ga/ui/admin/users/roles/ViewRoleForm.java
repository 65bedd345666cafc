/*
 * Read-only view of a role. setRoleVO copies the role's id, name and description into the
 * inherited form fields and keeps its users and groups, then loads templates by role id through
 * UserAPI.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewRoleForm extends RoleForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(ViewRoleForm.class);
	
	private List<UserVO> roleUsers = null;
	private List<GroupVO> roleGroups = null;
	private List<TemplateInfoVO> roleTemplates = null;
	
	public List<UserVO> getRoleUsers() {
		return roleUsers;
	}

	public List<GroupVO> getRoleGroups() {
		return roleGroups;
	}

	public List<TemplateInfoVO> getRoleTemplates() {
		return roleTemplates;
	}

	public void setRoleVO(RoleVO roleVO) {
		this.id = roleVO.getId();
		this.name = roleVO.getName();
		this.description = roleVO.getDescription();
		this.roleUsers = roleVO.getUsers();
		this.roleGroups = roleVO.getGroups();
		try {
			this.roleTemplates = UserAPI.getTemplatesByRole(roleVO.getId());
		} catch (Exception e) {
			LOGGER.error("Error retrieving templates for role", e);
		}
	}
}
