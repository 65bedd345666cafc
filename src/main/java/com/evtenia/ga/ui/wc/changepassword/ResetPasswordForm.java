/*
 * Lets a user change a password by entering a username, the current password and two copies of a
 * new one. changePassword first loads the user through retrieveWebUser, which rejects unknown
 * names and users whose login method is not internal. It then hashes the entered current password
 * with the user's algorithm and proves it by looking the user up by name and hash, recording a
 * failed attempt when no match is found. Next it checks that the account is enabled and that the
 * new password meets policy, and finally calls WebUserAPI to change it. Success stores an info
 * message in the session and returns "login"; every other path adds a UI error, fires a failed
 * event and returns null.
 */
package com.evtenia.ga.ui.wc.changepassword;

import com.evtenia.commons.crypto.PBKDF2PasswordHash;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.crypto.UnixPasswordHash;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.FailedChangePasswordException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The UI controller for the reset password form.
 */
public class ResetPasswordForm implements Serializable {

	private static final long serialVersionUID = 4659182528761042238L;
	/**
	 * Bundle name used for both the localized UI strings and the English event strings.
	 */
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.ResetPassword";
	/**
	 * The user who is requesting the change.
	 */
	private String username = null;
	/**
	 * The users current password.
	 */
	private String currentPassword = null;
	/**
	 * The new password.
	 */
	private String newPassword = null;
	/**
	 * The new password reentered for error checking.
	 */
	private String confirmPassword = null;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String password) {
		this.currentPassword = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String password) {
		this.newPassword = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String password) {
		this.confirmPassword = password;
	}

	/**
	 * Attempts to change the password for the user.
	 * 
	 * @return Navigate to login page upon success.
	 */
	@SuppressWarnings("nls")
	public String changePassword() {
		// Taken once, so every event fired during this attempt carries the same start time.
		long timeStamp = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		// When retrieveWebUser returns null it has already shown an error and fired an event, so
		// this method only has to stop.
		WebUserVO webUser = retrieveWebUser(timeStamp, request);
		if (webUser == null) {
			return null;
		}

		// Every path that reaches the second try block has assigned dbUser from findWebUser and
		// set hashedPassword.
		WebUserVO dbUser = new WebUserVO();
		dbUser = null;
		String hashedPassword;

		try {
			// Set on the loaded object before any check, so it happens even when a later check
			// fails.
			webUser.setForcePasswordChange(false);
			WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();

			// The hash type is chosen from the user's stored algorithm name together with the
			// system's provider name.
			PasswordHash passwordHash = PasswordHashFactory.getPasswordHash(webUser.getPasswordHashAlgorithm(), SystemInfo.getProviderName());
			// These two hash types are given the stored hash for the username as a second
			// argument, so the same hash can be reproduced; other types hash the entered text
			// alone.
			if (passwordHash instanceof UnixPasswordHash || passwordHash instanceof PBKDF2PasswordHash) {
				hashedPassword = passwordHash.hash(this.currentPassword, webUserDAO.getPasswordHashByUserName(this.username));
			} else {
				hashedPassword = passwordHash.hash(this.currentPassword);
			}

			try {
				// The lookup by name and hash acts as the current-password check: when nothing
				// matches, NoDataFoundException is thrown.
				dbUser = webUserDAO.findWebUser(webUser.getName(), hashedPassword);
			} catch (NoDataFoundException ndfe) {
				UIUtilities.addError(getLocalizedString("error.resetFailed"));
				FailedChangePasswordException fcpe = new FailedChangePasswordException(getEnglishString("log.error.changePassword"));
				GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, fcpe
						.getMessage(), fcpe);
				try {
					// Counts this as a failed attempt; if that attempt disables the account, an
					// account-disabled event is also fired.
					WebUserLoginUtilities.handleFailedLoginAttempt(webUser, Command.CHANGE_PASSWORD);
				} catch (AccountJustDisabledException ajde) {
					GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(GHTTPSService.getInstance(), request, timeStamp, webUser.getName(),
							Command.CHANGE_PASSWORD);
				}
				return null;
			}

			// The enabled check runs only after the current password has been proven, and it uses
			// the generic error message.
			if (!webUser.isEnabledForLogin()) {
				UIUtilities.addError(getLocalizedString("error.genericFail"));
				GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, MessageFormat
						.format(getEnglishString("log.webUserDisabled"), webUser.getName()));
				return null;
			}

			// Policy validation runs last, after the password and enabled checks, and still inside
			// the try block so its exceptions are caught below.
			WebUserValidationUtils.webUserValidatePassword(webUser, this.currentPassword, this.newPassword, this.confirmPassword, WebClientUIUtilities
					.getBrowserLocale());
		} catch (WebUserValidationException ve) {
			UIUtilities.addMessages(ve.getLocalizedMessages());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser,
					getEnglishString("log.error.passwordPolicy"));
			return null;
		} catch (DAOException de) {
			de.printStackTrace();
			UIUtilities.addError(de.getMessage());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, de.getMessage());
			return null;
		}
		try {
			dbUser.setPassword(hashedPassword);
			dbUser.setModifiedBy(webUser.getName());
			// Only dbUser's id, hash algorithm and name are passed to WebUserAPI.changePassword.
			if (WebUserAPI.changePassword(dbUser.getId(), dbUser.getPasswordHashAlgorithm(), this.currentPassword, this.newPassword, dbUser.getName())) {
				// The result is null-checked; without a session, the success event and "login"
				// still follow.
				HttpSession session = UIUtilities.getSession();
				if (session != null) {
					session.setAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(), getLocalizedString("info.changepassword"));
				}
				GHTTPSEventUtilities.fireGhttpsChangePasswordSuccessfulEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, MessageFormat
						.format(getEnglishString("log.info.passwordChanged"), webUser.getName()));
				// Only this success path returns a non-null outcome.
				return "login";
			} else {
				// A false result is shown with the same reset-failed message as an unknown user or
				// a wrong password.
				UIUtilities.addError(getLocalizedString("error.resetFailed"));
				GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser,
						getEnglishString("log.error.changePassword"));
			}
		} catch (DAOException de) {
			de.printStackTrace();
			UIUtilities.addError(de);
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, de.getMessage());
		}
		return null;
	}

	@SuppressWarnings("nls")
	private WebUserVO retrieveWebUser(long timeStamp, HttpServletRequest request) {
		WebUserVO webUser = null;
		try {
			// The name is lower-cased before the lookup, so typing "Alice" looks up "alice".
			webUser = RDBMSDAOFactory.getInstance().getWebUserDAO().findWebUser(this.username.toLowerCase(), true);
		} catch (NoDataFoundException ndfe) {
			UIUtilities.addError(getLocalizedString("error.resetFailed"));
			FailedChangePasswordException fcpe = new FailedChangePasswordException(MessageFormat.format(getEnglishString("log.webUserNoExist"), this.username));
			// No user was found, so this overload gets -1 in the domain id position in place of a
			// user.
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, -1, timeStamp, fcpe.getMessage(), fcpe);
			return null;
		} catch (DAOException de) {
			de.printStackTrace();
			UIUtilities.addError(de.getMessage());
			// webUser is still null here, so the event is fired without a user.
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, de.getMessage());
			return null;
		}
		// Only users with the internal login method can change a password here. Others see the
		// generic error, while the event records the login-method reason.
		if (!webUser.isInternalLoginMethod()) {
			UIUtilities.addError(getLocalizedString("error.genericFail"));
			FailedChangePasswordException fcpe = new FailedChangePasswordException(MessageFormat.format((getEnglishString("log.loginMethod")),
					webUser.getName()));
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, webUser, fcpe.getMessage(),
					fcpe);
			return null;
		}
		// A non-null result has been found and uses the internal login method.
		return webUser;
	}

	private static String getEnglishString(String key) {
		return WebUserLoginUtilities.getEnglishString(MESSAGE_FILE, key);
	}

	private static String getLocalizedString(String key) {
		return WebUserLoginUtilities.getLocalizedString(MESSAGE_FILE, key);
	}
}
