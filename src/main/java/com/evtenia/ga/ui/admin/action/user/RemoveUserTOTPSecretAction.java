/*
 * Clears a user's two-factor TOTP secret through UserAPI, first stamping the user with the acting
 * admin's name. It then shows a confirmation and writes a log line in the system log locale. A
 * DAOException is logged and shown, and success is left unset.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveUserTOTPSecretAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(RemoveUserTOTPSecretAction.class);

    private UserVO user = null;

    public RemoveUserTOTPSecretAction(UserVO user) {
        this.user = user;
    }

    @Override
    protected AdminClientResponse execute() {
        try {
            user.setModifiedBy(userSession.getUserName());
            // The removal runs with the admin session from AdminClientUIUtilities, while the
            // messages use the inherited userSession.
            UserAPI.removeUserTwoFactorTOTPSecret(AdminClientUIUtilities.getAdminUserSession(),
                    user);
            UIUtilities
                    .addInfo(MessageFormat.format(
                            getBundleString("removeTOTPSecret.info.totpSecretRemoved",
                                    userSession.getLocale()),
                            user.getName()));
            String message = MessageFormat.format(getBundleString(
                    "removeTOTPSecret.info.logTotpSecretRemoved",
                    DPASettings.getCurrentSettings().getSystemLogLocale()),
                    userSession.getUserName(), user.getName());
            LOGGER.info(message);
            response.setSuccessful(true);

        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }
        return response;
    }

}
