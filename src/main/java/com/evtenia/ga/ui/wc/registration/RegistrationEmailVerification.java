/*
 * Checks a self-registration invitation token or typed verification code and, when it is valid,
 * collects the settings the next registration step needs. The caller creates it with the token,
 * code and locale, calls verify(), then reads getError(): each failed check sets a localized
 * message and stops. On success verify() loads the template and login method and sets the flags,
 * and getRegisterStep3Form() copies all of that into a RegisterStep3Form, so it must be called
 * after verify(). isTokenExpired is static and can also be used on its own.
 */
package com.evtenia.ga.ui.wc.registration;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.j2ee.forms.RegistrationRule;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.wc.common.WebClientSettings;

/**
 * Manages SelfRegistration email verifications.
 */
public class RegistrationEmailVerification {


	/**
	 * Token from an invitation link. When both it and verificationCode are non-empty, verify()
	 * uses the token and ignores the code.
	 */
	private String token = null;

	private String verificationCode = null;
	
	/**
	 * Stays null when verify() succeeds and when the token already belongs to a user. Every
	 * failure path stores a message looked up in the RegisterStep2 bundle under the constructor's
	 * locale.
	 */
	private String error = null;
	
	private RegistrationTokenVO registrationTokenVO = null;
	
	private WebUserTemplateVO template = null;
	
	/**
	 * These flags start false and verify() only ever sets them to true, so a new instance is
	 * needed for each verification.
	 */
	boolean httpsFingerprintRequired = false;
	boolean as2FingerprintRequired = false;
	boolean ftpesFingerprintRequired = false;
	boolean ftpsFingerprintRequired = false;
	boolean gofastFingerprintRequired = false;
	boolean firstNameRequired = false;
	boolean lastNameRequired = false;
	boolean organizationRequired = false;
	LoginMethodVO loginMethod = null;
	boolean internalLoginMethod = false;
	boolean approvalRequired = false;
	boolean notifyWebUserManagers = false;
	boolean emailAsUserName = false;
	boolean fromInvitationLink = false;
	private java.util.Locale locale = null;
	private boolean pesitFingerprintRequired = false;
	private boolean as4FingerprintRequired = false;

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	public RegistrationEmailVerification(String token,String verificationCode, java.util.Locale locale) {

		this.token = token;
		this.verificationCode = verificationCode;
		this.locale = locale;
		
	}
	
	
	public void verify() throws DAOException {

		
		// Only the case where both are empty is rejected here; if just one is present, the branch
		// below uses that one.
		if(StringUtilities.isEmpty(token) && StringUtilities.isEmpty(verificationCode)){
			error = getBundleString("error.invalidVerificationCode");
			return;
		}
		
	
		RegistrationTokenDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
		// The token branch marks the request as coming from an invitation link, and that flag is
		// passed on to the step 3 form.
		if(!StringUtilities.isEmpty(token)){ // Autosubscription link from invitation email
			fromInvitationLink = true;
			// Trimming first keeps surrounding whitespace, for example from a copied link, from
			// making the lookup miss.
			token = token.trim();
			
			try {
				registrationTokenVO = dao.getDetails(token);
			}
			catch(NoDataFoundException e){
				error = getBundleString("error.invalidVerificationCode");
				return;
			
			}
		}
		else {
			
			fromInvitationLink = false;
			// Only reached when the token is empty, so verificationCode is non-empty here because
			// of the check above.
			verificationCode = verificationCode.trim();

			try {
				registrationTokenVO = dao.getRegistrationTokenByVerificationCode(verificationCode);
			}
			catch(NoDataFoundException e){
				error = getBundleString("error.invalidVerificationCode");
				return;
			
			}
		}


		
		// The token is already tied to a user. verify() returns with error still null, and the
		// template, login method and flags are left unset.
		if(registrationTokenVO.getUserId() > 0){
			return;
		}

		
		// The grace period is counted from the token's creation time; see isTokenExpired.
		if(isTokenExpired(registrationTokenVO.getCreatedOn())) {
			error = getBundleString("error.invalidVerificationCode");
			return;
		}

		RegistrationRule rule = WebClientSettings.getInstance().getRegistrationFilter().getRule(registrationTokenVO.getEmailAddress());
		// A DENY rule for the address produces the same generic message as an unknown code, so the
		// caller cannot tell the two cases apart.
		if(rule.getStatus().equals(RegistrationRuleVO.RegistrationRuleStatus.DENY)) {
			error = getBundleString("error.invalidVerificationCode");
			return;
		}
		
		approvalRequired = rule.isRequiresApproval();
		notifyWebUserManagers = rule.isNotifyWebUserManagers();
		emailAsUserName = rule.isEmailAsUserName();
		


		template = new WebUserTemplateVO();
		template.setTemplateId(rule.getTemplateId());
		// The VO passed in only carries the template id; the call returns the full template, which
		// replaces it.
		template = WebUserAPI.getTemplateDetails(template, true,true);
		// Any value other than "P", including null, marks the protocol as needing a fingerprint.
		// The same test is repeated for each protocol below.
		if(!"P".equals(template.getGhttpsAuthType())){// autentication is certificate
			httpsFingerprintRequired = true;
		}
		if(!"P".equals(template.getGas2AuthType())){// autentication is certificate
			as2FingerprintRequired = true;
		}
		if(!"P".equals(template.getGftpesAuthType())){// autentication is certificate
			ftpesFingerprintRequired = true;
		}
		if(!"P".equals(template.getGftpsAuthType())){// autentication is certificate
			ftpsFingerprintRequired = true;
		}
		if(!"P".equals(template.getGoFastAuthType())){// autentication is certificate
			gofastFingerprintRequired = true;
		}
		if(!"P".equals(template.getPesitAuthType())){// autentication is certificate
			pesitFingerprintRequired = true;
		}
		if(!"P".equals(template.getGas4AuthType())){// autentication is certificate
			as4FingerprintRequired = true;
		}
		// A positive id means the template names its own login method; otherwise the web-user
		// default id from LoginSettings is used.
		if(template.getLoginMethod()> 0) {
			//get Login Method from Template
			loginMethod = LoginMethodAPI.getDetails(template.getLoginMethod());
		}
		else {
			//get Generyc   login Method from Settings
			loginMethod = LoginMethodAPI.getDetails(LoginSettings.getInstance().getWebUserDefaultLoginMethodId());
		}
		
		
		if(loginMethod.getType() == LoginMethodType.INTERNAL) {
			internalLoginMethod = true;
		}
		else {
			internalLoginMethod = false;
		}
		
		
		// This check runs after the template and flags are filled, so even when it sets an error
		// those fields already hold values.
		if(!LoginMethods.getCache().isSelfRegistrationSupported(loginMethod.getMethodId())) {
			error = getBundleString("error.selfregistrationnotallowed");
			return;
		
		}
	}
	
	/**
	 * Copies the state that verify() built. If verify() returned early, the template and login
	 * method may still be null.
	 */
	public RegisterStep3Form getRegisterStep3Form() {
		
		RegisterStep3Form form = new RegisterStep3Form();
		form.setEmail(registrationTokenVO.getEmailAddress());
		form.setTemplate(template);
		form.setTokenVO(registrationTokenVO);
		form.setInternalLoginMethod(internalLoginMethod);
		form.setLoginMethod(loginMethod);
		form.setHttpsFingerprintRequired(httpsFingerprintRequired);
		form.setAs2FingerprintRequired(as2FingerprintRequired);
		form.setAs4FingerprintRequired(as4FingerprintRequired);
		form.setFtpesFingerprintRequired(ftpesFingerprintRequired);
		form.setFtpsFingerprintRequired(ftpsFingerprintRequired);
		form.setGoFastFingerprintRequired(gofastFingerprintRequired);
		form.setFirstNameRequired(firstNameRequired);
		form.setLastNameRequired(lastNameRequired);
		form.setOrganizationRequired(organizationRequired);
		form.setApprovalRequired(approvalRequired);
		form.setNotifyWebUserManagers(notifyWebUserManagers);
		form.setEmailAsUserName(emailAsUserName);
		form.setFromInvitationLink(fromInvitationLink);
		form.setPesitFingerprintRequired(pesitFingerprintRequired);
		return form;
	}

	/**
	 * Check if the verification token is expired
	 * @param createdOn date and time of the creation of the record
	 * @return true if the token is expired
	 */
	public static boolean isTokenExpired(java.sql.Timestamp createdOn) {
		
		// The grace period is given in hours; for example, 24 hours becomes 24 * 3,600,000 =
		// 86,400,000 ms.
		int expiracyTimeInHours = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
		
		// The long literals make the multiplication run in long arithmetic, so large hour values
		// do not overflow int. Example: created at T with a 24-hour grace period, the token counts
		// as expired once the current time is later than T + 86,400,000 ms.
		if(createdOn.getTime()+  (expiracyTimeInHours * 60L * 60L * 1000L) < System.currentTimeMillis()){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * @return the registrationTokenVO
	 */
	public RegistrationTokenVO getRegistrationTokenVO() {
		return registrationTokenVO;
	}

	private String getBundleString(String key) {
		
		// ResourceBundle.getString throws MissingResourceException when the key is missing from
		// the bundle.
		return java.util.ResourceBundle.getBundle("com.evtenia.ga.webclient.RegisterStep2",locale).getString(key);
	}

}
