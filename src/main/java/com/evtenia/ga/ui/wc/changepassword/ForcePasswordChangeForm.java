/*
 * Drives the password change a user is forced to make, for a WebUserVO given at construction
 * rather than read from the session. changePassword validates the three entered passwords against
 * policy, then calls WebUserAPI to change the stored password. On success it leaves an info
 * message in the session, if one exists, and returns "login". Every failure adds a UI error, fires
 * a failed event and returns null. cancel returns "login" without changing anything.
 */
package com.evtenia.ga.ui.wc.changepassword;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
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
import javax.servlet.http.HttpSession;

/**
 * The UI controller for the force password change form.
 */
public class ForcePasswordChangeForm implements Serializable {

    private static final long serialVersionUID = 572164528890980205L;
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.ForcePasswordChange";

	/**
	 * The user whose password will be changed.
	 */
	private WebUserVO user = null;
	/**
	 * Current password entered by the user; passed to both the policy validation and the change
	 * call.
	 */
	private String currentPassword = null;
	/**
	 * The new password entered by the user.
	 */
	private String newPassword = null;
	/**
	 * The repeated new password entered by the user.
	 */
	private String newPassword2 = null;

	/**
	 * Creates instance of <code>ForcePasswordChangeForm</code>.
	 * 
	 * @param user
	 *            The user whose password will be changed.
	 */

	public ForcePasswordChangeForm(WebUserVO user) {
		// changePassword reads this user's id, hash algorithm and name with no null check.
		this.user = user;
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

	public String getCurrentPassword() {
		return this.currentPassword;
	}

	public void setCurrentPassword(String password) {
		this.currentPassword = password;
	}

	/**
	 * Change the password for the current user, exceptions are handled.
	 * 
	 * @return login or null
	 */
	@SuppressWarnings("nls")
	public String changePassword() {
		long timeStamp = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		// Local reference to the user field, used by every call below.
		WebUserVO loc = this.user;

		try {
			// Validation runs before the change, so a policy failure or DAO error returns null
			// without touching the stored password.
			WebUserValidationUtils.webUserValidatePassword(loc, this.currentPassword, this.newPassword, this.newPassword2,
					WebClientUIUtilities.getBrowserLocale());
		} catch (WebUserValidationException ve) {
			UIUtilities.addMessages(ve.getLocalizedMessages());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, loc,
					getEnglishString("log.error.passwordPolicy"));
			return null;
		} catch (DAOException de) {
			de.printStackTrace();
			UIUtilities.addError(de.getMessage());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, loc, de.getMessage());
			return null;
		}
		try {
			if (WebUserAPI.changePassword(loc.getId(), loc.getPasswordHashAlgorithm(), this.currentPassword, this.newPassword,loc.getName())) {
				// The argument false lets the result be null, which is checked; without a session
				// the info message is skipped, but the change still succeeds and "login" is
				// returned.
				HttpSession session = UIUtilities.getSession(false);
				if (session != null) {
					// Kept in the session under the login info key, so it outlives this request,
					// since success moves on to "login".
					session.setAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(), getLocalizedString("info.changepassword"));
				} 
				String msg = MessageFormat.format(getEnglishString("log.info.passwordChanged"), loc.getName());
				GHTTPSEventUtilities.fireGhttpsChangePasswordSuccessfulEvent(GHTTPSService.getInstance(), request, timeStamp, loc, msg);
				// Only this success path returns a non-null outcome.
				return "login";
			} else {
				// A false result from WebUserAPI is shown as an incorrect current password.
				UIUtilities.addError(getLocalizedString("error.changepassword.incorrectPassword"));
				GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, loc,
						getEnglishString("log.error.changePassword"));
			}
		} catch (DAOException de) {
			de.printStackTrace();
			// This overload takes the exception itself rather than its message text.
			UIUtilities.addError(de);
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), request, timeStamp, loc, de.getMessage());
		}
		return null;
	}

	/**
	 * Abort changing of password. Doesn't do anything, just returns "login".
	 * 
	 * @return login
	 */
	public String cancel() {
		// Changes nothing and fires no event.
		return "login";
	}

	private static String getEnglishString(String key) {
		return WebUserLoginUtilities.getEnglishString(MESSAGE_FILE, key);
	}

	private static String getLocalizedString(String key) {
		return WebUserLoginUtilities.getLocalizedString(MESSAGE_FILE, key);
	}
}
