/*
 * Backs a JSF form that invites one or more people to register by email. sendInvitation parses the
 * address field, then checks every address against the registration filter and, when the settings
 * require it, email uniqueness, before it stores anything. Only if every address passes does it go
 * through them again, storing a random registration token and emailing a registration link for
 * each one. The first failure stops the method: it shows an error in the browser locale and fires
 * an invitation-failed event whose text uses the admin locale.
 */
package com.evtenia.ga.ui.wc.inviteuser;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.InvitationRequestEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.ga.ui.wc.common.WebUserEmailVariable;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviteUserForm implements Serializable {

	private static final long serialVersionUID = 8970763026912364755L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(InviteUserForm.class);
	/**
	 * Base name of the message bundle that both private helpers load, each with a different
	 * locale.
	 */
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.InviteUser";
	
	/**
	 * Bound to the view's input and set back to null after a full successful send, which empties
	 * the field.
	 */
	private String emailAddress = null;
	
	/**
	 * The default constructor.
	 */
	public InviteUserForm() {
	}
	
	/* ==============================================================
	 * Form fields get/set
	 * ============================================================== */
	
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/* ==============================================================
	 * Methods used by the xhtml view
	 * ============================================================== */
	
	public String sendInvitation() {
		// Taken once and passed to every success or failure event, so each event's timing counts
		// from the start of the whole request.
		long startTime = System.currentTimeMillis();
		InternetAddress[] addresses = null;
		try {
			// The input may hold a comma-separated list. Malformed input throws, and the parser's
			// own message is shown to the user.
			addresses = InternetAddress.parse(emailAddress);
		} catch(AddressException e) {
			UIUtilities.addError(e.getMessage());
			return null;
		}
		// Blank input parses to an empty array rather than throwing, so it is caught here.
		if (addresses.length == 0) {
			UIUtilities.addError(getLocalizedString("error.emailAddressRequired"));
			return null;
		}
		
		WebUserSecuritySettings secSettings = WebUserSecuritySettings.getCurrentSettings();
		// First pass, validation only: one blocked or duplicate address rejects the whole batch
		// before any token is stored or email is sent.
		for(InternetAddress address : addresses) {
			String email = address.getAddress();
			if (WebClientSettings.getInstance().getRegistrationFilter().getRule(email).getStatus()
					.equals(RegistrationRuleVO.RegistrationRuleStatus.DENY)) {
				UIUtilities.addError(MessageFormat.format(getLocalizedString("error.ruleBlockedEmail"),
						email));
				// The user sees the browser-locale text, while the event carries the same message
				// from the admin-locale bundle.
				String logMsg = MessageFormat.format(getEnglishString("error.ruleBlockedEmail"),
						address.getAddress());
				GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(), startTime, email, logMsg);
				return null;
			}
			// The uniqueness lookup only runs when the security settings demand unique email
			// addresses.
			if (secSettings.isEmailUnique() && !WebUserValidationUtils.isEmailUnique(email)) {
				UIUtilities.addError(MessageFormat.format(getLocalizedString("error.emailAlreadyInUse"),
						email));
				String logMsg = MessageFormat.format(getEnglishString("error.emailAlreadyInUse"),
						email);
				GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(), startTime, address.getAddress(), logMsg);
				return null;
			}
		}
		WebUserVO user = WebClientUIUtilities.getCurrentUser();
		String validationPeriod = String.valueOf(SelfRegistrationSettings.getInstance()
				.getRegistrationEmailVerificationGracePeriod());
		// One client title, from the English branding of the listener that served this request, is
		// used for every email in the batch.
		String clientTitle = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(
				UIUtilities.getRequest()).getBrand().getLanguages().getEnglish().getClientTitle();
		// Second pass: the token is stored, then the email is sent. If a later address fails,
		// invitations already sent for earlier addresses stay sent.
		for(InternetAddress address : addresses) {
			RegistrationTokenVO registrationToken = new RegistrationTokenVO();
			// The random UUID is the token and also goes into the site URL built below.
			registrationToken.setToken(UUID.randomUUID().toString());
			registrationToken.setEmailAddress(address.getAddress());
			registrationToken.setInvitedBy(user.getName().toLowerCase());

			// The insert comes before the email, so a failed insert means no email is sent for
			// that address.
			try {
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
						.getRegistrationTokenDAO().insert(registrationToken);
			} catch(DAOException e) {
				UIUtilities.addError(getLocalizedString("error.genericFail"));

				String logMsg = MessageFormat.format(getEnglishString("log.failure"),
						e.getMessage());
				LOGGER.error(logMsg, e);
				GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(), startTime, address.getAddress(), logMsg);
				return null;
			}

			WebUserEmailVariable webUserVar = new WebUserEmailVariable(user);
			// The URL from this Site, built from the token, the "/register" path and the inviting
			// user's domain site URL, is the link in the invitation.
			Site site = new Site(registrationToken.getToken(), "/register",
					null, user.getDomain().getSiteUrl());

			InvitationRequestEmail mailer = null;

			try {
				mailer = new InvitationRequestEmail(address.getAddress(),
						clientTitle, site.getUrl(), validationPeriod, webUserVar);
				mailer.send();

				String successMsg = MessageFormat.format(
						getEnglishString("auditRemarks.success"),
						address.getAddress());
				GHTTPSEventUtilities.fireGhttpsInvitationSuccessfulEvent(
						GHTTPSService.getInstance(), UIUtilities.getRequest(),
						startTime, address.getAddress(), successMsg);
			} catch (Exception e) {
				UIUtilities.addError(getLocalizedString("error.genericFail"));

				String logMsg = MessageFormat.format(
						getEnglishString("log.failure"), e.getMessage());
				LOGGER.error(logMsg, e);
				GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(
						GHTTPSService.getInstance(), UIUtilities.getRequest(),
						startTime, address.getAddress(), logMsg);
				return null;
			}
		}

		// The count is the number of parsed addresses; for example, two addresses give 2.
		UIUtilities.addInfo(MessageFormat.format(getLocalizedString("info.invitationSent"),
				addresses.length));
		emailAddress = null;
		
		// Every path returns null, so JSF stays on the same view and only the queued messages
		// change.
		return null;
	}
	
	/* ==============================================================
	 * Private helper methods
	 * ============================================================== */

	private static String getEnglishString(String key) {
		// Despite the method name, the locale is the admin interface locale, and the text is used
		// for log and event messages.
		ResourceBundle log = ResourceBundle.getBundle(MESSAGE_FILE,
				SystemInfo.getAdminInterfaceLocale());
		return log.getString(key);
	}

	/**
	 * Retrieves the requested string from the resource bundle.
	 */
	private static String getLocalizedString(String key) {
		// Uses the browser's locale, for messages shown to the inviting user.
		ResourceBundle log = ResourceBundle.getBundle(MESSAGE_FILE,
				WebClientUIUtilities.getBrowserLocale());
		return log.getString(key);
	}
}
