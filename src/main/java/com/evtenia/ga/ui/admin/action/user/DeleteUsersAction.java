package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes each selected user independently; one failure is reported and the rest still run.
 */
public class DeleteUsersAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(DeleteUsersAction.class);

    private List<UserVO> users = null;

    public DeleteUsersAction(List<UserVO> users) {
        this.users = users;
    }

    @Override
    protected AdminClientResponse execute() {
        // here we validate input values...
        if (!isValid()) {
            return response;
        }

        int deletedCount = 0;
        // here the code to delete items
        for (UserVO vo : users) {
            try {
                // Adds the count returned by the delete, so a user already gone adds nothing to
                // the total.
                deletedCount += deleteUser(vo.getId(), vo.getName());
            } catch (DAOException | BasicValidationException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
            }
        }
        // here the code to show info messages
        if (users.size() == 1 && deletedCount > 0) {
            UIUtilities.addInfo(MessageFormat.format(
                    getBundleString("delete.info.userDeleted", userSession.getLocale()), users.get(0).getName()));
        } else {
            UIUtilities.addInfo(MessageFormat.format(
                    getBundleString("delete.info.usersDeleted", userSession.getLocale()),
                    deletedCount, users.size()));
        }
        // finally, the action fails only when a single user was asked for and none was deleted
        response.setSuccessful(deletedCount > 0 || users.size() > 1);
        return response;
    }

    /**
     * Validate input values and, in case they are not valid, raise errors.
     * 
     * @return true in case validation is successful.
     */
    private boolean isValid() {
        // A null or empty list is rejected here, so the loop and users.get(0) below always have an
        // entry.
        if (users == null || users.size() < 1) {
            UIUtilities.addError(
                    getBundleString("delete.error.noUsersSelected", userSession.getLocale()));
            return false;
        }
        return true;
    }

    private int deleteUser(int id, String name) throws DAOException, BasicValidationException {
        int deleted = UserAPI.delete(userSession, id);
        String message = MessageFormat.format(
                getBundleString("delete.info.logUserDeleted",
                        DPASettings.getCurrentSettings().getSystemLogLocale()),
                userSession.getUserName(), name);
        LOGGER.info(message);
        return deleted;
    }

}
