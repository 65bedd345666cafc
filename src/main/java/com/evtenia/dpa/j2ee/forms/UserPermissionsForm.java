/*
 * Exposes the signed-in admin user's roles and agent access as boolean properties, each checked
 * live through AdminClientUIUtilities on every call.
 */
package com.evtenia.dpa.j2ee.forms;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

public class UserPermissionsForm {

	public UserPermissionsForm() {
	}
	
	public boolean isProductAdministrator() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.PRODUCT_ADMINISTRATOR.getName());
	}
	
	public boolean isSecurityOfficer() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.SECURITY_OFFICER.getName());
	}
	
	public boolean isResourceManager() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.RESOURCE_MANAGER.getName());
	}
	
	public boolean isProjectDesigner() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.PROJECT_DESIGNER.getName());
	}
	
	/**
	 * isUser is backed by the project executor role, not by a role of its own name.
	 */
	public boolean isUser() {
		return AdminClientUIUtilities.isUserInRole(AdminRoleType.PROJECT_EXECUTOR.getName());
	}
	
	public boolean isAgentsAllowed() {
		// Access is checked for the agents, agent groups and agent templates objects together in
		// one call.
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.AGENTS, IAMObject.AGENTGROUPS, IAMObject.AGENTTEMPLATES);
	}
}
