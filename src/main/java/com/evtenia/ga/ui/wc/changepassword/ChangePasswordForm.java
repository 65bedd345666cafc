/*
 * Backs a form where the current user changes their own password. Bean setters collect the current
 * password and two copies of the new one. changePassword then validates them against the password
 * policy and asks WebUserAPI to make the change. It reports each outcome twice: as a UI message
 * from the localized bundle, and as a GHTTPS change-password event whose text comes from the
 * English bundle of the same MESSAGE_FILE. Every path returns null.
 */
package com.evtenia.ga.ui.wc.changepassword;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UI controller for the change password form.
 */
public class ChangePasswordForm implements Serializable {

    private static final long serialVersionUID = 2651783979173056498L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ChangePasswordForm.class);
	/**
	 * Bundle name passed to WebUserLoginUtilities for both the localized UI strings and the
	 * English event strings.
	 */
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.ChangePassword";

	/**
	 * Password entered by the user
	 */
	private String currentPassword = null;
	/**
	 * New password entered by the user
	 */
	private String newPassword = null;
	/**
	 * Repeated new password entered by the user
	 */
	private String newPassword2 = null;

	/**
	 * Creates instance of <code>ChangePasswordForm</code>.
	 */
	public ChangePasswordForm() {
	}

	public String getCurrentPassword() {
		return this.currentPassword;
	}

	public void setCurrentPassword(String password) {
		this.currentPassword = password;
	}

	public String getNewPassword() {
		return this.newPassword;
	}

	public void setNewPassword(String password) {
		this.newPassword = password;
	}

	public String getNewPassword2() {
		return this.newPassword2;
	}

	public void setNewPassword2(String password) {
		this.newPassword2 = password;
	}

	/**
	 * Change the password for the current user, exceptions are handled.
	 * 
	 * @return null
	 */
	@SuppressWarnings("nls")
	public String changePassword() {
		// Taken once before any work, so every event fired below carries the same start time.
		long timeStamp = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserVO user = null;

		// The second try block calls user.getId() and user.getDomain() without a null check, so
		// this method relies on a current user being present.
		user = WebClientUIUtilities.getCurrentUser();

		try {
			// The policy check runs first; a validation failure or DAO error returns here before
			// WebUserAPI is asked to change anything.
			WebUserValidationUtils.webUserValidatePassword(user, this.currentPassword, this.newPassword, this.newPassword2, WebClientUIUtilities
					.getBrowserLocale());
		} catch (WebUserValidationException ve) {
			// The exception already carries localized messages, so they are shown as they are; the
			// event gets the fixed English policy text instead.
			UIUtilities.addMessages(ve.getLocalizedMessages());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, user, getEnglishString("log.error.passwordPolicy"));
			return null;
		} catch (DAOException de) {
			LOGGER.error(de.getMessage(),de);
			UIUtilities.addError(getLocalizedString("error.unknown"));
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, user, de.getMessage());
			return null;
		}

		try {
			// A false result is reported to the user as an incorrect current password, not as an
			// error.
			if (WebUserAPI.changePassword(user.getId(), user.getPasswordHashAlgorithm(), this.currentPassword,this.newPassword, user.getName())) {
				UIUtilities.addInfo(getLocalizedString("info.changepassword"));
				String msg = MessageFormat.format(getEnglishString("log.info.passwordChanged"), user.getName());
				GHTTPSEventUtilities.fireGhttpsChangePasswordSuccessfulEvent(GHTTPSService.getInstance(), request, timeStamp, msg);
			} else {
				UIUtilities.addError(getLocalizedString("error.changepassword.incorrectPassword"));
				// This failure-event overload takes the user's domain id in place of the user
				// object.
				GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, user.getDomain().getId(), timeStamp, getEnglishString("log.error.changePassword"));
			}
		} catch (DAOException de) {
			LOGGER.error(de.getMessage(),de);
			UIUtilities.addError(getLocalizedString("error.unknown"));
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, user.getDomain().getId(), timeStamp, de.getMessage());
		}
		// Success also returns null; it differs from failure only by the info message and the
		// success event.
		return null;
	}

	private static String getEnglishString(String key) {
		return WebUserLoginUtilities.getEnglishString(MESSAGE_FILE, key);
	}

	private static String getLocalizedString(String key) {
		return WebUserLoginUtilities.getLocalizedString(MESSAGE_FILE, key);
	}
}
