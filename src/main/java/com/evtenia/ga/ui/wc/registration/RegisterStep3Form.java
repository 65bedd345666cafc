/*
 * Handles the last step of web user self-registration. It holds the values the registration page
 * binds through its getters and setters, checks them, saves a new web user, and binds any pending
 * invitations for the same email. loadProfileSettings decides which profile fields are prompted
 * and required. setTemplate, setTokenVO and the login method settings must be set before submit,
 * which runs validate, saves the user with addWebUser, notifies managers, creates folders, then
 * attaches virtual file, package, drive and share invitations and marks the token registered. The
 * form keeps state between submits: the challenge prompt and state for a multi-step login, the
 * failed login count, and the audit remarks each failure path writes before submit fires the
 * failed event. submit returns "login" on success, and otherwise returns navigationPath: null to
 * stay on the page, or "register" to start over.
 */
package com.evtenia.ga.ui.wc.registration;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.WebUserPendingApprovalEmail;
import com.evtenia.dpa.email.mailers.WebUserRegisteredEmail;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDataIntegrityException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.webuser.HTTPSFingerprintDataIntegrityException;
import com.evtenia.ga.data.db.webuser.WebUserNameDataIntegrityException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterStep3Form implements Serializable {

	private static final long serialVersionUID = -5134660486180829016L;

	private static final Logger LOGGER = LoggerFactory.getLogger(RegisterStep3Form.class);
    
    /**
     * Base name of the resource bundle both string helpers read; getEnglishString loads it in the
     * admin interface locale and getLocalizedString in the browser locale.
     */
    public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.RegisterStep3";
    /**
     * Overwritten with the email by loadProfileSettings, and again by submit, whenever
     * emailAsUserName is true, so a value bound by the page is then replaced.
     */
    private String username = null;
    /**
     * Cleared by resetChallengeFields after a failed submit and when a challenge is requested, so
     * the page has to collect it again before the next submit.
     */
    private String password = null;
    private String confirmPassword = null;
    /**
     * True once a non-internal login method asked for a further challenge; on the next submit
     * validate passes challengeState back into the login context.
     */
    private boolean challengeRequested = false;
    private String challengeText = null;
    /**
     * Opaque state taken from ChallengeRequiredLoginException and handed back unchanged to
     * WebClientLoginContext.setState on the follow-up submit.
     */
    private byte[] challengeState = null;
    private String email = null;
    private String firstName = null;
    private String lastName = null;
    private String organization = null;
    private String phone = null;
    private String httpsFingerprint = null;
	private String as2Fingerprint = null;
	private String ftpesFingerprint = null;
	private String ftpsFingerprint = null;
	private String gofastFingerprint = null;
    /**
     * Must be set before submit: validate reads its domain and IP filter settings and submit
     * applies it to the new user; a null template ends in the generic failure handler of submit.
     */
    private WebUserTemplateVO template = null;
    /**
     * Built fresh on each submit; it has no usable id until addWebUser saves it, and the manager
     * email, folder creation and invitation binding all depend on that id.
     */
    private WebUserVO user = null;
    /**
     * The token being completed; submit reads it before its try block, so it must be set or submit
     * throws before any failure event is fired.
     */
    private RegistrationTokenVO tokenVO = null;
    private boolean internalLoginMethod = false;
    private LoginMethodVO loginMethod = null;
    /**
     * Counts failed credential tests across submits of this form instance; validate compares it
     * with the maximum login attempts setting.
     */
    private int failedLoginAttempts = 0;
    /**
     * Outcome returned on failed submits: null redisplays the page and "register" sends the user
     * back to the start; submit resets it to null each time.
     */
    private String navigationPath = null;
    private boolean httpsFingerprintRequired = false;
    private boolean as2FingerprintRequired = false;
    private boolean ftpesFingerprintRequired = false;
    private boolean ftpsFingerprintRequired = false;
    private boolean gofastFingerprintRequired = false;
    private boolean firstNameRequired = false;
    private boolean lastNameRequired = false;
    private boolean organizationRequired = false;
    private boolean phoneRequired = false;
    /**
     * When true the new user is saved disabled and unapproved, managers get the pending approval
     * email, and the success message and audit remark differ.
     */
    private boolean approvalRequired = false;
    /**
     * Written by each failure path in validate and addWebUser just before it throws, then read by
     * the ValidationException handler in submit for the failed event.
     */
    private String auditRemarks = null;
    private boolean notifyWebUserManagers = false;
    private boolean emailAsUserName = false;
    private boolean fromInvitationLink = false;
    
    /**
     * Prompt flags decide whether the page offers a field; loadProfileSettings sets each one true
     * when the field is either offered for self-registration or required.
     */
    private boolean firstAndLastNamePrompt = false;
    private boolean organizationPrompt = false;
    private boolean phonePrompt = false;
    
    private boolean pesitFingerprintRequired = false;
	private String pesitFingerprint = null;
	
	private boolean as4FingerprintRequired = false;
	private String as4Fingerprint = null;
	
    public RegisterStep3Form() {
    }

    /**
     * Only raises the first name, last name and organization required flags and never clears them,
     * while phoneRequired is copied outright, so a required flag set earlier through a setter
     * stays true. Call it after setEmail and setEmailAsUserName, because it copies the email into
     * the username.
     */
    public void loadProfileSettings() {
        WebUserSecuritySettings settings = WebUserSecuritySettings.getCurrentSettings();

        if(settings.isFirstAndLastNameRequired()) {
            firstNameRequired = true;
            lastNameRequired = true;
        }

        if(settings.isOrganizationRequired()) {
            organizationRequired = true;
        }

        phoneRequired = settings.isPhoneRequired();

        if(settings.isFirstAndLastNameSelfRegistration() || settings.isFirstAndLastNameRequired()) {
            firstAndLastNamePrompt = true;
        } else {
            firstAndLastNamePrompt = false;
        }

        if(settings.isOrganizationSelfRegistration() || settings.isOrganizationRequired()) {
            organizationPrompt = true;
        } else {
            organizationPrompt = false;
        }

        if(settings.isPhoneSelfRegistration() || settings.isPhoneRequired()) {
            phonePrompt = true;
        } else {
            phonePrompt = false;
        }

        // Copies the email now so the page shows it as the username; submit repeats the copy
        // because the email may change before submitting.
        if(emailAsUserName)
            username = this.email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public boolean isChallengeRequested() {
        return challengeRequested;
    }

    public void setChallengeRequested(boolean challengeRequested) {
        this.challengeRequested = challengeRequested;
    }

    public String getChallengeText() {
        return challengeText;
    }

    public void setChallengeText(String challengeText) {
        this.challengeText = challengeText;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setOrganization(String organization)
    {
        this.organization = organization;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    
    public String getHttpsFingerprint() {
		return this.httpsFingerprint;
	}

	public void setHttpsFingerprint(String httpsFingerprint) {
		this.httpsFingerprint = httpsFingerprint;
	}

	public String getAs2Fingerprint() {
		return this.as2Fingerprint;
	}

	public void setAs2Fingerprint(String as2Fingerprint) {
		this.as2Fingerprint = as2Fingerprint;
	}
	
	public String getFtpesFingerprint() {
		return this.ftpesFingerprint;
	}

	public void setFtpesFingerprint(String ftpesFingerprint) {
		this.ftpesFingerprint = ftpesFingerprint;
	}
	
	public String getFtpsFingerprint() {
		return this.ftpsFingerprint;
	}

	public void setFtpsFingerprint(String ftpsFingerprint) {
		this.ftpsFingerprint = ftpsFingerprint;
	}
	
	public String getGoFastFingerprint() {
		return this.gofastFingerprint;
	}

	public void setGoFastFingerprint(String gofastFingerprint) {
		this.gofastFingerprint = gofastFingerprint;
	}

    public void setTemplate(WebUserTemplateVO template) {
        this.template = template;
    }

	public void setTokenVO(RegistrationTokenVO tokenVO) {
		this.tokenVO = tokenVO;
	}

    public boolean isInternalLoginMethod() {
        return internalLoginMethod;
    }

    public void setInternalLoginMethod(boolean internalLoginMethod) {
        this.internalLoginMethod = internalLoginMethod;
    }
       
    public LoginMethodVO getLoginMethod() {
    	return loginMethod;
    }
    
    public void setLoginMethod(LoginMethodVO loginMethod) {
    	this.loginMethod = loginMethod;
    }
    
    public boolean isHttpsFingerprintRequired() {
    	return this.httpsFingerprintRequired;
    }
    
    public void setHttpsFingerprintRequired(boolean required) {
    	this.httpsFingerprintRequired = required;
    }
    
    public boolean isAs2FingerprintRequired() {
    	return this.as2FingerprintRequired;
    }
    
    public void setAs2FingerprintRequired(boolean required) {
    	this.as2FingerprintRequired = required;
    }
    
    public boolean isFtpesFingerprintRequired() {
    	return this.ftpesFingerprintRequired;
    }
    
    public void setFtpesFingerprintRequired(boolean required) {
    	this.ftpesFingerprintRequired = required;
    }
    
    public boolean isFtpsFingerprintRequired() {
    	return this.ftpsFingerprintRequired;
    }
    
    public void setFtpsFingerprintRequired(boolean required) {
    	this.ftpsFingerprintRequired = required;
    }
    
    public boolean isGoFastFingerprintRequired() {
    	return this.gofastFingerprintRequired;
    }
    
    public void setGoFastFingerprintRequired(boolean required) {
    	this.gofastFingerprintRequired = required;
    }
    
    public boolean isFirstNameRequired() {
    	return this.firstNameRequired;
    }
    
    public void setFirstNameRequired(boolean required) {
    	this.firstNameRequired = required;
    }
    
    public boolean isLastNameRequired() {
    	return this.lastNameRequired;
    }
    
    public void setLastNameRequired(boolean required) {
    	this.lastNameRequired = required;
    }
    
    public boolean isOrganizationRequired() {
    	return this.organizationRequired;
    }
    
    public void setOrganizationRequired(boolean required) {
    	this.organizationRequired = required;
    }
    
    public boolean isPhoneRequired() {
    	return this.phoneRequired;
    }
    
    public void setPhoneRequired(boolean required) {
    	this.phoneRequired = required;
    }
    
    public boolean isApprovalRequired() {
    	return this.approvalRequired;
    }
    
    public void setApprovalRequired(boolean approvalRequired) {
    	this.approvalRequired = approvalRequired;
    }
    
    public boolean isNotifyWebUserManagers() {
    	return this.notifyWebUserManagers;
    }
    
    public void setNotifyWebUserManagers(boolean notify) {
    	this.notifyWebUserManagers = notify;
    }
    
    public boolean isFromInvitationLink() {
        return fromInvitationLink;
    }
    
    public void setFromInvitationLink(boolean fromInvitationLink) {
        this.fromInvitationLink = fromInvitationLink;
    }
    
    public boolean isFirstAndLastNamePrompt()
    {
        return firstAndLastNamePrompt;
    }
    
    public void setFirstAndLastNamePrompt(boolean firstAndLastNamePrompt)
    {
        this.firstAndLastNamePrompt = firstAndLastNamePrompt;
    }
    
    public boolean isOrganizationPrompt()
    {
        return organizationPrompt;
    }
    
    public void setOrganizationPrompt(boolean organizationPrompt)
    {
        this.organizationPrompt = organizationPrompt;
    }

    public boolean isPhonePrompt()
    {
        return phonePrompt;
    }
    
    public void setPhonePrompt(boolean phonePrompt)
    {
        this.phonePrompt = phonePrompt;
    }

    /**
     * Builds the user from the default web user plus the form values, then runs every check and
     * creation step inside one try so that each failure type gets its own handling, messages and
     * event.
     */
    public String submit() {
        user = WebUserCreationUtilities.getDefaultWebUser();

        if(emailAsUserName)
            this.username = email;

        user.setName(this.username);
        user.setPassword(this.password);
        
        // Empty optional fields are skipped, so the default user's values remain for them.
        if (!StringUtilities.isEmpty(firstName))
        	user.setFirstName(this.firstName);
        
        if (!StringUtilities.isEmpty(lastName))
        	user.setLastName(this.lastName);
        
        if (!StringUtilities.isEmpty(this.organization)) 
        	user.setOrganization(this.organization);
        
        if (!StringUtilities.isEmpty(this.phone)) 
        	user.setPhone(this.phone);
        
        user.setEmail(this.email);
        user.setHttpsFingerprint(this.httpsFingerprint);
        user.setAs2Fingerprint(this.as2Fingerprint);
		user.setAs4Fingerprint(this.as4Fingerprint);
		user.setFtpesFingerprint(this.ftpesFingerprint);
		user.setFtpsFingerprint(this.ftpsFingerprint);
		user.setGoFastFingerprint(this.gofastFingerprint);
		user.setPesitFingerprint(this.pesitFingerprint);
        // Enabled and approved both follow approvalRequired: with approval required, the saved
        // user starts disabled and unapproved.
        user.setEnabled(!this.approvalRequired);
        user.setApproved(!this.approvalRequired);

        // Invitation details are copied only for invited tokens, and the token's creation time is
        // used as the invitation time.
        if (tokenVO.getInvitedBy() != null) {
            user.setInvitedBy(tokenVO.getInvitedBy());
            user.setInvitedOn(tokenVO.getCreatedOn());
        }

        // Cleared here because validate sets it to "register" only for an expired token or too
        // many failed logins, and a value left from an earlier submit would otherwise leak
        // through.
        this.navigationPath = null;
        try {
        	// validate must run before anything is saved: it can throw
        	// ChallengeRequiredLoginException for a further login step, and it sets the
        	// auditRemarks and navigationPath the catch blocks use.
        	validate();

            WebUserCreationUtilities.applyTemplateSettings(user, template);
            
            // The principal carries the typed username and password so the file system checks and
            // expansion work as the new user.
            DefaultWebUserPrincipal userPrincipal = new DefaultWebUserPrincipal();
            userPrincipal.setName(username);
            userPrincipal.setPassword(password);
            
            WebUserCreationUtilities.validateWebUserFileSystem(user, userPrincipal, true);
            
            // Returns group shared items that createFolders later extends with the group virtual
            // files for creation and builds on disk.
            List<VirtualFileVO> groupSharedFileSystemItems = WebUserCreationUtilities.
                expandWebUserFileSystem(user, userPrincipal);

            // Order matters: addWebUser assigns the id used by every step below. Exceptions thrown
            // after the save, such as from the token lookups, still reach the catch blocks below,
            // which report a failure although the user record already exists.
            addWebUser();
            notifyWebUserManagers();
            createFolders(groupSharedFileSystemItems);

            //Bind any pending package recipients (package email invitations) and virtual file invitations and go drive invitations  
            List<RegistrationTokenVO> tokens = getTokensWithEmail(email);
            // Tokens are looked up by email, not by this token alone, so every invitation to this
            // address within the grace period is bound to the new user.
            if (tokens != null && tokens.size() > 0) {
                //Add any virtual file invitations
                addVirtualFiles(tokens);
                //Add any user package invitations
                addUserPackages(tokens);
                // Drive items are added only when the user allows drive access; otherwise they are
                // reset once the token has been marked below.
                if (user.isGoDriveAllowed()) {
                    //Add any Go Drive invitations
                    GoDriveAPI.addSharedItems(tokens, user.getId(), UIUtilities.getUnAuthenticatedSession());
                }
                //Now add any file shares
                SharedFileAPI.addShares(tokens, user, userPrincipal);
            }
            
            // The new user id is stored on the token first, because markAsRegistered persists
            // exactly this field through updateUserId.
            tokenVO.setUserId(user.getId());
            markAsRegistered(tokenVO);  
                        
            // Drive items were not added above for a user without drive access, so the items of
            // these tokens are reset instead.
            if (!user.isGoDriveAllowed() && tokens != null && tokens.size() > 0) {
            	GoDriveAPI.resetGoDriveItems(UIUtilities.getUnAuthenticatedSession(), tokens);
            }
            
        } catch(ValidationException e) {
            // Clears the password and any challenge so the page asks for them again, shows the
            // validation messages, and fires the failed event with the remarks set by whichever
            // check threw.
            resetChallengeFields();
            UIUtilities.addMessages(e.getMessages());
            
    		GHTTPSEventUtilities.fireGhttpsRegistrationFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
            		System.currentTimeMillis(), user, auditRemarks);

            // null unless validate set "register" for an expired token or too many failed logins.
            return navigationPath;
        } catch(ChallengeRequiredLoginException e) {
            //Only reached when testing the credentials against a non-internal login method
            //that needs a further challenge response.
            challengeRequested = true;
            // Keeps the login method's state and prompt for the next submit, which validate feeds
            // back into the login context; only the password is cleared, the other fields stay.
            challengeState = e.getState();
            challengeText = e.getChallenge();
            password = null;
            // Returns null directly to keep the current page for the challenge prompt; no failed
            // event is fired for this case.
            return null;
        } catch(WebUserCreationException e) {
            //Inform the user of a generic failure and write the details to the log
            resetChallengeFields();
            // The user sees only a generic message, while the exception text goes to the log in
            // English and to the failed event.
            UIUtilities.addError(getLocalizedString("error.genericFail"));
            String msg = MessageFormat.format(getEnglishString("log.failure"), e.getMessage());
            LOGGER.error(msg, e);
            
            GHTTPSEventUtilities.fireGhttpsRegistrationFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
            		System.currentTimeMillis(), user, e.getMessage());

            return navigationPath;
        } catch(Throwable t) {
            //Inform the user of a generic failure and write the details to the log
            resetChallengeFields();
            // Catches everything else, including DAO errors and runtime exceptions from any step
            // after validate, with the same generic handling.
            UIUtilities.addError(getLocalizedString("error.genericFail"));
            String msg = MessageFormat.format(getEnglishString("log.failure"), t.getMessage());
            LOGGER.error(msg, t);
            
            GHTTPSEventUtilities.fireGhttpsRegistrationFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
            		System.currentTimeMillis(), user, t.getMessage());

            return navigationPath;
        }

        // getSession(false) does not create a session, so without an existing one no login message
        // or recipient id is stored, though "login" is still returned.
        HttpSession session = UIUtilities.getSession(false);

        //Set a login info message in the session for later display in the login page.
        String message = null;
        // Local remarks for the success event; the field of the same name is only written on
        // failure paths.
        String auditRemarks = null;
        String packageGuid = null;
        
        // The user-facing message uses the browser locale and the audit remark the admin interface
        // locale.
        if(approvalRequired) {
            message = getLocalizedString("info.successApprovalRequired");
            auditRemarks = getEnglishString("auditRemarks.registeredApprovalRequired");
        } else {
            message = getLocalizedString("info.success");
            auditRemarks = getEnglishString("auditRemarks.registered");
        }

        if(session != null) {
            session.setAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(), message);
            
            //Outcome for jsf tag handler navigation
            session.setAttribute("outcome", "login");
        }
        
        GHTTPSEventUtilities.fireGhttpsRegistrationSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
        		System.currentTimeMillis(), user, auditRemarks);

        
        // For a token tied to a package recipient, the recipient id is left in the session under
        // the package recipient redirect key for a later request to read.
        if (tokenVO.getRecipientId() != null && session != null) {
            session.setAttribute(SessionAttributes.PACKAGE_RECIPIENT_REDIRECT_TOKEN.getAttributeKey(), tokenVO.getRecipientId());
        }

        return "login";
    }
    
    /**
     * Get the invitation tokens for the given email created within the email verification grace period,
     * these could be virtual file invitations, package invitations, or go drive items.
     * 
     * @throws DAOException
     */
    private List<RegistrationTokenVO> getTokensWithEmail(String email) throws DAOException {
        // Uses the relational DAO factory, the same source markAsRegistered and deleteToken use
        // for tokens.
        RegistrationTokenDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
        
        //Calculate the token creation cut off date, we only want tokens created within the email verification
        //grace period (given in hours).
        int gracePeriod = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
        // Cut-off is now minus the grace period in hours. Example: 720 hours gives 720 × 3,600,000
        // = 2,592,000,000 ms, more than the int maximum of 2,147,483,647, which is why the period
        // is cast to long before multiplying.
        Timestamp fromDate = new Timestamp(Calendar.getInstance().getTime().getTime() - 
        		(((long)gracePeriod * 1000L * 60L * 60L)));

        // No matching invitations is reported by exception; it becomes an empty list so submit
        // skips the binding steps, while other DAO errors propagate.
        try {       
            return dao.findInvitations(email, fromDate);
        } catch (NoDataFoundException nde) {
            return new ArrayList<RegistrationTokenVO>(1);
        }
    }


    /**
     * Each check throws as soon as it fails, so only the first failing check's messages reach the
     * page. The order is token expiry, username policy, profile, then password policy or
     * credential test, then the IP filter.
     */
    private void validate() throws ValidationException, DAOException,  ChallengeRequiredLoginException {
        List<Message> errors = new ArrayList<Message>();

        // An expired token sets "register", sending the user back to the start because this token
        // can no longer complete registration.
        if(RegistrationEmailVerification.isTokenExpired(tokenVO.getCreatedOn())) {
            errors.add(new Message(getLocalizedString("error.invalidVerificationCode")));
            auditRemarks = getEnglishString("auditRemarks.invalidVerificationCode");
            navigationPath = "register";
            throw new ValidationException(errors);
        }

        try {
            WebUserValidationUtils.validateUsername(username, WebClientUIUtilities.getBrowserLocale(), true);
        } catch(WebUserValidationException e) {
            // Username policy messages are added to the shared list with an English audit remark
            // before throwing.
            errors.addAll(e.getLocalizedMessages());
            auditRemarks = getEnglishString("auditRemarks.usernamePolicyRestricted");
            throw new ValidationException(errors);
        }

        try {
            // Profile failures record the exception message itself as the audit remark and throw
            // with its localized messages rather than the shared errors list.
            WebUserValidationUtils.validateProfile(user, true, false, WebClientUIUtilities.getBrowserLocale());
        } catch(WebUserValidationException e) {
            auditRemarks = e.getMessage();
            throw new ValidationException(e.getLocalizedMessages());
        }

        // Internal logins only check the password against policy and its confirmation; every other
        // login method has the credentials tested against the method itself.
        if(internalLoginMethod) {
            try {
                WebUserValidationUtils.validatePassword(password, confirmPassword, true, 
                		WebClientUIUtilities.getBrowserLocale());
            } catch(WebUserValidationException e) {
                errors.addAll(e.getLocalizedMessages());
                auditRemarks = getEnglishString("auditRemarks.passwordPolicyRestricted"); 
                throw new ValidationException(errors);
            }
        } else {
            //For all other login methods, we now need to do an authentication test to make sure we can
            //actually login with this username and password, this is to ensure user's have the correct
            //credentials to login before giving them access.
            WebUserVO testWebUser = new WebUserVO();

            try {
                //It may be necessary to set the organization if this is to be used with domain activedirectory and the organization
                //is being used in the login name accepted by the login method being tested
                testWebUser.setOrganization(this.organization);
                //Same for username
                testWebUser.setName(username);
                //And finally set the domain in case a DNS based AD login method needs to find an engine
                testWebUser.setDomain(template.getDomain());

                // loginMethod must be set for non-internal methods, since its method id is read
                // here; the listener info is looked up from this request's address.
                WebClientLoginContext context = new WebClientLoginContext(username, password, testWebUser, loginMethod.getMethodId(),
                		GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest()));
                // On a follow-up submit the saved challenge state continues the same login
                // exchange instead of starting a new one.
                if(challengeRequested)
                    context.setState(challengeState);
                LoginMethods.getCache().testWebUserCredentials(context);
            } catch(ChallengeRequiredLoginException e) {
                //Rethrow after this message for automatic processing of the challenge.
                String msg = getEnglishString("auditRemarks.challengeRequested");

                // Fires the MFA initiated event before rethrowing, so submit can store the
                // challenge and prompt for the response.
                GHTTPSEventUtilities.fireGhttpsMFAInitiatedSuccessfulEvent(GHTTPSService.getInstance(), 
                		UIUtilities.getRequest(), testWebUser, System.currentTimeMillis(), msg);

                throw e;
            } catch(LoginException e) {

                auditRemarks = getEnglishString("auditRemarks.invalidCredentials");
                errors.add(new Message(getLocalizedString("error.invalidCredentials")));
                // Example: with a maximum of 3, the third failed test deletes the token and sends
                // the user to "register"; a maximum of 0 or less turns the limit off, and the
                // count keeps growing.
                failedLoginAttempts++;
                
                //If we have reached the number of maximum failed attempts then reset the form and
                //send the user back to the start of the page
                if(WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts() > 0) {
                    if(failedLoginAttempts >= WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts()) {
                        // If deleteToken throws, the DAOException escapes validate instead of the
                        // ValidationException, and submit reports a generic failure.
                        deleteToken();
                        navigationPath = "register";
                        errors.add(new Message(getLocalizedString("error.failedAttempts")));
                    }
                }

                GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(),
                		UIUtilities.getRequest(), System.currentTimeMillis(), username, e.getMessage(), e);
                throw new ValidationException(errors);
            }
        }
        
        // A template with IP filtering enabled, filter type "A" and no entries is refused with the
        // generic message and an audit remark; any other type or a null type passes.
        if(template.isIpFilterEnabled() && template.getIpFilterType() != null) {
            if(template.getIpFilterType().equals("A") && template.getIpFilterEntries().size() == 0) { 

                String errorMessage = getLocalizedString("error.genericFail");
                errors.add(new Message(errorMessage));
                auditRemarks = getEnglishString("auditRemarks.ipFilterEntryRequired"); 
                throw new ValidationException(errors);
            }
        }
    }

    /**
     * Action for abandoning a challenge: clears the challenge state and password, and returns null
     * to stay on the page.
     */
    public String cancelChallenge() {
        resetChallengeFields();
        return null;
    }
    
    /**
     * Shared by cancelChallenge and the failure handlers of submit, so a later submit starts a
     * fresh credential test.
     */
    private void resetChallengeFields() {
        challengeRequested = false;
        challengeState = null;
        challengeText = null;
        password = null;
    }
    
    /**
     * Saves the user through a system session, with "system" as creator and modifier, and as
     * approver only when no approval is needed. Duplicate name, HTTPS fingerprint or AS4
     * fingerprint errors from the save become ValidationExceptions showing the exception text,
     * with the clashing value in the audit remark; other DAO errors pass through.
     */
    private void addWebUser() throws DAOException, ValidationException, WebUserCreationException {
        String systemName = "system";
        user.setCreatedBy(systemName);
        user.setModifiedBy(systemName);
        if(!approvalRequired)
            user.setApprovedBy(systemName);

        try {
            WebUserAPI.save(new SystemSession(), user);
        } catch (WebUserNameDataIntegrityException wndie) {
            List<Message> publicMessages = new ArrayList<Message>();
            publicMessages.add(new Message(wndie.getMessage()));
            auditRemarks = MessageFormat.format(getEnglishString("auditRemarks.userNameAlreadyExists"), user.getName());
            throw new ValidationException(publicMessages);
        } catch (HTTPSFingerprintDataIntegrityException hfdie) {
            List<Message> publicMessages = new ArrayList<Message>();
            publicMessages.add(new Message(hfdie.getMessage()));
            auditRemarks = MessageFormat.format(getEnglishString("auditRemarks.HTTPSFingerprintAlreadyExists"), 
            		user.getHttpsFingerprint());
            throw new ValidationException(publicMessages);
        } catch (AS4FingerprintDataIntegrityException hfdie) {
            List<Message> publicMessages = new ArrayList<Message>();
            publicMessages.add(new Message(hfdie.getMessage()));
            auditRemarks = MessageFormat.format(getEnglishString("auditRemarks.AS4FingerprintAlreadyExists"), 
            		user.getAs4Fingerprint());
            throw new ValidationException(publicMessages);
        }
    }

    /**
     * Bind the package recipients of the given tokens to the newly registered user.
     * @throws DAOException
     */
    private void addUserPackages(List<RegistrationTokenVO> tokens) throws DAOException {
        // Only tokens carrying a recipient id are package invitations here; each recipient is
        // reloaded, given the new user id and saved back.
        for (RegistrationTokenVO item: tokens) {
            if (item.getRecipientId() != null) {
                //Update the recipient with the newly generated user id
                PackageRecipientVO recipient = SecureMailAPI.getRecipient(item.getRecipientId());
                recipient.setUserId(user.getId());
                SecureMailAPI.updateRecipient(recipient);
            }
        }
    }

    /**
     * Relies on submit having set the user id on the token first; updateUserId persists it.
     */
    private void markAsRegistered(RegistrationTokenVO tokenVO) throws DAOException {
        RegistrationTokenDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
        dao.updateUserId(tokenVO);
    }

    /**
     * Add newly registered web user to any virtual files they may have been invited to.
     */
    private void addVirtualFiles(List<RegistrationTokenVO> tokens) {
        //Bind any virtual files to the new web user that have a token that is associated for this email.
        //Create an array of potential virtual files (equal to the total # of tokens, some rows will have 0 for virtualFileId)
        int[] virtualFileIds = new int[tokens.size()];
        // Example: tokens with virtual file ids 0, 12, 0, 7 fill the array as 12, 7, 0, 0 with idx
        // at 2, and copyOf trims it to 12, 7. Ids of 0 or less are skipped.
        int idx = 0;
        for (int i=0; i < tokens.size(); i++) {
            RegistrationTokenVO vo = tokens.get(i);
            if (vo.getVirtualFileId() > 0) {
                virtualFileIds[idx] = vo.getVirtualFileId();
                idx++;
            }
        }
        //Copy only the non-zero values to a final array with its final size
        int[] virtualFileIdsForBinding = Arrays.copyOf(virtualFileIds, idx);
        WebUserCreationUtilities.bindVirtualFiles(virtualFileIdsForBinding, user);
    }

    /**
     * Removes this token by its token value and, when it has a recipient id, that package
     * recipient as well.
     */
    private void deleteToken() throws DAOException {
        DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO().delete(tokenVO.getToken());

        if(tokenVO.getRecipientId() != null)
            PackageUtilities.deletePackageRecipient(tokenVO.getRecipientId());
    }
    
    /**
     * Does nothing unless notifyWebUserManagers is set. Any failure here is ignored or logged and
     * never reaches submit, so registration still succeeds without the email.
     */
    private void notifyWebUserManagers() {
    	if(!notifyWebUserManagers)
    		return;
    	
    	try {
    		// Managers with the web user manager role in the new user's domain, so the user's
    		// domain must be set by then.
    		List<UserVO> notifiableUsers = UserAPI.getNotifiableManagers(new SystemSession(),
    				AdminRoleType.WEBUSER_MANAGER.getId(), user.getDomain().getId());
    		
    		String emailAddresses = "";
    		
    		int countOfEmailAddresses = 0;
    		// Joins the addresses with ", ": two managers give "A, B". With none the string stays
    		// empty and no email is sent.
    		for(UserVO notifiableUser : notifiableUsers) {
    			if(countOfEmailAddresses > 0) 
    				emailAddresses = emailAddresses + ", ";
    			emailAddresses = emailAddresses + notifiableUser.getEmail();
    			countOfEmailAddresses++;
    		}
    		
    		if(!StringUtilities.isEmpty(emailAddresses)) {
    		    String invitedBy = null;
    		    String invitedOn = null;
    		    
    		    if (tokenVO.getInvitedBy() != null) {
    		        invitedBy = tokenVO.getInvitedBy();
    		        // The invitation time is the token creation time in the system timestamp
    		        // format; both values stay null for tokens without an inviter.
    		        invitedOn = DPASettings.getCurrentSettings().getTimestampFormat().format(tokenVO.getCreatedOn());
    		    }
    		    
	    		if(approvalRequired) {
	    			new WebUserPendingApprovalEmail(user, emailAddresses, invitedBy, invitedOn).send();
	    		} else {
	    			new WebUserRegisteredEmail(user, emailAddresses, invitedBy, invitedOn).send();
	    		}
    		}
    		
    	} catch(NoDataFoundException nde) {
    		//Do nothing, just don't send the email
    	} catch(Throwable t) {
    		LOGGER.error(t.getMessage(), t);
    	}
    }
    
    /**
     * Errors here are logged and swallowed, so a folder failure never fails the registration.
     */
    private void createFolders(List<VirtualFileVO> groupSharedFileSystemItems) {
        try {
            groupSharedFileSystemItems.addAll(DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).
                getWebGroupDAO().getGroupVirtualFilesForCreation(user));
                
            // Same principal as in submit, rebuilt from the form username and password to resolve
            // the home directory as the new user.
            DefaultWebUserPrincipal userPrincipal = new DefaultWebUserPrincipal();
            userPrincipal.setName(username);
            userPrincipal.setPassword(password);
            
            ServiceFile homeDirectory = WebUserCreationUtilities.resolveHomeDirectory(user, userPrincipal);

            List<Message> messages = new ArrayList<Message>();
            WebUserCreationUtilities.createHomeDirectory(user, homeDirectory, true, messages);
            
            boolean success = true;

            // Any ERROR message from home directory creation marks a failure, and the user and
            // group subfolders are then not created; messages of lower severity are ignored.
            if(messages.size() > 0) {
                for (Message message : messages) {
                    if(message.getSeverity().equals(Message.Severity.ERROR)) {

                        success = false;
                        String logMsg = MessageFormat.format(getEnglishString("log.folderCreationFailed"), 
                        		this.user.getName(), message.getSummary());
                        LOGGER.error(logMsg);
                    }
                }
            }

            if(success) {
                messages = new ArrayList<Message>();
                WebUserCreationUtilities.createWebUserDirectoriesFromFiles(user, homeDirectory,
                		groupSharedFileSystemItems, userPrincipal, messages);

                // This second pass only logs errors; nothing after it depends on the result.
                if(messages.size() > 0) {
                    for (Message message : messages) {
                        if(message.getSeverity().equals(Message.Severity.ERROR)) {
                            String logMsg = MessageFormat.format(getEnglishString("log.folderCreationFailed"), 
                            		this.user.getName(), message.getSummary());
                            LOGGER.error(logMsg);
                        }
                    }
                }
            }
        } catch(Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }
    }
    
    /**
     * Used for logs and audit remarks, in the admin interface locale; a missing key throws
     * MissingResourceException.
     */
    private static String getEnglishString(String key) {
        return ResourceBundle.getBundle(MESSAGE_FILE, 
        		SystemInfo.getAdminInterfaceLocale()).getString(key);
    }
    
    /**
     * Used for messages shown to the registering user, in their browser locale.
     */
    private static String getLocalizedString(String key) {
        return ResourceBundle.getBundle(MESSAGE_FILE, 
        		WebClientUIUtilities.getBrowserLocale()).getString(key);
    }

    public boolean isEmailAsUserName()
    {
        return emailAsUserName;
    }

    public void setEmailAsUserName(boolean emailAsUserName)
    {
        this.emailAsUserName = emailAsUserName;
    }
    
    public boolean isPesitFingerprintRequired()
	{
		return pesitFingerprintRequired;
	}

	public void setPesitFingerprintRequired(boolean required)
	{
		this.pesitFingerprintRequired = required;
	}

	public String getPesitFingerprint()
	{
		return pesitFingerprint;
	}

	public void setPesitFingerprint(String pesitFingerprint)
	{
		this.pesitFingerprint = pesitFingerprint;
	}

	public boolean isAs4FingerprintRequired() {
		return as4FingerprintRequired;
	}

	public void setAs4FingerprintRequired(boolean as4FingerprintRequired) {
		this.as4FingerprintRequired = as4FingerprintRequired;
	}

	public String getAs4Fingerprint() {
		return as4Fingerprint;
	}

	public void setAs4Fingerprint(String as4Fingerprint) {
		this.as4Fingerprint = as4Fingerprint;
	}
    
}
