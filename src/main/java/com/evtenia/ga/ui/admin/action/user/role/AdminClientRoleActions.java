/*
 * Static entry point that runs a fresh role update action and returns its response.
 */
package com.evtenia.ga.ui.admin.action.user.role;

import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class AdminClientRoleActions {

	public static AdminClientResponse updateRole(RoleVO role) {
		return (new UpdateRoleAction(role)).execute();
	}
}
