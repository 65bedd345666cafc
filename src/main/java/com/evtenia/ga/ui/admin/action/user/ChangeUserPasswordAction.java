/*
 * Lets the signed-in admin change their own password. isValid first logs the session user in again
 * with the current password through the login cache. It then checks the new password and its
 * confirmation against the password rules. Any failure becomes a localized error and stops the
 * action. execute then reloads the current user's details and hashes the new password with the
 * configured algorithm and provider. It stores that hash together with the algorithm name, so both
 * come from the same setting.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.security.UserValidationException;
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

public class ChangeUserPasswordAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(ChangeUserPasswordAction.class);

    private String currentPassword = null;

    private String newPassword = null;

    private String confirmPassword = null;

    public ChangeUserPasswordAction(String currentPassword, String newPassword,
            String confirmPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    @Override
    protected AdminClientResponse execute() {
        // all inputs are validated...
        if (!isValid()) {
            return response;
        }
        try {
            // The details are reloaded for the current admin, so the change applies to the
            // signed-in account rather than to any user chosen in a form.
            UserVO details = UserAPI.getDetails(userSession,
                    AdminClientUIUtilities.getCurrentUserVO(), false);
            details.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
            // Only the hash reaches UserAPI, never the plain new password.
            String _password = PasswordHashFactory.getPasswordHash(
                    SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(
                    newPassword);
            UserAPI.changePassword(userSession, details, _password,
                    SystemInfo.getPasswordHashAlgorithm());
            UIUtilities.addInfo(MessageFormat.format(getBundleString(
                    "changePassword.info.passwordChanged", userSession.getLocale()),
                    details.getName()));
            response.setSuccessful(true);
        } catch (DAOException | PolicyException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
        }
        return response;
    }

    /**
     * The login check runs before the password rules. A wrong current password therefore reports a
     * login failure even when the new password would also fail.
     */
    private boolean isValid() {
        try {
            // validation rules for login
            AdminClientLoginContext context = new AdminClientLoginContext(userSession.getUserName(),
                    currentPassword, true);
            // loginUser throws FailedLoginException or AccountDisabledException when the current
            // password is not accepted. Those reach the matching catch blocks below.
            LoginMethods.getCache().loginUser(context);
            // validation rules for new password
            UserValidationUtils.userValidatePassword(AdminClientUIUtilities.getCurrentUserVO(),
                    newPassword, confirmPassword, AdminClientUIUtilities.getCurrentLanguage());
        } catch (FailedLoginException e) {
            // These messages use the current language from AdminClientUIUtilities, while execute
            // uses the session locale.
            UIUtilities.addError(SecurityMessages.getUIString("error.loginFailed",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        } catch (AccountDisabledException e) {
            UIUtilities.addError(SecurityMessages.getUIString("error.accountDisabled",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        } catch (UserValidationException e) {
            UIUtilities.addError(e.getMessage());
            return false;
        } catch (Exception e) {
            UIUtilities.addError(SecurityMessages.getUIString("error.other",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        }
        return true;
    }

}
