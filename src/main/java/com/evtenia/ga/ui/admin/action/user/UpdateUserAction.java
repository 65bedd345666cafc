/*
 * Saves edits to an existing user and makes sure the user's folders exist, on the same
 * validate-then-write path as adding a user. validate gathers domain and fingerprint errors. When
 * it passes, execute decides whether the password should be written and calls UserAPI.update, then
 * runs createUserHome. Unlike the add path, folders that already exist pass silently and only a
 * failed mkdirs is reported. Such an error still does not stop success from being set.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gofast.common.StringUtilities;

import java.io.File;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateUserAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(UpdateUserAction.class);

    private UserVO vo = null;

    public UpdateUserAction(UserVO vo) {
        this.vo = vo;
    }

    @Override
    protected AdminClientResponse execute() {
        try {
            if (!validate()) {
                return response;
            }

            // updating user in the database...
            boolean updatePassword = false;
            // The password is written when a new password comes with its hash algorithm, or when
            // there is no password and the auth type is CERTIFICATE. For example, a null password
            // with CERTIFICATE gives true. A null password with any other auth type gives false,
            // as does a password without an algorithm.
            if ((vo.getPassword() != null && vo.getPasswordHashAlgorithm() != null)
                    || (vo.getPassword() == null && vo.getAuthType() == AdminUserAuthType.CERTIFICATE)) {
                updatePassword = true;
            }
            UserAPI.update(userSession, vo, updatePassword);
            // creating user's home directory
            createUserHome(vo);
            // info message...
            UIUtilities.addInfo(MessageFormat.format(
                    getBundleString("update.info.userUpdated", userSession.getLocale()), vo.getName()));
            String message = MessageFormat.format(
                    getBundleString("update.info.logUserUpdated",
                            DPASettings.getCurrentSettings().getSystemLogLocale()),
                    userSession.getUserName(), vo.getName());
            LOGGER.info(message);
            // operation is successful
            response.setSuccessful(true);
        } catch (DataIntegrityException e) {
            UIUtilities.addError(e.getMessage());
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }
        return response;
    }

    private void createUserHome(UserVO vo) {
        File defaultHome = new File(FileManagerUtilities.getDefaultHomeDirectory(vo));
        // Short-circuiting means mkdirs is tried only for a missing folder, and only its false
        // return is reported.
        if (!defaultHome.exists() && !defaultHome.mkdirs()) {
            UIUtilities.addError(
                    MessageFormat.format(
                            getBundleString("update.error.cannotCreateDefaultHome",
                                    userSession.getLocale()),
                            defaultHome.getPath()));
        }
        // The configured home is created only when HomeDirectory.isOther accepts the user's home
        // setting.
        if (HomeDirectory.isOther(vo.getHomeDirectory())) {
            File homeFile = new File(FileManagerUtilities.getHomeDirectory(vo));
            if (!homeFile.exists() && !homeFile.mkdirs()) {
                UIUtilities.addError(MessageFormat.format(
                        getBundleString("update.error.cannotCreateHome", userSession.getLocale()),
                        homeFile.getPath()));
            }
        }
    }

    /**
     * Same checks as when adding a user: every domain is tested, so all missing domains are
     * reported together. The loop variable shadows the field, hence this.vo.
     */
    private boolean validate() {
        boolean valid = true;
        String uiString = CommonAdminMessages.getUIString("error.domainNotExist",
                userSession.getLocale());
        for (DomainVO vo : this.vo.getDomains()) {
            if (DomainAPI.getDomain(vo.getId()) == null) {
                UIUtilities.addError(MessageFormat.format(uiString, vo.getName()));
                valid = false;
            }
        }
        // Only auth types that require a certificate need a fingerprint. It must be non-empty and
        // match the SHA-1 pattern, which is shown in the error.
        if (this.vo.getAuthType().isCertificateRequired()) {
            if (StringUtilities.isEmpty(this.vo.getFingerprint())) {
                String message = MessageFormat.format(
                        getBundleString("error.fingerprintRequired", userSession.getLocale()),
                        this.vo.getName());
                valid = false;
                UIUtilities.addError(message);
            } else if (!UserValidationUtils.validateSha1FingerprintPattern(this.vo.getFingerprint())) {
                String message = MessageFormat.format(
                        getBundleString("error.fingerprintValidation", userSession.getLocale()),
                        this.vo.getName(), UserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
                valid = false;
                UIUtilities.addError(message);
            }
        }
        return valid;
    }

}
