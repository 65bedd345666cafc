/*
 * Handles a recipient opening a password-protected package. submit checks the typed password,
 * reloads the recipient, may send a read notice, marks the recipient read, fires an audit event,
 * and forwards to a request-files or download form placed on the request. Each failure fires a
 * read-failed event with English remarks, shows an error and returns null to stay on the page.
 * When the password goes out by SMS, resend sends it again, and preRender shows the send error
 * once if the form was built with showSMSError. Phone numbers shown to the user are cut to their
 * last four digits.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.email.mailers.PackageReadEmail;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordProtectedPackageForm implements Serializable {

	private static final long serialVersionUID = -8252040709563473432L;

	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordProtectedPackageForm.class);

	private PackageVO pkg = null;

	private PackageRecipientVO recipient = null;

	private String password = null;

	/**
	 * One-shot flag: preRender clears it after showing the error, so later renders of the same
	 * form do not repeat it.
	 */
	private boolean showSMSError = false;

	public PasswordProtectedPackageForm(PackageRecipientVO recipient, PackageVO pkg, boolean showSMSError) {
		this.recipient = recipient;
		this.pkg = pkg;
		this.showSMSError = showSMSError;
	}

	public void preRender() {
		if (this.showSMSError) {
			showSendSMSPasswordError();
			this.showSMSError = false;
		}
	}

	private void showSendSMSPasswordError() {
		// Uses the English string rather than the localized one, with the masked phone number
		// filled in.
		UIUtilities.addError(MessageFormat.format(
			SecureMailMessages.getEnglishString("error.sms.sendPasswordFailed"), getSMSNumber()));
	}

	public PackageVO getPkg() {
		return this.pkg;
	}

	public PackageRecipientVO getRecipient() {
		return this.recipient;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String submit() {
		// One timestamp is shared by every failure event and by the read notification time; the
		// success event takes a fresh time instead.
		long now = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		PackageDAO dao = null;

		// Plain string equality. A mismatch fires a read-failed event and stops before anything is
		// changed in the store.
		if (!this.password.equals(this.pkg.getPassword())) {
			String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedInvalidPassword");

			// Failure events pass -1 where the success event passes the package's domain id.
			GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, -1, now,
				this.pkg, this.recipient, remarks);

			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.read.invalidPassword"));
			return null;
		}

		dao = RDBMSDAOFactory.getInstance().getPackageDAO();

		try {
			// Reloads the recipient so the notification and status checks below use stored values
			// rather than those captured when the form was built.
			this.recipient = SecureMailAPI.getRecipient(this.recipient.getRecipientId());

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);

			String remarks = MessageFormat.format(
				SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());

			GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, -1, now,
				this.pkg, this.recipient, remarks);

			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			return null;
		}

		// Sends at most one read notice per recipient: the send time is set and saved after
		// sending, so a later read finds it non-null and skips this block.
		if (this.pkg.isNotifyWhenRead() && this.recipient.getReadNotificationSentOn() == null) {
			try {
				PackageReadEmail prm = new PackageReadEmail(this.pkg.getFromAddress(), this.pkg.getSubject(),
						this.recipient.getEmailAddress(), this.pkg.getDomain().getSiteUrl());

				prm.send();
				this.recipient.setReadNotificationSentOn(new Timestamp(now));

				dao.setReadNotificationSent(this.recipient);

			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);

				String remarks = MessageFormat.format(
					SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());

				GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, -1, now,
					this.pkg, this.recipient, remarks);

				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				return null;
			} catch (Throwable e) {
				String msg = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.readNotificationFailed"),
						this.pkg.getFromAddress());

				LOGGER.error(msg);
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (!PackageRecipientStatus.READ.equals(this.recipient.getStatus())) {
			// The status is changed on the object before the save, so after a failed save the
			// in-memory recipient already shows READ.
			this.recipient.setStatus(PackageRecipientStatus.READ);

			try {
				dao.setRecipientRead(this.recipient);

			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);

				String remarks = MessageFormat.format(
					SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());

				GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, -1, now,
					this.pkg, this.recipient, remarks);

				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				return null;
			}
		}

		String remarks = SecureMailMessages.getEnglishString("auditRemarks.packageReadSuccessful");

		GHTTPSEventUtilities.fireGhttpsPackageReadSuccessfulEvent(GHTTPSService.getInstance(), request,
			this.pkg.getDomain().getId(), System.currentTimeMillis(), this.pkg, this.recipient, remarks);

		// Only REQUEST_FILES packages go to the request form; every other type goes to the
		// download form, which is also built and passed on the request.
		if (this.pkg.getPackageType() == PackageType.REQUEST_FILES) {
			RequestFilesForm form = new RequestFilesForm(this.recipient, this.pkg);
			form.buildForm();

			UIUtilities.getRequest().setAttribute("requestFilesForm", form);

			return "requestFiles";

		} else {
			DownloadPackageForm form = new DownloadPackageForm(this.recipient, this.pkg);
			form.buildForm();

			UIUtilities.getRequest().setAttribute("downloadPackageForm", form);

			return "downloadPackage";
		}
	}

	public void resend() {
		try {
			// Any exception from sending shows the same masked-number error; the success message
			// is read from this page's bundle.
			PackageUtilities.sendSMSPassword(this.pkg, this.recipient);

		} catch (Exception e) {
			showSendSMSPasswordError();
			return;
		}

		UIUtilities.addInfo(getBundleString("error.password.resent"));
	}

	public boolean isSMSRecipient() {
		return (this.pkg.getPasswordNotificationOption() == PasswordNotificationOptions.SMS);
	}

	public String getSMSRecipientMessage() {
		return MessageFormat.format(getBundleString("text.sms.recipient"), getSMSNumber());
	}

	private String getSMSNumber() {
		String tmp = this.recipient.getSmsPhone();

		// Example: "5551234" gives "1234". Null or up to 3 characters gives an empty string, and
		// exactly 4 characters returns the whole value.
		if (tmp == null || tmp.length() <= 3) {
			return "";
		}

		return tmp.substring(tmp.length() - 4);
	}

	public static String getBundleString(String key) {
		Locale browserLocale = WebClientUIUtilities.getBrowserLocale();
		String result;

		// The bundle is looked up on each call for the browser's locale; a missing key makes
		// ResourceBundle throw MissingResourceException.
		result = ResourceBundle.getBundle("com.evtenia.ga.webclient.securemail.PasswordProtectedPackage",
			browserLocale).getString(key);

		return result;
	}

}
