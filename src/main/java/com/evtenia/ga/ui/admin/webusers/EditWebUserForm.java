package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.ghttps.servlets.AuthType;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF form backing the edit-web-user page; it copies the form options onto the inherited user and
 * saves it, acting as the SaveHandler for save-and-navigate requests.
 */
public class EditWebUserForm extends WebUserForm implements SaveHandler{

	// --- Class data --------------------------------------------------------------

	private static final long serialVersionUID = -7620735888680805801L;
	private static Logger LOGGER = LoggerFactory.getLogger(EditWebUserForm.class);


	// --- Instance data -----------------------------------------------------------

	/** Whether the stored password is present. */
	private boolean passwordStored = false;


	/** Whether the user requires approval. */
	private boolean requiresApproval = false;

	/** Whether the address book is restricted. */
	private boolean addressBookRestrict = false;

	/** Whether the personal address book is allowed. */
	private boolean allowPersonalBook = false;

	/** Was the user enabled? */
	private boolean wasEnabled = false;

	/** Route to navigateTo after save. */
	private String navigateTo = null;


	private boolean changesMade = false;


	// --- Constructor -------------------------------------------------------------


	/**
	 * Construct.
	 */
	public EditWebUserForm(){
		super();
	}

	/**
	 * Construct to encapsulate the given user.
	 *
	 * @param user the user
	 */
	public EditWebUserForm(WebUserVO user){
		super(user);
		// Captured at construction so the save can tell whether the enabled state changed during
		// this edit.
		wasEnabled = user.isEnabled();
		requiresApproval = !user.isApproved();
		// A non-empty stored password means the user already has one, so validation and password
		// generation skip the password fields.
		if(!StringUtilities.isEmpty(user.getPassword())){
			passwordStored = true;
		}
	}

	public void setPasswordStored(boolean passwordStored) {
		this.passwordStored = passwordStored;
	}

	public boolean isPasswordStored() {
		return passwordStored;
	}

	public boolean isRequiresApproval() {
		return requiresApproval;
	}

	/**
	 * Return whether the address book is restricted.
	 *
	 * @return <code>true</code> if restricted, <code>false</code> otherwise
	 */
	public boolean isAddressBookRestrict() {
		return addressBookRestrict;
	}

	/**
	 * Set whether the address book is restricted.
	 *
	 * @param addressBookRestrict <code>true</code> if restricted, <code>false</code> otherwise
	 */
	public void setAddressBookRestrict(boolean addressBookRestrict) {
		this.addressBookRestrict = addressBookRestrict;
	}

	/**
	 * Return whether the personal address book is allowed.
	 *
	 * @return <code>true</code> if allowed, <code>false</code> otherwise
	 */
	public boolean isAllowPersonalBook() {
		return allowPersonalBook;
	}

	/**
	 * Set whether the personal address book is allowed.
	 *
	 * @param allowPersonalBook <code>true</code> if allowed, <code>false</code> otherwise
	 */
	public void setAllowPersonalBook(boolean allowPersonalBook) {
		this.allowPersonalBook = allowPersonalBook;
	}

	/**
	 * Update the user.
	 *
	 * @return navigation outcome
	 */
	public String updateUser(){
		// normalize path
		if(getFolderTree().isUseDefaultHomeDirectory()){
			user.getHomeDirectory().setPath(null);
		}

		// set up login method
		if(useDefaultLoginMethod){
			user.setLoginMethod(0);
		}else{
			// Zero stands for the default login method, so an explicit choice is stored only when
			// the default is not used.
			user.setLoginMethod(loginMethod);
		}
		if(internalLoginMethod){
			// generate the password if necessary
			if(!passwordStored && user.getGeneratePassword() == 1){
				generatePassword();
			}

			// setup password expiration
			switch(passwordExpirationOption){
				case -1:
					user.setPasswordExpirationInterval(-1);
					break;
				case 0:
					user.setPasswordExpirationInterval(0);
					break;
				case 1:
					user.setPasswordExpirationInterval(passwordExpirationInterval);
					break;
			}
		}else{
			// Non-internal login clears the password and its expiry and force-change settings,
			// because they only apply to internal logins.
			user.setPassword(null);
			user.setPasswordExpirationInterval(-1);
			user.setForcePasswordChange(false);
		}


		// set up restrictions
		// Time
		switch(limitTime){
			case 0:
				user.setLimitTime(0);
				user.setLimitTimeStart(null);
				user.setLimitTimeEnd(null);
				break;
			case 1:
				user.setLimitTime(1);
				user.setLimitTimeStart(TimeOfDayUtilities.convertDateToString(getLimitTimeStartTime()));
				user.setLimitTimeEnd(TimeOfDayUtilities.convertDateToString(getLimitTimeEndTime()));
				break;
		}
		// Days
		switch(limitDays){
			case 0:
				user.setLimitDays(0);
				user.setLimitDaysOfWeek(0);
				break;
			case 1:
				user.setLimitDays(1);
				// The selected days are packed into a single encoded value; a limitDays of 0
				// stores zero days.
				user.setLimitDaysOfWeek(DayOfWeekUtilities.encode(getLimitDaysToLimit()));
				break;
		}

		// set up inactive days
		switch(this.inactiveDaysOption){
			case -1:
				user.setInactiveDays(-1);
				break;
			case 0:
				user.setInactiveDays(0);
				break;
			case 1:
				user.setInactiveDays(inactiveDays);
				break;
		}

		// clear the certificate settings when ghttps uses password authentication
        if("P".equals(user.getGhttpsAuthType())){
        	user.setHttpsFingerprint(null);
        	selectedHttpsCertificateValidations.clear();
        }

		// clear the certificate settings when gas2 uses password authentication
        if("P".equals(user.getGas2AuthType())){
        	user.setAs2Fingerprint(null);
        	selectedAs2CertificateValidations.clear();
        }

		// clear the certificate settings when gas4 uses password authentication
        if("P".equals(user.getGas4AuthType())){
        	user.setAs4Fingerprint(null);
        	selectedAs4CertificateValidations.clear();
        }

		// clear the certificate settings when gftpes uses password authentication
        if("P".equals(user.getGftpesAuthType())){
        	user.setFtpesFingerprint(null);
        	selectedFtpesCertificateValidations.clear();
        }

		// clear the certificate settings when gftps uses password authentication
        if("P".equals(user.getGftpsAuthType())){
        	user.setFtpsFingerprint(null);
        	selectedFtpsCertificateValidations.clear();
        }

		// clear the certificate settings when go fast uses password authentication
        if("P".equals(user.getGoFastAuthType())){
        	user.setGoFastFingerprint(null);
        	selectedGoFastCertificateValidations.clear();
        }

		// clear the certificate settings when pesit uses password authentication
        if("P".equals(user.getPesitAuthType())){
        	user.setPesitFingerprint(null);
        	selectedPesitCertificateValidations.clear();
        }


		if (as2UploadDirOption == AS2UploadDirOption.DEFAULT.getCode()) {
			// Null selects the default upload directory, while the empty string selects the home
			// directory; other options keep the value already set.
			user.setAs2UploadDir(null);
		}else if (as2UploadDirOption == AS2UploadDirOption.HOME_DIRECTORY.getCode()) {
			user.setAs2UploadDir("");
		}
		
		// groups, forms
		user.setGroups(groups.getTarget());
		user.setForms(forms.getTarget());
		user.setAddressBooks(getBooks().getTarget());

		// Validation runs after the groups, forms and books are copied, so it sees the final
		// values.
		if(!validate()){
			return null;
		}

		// update modified by
		String modifiedBy = AdminClientUIUtilities.getCurrentUser();
		user.setModifiedBy(modifiedBy);

        // calculate the cidrs
        try{
        	// CIDRs are derived from the IP filter entries; a bad entry aborts the save with an
        	// error message.
        	Set cidrs = WebUserCreationUtilities.calculateCidrs(user.getIpFilterEntries());
        	user.setCidrs(cidrs);
        }catch(WebUserCreationException e){
        	LOGGER.error(e.getMessage(), e);
        	UIUtilities.addError(e);
        	return null;
        }

		// validate new home directory
		try {
			final VirtualFileVO homeDirectory = getFolderTree().getHomeDirectory();

			// if the home directory to use is the default
			// home directory setup
			if(getFolderTree().isUseDefaultHomeDirectory()){
				// Clearing the path and alias marks the home directory as the default.
				homeDirectory.setPath(null);
				homeDirectory.setAlias(null);
				user.setHomeDirectory(homeDirectory);
			}else{
				// setup normally
				user.setHomeDirectory(homeDirectory);
			}

			// validate the filesystem
			WebUserCreationUtilities.validateWebUserFileSystem(user,
					AdminClientUIUtilities.getCurrentPrincipal());
		} catch(WebUserCreationException e){
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		// Set Maximum Sessions
		if(!StringUtilities.isEmpty(maxSessions)){
			// Zero or negative input is stored as -1, as is an empty field. Non-numeric text
			// throws NumberFormatException, which is not caught here.
			int maxSessionsInt = Integer.parseInt(maxSessions);
			if(maxSessionsInt > 0){
				user.setMaxSessions(maxSessionsInt);
			}else{
				user.setMaxSessions(-1);
			}
		}else{
			user.setMaxSessions(-1);
		}

		// A vault name is stored only for the key-vault location with a non-default, named vault;
		// otherwise it is cleared to null.
		if (user.getCertificateKeyLocation() == KeyLocation.KEY_VAULT &&
				!defaultCertificateKeyVaultUsed &&
				selectedCertificateKeyVault != null &&
				!StringUtilities.isEmpty(selectedCertificateKeyVault.getName())) {
			user.setCertificateKeyVaultName(selectedCertificateKeyVault.getName());
		}else {
			user.setCertificateKeyVaultName(null);
		}



		if (user.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT &&
				!defaultAS2SignatureKeyVaultUsed &&
				selectedAS2SignatureKeyVault != null &&
				!StringUtilities.isEmpty(selectedAS2SignatureKeyVault.getName())) {
			user.setAs2SignatureKeyVaultName(selectedAS2SignatureKeyVault.getName());
		}else {
			user.setAs2SignatureKeyVaultName(null);
		}
		if (user.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT &&
				selectedAS2SignatureKey != null &&
				!StringUtilities.isEmpty(selectedAS2SignatureKey.getName())) {
			user.setAs2SignatureKeyName(selectedAS2SignatureKey.getName());
		}else {
			user.setAs2SignatureKeyName(null);
		}

		// Unlike the signature key, the decryption and MDN key names are left untouched when the
		// location is not the key vault.
		if (user.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
			if (!defaultAS2MessageDecryptionKeyVaultUsed &&
					selectedAS2MessageDecryptionKeyVault != null &&
					!StringUtilities.isEmpty(selectedAS2MessageDecryptionKeyVault.getName())) {
				user.setAs2DecryptionKeyVaultName(selectedAS2MessageDecryptionKeyVault.getName());
			}else {
				user.setAs2DecryptionKeyVaultName(null);
			}
			if (selectedAS2MessageDecryptionKey != null &&
					!StringUtilities.isEmpty(selectedAS2MessageDecryptionKey.getName())) {
				user.setAs2DecryptionKeyName(selectedAS2MessageDecryptionKey.getName());
			}else {
				user.setAs2DecryptionKeyName(null);
			}
		}

		if (user.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT) {
			if (!defaultAS2MdnSignatureKeyVaultUsed &&
					selectedAS2MdnSignatureKeyVault != null &&
					!StringUtilities.isEmpty(selectedAS2MdnSignatureKeyVault.getName())) {
				user.setAs2MdnSignatureKeyVaultName(selectedAS2MdnSignatureKeyVault.getName());
			}else {
				user.setAs2MdnSignatureKeyVaultName(null);
			}
			if (selectedAS2MdnSignatureKey != null &&
					!StringUtilities.isEmpty(selectedAS2MdnSignatureKey.getName())) {
				user.setAs2MdnSignatureKeyName(selectedAS2MdnSignatureKey.getName());
			}else {
				user.setAs2MdnSignatureKeyName(null);
			}
		}

		try {
			// Only changed passwords are written. A CryptoException is logged and the save still
			// continues.
			if (as2DecryptionPasswordModel.isPasswordChanged()) {
				user.setEncryptedAs2DecryptionKeyPassword(as2DecryptionPasswordModel.getPassword());
			}
			if (as2MdnSignaturePasswordModel.isPasswordChanged()) {
				user.setEncryptedAs2MdnSignatureKeyPassword(as2MdnSignaturePasswordModel.getPassword());
			}
		}catch(CryptoException e) {
			LOGGER.error("Error saving AS2 Key Passwords.",e);
		}


		user.setSmsCountryName(selectedCountry.getCountryName());
		user.setMobilePhone(selectedMobilePhone);

		// put the user san and dn validation types in the vo
		int userSanDNValidationCode = UserSANDNValidationType.encode(getAllSelectedValidationChecks());
		user.setUserSanDnValidationCode(userSanDNValidationCode);

		// set up the pesit password data if pesit was enabled
		if(user.isPesitEnabled()){
		    // Both PeSIT passwords are always copied; a changed one is flagged unhashed so the
		    // stored value is treated as new.
		    user.getPesitPartner().setPreconnectPassword(pesitPreconnectPasswordModel.getPassword());

		    // if the password has changed, treat it like an unhashed password
		    if(pesitPreconnectPasswordModel.isPasswordChanged()){
		        user.getPesitPartner().setPreconnectPasswordHashed(false);
		    }

		    user.getPesitPartner().setRequesterPassword(pesitRequesterPasswordModel.getPassword());

		    // if the password has changed, treat it like an unhashed password
		    if(pesitRequesterPasswordModel.isPasswordChanged()){
		        user.getPesitPartner().setRequesterPasswordHashed(false);
		    }

		    // put the template ids into a list to use the vo setter
		    List targetTemp = pesitFileTemplateModel.getTarget();
		    List<Integer> targetIds = new ArrayList<Integer>(targetTemp.size());

		    // Set the PeSIT templates
		    for(BasicVO item: (List<BasicVO>) targetTemp){
		        targetIds.add(item.getId());
		    }
		    user.getPesitPartner().setTemplates(targetIds);
		}


		// add the LDAP groups the user is not already a member of
		for (WebGroupVO ldapg:this.ldapGroups) {
			boolean exist = false;
			for (WebGroupVO wg:user.getGroups()) {
				if (ldapg.getId() == wg.getId()) {
					exist = true;
				}
			}
			if (!exist) {
				user.getGroups().add(ldapg);
			}
		}

		DAOFactory daoInstance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		WebUserDAO dao = daoInstance.getWebUserDAO();

		// resolve the virtual files and save the user
		List<VirtualFileVO> files = null;
		try{
			// resolve the virtual files
			files = WebUserCreationUtilities
					.expandWebUserFileSystem(user, AdminClientUIUtilities
							.getCurrentPrincipal());

			boolean mustSetPassword = false;

			// A password must be set when switching to internal login without a stored password,
			// or when leaving internal login while one is stored.
			if (this.internalLoginMethod && !this.passwordStored) {
				mustSetPassword = true;
			}else if (!this.internalLoginMethod && this.passwordStored) {
				mustSetPassword = true;
			}

			// update the user in the persistence store
			WebUserAPI.save(AdminClientUIUtilities.getAdminUserSession(), user
					, mustSetPassword, this.wasEnabled
					, AdminClientUIUtilities.getCurrentUserId()
					,getFolderTree().getRemoveShareList()
					,getProcessingModeTree().getPullRoot().getChildren()
					, getProcessingModeTree().getPushRoot().getChildren()
					, getProcessingModeTree().getDeletedSubchannels());

			UIUtilities.addInfo(MessageFormat.format(
					getString("info.update"), user.getName()));

			// Login attempts are reset only after a successful save, and only for users able to
			// log in.
			if(user.isEnabledForLogin()){
				// reset the user login attempts
				dao.resetLoginAttempts(user.getId());
			}
		}catch(DataIntegrityException e1){
			UIUtilities.addError(e1.getMessage());
			return null;
		}catch(Throwable e2){
			LOGGER.error(e2.getMessage(), e2);
			UIUtilities.addError(e2);
			return null;
		}

		// create the home directory and automatic subdirectories
		ServiceFile userHomeDirectory = null;
		try{
			// Directories come from the user's files plus the groups' files.
			files.addAll(daoInstance.getWebGroupDAO().getGroupVirtualFilesForCreation(user));
            // resolve the home directory location
            userHomeDirectory = WebUserCreationUtilities.resolveHomeDirectory(user
                    , AdminClientUIUtilities.getCurrentPrincipal());

            List<Message> messages = new ArrayList<Message>();
            WebUserCreationUtilities.createHomeDirectory(
                    user,
                    userHomeDirectory,
                    false,
                    messages);

            if(messages.size() > 0){
                UIUtilities.addMessages(messages);
                boolean skipAutomaticCreation = false;
                for(Message message: messages){
                    // Any ERROR message from home-directory creation stops the automatic
                    // subdirectory creation; warnings still allow it.
                    if(message.getSeverity().equals(Message.Severity.ERROR)){
                        skipAutomaticCreation = true;
                        break;
                    }
                }
                if(!skipAutomaticCreation){
                	List<Message> msgs = new ArrayList<Message>();
                	WebUserCreationUtilities.createWebUserDirectoriesFromFiles(
                            user,
                            userHomeDirectory,
                            files,
                            AdminClientUIUtilities.getCurrentPrincipal(),
                            msgs);
                    if(msgs.size() > 0){
                    	UIUtilities.addMessages(msgs);
                    }

                }
            }else{
            	List<Message> msgs = new ArrayList<Message>();
            	WebUserCreationUtilities.createWebUserDirectoriesFromFiles(
                    user,
                    userHomeDirectory,
                    files,
                    AdminClientUIUtilities.getCurrentPrincipal(),
                    msgs);
                if(msgs.size() > 0){
                	UIUtilities.addMessages(msgs);
                }
            }
        }catch(Throwable e){
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }

		// notify the user of the password reset
		if(this.internalLoginMethod){
			notifyPasswordReset();
		}

		// An explicit navigateTo takes precedence; otherwise the list form is refreshed if present
		// in the request.
		if (!StringUtilities.isEmpty(this.navigateTo)){
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}else{
			ListWebUserForm listForm = (ListWebUserForm)UIUtilities.getRequest().getAttribute("listWebUserForm");
			if (listForm != null){
				listForm.refreshUsers();
			}

			// return to the user list
			return "listWebUsers";
		}
	}

	/**
	 * Validate the data.
	 *
	 * @return <code>true</code> if validation passed
	 */
	protected boolean validate(){
        boolean isValid = true;
        isValid = validateUser();

        // validate the password only if it was not loaded
        // from the database and if it was manually entered
        if(user.isInternalLoginMethod() &&
           !passwordStored && user.getGeneratePassword() == 0){
            try{
                WebUserValidationUtils.validatePassword(
                    user.getPassword(),
                    password2,
                    false,
                    SystemInfo.getAdminInterfaceLocale());
            }catch(WebUserValidationException e){
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addMessages(e.getMessages());
                isValid = false;
            }
        }
        return isValid;
    }

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;

	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		// Always returns null, whatever setNavigateTo stored.
		return null;
	}

	@Override
	public String saveRedirect() {
		// A null outcome means the save failed; the form is redrawn and the client is told not to
		// continue navigating.
		String outcome = updateUser();
		boolean continueNav = (outcome != null);

		if (continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
		}else {
			UIUtilities.update("EditWebUserForm");
		}

		UIUtilities.addCallbackParam("continueNav", continueNav);

		return "editWebUser";
	}

	public boolean showAuthTypes() {
		boolean show = true;

		// True if any protocol uses a non-password auth type. Every getter must return non-null,
		// or this throws.
		show = !user.getGas2AuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode());

		show = show || !user.getGas4AuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode());

		show = show || !user.getGftpsAuthType().equalsIgnoreCase("P");

		show = show || !user.getGftpesAuthType().equalsIgnoreCase("P");

		show = show || !user.getGoFastAuthType().equalsIgnoreCase("P");

		show = show || !user.getGhttpsAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode());

		show = show || !user.getPesitAuthType().equalsIgnoreCase(AuthType.PASSWORD.getCode());

		return show;
	}

}
