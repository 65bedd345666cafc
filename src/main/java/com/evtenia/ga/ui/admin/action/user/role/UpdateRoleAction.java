/*
 * Updates one role through the user API and posts a localized confirmation in the session's
 * locale; unlike the group actions, it writes no audit log line. A data access failure is logged
 * with its stack trace, shown to the user and leaves the response unsuccessful.
 */
package com.evtenia.ga.ui.admin.action.user.role;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateRoleAction extends AbstractAdminClientRoleAction {

	private static Logger LOGGER = LoggerFactory.getLogger(UpdateRoleAction.class);
	private RoleVO role = null;
	
	public UpdateRoleAction(RoleVO role) {
		super();
		this.role = role;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			
			UserAPI.updateRole(userSession, role);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("update.info.roleUpdated", userSession.getLocale()), role.getName()));
            response.setSuccessful(true);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
		}
		
		return response;
	}

}
