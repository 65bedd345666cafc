/*
 * Deletes the selected groups one by one. System groups are skipped with a per-group error, and
 * data access failures are logged and shown without stopping the loop. One summary message is
 * posted at the end. The response is successful only when the summed delete results equal the
 * number of groups selected.
 */
package com.evtenia.ga.ui.admin.action.user.group;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteGroupsAction extends AbstractAdminClientGroupAction {

	private static Logger LOGGER = LoggerFactory.getLogger(DeleteGroupsAction.class);
	private GroupVO[] groups = null;
	
	public DeleteGroupsAction(GroupVO[] groups) {
		super();
		this.groups = groups;
	}
	
	@Override
	protected AdminClientResponse execute() {
		// A null or empty selection stops here with an error already posted and the response left
		// as it was.
		if (!isValid()) return response;
		
		int deletedCount = 0;
		
		for (GroupVO vo : this.groups) {
            if (vo.isSystemGroup()) {
                UIUtilities.addError(MessageFormat.format(getBundleString("delete.error.deleteSystemGroup", userSession.getLocale()), vo.getName()));
               continue;
            }

            try {
                // Adds whatever count the user API returns for this id, so the summary totals that
                // value rather than loop iterations.
                deletedCount += deleteGroup(vo.getId(), vo.getName());
            } catch (DAOException e) {
                 LOGGER.error(e.getMessage(), e);
                 UIUtilities.addError(e);
            } 
          
        
        }
            
		
		// A single deleted group gets the singular message; otherwise the summary shows deleted
		// versus selected, e.g. "2 of 3" when one was a system group.
		if ((groups.length == 1 ) && deletedCount > 0) {
            UIUtilities.addInfo(MessageFormat.format(getBundleString("delete.info.groupDeleted", userSession.getLocale()), groups[0].getName()));
        } else {
            UIUtilities.addInfo(MessageFormat.format(getBundleString("delete.info.groupsDeleted", userSession.getLocale()), deletedCount, groups.length));
        }
		// For example, three selected with one system group and two deletes returning 1 each gives
		// 2, not 3, so the response is not successful.
		response.setSuccessful(deletedCount == groups.length);
		
		return response;
	}
	
	private boolean isValid() {
		if (groups == null || groups.length < 1) {
            UIUtilities.addError(getBundleString("delete.error.noGroupsSelected", userSession.getLocale()));
            return false;
        }
		
		return true;
	}
	
	private int deleteGroup(int groupId, String groupName) throws DAOException {
        // The log line is written only after the delete call returns; a DAOException skips it and
        // propagates to the loop's catch.
        int deleteGroup = UserAPI.deleteGroup(userSession, groupId);
        
        String logMessage = MessageFormat.format(
                getBundleString("delete.info.logGroupDeleted", DPASettings.getCurrentSettings().getSystemLogLocale()),
                userSession.getUserName(),
                groupName);
        LOGGER.info(logMessage);
        return deleteGroup;
    }

}
