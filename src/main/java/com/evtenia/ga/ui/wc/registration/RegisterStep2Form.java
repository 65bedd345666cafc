/*
 * Runs the second step of self-registration. It holds the address shown in the summary and the
 * verification code the user enters. submit checks the code, and on success puts a step-3 form
 * with its profile settings loaded into the request and returns the "registerStep3" outcome. On
 * any failure it adds an error and returns null to stay on the page.
 */
package com.evtenia.ga.ui.wc.registration;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterStep2Form implements Serializable {
	
	private static final long serialVersionUID = 9065921730459130454L;

	private static final Logger LOGGER = LoggerFactory.getLogger(RegisterStep2Form.class);
	
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.RegisterStep2";
	
	private String message = null;
	
	private String verificationCode = null;
	
	private String emailAddress = null;
	
	public RegisterStep2Form() {
		super();
		}
	
	public String getEmailAddress() {
		return this.emailAddress;
		}
	
	/**
	 * The summary message is rebuilt from "text.summary" in the browser locale each time the
	 * address is set; setMessage can override it afterwards.
	 */
	public void setEmailAddress(String value) {
		this.emailAddress = value;
		this.message = MessageFormat.format(getLocalizedString("text.summary"),value);
		}

	public String getMessage() {
		return this.message;
		}
	
	public void setMessage(String value) {
		this.message = value;
		}
	
	public String getVerificationCode() {
		return verificationCode;
		}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
		}
		
	public String submit() {
		// Only the entered code and the browser locale are passed; the first argument is null.
		RegistrationEmailVerification emailVerification = new RegistrationEmailVerification(null,
			verificationCode,WebClientUIUtilities.getBrowserLocale());
		try {
			emailVerification.verify();
			// A failed check is reported through getError rather than an exception, while database
			// errors give the generic message.
			if(emailVerification.getError() != null) {
				UIUtilities.addError(emailVerification.getError());
				return null;
				}
			}
		catch(DAOException cause) {
			String message = MessageFormat.format(getEnglishString("log.failure"),
					cause.getMessage());
			LOGGER.error(message,cause);
			UIUtilities.addError(getLocalizedString("error.genericFail"));
			return null;
			}
		RegisterStep3Form registerStep3Form = emailVerification.getRegisterStep3Form();
		// Profile settings are loaded before the step-3 form is handed to its view.
		registerStep3Form.loadProfileSettings();
		UIUtilities.getRequest().setAttribute("registerStep3Form",registerStep3Form);
		return "registerStep3";
		}
	
	/**
	 * Uses the admin interface locale, for log text.
	 */
	private static String getEnglishString(String key) {
		return ResourceBundle.getBundle(MESSAGE_FILE,SystemInfo.getAdminInterfaceLocale()).
			getString(key);
		}
	
	/**
	 * Uses the browser locale, for text shown to the user.
	 */
	private static String getLocalizedString(String key) {
		return ResourceBundle.getBundle(MESSAGE_FILE,
			WebClientUIUtilities.getBrowserLocale()).
				getString(key);
		}
	
	}
