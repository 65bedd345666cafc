/*
 * Updates one group through the user API, then shows a localized confirmation in the session's
 * locale and writes an audit line in the system log locale before marking the response successful.
 * On failure the response stays unsuccessful and an error is posted instead.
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

public class UpdateGroupAction extends  AbstractAdminClientGroupAction {

	private static Logger LOGGER = LoggerFactory.getLogger(UpdateGroupAction.class);
	private GroupVO group = null;
	
	public UpdateGroupAction(GroupVO group) {
		super();
		this.group = group;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			
		
			UserAPI.updateGroup(userSession, group);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("update.info.groupUpdated", userSession.getLocale()), group.getName()));
            String logMessage = MessageFormat.format(getBundleString("update.info.logGroupUpdated", DPASettings.getCurrentSettings().getSystemLogLocale()), userSession.getUserName(), group.getName());
            LOGGER.info(logMessage);
            response.setSuccessful(true);
		} catch (DataIntegrityException e) {
            // Unlike the data access case below, a data integrity failure is shown only as a fixed
            // localized message and is not logged.
            UIUtilities.addError(getBundleString("update.error.dataIntegrity", userSession.getLocale()));
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
		}
		return response;
	}

}
