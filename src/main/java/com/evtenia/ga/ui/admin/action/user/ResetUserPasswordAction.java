/*
 * Sets a new password for a chosen user on an admin's behalf, with no check of the old password.
 * isValid compares the two entries and runs the password rules. Only then does execute hash
 * password1 with the configured algorithm and provider. It passes that hash and the algorithm name
 * to UserAPI.resetPassword. A DAOException is logged and shown, and success is left unset.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetUserPasswordAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(ResetUserPasswordAction.class);

    private UserVO user = null;

    private String password1 = null;

    private String password2 = null;

    public ResetUserPasswordAction(UserVO user, String password1, String password2) {
        this.user = user;
        this.password1 = password1;
        this.password2 = password2;
    }

    @Override
    protected AdminClientResponse execute() {
        // all inputs are validated...
        if (!isValid()) {
            return response;
        }
        // Hashing happens before the try block, so an exception thrown while hashing is not caught
        // by this method.
        String _password = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(),
                SystemInfo.getProviderName()).hash(password1);
        // The user is stamped with the acting admin's name before the reset call receives it.
        user.setModifiedBy(userSession.getUserName());
        try {
            UserAPI.resetPassword(userSession, user, _password,
                    SystemInfo.getPasswordHashAlgorithm());
            UIUtilities.addInfo(MessageFormat.format(
                    getBundleString("resetPassword.info.passwordChanged", userSession.getLocale()),
                    user.getName()));
            String message = MessageFormat.format(getBundleString(
                    "resetPassword.info.logPasswordChanged",
                    DPASettings.getCurrentSettings().getSystemLogLocale()), userSession.getUserName(),
                    user.getName());
            LOGGER.info(message);
            response.setSuccessful(true);

        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }

        return response;
    }

    private boolean isValid() {
        // password1 must be non-null because equals is called on it. A mismatch is caught here
        // with the bundle's own message before the password rules run.
        if (!password1.equals(password2)) {
            UIUtilities.addError(getBundleString("resetPassword.error.passwordMismatch",
                    userSession.getLocale()));
            return false;
        } else {
            try {
                // Any exception from the rule check is turned into its message as an error and a
                // false result.
                UserValidationUtils.validatePassword(password1, password2,
                        AdminClientUIUtilities.getCurrentLanguage());
                return true;
            } catch (Exception e) {
                UIUtilities.addError(e.getMessage());
                return false;
            }
        }
    }

}
