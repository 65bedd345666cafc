/*
 * Holds the role whose change history is listed. The constructor hands the role's id and the
 * ADMIN_ROLE component type to ChangeHistoryDataTableForm. ListRolesForm stores it as the request
 * attribute named by FORM_ID and navigates using getNavigationRule.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class RoleChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm{
	
	public static final String FORM_ID = "roleChangeHistoryForm";
	private static final long serialVersionUID = -7868045994670599179L;
	
	private RoleVO role = null;
	
	public RoleChangeHistoryForm() {
		super();
	}
	
	public RoleChangeHistoryForm(RoleVO _role) {
		// The superclass gets only the id and component type; the role itself is kept here for the
		// page.
		super(_role.getId(), ComponentType.ADMIN_ROLE);
		role = _role;
	}
	
	public RoleVO getRole() {
		return role;
	}

	public void setRole(RoleVO _role) {
		role = _role;
	}

	public String getNavigationRule() {
		return "roleChangeHistory";
	}
}
