/*
 * Adds a user record and prepares its folders on disk, reporting each outcome as a UI message.
 * execute runs validate first, which gathers every domain and fingerprint problem before
 * returning. Only a user that passes is inserted through UserAPI. createUserHome then makes the
 * default home folder and, when the home setting is of the other kind, the configured home too.
 * Folder problems are reported but do not undo the insert or stop success from being set on the
 * inherited response.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.security.UserValidationUtils;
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

public class AddUserAction extends AbstractAdminClientUserAction {

    private static Logger LOGGER = LoggerFactory.getLogger(AddUserAction.class);

    private UserVO vo = null;

    public AddUserAction(UserVO vo) {
        this.vo = vo;
    }

    @Override
    protected AdminClientResponse execute() {
        try {
            // validate has already added its own errors, so this return leaves without inserting
            // anything or setting success.
            if (!validate()) {
                return response;
            }
            // adding user to the database...
            UserAPI.insert(userSession, vo);
            // creating user's home directory
            createUserHome(vo);
            // info message...
            UIUtilities
                    .addInfo(MessageFormat.format(
                            getBundleString("add.info.userAdded", userSession.getLocale()),
                            vo.getName()));
            // log message...
            String message = MessageFormat.format(
                    getBundleString("add.info.logUserAdded",
                            DPASettings.getCurrentSettings().getSystemLogLocale()),
                    userSession.getUserName(), vo.getName());
            // The log text is formatted in the system log locale and the UI text in the session
            // locale, so the log reads the same whatever language the admin uses.
            LOGGER.info(message);
            // operation is successful...
            response.setSuccessful(true);
        } catch (DataIntegrityException e) {
            // A DataIntegrityException only shows its message. A DAOException is also logged with
            // its stack trace.
            UIUtilities.addError(e.getMessage());
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }
        return response;
    }

    /**
     * An existing folder only raises a warning. mkdirs is tried only when the folder is missing,
     * and a false return becomes an error. Neither outcome throws, so execute goes on to set
     * success either way.
     */
    private void createUserHome(UserVO vo) {
        File defaultHome = new File(FileManagerUtilities.getDefaultHomeDirectory(vo));
        if (defaultHome.exists()) {
            String message = MessageFormat.format(getBundleString(
                    "add.warn.defaultHomeAlreadyExists", userSession.getLocale()),
                    defaultHome.getPath());
            UIUtilities.addMessage(new Message(Message.Severity.WARN, message));
        } else if (!defaultHome.mkdirs()) {
            UIUtilities.addError(MessageFormat.format(getBundleString(
                    "add.error.cannotCreateDefaultHome", userSession.getLocale()),
                    defaultHome.getPath()));
        }
        // The second folder is handled only when HomeDirectory.isOther accepts the user's home
        // setting; otherwise only the default home is touched.
        if (HomeDirectory.isOther(vo.getHomeDirectory())) {
            File homeFile = new File(FileManagerUtilities.getHomeDirectory(vo));
            if (homeFile.exists()) {
                String message = MessageFormat.format(getBundleString("add.warn.homeAlreadyExists",
                        userSession.getLocale()), homeFile.getPath());
                UIUtilities.addMessage(new Message(Message.Severity.WARN, message));
            } else if (!homeFile.mkdirs()) {
                UIUtilities.addError(MessageFormat.format(
                        getBundleString("add.error.cannotCreateHome", userSession.getLocale()),
                        homeFile.getPath()));
            }
        }
    }

    /**
     * Checks every domain without stopping at the first failure, so all problems are listed at
     * once. For example, two domains that DomainAPI no longer finds give two errors and a false
     * result.
     */
    private boolean validate() {
        boolean valid = true;
        String uiString = CommonAdminMessages.getUIString("error.domainNotExist",
                userSession.getLocale());
        // The loop variable shadows the field, which is why the user itself is reached through
        // this.vo here.
        for (DomainVO vo : this.vo.getDomains()) {
            if (DomainAPI.getDomain(vo.getId()) == null) {
                UIUtilities.addError(MessageFormat.format(uiString, vo.getName()));
                valid = false;
            }
        }
        // The fingerprint is checked only for auth types that require a certificate. An empty
        // value gives the required error. Otherwise the value must match the SHA-1 pattern, whose
        // text is passed as the second message argument.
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
