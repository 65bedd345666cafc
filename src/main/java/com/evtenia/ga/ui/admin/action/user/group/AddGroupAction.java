/*
 * Inserts one group through the user API, then shows a confirmation in the session's locale and
 * writes an audit line in the system log locale. A data integrity failure is logged and shown as a
 * fixed localized error. Any other data access failure is logged and shown as the exception
 * itself. Neither failure marks the response successful.
 */
package com.evtenia.ga.ui.admin.action.user.group;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddGroupAction extends AbstractAdminClientGroupAction {

	private static Logger LOGGER = LoggerFactory.getLogger(AddGroupAction.class);
	private GroupVO group = null;
	
	public AddGroupAction(GroupVO group) {
		super();
		this.group = group;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			UserAPI.insertGroup(userSession, group);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("add.info.groupAdded", userSession.getLocale()), group.getName()));
			String logMessage = MessageFormat.format(getBundleString("add.info.logGroupAdded", DPASettings.getCurrentSettings().getSystemLogLocale()), userSession.getUserName(), group.getName());
            LOGGER.info(logMessage);
            // Reached only when the insert and both messages succeed, so the response stays
            // unsuccessful on either caught exception.
            response.setSuccessful(true);
		} catch (DataIntegrityException e) {
			LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(getBundleString("add.error.dataIntegrity", userSession.getLocale()));
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
		}
		return response;
	}

}
