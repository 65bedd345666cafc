/*
 * Builds a new web user from the admin form's bound state and saves it, and can prefill that state
 * from a stored template. addWebUser turns the form's option fields (login method, password
 * expiry, time and day limits, inactivity, auth types, key vault choices, PeSIT templates) into
 * values on the inherited user object. It then validates, computes CIDRs, checks the file system,
 * saves through WebUserAPI, and creates the home directory and its subdirectories. applyTemplate
 * works the other way, loading a template into both the user and the form option fields so a later
 * addWebUser converts them back. saveRedirect wraps addWebUser for SaveHandler navigation, while
 * returnPage and navigateTo choose the page shown after success or cancel.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * addWebUser returns null on every failure, which keeps the current page with its error messages;
 * success returns a navigation outcome.
 */
public class AddWebUserForm extends WebUserForm implements SaveHandler {
    private static final long serialVersionUID = -6992424967054033159L;
    private static Logger LOGGER = LoggerFactory.getLogger(AddWebUserForm.class);
    /**
     * Outcome returned by cancel, and by a successful add when no navigateTo is set; the
     * constructor starts it at "listWebUsers".
     */
    private String returnPage = null;
    /**
     * When not empty, a successful add returns SaveHandlerUtilities.getReturnPath of this value
     * instead of returnPage.
     */
    private String navigateTo = null;
    /**
     * Only changesMade() sets this, and nothing in this class clears it.
     */
    private boolean changesMade = false;

    public AddWebUserForm() {
        this.returnPage = "listWebUsers";
    }

    public void setReturnPage(String returnPage) {
        this.returnPage = returnPage;
    }

    /**
     * Leaves the user object untouched and just hands back the stored return outcome.
     */
    public String cancel() {
        return this.returnPage;
    }

    /**
     * Steps run in a fixed order: form options go onto the user, then validation, then the CIDR
     * and file system checks, then the save, and directory creation only after the save succeeded.
     */
    public String addWebUser() {
        // Login method 0 stands for the default; applyTemplate treats any template value of 0 or
        // less the same way when it sets useDefaultLoginMethod.
        if (this.useDefaultLoginMethod == true) {
            this.user.setLoginMethod(0);
        } else {
            this.user.setLoginMethod(this.loginMethod);
        }

        // Expiration option -1 and 0 are stored as the interval itself, and option 1 stores the
        // custom interval from the form; any other option value leaves the user's interval
        // unchanged.
        if (this.internalLoginMethod == true) {
            if (this.user.getGeneratePassword() == 1) {
                this.generatePassword();
            }

            switch (this.passwordExpirationOption) {
                case -1:
                    this.user.setPasswordExpirationInterval(-1);
                    break;
                case 0:
                    this.user.setPasswordExpirationInterval(0);
                    break;
                case 1:
                    this.user.setPasswordExpirationInterval(this.passwordExpirationInterval);
            }
        } else {
            // Non-internal logins keep no password, get interval -1 and no forced change, so none
            // of the password settings above apply to them.
            this.user.setPassword((String)null);
            this.user.setPasswordExpirationInterval(-1);
            this.user.setForcePasswordChange(false);
        }

        // limitTime 0 clears both bounds; 1 stores start and end as strings through
        // TimeOfDayUtilities; any other value leaves the user's time limit fields as they were.
        switch (this.limitTime) {
            case 0:
                this.user.setLimitTime(0);
                this.user.setLimitTimeStart((String)null);
                this.user.setLimitTimeEnd((String)null);
                break;
            case 1:
                this.user.setLimitTime(1);
                this.user.setLimitTimeStart(TimeOfDayUtilities.convertDateToString(this.getLimitTimeStartTime()));
                this.user.setLimitTimeEnd(TimeOfDayUtilities.convertDateToString(this.getLimitTimeEndTime()));
        }

        // The selected weekdays are packed into one int by DayOfWeekUtilities.encode, and
        // applyTemplate unpacks them with decode.
        switch (this.limitDays) {
            case 0:
                this.user.setLimitDays(0);
                this.user.setLimitDaysOfWeek(0);
                break;
            case 1:
                this.user.setLimitDays(1);
                this.user.setLimitDaysOfWeek(DayOfWeekUtilities.encode(this.getLimitDaysToLimit()));
        }

        // Same three-way mapping as password expiration: -1 and 0 are stored directly, and option
        // 1 stores the number of days typed in the form.
        switch (this.inactiveDaysOption) {
            case -1:
                this.user.setInactiveDays(-1);
                break;
            case 0:
                this.user.setInactiveDays(0);
                break;
            case 1:
                this.user.setInactiveDays(this.inactiveDays);
        }

        // Each protocol whose auth type is "P" loses its fingerprint and its selected certificate
        // validations, so no certificate setting is kept for that protocol.
        if ("P".equals(this.user.getGhttpsAuthType())) {
            this.user.setHttpsFingerprint(null);
            this.selectedHttpsCertificateValidations.clear();
        }

        if ("P".equals(this.user.getGas2AuthType())) {
            this.user.setAs2Fingerprint(null);
            this.selectedAs2CertificateValidations.clear();
        }

        if ("P".equals(this.user.getGas4AuthType())) {
            this.user.setAs4Fingerprint(null);
            this.selectedAs4CertificateValidations.clear();
        }

        if ("P".equals(this.user.getGftpesAuthType())) {
            this.user.setFtpesFingerprint(null);
            this.selectedFtpesCertificateValidations.clear();
        }

        if ("P".equals(this.user.getGftpsAuthType())) {
            this.user.setFtpsFingerprint(null);
            this.selectedFtpsCertificateValidations.clear();
        }

        if ("P".equals(this.user.getGoFastAuthType())) {
            this.user.setGoFastFingerprint(null);
            this.selectedGoFastCertificateValidations.clear();
        }

        if ("P".equals(this.user.getPesitAuthType())) {
            this.user.setPesitFingerprint(null);
            this.selectedPesitCertificateValidations.clear();
        }

        // DEFAULT maps to null and HOME_DIRECTORY to an empty string; any other option keeps the
        // directory already on the user. applyTemplate reverses this, so null, "" and other values
        // round-trip.
        if (this.as2UploadDirOption == AS2UploadDirOption.DEFAULT.getCode()) {
            this.user.setAs2UploadDir((String)null);
        } else if (this.as2UploadDirOption == AS2UploadDirOption.HOME_DIRECTORY.getCode()) {
            this.user.setAs2UploadDir("");
        }

        // Pick-list targets and the chosen country and phone are copied now so validate sees the
        // final values.
        this.user.setSmsCountryName(this.selectedCountry.getCountryName());
        this.user.setMobilePhone(this.selectedMobilePhone);
        this.user.setGroups(this.groups.getTarget());
        this.user.setForms(this.forms.getTarget());
        this.user.setAddressBooks(this.getBooks().getTarget());
        // Validation errors have already been added to the UI, so returning null here just
        // re-shows the form.
        if (!this.validate()) {
            return null;
        } else {
            // Both audit fields get the same admin, since the creator is also the first modifier.
            String currentUser = AdminClientUIUtilities.getCurrentUser();
            this.user.setCreatedBy(currentUser);
            this.user.setModifiedBy(currentUser);

            try {
                // IP filter entries are turned into CIDRs before saving; a
                // WebUserCreationException is logged, shown and ends the add.
                Set cidrs = WebUserCreationUtilities.calculateCidrs(this.user.getIpFilterEntries());
                this.user.setCidrs(cidrs);
            } catch (WebUserCreationException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                return null;
            }

            // Users added here are enabled and approved straight away.
            this.user.setEnabled(true);
            this.user.setApproved(true);

            VirtualFileVO homeDirectory;
            try {
                homeDirectory = this.getFolderTree().getHomeDirectory();
                // With the default home directory chosen, path and alias are nulled; applyTemplate
                // later reads a null path as meaning the default directory.
                if (this.getFolderTree().isUseDefaultHomeDirectory()) {
                    homeDirectory.setPath((String)null);
                    homeDirectory.setAlias((String)null);
                    this.user.setHomeDirectory(homeDirectory);
                } else {
                    this.user.setHomeDirectory(homeDirectory);
                }

                // The file system is checked against the current admin principal before anything
                // is saved, so a failure here leaves nothing written.
                WebUserCreationUtilities.validateWebUserFileSystem(this.user, AdminClientUIUtilities.getCurrentPrincipal());
            } catch (WebUserCreationException e) {
                UIUtilities.addError(e.getMessage());
                return null;
            }

            // A positive count is kept, while empty, zero or negative input becomes -1: "5" gives
            // 5, "0" gives -1. The text is read with Integer.parseInt.
            if (!StringUtilities.isEmpty(this.maxSessions)) {
                int maxSessionCount = Integer.parseInt(this.maxSessions);
                if (maxSessionCount > 0) {
                    this.user.setMaxSessions(maxSessionCount);
                } else {
                    this.user.setMaxSessions(-1);
                }
            } else {
                this.user.setMaxSessions(-1);
            }
            // A vault name is stored only when the key is in a vault, the default vault is not
            // used, and a vault with a non-empty name is selected; every other case stores null.
            if(user.getCertificateKeyLocation() == KeyLocation.KEY_VAULT
                    && !defaultCertificateKeyVaultUsed
                    && (selectedCertificateKeyVault != null)
                    && (StringUtilities.isEmpty(selectedCertificateKeyVault.getName()) == false)) {
                user.setCertificateKeyVaultName(selectedCertificateKeyVault.getName());
            } else {
                user.setCertificateKeyVaultName(null);
            }

            // Same rule as the certificate vault, applied to the AS2 signature key.
            if(user.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT
                    && !defaultAS2SignatureKeyVaultUsed
                    && (selectedAS2SignatureKeyVault != null)
                    && (StringUtilities.isEmpty(selectedAS2SignatureKeyVault.getName()) == false)) {
                user.setAs2SignatureKeyVaultName(selectedAS2SignatureKeyVault.getName());
            } else {
                user.setAs2SignatureKeyVaultName(null);
            }

            // The key name does not depend on the default-vault flag: it is kept whenever the
            // location is a vault and a named key is selected.
            if(user.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT && (selectedAS2SignatureKey != null) && (!StringUtilities.isEmpty(selectedAS2SignatureKey.getName()))) {
                user.setAs2SignatureKeyName(selectedAS2SignatureKey.getName());
            } else {
                user.setAs2SignatureKeyName(null);
            }

            // Outside a vault location the decryption vault and key names are left as they were,
            // for example values copied by applyTemplate.
            if(user.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
                if(!defaultAS2MessageDecryptionKeyVaultUsed
                        && (selectedAS2MessageDecryptionKeyVault != null)
                        && (StringUtilities.isEmpty(selectedAS2MessageDecryptionKeyVault.getName()) == false)) {
                    user.setAs2DecryptionKeyVaultName(selectedAS2MessageDecryptionKeyVault.getName());
                } else {
                    user.setAs2DecryptionKeyVaultName(null);
                }

                if(selectedAS2MessageDecryptionKey != null && StringUtilities.isEmpty(selectedAS2MessageDecryptionKey.getName()) == false) {
                    user.setAs2DecryptionKeyName(selectedAS2MessageDecryptionKey.getName());
                } else {
                    user.setAs2DecryptionKeyName(null);
                }
            }

            // Same handling as the decryption key: names are set or cleared only when the MDN
            // signature key lives in a vault.
            if(user.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT) {
                if(!defaultAS2MdnSignatureKeyVaultUsed
                        && (selectedAS2MdnSignatureKeyVault != null)
                        && (StringUtilities.isEmpty(selectedAS2MdnSignatureKeyVault.getName()) == false)) {
                    user.setAs2MdnSignatureKeyVaultName(selectedAS2MdnSignatureKeyVault.getName());
                } else {
                    user.setAs2MdnSignatureKeyVaultName(null);
                }

                if(selectedAS2MdnSignatureKey != null && StringUtilities.isEmpty(selectedAS2MdnSignatureKey.getName()) == false) {
                    user.setAs2MdnSignatureKeyName(selectedAS2MdnSignatureKey.getName());
                } else {
                    user.setAs2MdnSignatureKeyName(null);
                }
            }

            // Passwords are stored only when their models report a change; a CryptoException is
            // logged and the add carries on.
            try {
                if (as2DecryptionPasswordModel.isPasswordChanged()) {
                    user.setEncryptedAs2DecryptionKeyPassword(as2DecryptionPasswordModel.getPassword());
                }

                if (as2MdnSignaturePasswordModel.isPasswordChanged()) {
                    user.setEncryptedAs2MdnSignatureKeyPassword(as2MdnSignaturePasswordModel.getPassword());
                }

            } catch (CryptoException ce) {
                LOGGER.error("Error saving AS2 Key Passwords.", ce);
            }

            // All selected SAN/DN validation checks are packed into one int code by
            // UserSANDNValidationType.encode.
            int sanDnValidationCode = UserSANDNValidationType.encode(this.getAllSelectedValidationChecks());
            this.user.setUserSanDnValidationCode(sanDnValidationCode);

            // For PeSIT users, both passwords come from their models and the partner's template
            // list holds the ids of the selected template objects.
            if (this.user.isPesitEnabled()) {
                this.user.getPesitPartner().setPreconnectPassword(this.pesitPreconnectPasswordModel.getPassword());
                this.user.getPesitPartner().setRequesterPassword(this.pesitRequesterPasswordModel.getPassword());
                // The list is sized to the number of selected templates, and each element is cast
                // to BasicVO to read its id.
                List<Integer> templateIds = new ArrayList(this.pesitFileTemplateModel.getTarget().size());
                Iterator templateIterator = this.pesitFileTemplateModel.getTarget().iterator();
                while (templateIterator.hasNext()) {
                    BasicVO vo = (BasicVO) templateIterator.next();
                    templateIds.add(vo.getId());
                }

                this.user.getPesitPartner().setTemplates(templateIds);
            }

            // The factory is used after the save, to fetch the groups' virtual files.
            DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
            List<VirtualFileVO> virtualFiles = null;

            // The file system is expanded into virtual files before the save, and the list is
            // reused afterwards for directory creation. The save also passes the pull and push
            // subchannels and the deleted subchannels from the processing mode tree.
            try {
                virtualFiles = WebUserCreationUtilities.expandWebUserFileSystem(this.user, AdminClientUIUtilities.getCurrentPrincipal());
                WebUserAPI.save(AdminClientUIUtilities.getAdminUserSession(), this.user, this.getProcessingModeTree().getPullRoot().getChildren(), this.getProcessingModeTree().getPushRoot().getChildren(), this.getProcessingModeTree().getDeletedSubchannels());
            } catch (DataIntegrityException e) {
                UIUtilities.addError(e.getMessage());
                return null;
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                return null;
            }

            // The success message is built from the "info.add" text with the user's name, and is
            // added before directory creation is tried.
            UIUtilities.addInfo(MessageFormat.format(this.getString("info.add"), this.user.getName()));

            try {
                // Group virtual files are appended to the user's own list, so one call creates
                // directories for both.
                virtualFiles.addAll(daoFactory.getWebGroupDAO().getGroupVirtualFilesForCreation(this.user));
                ServiceFile homeDirectoryFile = WebUserCreationUtilities.resolveHomeDirectory(this.user, AdminClientUIUtilities.getCurrentPrincipal());
                List<Message> homeDirMessages = new ArrayList();
                WebUserCreationUtilities.createHomeDirectory(this.user, homeDirectoryFile, true, homeDirMessages);
                // Subdirectories are only created when the home directory reported no errors
                boolean proceed = true;
                // Any message from home directory creation is shown; only one with ERROR severity
                // stops subdirectory creation, and warnings do not.
                if (homeDirMessages.size() > 0) {
                    UIUtilities.addMessages(homeDirMessages);
                    Iterator messageIterator = homeDirMessages.iterator();

                    while (messageIterator.hasNext()) {
                        Message m = (Message) messageIterator.next();
                        if (m.getSeverity().equals(Message.Severity.ERROR)) {
                            proceed = false;
                            break;
                        }
                    }
                }

                // Subdirectories are built under the resolved home directory, and their messages
                // are shown whatever their severity.
                if (proceed) {
                    List<Message> dirMessages = new ArrayList();
                    WebUserCreationUtilities.createWebUserDirectoriesFromFiles(this.user, homeDirectoryFile, virtualFiles, AdminClientUIUtilities.getCurrentPrincipal(), dirMessages);
                    if (dirMessages.size() > 0) {
                        UIUtilities.addMessages(dirMessages);
                    }
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                return null;
            }

            // The password notification goes out only for internal login users, after the save and
            // the directory setup have finished.
            if (this.internalLoginMethod) {
                this.notifyPassword(true);

            }
            // An explicit navigation target wins over the stored return page.
            if (!StringUtilities.isEmpty(this.navigateTo)) {
                return SaveHandlerUtilities.getReturnPath(this.navigateTo);
            } else {
                return this.returnPage;
            }
        }
    }

    /**
     * Starts from the superclass check and runs every further check even after a failure, so the
     * user sees all errors at once.
     */
    protected boolean validate() {
        int status = 1;
        boolean validateUser = super.validateUser();
        // An empty name gets the "required" error. Otherwise the name rules are checked in the
        // admin interface locale and their messages are added.
        if (StringUtilities.isEmpty(this.user.getName())) {
            UIUtilities.addError(this.getString("error.userNameRequired"));
            validateUser = false;
        } else {
            try {
                WebUserValidationUtils.validateUsername(this.user.getName(), SystemInfo.getAdminInterfaceLocale());
            } catch (WebUserValidationException e) {
                UIUtilities.addMessages(e.getMessages());
                validateUser = false;
            }
        }

        // The password and its confirmation in password2 are checked only for internal login with
        // generation turned off (flag 0).
        if (this.user.isInternalLoginMethod() && (this.user.getGeneratePassword() == 0)) {
            try {
                WebUserValidationUtils.validatePassword(this.user.getPassword(), this.password2, false, SystemInfo.getAdminInterfaceLocale());
            } catch (WebUserValidationException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addMessages(e.getMessages());
                validateUser = false;
            }
        }

        return validateUser;
    }

    /**
     * Loads the template with this id and copies its settings onto the user and the form option
     * fields. On a DAOException an error is shown and settings copied so far stay in place.
     */
    public void applyTemplate(int templateId) {
        WebUserTemplateVO vo = new WebUserTemplateVO();
        vo.setTemplateId(templateId);

        try {
            WebUserTemplateVO templateDetails = WebUserAPI.getTemplateDetails(vo, true, true);
            this.user.setDomain(templateDetails.getDomain());
            this.user.setLoginMethod(templateDetails.getLoginMethod());
            // A positive login method is a specific choice, while zero or below selects the
            // default, matching the 0 that addWebUser stores.
            if (templateDetails.getLoginMethod() > 0) {
                this.useDefaultLoginMethod = false;
            } else {
                this.useDefaultLoginMethod = true;
            }

            this.setLoginMethod(templateDetails.getLoginMethod());
            // The template's boolean is stored on the user as 1 or 0, the form used by addWebUser
            // and validate.
            if (templateDetails.isGeneratePassword()) {
                this.user.setGeneratePassword(1);
            } else {
                this.user.setGeneratePassword(0);
            }

            this.user.setDisplayPassword(templateDetails.isDisplayPassword());
            this.user.setEmailPassword(templateDetails.isEmailPassword());
            this.user.setForcePasswordChange(templateDetails.isForcePasswordChange());
            this.user.setChangePasswordPermission(templateDetails.getChangePasswordPermission());
            this.user.setPasswordExpirationInterval(templateDetails.getPasswordExpirationInterval());
            // Reverse of the expiry mapping in addWebUser: -1 and 0 pick those options, and any
            // other value such as 90 gives option 1 with interval 90.
            switch (templateDetails.getPasswordExpirationInterval()) {
                case -1:
                    this.passwordExpirationOption = -1;
                    break;
                case 0:
                    this.passwordExpirationOption = 0;
                    break;
                default:
                    this.passwordExpirationOption = 1;
                    this.passwordExpirationInterval = templateDetails.getPasswordExpirationInterval();
            }

            this.user.setCertificateKeyLocation(templateDetails.getCertificateKeyLocation());
            this.user.setCertificateKeyVaultName(templateDetails.getCertificateKeyVaultName());
            this.user.setGhttpsAuthType(templateDetails.getGhttpsAuthType());
            this.user.setGhttpsTwoFactorAuthTypeCode(templateDetails.getGhttpsTwoFactorAuthTypeCode());
            this.user.setGas2AuthType(templateDetails.getGas2AuthType());
            this.user.setGas4AuthType(templateDetails.getGas4AuthType());
            this.user.setGftpesAuthType(templateDetails.getGftpesAuthType());
            this.user.setGftpsAuthType(templateDetails.getGftpsAuthType());
            this.user.setGsftpAuthType(templateDetails.getGsftpAuthType());
            this.user.setGoFastAuthType(templateDetails.getGoFastAuthType());
            this.user.setPesitAuthType(templateDetails.getPesitAuthType());
            this.setServicePermissions(ServicePermission.decode(templateDetails.getServicePermissions()));
            // The template's home directory is cloned before use. A null path then means the
            // default directory, and that flag is set on the folder tree after
            // setFolderTree(null).
            this.user.setHomeDirectory(templateDetails.getHomeDirectory().clone());
            boolean useDefaultHomeDirectory = this.user.getHomeDirectory().getPath() == null;
            this.setFolderTree(null);
            this.getFolderTree().setUseDefaultHomeDirectory(useDefaultHomeDirectory);
            // Only a template value of exactly 1 turns secure mail on.
            boolean secureMailEnabled = false;
            if (templateDetails.getSecureMailPermissions() == 1) {
                secureMailEnabled = true;
            }

            this.setSecureMailPermissions(secureMailEnabled);
            // The groups field is cleared and the user's groups are replaced before getGroups is
            // called, so the list passed to setGroups is obtained after the template's groups are
            // in place.
            this.groups = null;
            this.user.setGroups(templateDetails.getGroups());
            this.setGroups(this.getGroups());
            this.user.setIpFilterEnabled(templateDetails.isIpFilterEnabled());
            this.user.setIpFilterEntries(templateDetails.getIpFilterEntries());
            // Forms are not taken from the template; the user starts with an empty list.
            this.user.setForms(new ArrayList(0));
            this.user.setIpFilterType(templateDetails.getIpFilterType());
            // A positive expiresAfter counts days from now: 30 sets the expiry 30 days after the
            // current time, and zero or less leaves the account with no expiry.
            if (templateDetails.getExpiresAfter() > 0) {
                DateTime time = (new DateTime(System.currentTimeMillis())).plusDays(templateDetails.getExpiresAfter());
                this.user.setAccountExpiresOn(new Timestamp(time.getMillis()));
            } else {
                this.user.setAccountExpiresOn((Timestamp)null);
            }

            // Only limitTime 1 converts the stored start and end strings back into dates for the
            // form; 0 just turns the limit off.
            switch (templateDetails.getLimitTime()) {
                case 0:
                    this.limitTime = 0;
                    break;
                case 1:
                    this.limitTime = 1;
                    this.setLimitTimeStartTime(TimeOfDayUtilities.convertStringToDate(templateDetails.getLimitTimeStart()));
                    this.setLimitTimeEndTime(TimeOfDayUtilities.convertStringToDate(templateDetails.getLimitTimeEnd()));
            }

            // The weekday int is unpacked into the days list shown by the form.
            switch (templateDetails.getLimitDays()) {
                case 0:
                    this.limitDays = 0;
                    break;
                case 1:
                    this.limitDays = 1;
                    this.limitDaysToLimit = DayOfWeekUtilities.decode(templateDetails.getLimitDaysOfWeek());
            }

            // Reverse of the inactivity mapping: -1 and 0 select those options, and any other
            // count selects option 1 and keeps the number.
            switch (templateDetails.getInactiveDays()) {
                case -1:
                    this.inactiveDaysOption = -1;
                    break;
                case 0:
                    this.inactiveDaysOption = 0;
                    break;
                default:
                    this.inactiveDaysOption = 1;
                    this.inactiveDays = templateDetails.getInactiveDays();
            }

            this.user.setAs2MdnSignatureKeyLocationCode(templateDetails.getAs2MdnSignatureKeyLocationCode());
            this.user.setAs2MdnSignatureKeyVaultName(templateDetails.getAs2MdnSignatureKeyVaultName());
            this.user.setAs2DecryptionKeyLocationCode(templateDetails.getAs2DecryptionKeyLocationCode());
            this.user.setAs2DecryptionKeyVaultName(templateDetails.getAs2DecryptionKeyVaultName());
            this.user.setAs2SignatureKeyLocation(templateDetails.getAs2SignatureKeyLocation());
            this.user.setAs2SignatureKeyVaultName(templateDetails.getAs2SignatureKeyVaultName());
            this.user.setAs2MdnApprovalAutomatic(templateDetails.getAs2MdnApprovalAutomatic());
            this.user.setAs2MDNSignatureAlgorithmFormatCode(templateDetails.getAs2MDNSignatureAlgorithmFormatCode());
            this.user.setAs2RequireEncryption(templateDetails.getAs2RequireEncryption());
            this.user.setAs2RequireSignature(templateDetails.getAs2RequireSignature());
            this.user.setAs2RequireAuthentication(templateDetails.getAs2RequireAuthentication());
            // null selects DEFAULT and "" selects HOME_DIRECTORY, and only an OTHER directory is
            // copied onto the user.
            if (templateDetails.getAs2UploadDir() == null) {
                this.as2UploadDirOption = AS2UploadDirOption.DEFAULT.getCode();
            } else if (templateDetails.getAs2UploadDir().equals("")) {
                this.as2UploadDirOption = AS2UploadDirOption.HOME_DIRECTORY.getCode();
            } else {
                this.as2UploadDirOption = AS2UploadDirOption.OTHER.getCode();
                this.user.setAs2UploadDir(templateDetails.getAs2UploadDir());
            }

            this.user.setAs2WhenFileExist(templateDetails.getAs2WhenFileExist());
            // A positive limit is shown as text, and anything else shows an empty field, which
            // addWebUser turns back into -1.
            int maxSessions = templateDetails.getMaxSessions();
            this.user.setMaxSessions(maxSessions);
            if (maxSessions > 0) {
                this.maxSessions = String.valueOf(maxSessions);
            } else {
                this.maxSessions = "";
            }

            this.user.setInviteUserPermission(templateDetails.getInviteUserPermission());
            this.user.setViewActivityPermission(templateDetails.getViewActivityPermission());
            this.user.setGoDrivePermission(templateDetails.isGoDrivePermission());
            this.user.setGoDriveAccessType(templateDetails.getGoDriveAccessType());
            this.user.setUserGoDriveDiskQuotaOption(templateDetails.getGoDriveDiskQuotaOption());
            this.user.setUserGoDriveDiskSpace(templateDetails.getGoDriveDiskSpace());
            this.user.setUserGoDriveDiskSpaceUnit(templateDetails.getGoDriveDiskSpaceUnit());
            this.user.setGoDriveLinkPermission(templateDetails.getGoDriveLinkPermission());
            this.user.setSecureFolderPermission(templateDetails.getSecureFolderPermission());
            this.user.setSecureFormPermission(templateDetails.getSecureFormPermission());
            this.user.setRestrictToSharedAddressBook(templateDetails.isRestrictToSharedAddressBook());
            this.user.setAllowPersonalAddressBook(templateDetails.isAllowPersonalAddressBook());
        } catch (DAOException e) {
            UIUtilities.addError(this.getString("error.templateLoadingFailed"));
            LOGGER.error(e.getMessage(), e);
        }

    }

    public boolean isChangesMade() {
        return this.changesMade;
    }

    public void changesMade() {
        this.changesMade = true;
    }

    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    public String getNavigateTo() {
        return null;
    }

    /**
     * Runs the full add and treats a non-null outcome as success. Success moves the messages to
     * the session, while failure re-renders the "AddWebUserForm" component. The continueNav
     * callback value tells the client whether to go on, and the outcome is "addWebUser" in both
     * cases.
     */
    @Override
    public String saveRedirect() {
        boolean saved = addWebUser() != null;
        if (saved) {
            SaveHandlerUtilities.addMessagesToSession();
        } else {
            UIUtilities.update("AddWebUserForm");
        }

        UIUtilities.addCallbackParam("continueNav", saved);
        return "addWebUser";
    }

    /**
     * True when any of seven protocols (AS2, AS4, FTPS, FTPES, GoFast, HTTPS, PeSIT) has an auth
     * type other than the password code, compared without regard to case.
     */
    public boolean showAuthTypes() {
        return !user.getGas2AuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getGas4AuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getGftpsAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getGftpesAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getGoFastAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getGhttpsAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode()) || !user.getPesitAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode());
    }
}
