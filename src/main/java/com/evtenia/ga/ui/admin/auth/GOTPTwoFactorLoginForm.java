/*
 * Sends an admin user a one-time verification code by email or SMS, then lets them enter it as a
 * second login factor. The view-facing predicates combine the settings that allow each channel
 * with whether the user record already holds an email address or mobile number.
 * sendVerificationCodeAction creates a code and stores it in the HTTP session. It then picks a
 * channel, copies typed contact details onto a user who has none, sends the message and saves
 * those details. Only after that does it reveal the code-entry form. The code check itself is
 * handed to the login-method cache's two-factor login.
 */
package com.evtenia.ga.ui.admin.auth;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.email.mailers.GoAnywhereOneTimePaswordEmailAdminUser;
import com.evtenia.dpa.email.mailers.MailerUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.GOTPLoginMethod;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.OneTimePasswordNotificationOptions;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.sms.SMSUtils;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GOTPTwoFactorLoginForm extends TwoFactorLoginForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(GOTPTwoFactorLoginForm.class);
	/**
	 * Facelets views that the constructor assigns to the inherited additional content and
	 * sub-content slots.
	 */
	private final String GOTP_VIEW ="/auth/TwoFactorGOTPView.xhtml"  ;
	private final String GOTP_ADDITIONAL_SUB_CONTENT = "/auth/TwoFactorGOTPSubContent.xhtml"  ;
	/**
	 * Channel code chosen on the form. sendVerificationCode reads this field directly, so the
	 * settings default from the getter applies only if the getter ran first.
	 */
	private String selectedDeliveryMethod = null;
	/**
	 * Address typed by a user who has no stored email; sendEmailVerification reads it only in that
	 * case.
	 */
	private String emailAddress = null;
	
	/**
	 * Built once per form by getCountries.
	 */
	private List<SelectItem> countries = null;
	
	/**
	 * May be preset by loadCountryCodes to the configured default SMS country.
	 */
	protected CountryCodeVO selectedCountry = null;  
	protected String selectedMobilePhone = null;
	
	/**
	 * Null means not yet checked. The first isEmailVerified or isSmsVerified call caches whether
	 * the user record had a non-empty value, and updateEmail or updateMobilePhone set true after
	 * saving a new one.
	 */
	private Boolean emailVerified = null;
	private Boolean smsVerified = null;

	
    public void setSelectedGotpOption(String selectedGotpOption) {
		this.selectedGotpOption = selectedGotpOption;
	}

	private List<SelectItem> availableGotpOptions;
    /**
     * Null until chosen on the form or defaulted by getSelectedGotpOption.
     */
    private String selectedGotpOption = null;
    
	
	public GOTPTwoFactorLoginForm(UserVO user, String password, String clientAdress, Map<String, Object> attributes) {
		super(user, password, clientAdress, attributes);
		// The code-entry form stays hidden until sendVerificationCodeAction has sent a code.
		displayLoginForm = false;
		additionalContentDisplayed = true;
		additionalContentView = GOTP_VIEW;
		additionalSubContentDisplayed = true;
		additionalSubContentView = GOTP_ADDITIONAL_SUB_CONTENT;
	}
	
	public boolean isEmailAllowed() {
		return LoginSettings.getInstance().isGotpAllowedEmail();
	}
	
	public boolean isSMSAllowed() {
		// SMS needs both the global SMS switch and the login setting for this method.
		return DPASettings.getCurrentSettings().isSmsEnabled() && LoginSettings.getInstance().isGotpAllowedSMS();
	}


	public boolean isBothEmailAndSMSAllowed() {
		return isSMSAllowed() && isEmailAllowed();
	}
	
	/**
	 * "Verified" here only means the user record holds a non-empty email. Because the result is
	 * cached, updateEmail still sees the state from before sendEmailVerification copied the typed
	 * address onto the user, and so saves it.
	 */
	public boolean isEmailVerified() {
		if (emailVerified == null) {
			emailVerified = StringUtilities.isNotEmpty(user.getEmail());
		}

		return emailVerified;
	}

	public boolean isSmsVerified() {
		if (smsVerified == null) {
			smsVerified = StringUtilities.isNotEmpty(user.getMobilePhone());
		}

		return smsVerified;
	}
	
	/**
	 * True when email is the only allowed channel and the user already has an address.
	 */
	public boolean isOnlyEmailVerified() {
		return isEmailAllowed() && isEmailVerified() && !isSMSAllowed();
	}
	
	public boolean isOnlySMSVerified() {
		return isSMSAllowed() && isSmsVerified() && !isEmailAllowed();
	}
	
	public boolean isBothEmailAndSMSVerified() {
		return isSMSAllowed() && isSmsVerified() && isEmailAllowed() && isEmailVerified();
	}
	
	/**
	 * Checks only the email flag and the SMS setting; isEmailAllowed is not consulted.
	 */
	public boolean isOnlyEmailNotVerified() {
		return !isEmailVerified() && !isSMSAllowed();
	}
	
	public boolean isOnlySMSNotVerified() {
		return !isSmsVerified() && !isEmailAllowed();
	}

	public String getSelectedDeliveryMethod() {
		if (selectedDeliveryMethod == null) {
			// The settings default is read only while the field is null; a value set through the
			// setter is kept.
			selectedDeliveryMethod = LoginSettings.getInstance().getDefaultTwoFactorGOTPOption();
		}

		return selectedDeliveryMethod;
	}

	public void setSelectedDeliveryMethod(String selectedDeliveryMethod) {
		this.selectedDeliveryMethod = selectedDeliveryMethod;
	}


	public String getEmailAddress() {
		return emailAddress;
	}                                                     

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}


	public CountryCodeVO getSelectedCountry() {
		return selectedCountry;
	}


	public void setSelectedCountry(CountryCodeVO selectedCountry) {
		this.selectedCountry = selectedCountry;
	}


	public String getSelectedMobilePhone() {
		return selectedMobilePhone;
	}


	public void setSelectedMobilePhone(String selectedMobilePhone) {
		this.selectedMobilePhone = selectedMobilePhone;
	}
	
	   /**
	    * Always offers both EMAIL and SMS, whichever are allowed. Labels use the UI language
	    * current at the first call, because the list is built only once.
	    */
	   public List<SelectItem> getAvailableGotpOptions() {
	        if (availableGotpOptions == null) {
	            availableGotpOptions = new ArrayList<>(2);

	            availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.EMAIL.getCode(), OneTimePasswordNotificationOptions.EMAIL.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
	            availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.SMS.getCode(), OneTimePasswordNotificationOptions.SMS.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
	        }
	        return availableGotpOptions;
	   }
	    
	    /**
	     * @return the selectedGotpOption
	     */
	   public String getSelectedGotpOption() {
	        
	        // The settings default is used only when it parses to a channel that is currently
	        // allowed; otherwise the field stays null and is checked again on the next call.
	        // Example: the default names SMS but SMS is disabled, so the method returns null.
	        if(selectedGotpOption==null){
	            //let's see if we have a preselected option
	            String defaultTwoFactorGOTPOption = LoginSettings.getInstance().getDefaultTwoFactorGOTPOption();
	            if(StringUtilities.isNotEmpty(defaultTwoFactorGOTPOption)){
	                //we received an honest option let's validate if it is still allowed
	                OneTimePasswordNotificationOptions possibleOption = OneTimePasswordNotificationOptions.parse(defaultTwoFactorGOTPOption);
	                if(OneTimePasswordNotificationOptions.EMAIL==possibleOption){
	                    if(isEmailAllowed()){
	                        selectedGotpOption = OneTimePasswordNotificationOptions.EMAIL.getCode();
	                    }
	                }else if(OneTimePasswordNotificationOptions.SMS==possibleOption){
	                    if(isSMSAllowed()){
	                        selectedGotpOption = OneTimePasswordNotificationOptions.SMS.getCode();
	                    }
	                }
	            }
	        }
	        return selectedGotpOption;
	    }

	public void countrySelected(AjaxBehaviorEvent event) {
		// Discards any number typed for the previous country so it is entered again for the new
		// one.
		selectedMobilePhone = null;
	}
	
	
	public boolean isMobilePhoneCountrySelected() {
		
		boolean selected = false;
		
		// A country without a non-empty input mask counts as no selection.
		if (this.selectedCountry != null && StringUtilities.isNotEmpty(this.selectedCountry.getMask())) {
			selected = true;
		}
		return selected;
	}

	
	public boolean isEmailSelected(){
	        // Reads the field, not the getter, so the settings default counts only once the getter
	        // has stored it.
	        if(StringUtilities.isNotEmpty(selectedGotpOption))
	            return OneTimePasswordNotificationOptions.parse(selectedGotpOption) == OneTimePasswordNotificationOptions.EMAIL;
	        return false;
	    }
	    
	    public boolean isSMSSelected(){
	        if(StringUtilities.isNotEmpty(selectedGotpOption))
	            return OneTimePasswordNotificationOptions.parse(selectedGotpOption) == OneTimePasswordNotificationOptions.SMS;
	        return false;
	    }

    public String getMaskedPhoneVerified() {
        // The abbreviated number is passed as the first MessageFormat argument to the bundle
        // pattern.
        return MessageFormat.format(getBundleString("label.gotp.verified.sms"), getAbreviatedSMSNumber());
    }

    public String getMaskedPhoneVerifiedChoice(){
        return MessageFormat.format(getBundleString("label.gotp.choice.sms"), getAbreviatedSMSNumber());
    }

    /**
     * Returns the last four characters. A number of three or fewer characters, or null, gives an
     * empty string. Example: 5551234567 gives 4567.
     */
    private String getAbreviatedSMSNumber() {
        String mobilePhone = user.getMobilePhone();
        if(mobilePhone!=null && mobilePhone.length() > 3) {
            return mobilePhone.substring(mobilePhone.length() -4);
        }
        return "";
    }

    public String getMaskedEmailVerified() {
        return MessageFormat.format(getBundleString("label.gotp.verified.email"), MailerUtilities.getMaskedEmailUtil(user.getEmail()));
    }

    public String getMaskedEmailVerifiedChoice() {
        return MessageFormat.format(getBundleString("label.gotp.choice.email"), MailerUtilities.getMaskedEmailUtil(user.getEmail()));
    }

	
	/**
	 * Errors are shown on the page instead of thrown. Validation messages appear as they are,
	 * while any other exception is logged and replaced by a generic internal-error message. The
	 * code is stored in the session before sending, so a failed send still leaves it there.
	 * displayLoginForm turns true only when no exception occurred.
	 */
	public void sendVerificationCodeAction() {
	    
	    try {
			String code = createVerificationCode();
			sendVerificationCode(code);
			displayLoginForm = true;
		} catch (BasicValidationException re) {
			UIUtilities.addError(re.getMessage());
		} catch (Exception he) {
			LOGGER.error("Failed to send verification code", he);
			UIUtilities.addError(getBundleString("error.login.internalError"));
		}
	}
	
    /**
     * With both channels allowed, only one is used: email if the selected option or the delivery
     * method names it, otherwise SMS under the same test. If neither matches, nothing is sent and
     * no error is raised. With one channel allowed, that one is used without looking at the
     * selection; with neither, nothing is sent.
     */
    private void sendVerificationCode(String code) throws Exception {
        if(isBothEmailAndSMSAllowed()) {
            if(isEmailSelected() || OneTimePasswordNotificationOptions.EMAIL.getCode().equals(selectedDeliveryMethod)) {
                sendEmailVerification(code);
            } else if(isSMSSelected() || OneTimePasswordNotificationOptions.SMS.getCode().equals(selectedDeliveryMethod)) {
                sendSMSVerification(code);
            }
        } else {
            if(isEmailAllowed()) {
                sendEmailVerification(code);
            }
            if(isSMSAllowed()) {
                sendSMSVerification(code);
            }
        }
    }

    /**
     * A blank typed address fails before anything is sent. The typed address is saved only after
     * sendEmail returns without an exception.
     */
    private void sendEmailVerification(String code) throws Exception {
        if (!isEmailVerified()) { 
            if (StringUtilities.isEmpty(emailAddress)) {
                throw new BasicValidationException(getBundleString("error.email.required"));
            }
            user.setEmail(emailAddress);
        }
        sendEmail(code);

        updateEmail();
    }


    private void sendSMSVerification(String code) throws Exception {

        if (!isSmsVerified()) {
            // The country must be present and named, and the number non-empty, before the user
            // record is changed.
            if (selectedCountry == null || StringUtilities.isEmpty(selectedCountry.getCountryName()) || StringUtilities.isEmpty(selectedMobilePhone)) {
                throw new BasicValidationException(getBundleString("error.mobileNumber.required"));
            }
            user.setSmsCountryName(selectedCountry.getCountryName());
            user.setMobilePhone(selectedMobilePhone);
        }
        sendSMSMessage(code);
        
        updateMobilePhone();
    }

    private void sendEmail(String code) throws Exception {
        new GoAnywhereOneTimePaswordEmailAdminUser(user, code).send();
    }
    
    
    /**
     * String.replace swaps every literal ${code} in the configured template for the code.
     */
    private void sendSMSMessage(String code) throws Exception {
        String gotpTextMessageFormat = LoginSettings.getInstance().getGotpTextMessageFormat();
        SMSUtils.sendSMSMessage(getUsableSMSPhoneNumber(), gotpTextMessageFormat.replace("${code}", code));
    }

	private String getUsableSMSPhoneNumber() throws Exception {
	    String mobilePhone = null;
	    // A user with a stored number is looked up by the stored SMS country name. Otherwise the
	    // form's country and number are used, which sendSMSVerification has already validated.
	    if (isSmsVerified()) {
	        CountryCodeVO countryCode = CountryCodeAPI.getCountryCode(user.getSmsCountryName());
	        mobilePhone = SMSUtils.getUsableSMSPhone(user.getMobilePhone(), countryCode.getCountryCode());
	    }else{
	        mobilePhone = SMSUtils.getUsableSMSPhone(getSelectedMobilePhone(), getSelectedCountry().getCountryCode()); 
	    }
		
		return mobilePhone;

	}
	
	private String createVerificationCode() {
	
		String code = GOTPLoginMethod.generateVerificationCode();
		// Each call overwrites the code stored in the session under the GOTP verification key.
		UIUtilities.getSession().setAttribute(SessionAttributes.GOTP_VERIFICATION_CODE.getAttributeKey(), code);
		return code;
	}
	
	/**
	 * Each item carries the CountryCodeVO itself as its value and the formatted code as its label.
	 */
	public List<SelectItem> getCountries() {
		if (countries == null) {
			List countryCodes = loadCountryCodes();
			countries = new ArrayList<SelectItem>(countryCodes.size());
			Iterator i = countryCodes.iterator();
			while (i.hasNext()) {
				CountryCodeVO vo = (CountryCodeVO)i.next();
				SelectItem si = new SelectItem(vo,vo.getFormattedCountryCode());
				countries.add(si);
			}
		}
		return countries;
	}

	/**
	 * Puts an empty entry at index 0, then preselects the first entry whose country name equals
	 * the configured SMS default. On DAOException the error is shown and logged, and an empty list
	 * is returned.
	 */
	private List<CountryCodeVO> loadCountryCodes() {

		List<CountryCodeVO> countryCodes = new ArrayList<CountryCodeVO>();

		try {
			countryCodes = CountryCodeAPI.getCountryCodes();
			
			countryCodes.add(0, CountryCodeVO.getEmptyCountryCodeVO());
			//Try to find default country code
			String defaultCountry = DPASettings.getCurrentSettings().getSmsDefaultCountry();
			if (StringUtilities.isNotEmpty(defaultCountry)) {
				for (CountryCodeVO cc : countryCodes) {
					if (cc.getCountryName().equals(defaultCountry)) {
						selectedCountry = cc;
						break;
					}
				}
			}

		} catch (DAOException de) {
			UIUtilities.addError(de);
			LOGGER.error(de.getMessage(), de);
		}

		return countryCodes;
	}
	
	
	 /**
	  * Saves the address only if the user had none at the first check, then marks it verified so a
	  * later send does not save it again. Failures are only logged, so the code already sent and
	  * the action's outcome are unaffected.
	  */
	 private void updateEmail() {
	        try {
	            if (!isEmailVerified()) {
	                UserAPI.updateEmail(user.getId(), user.getEmail());
	                emailVerified = true;
	            }
	        } catch (Exception esecp) {
	            //swallow the exception
	            LOGGER.error(esecp.getMessage(), esecp);
	        }
	        
	    }

    /**
     * Same rules as updateEmail, applied to the SMS country name and mobile number.
     */
    private void updateMobilePhone() {
        try {
            if (!isSmsVerified()) {
                UserAPI.updateMobilePhone(user.getId(), user.getSmsCountryName(), user.getMobilePhone());
                smsVerified = true;
            }
        } catch (Exception esecp) {
            // swallow the exception
            LOGGER.error(esecp.getMessage(), esecp);
        }

    }

	@Override
	public String getPrompt() {
		return getBundleString("label.gotp.enter.verification");
	}
	
	@Override
	public void login(AdminClientLoginContext loginContext) throws LoginException {

		// The entered code is checked by the cached two-factor login, not in this form.
		LoginMethods.getCache().loginUserTwoFactor(loginContext);
	}
}
