package com.evtenia.ga.ui.wc.forgotpassword;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserForgotPasswordDAO;
import com.evtenia.dpa.dao.WebUserForgotPasswordVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.WebUserForgotPasswordEmail;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web user's forgotten password: the user name and the registration's captcha (ForgotPassword),
 * a mail with a link holding a new token (ForgotPassword2 tells of it), then the new password
 * under the password policy through that link (ForgotPassword3), which the change uses up.
 */
public class ForgotPasswordForm implements Serializable {

	private static final long serialVersionUID = 2203771849117402951L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ForgotPasswordForm.class);

	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.ForgotPassword";

	/**
	 * The page the link of the mail opens, with the token as its "token" parameter.
	 */
	private static final String LINK_PAGE = "/webclient/ForgotPassword3.xhtml";

	private String username = null;

	private String captcha = null;

	private String token = null;

	private String newPassword = null;

	private String confirmPassword = null;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	/**
	 * Step 1: after the captcha, mails the user a link with a new token. A name without a user
	 * whose password this server keeps and who may change it gets the same next page, so the page
	 * tells no one which names exist; the audit log tells why no mail went.
	 */
	public String submit() {
		HttpSession session = UIUtilities.getSession();
		// Read before the removal below. A session with no picture, or one whose answer was
		// already used, gives null here.
		String text = (String) session.getAttribute(SessionAttributes.CAPTCHA_PREFIX.getAttributeKey()
				+ SessionAttributes.REGISTRATION_CAPTCHA.getAttributeKey());
		// each picture is good for one answer
		session.removeAttribute(SessionAttributes.CAPTCHA_PREFIX.getAttributeKey()
				+ SessionAttributes.REGISTRATION_CAPTCHA.getAttributeKey());
		// The answer is compared ignoring case. It is cleared so the field comes back empty for
		// the next picture.
		if (text == null || !text.equalsIgnoreCase(captcha)) {
			captcha = null;
			UIUtilities.addError(getLocalizedString("error.invalidCaptcha"));
			return null;
		}

		// One time stamp is shared by every audit event of this attempt.
		long timeStamp = System.currentTimeMillis();
		WebUserVO webUser = null;
		try {
			// An unknown name ends in the NoDataFoundException branch below, which also goes on to
			// the same next page.
			webUser = getWebUserDAO().findWebUser(username);
			if (!webUser.isInternalLoginMethod() || !webUser.isEnabledForLogin()) {
				GHTTPSEventUtilities.fireGhttpsForgotPasswordFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
						timeStamp, webUser, MessageFormat.format(getEnglishString("log.notInternal"), webUser.getName()));
				return "forgotPassword2";
			}
			// the link's change refuses a user not allowed to change the password, so no link goes to one
			if (!webUser.isChangePasswordAllowed()) {
				GHTTPSEventUtilities.fireGhttpsForgotPasswordFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
						timeStamp, webUser, MessageFormat.format(getEnglishString("log.notAllowed"), webUser.getName()));
				return "forgotPassword2";
			}

			WebUserForgotPasswordVO request = new WebUserForgotPasswordVO();
			request.setWebUserID(webUser.getId());
			// A random UUID is the token, which the link carries and changePassword checks
			// together with the user name.
			request.setToken(UUID.randomUUID().toString());
			// The token is stored before the mail goes out, so the link already works when the
			// user gets it.
			getForgotPasswordDAO().insertOrUpdate(request);

			// The link is built on the site address of the user's own domain.
			new WebUserForgotPasswordEmail(webUser, new Site(request.getToken(), LINK_PAGE, null,
					webUser.getDomain().getSiteUrl())).send();
			GHTTPSEventUtilities.fireGhttpsForgotPasswordSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
					timeStamp, webUser, MessageFormat.format(getEnglishString("log.linkSent"), webUser.getName()));
		} catch (NoDataFoundException e) {
			// There is no user here, so the audit event records the typed name instead.
			GHTTPSEventUtilities.fireGhttpsForgotPasswordFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
					timeStamp, null, MessageFormat.format(getEnglishString("log.noUser"), username));
		} catch (Exception e) {
			// Any other failure stays on this page with an error rather than moving on. The web
			// user may still be null if the lookup itself failed.
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsForgotPasswordFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
					timeStamp, webUser, e.getMessage());
			UIUtilities.addError(getLocalizedString("error.genericFail"));
			return null;
		}
		return "forgotPassword2";
	}

	/**
	 * Step 3: sets the new password of the user the link was sent to, then drops the token, so a
	 * second use of the link is refused.
	 */
	public String changePassword() {
		long timeStamp = System.currentTimeMillis();
		WebUserVO webUser = null;
		try {
			// The token must match this user name, so a token combined with another user's name is
			// refused like a bad link.
			if (token == null || username == null || !getForgotPasswordDAO().entryExists(username, token)) {
				UIUtilities.addError(getLocalizedString("error.invalidLink"));
				return null;
			}
			webUser = getWebUserDAO().findWebUser(username);
			// the stored hash is the current password the policy's history and the change compare with
			webUser.setPassword(getWebUserDAO().getPasswordHashByUserName(webUser.getName()));
			// Throws WebUserValidationException with messages for the page when the new password
			// is refused.
			WebUserValidationUtils.webUserValidatePassword(webUser, newPassword, confirmPassword,
					WebClientUIUtilities.getBrowserLocale());
			// The user counts as the one who changed their own record.
			webUser.setModifiedBy(webUser.getName());
			if (!getWebUserDAO().changePassword(webUser, newPassword)) {
				UIUtilities.addError(getLocalizedString("error.genericFail"));
				return null;
			}
			// The token is dropped only after a successful change. A refused or failed change
			// keeps the link usable for another try.
			getForgotPasswordDAO().delete(token);
		} catch (WebUserValidationException e) {
			UIUtilities.addMessages(e.getLocalizedMessages());
			GHTTPSEventUtilities.fireGhttpsChangePasswordFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
					timeStamp, webUser, getEnglishString("log.passwordPolicy"));
			return null;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getLocalizedString("error.genericFail"));
			return null;
		}
		GHTTPSEventUtilities.fireGhttpsChangePasswordSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
				timeStamp, webUser, MessageFormat.format(getEnglishString("log.passwordChanged"), webUser.getName()));
		// The login page shows this message from the session.
		UIUtilities.getSession().setAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(),
				getLocalizedString("info.passwordChanged"));
		return "login";
	}

	/**
	 * Fetched on each call rather than held in a field, so no DAO is serialized with the form.
	 */
	private static WebUserDAO getWebUserDAO() {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
	}

	private static WebUserForgotPasswordDAO getForgotPasswordDAO() {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserForgotPasswordDAO();
	}

	private static String getEnglishString(String key) {
		return WebUserLoginUtilities.getEnglishString(MESSAGE_FILE, key);
	}

	private static String getLocalizedString(String key) {
		return WebUserLoginUtilities.getLocalizedString(MESSAGE_FILE, key);
	}
}
