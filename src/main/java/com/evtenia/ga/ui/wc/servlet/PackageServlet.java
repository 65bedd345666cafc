package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.wc.securemail.DownloadPackageForm;
import com.evtenia.ga.ui.wc.securemail.PasswordProtectedPackageForm;
import com.evtenia.ga.ui.wc.securemail.RequestFilesForm;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the "/pkg?token=..." links of Secure Mail package notifications, whose token is the
 * recipient's id (PackageMailerWorker). A recipient that is a web user opens the package in the
 * inbox: the token is kept in the session, where the web client's ForwardingFilter picks it up once
 * the user is signed in. Any other recipient gets the package's page: the password page of a
 * password protected package (PasswordProtectedPackageForm), the upload page of a request for
 * files (RequestFilesForm), else the download page (DownloadPackageForm), the form handed over in
 * the request.
 */
public class PackageServlet extends HttpServlet {

	private static final long serialVersionUID = 2843619701428630542L;

	private static final Logger LOGGER = LoggerFactory.getLogger(PackageServlet.class);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is served exactly as GET, so the token may come from the query string or a form
		// body.
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String token = request.getParameter("token");
		// A missing or empty token gets 400 before any lookup, and no audit event is fired.
		if (token == null || token.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// Read once so either audit event carries the time the request arrived, not the time the
		// event was fired.
		long now = System.currentTimeMillis();
		PackageRecipientVO recipient = null;
		PackageVO pkg = null;
		// A DAOException is only logged. It leaves pkg, and possibly recipient, null, so a
		// database failure ends in the unavailable branch below.
		try {
			recipient = SecureMailAPI.getRecipient(token);
			if (recipient != null)
				pkg = SecureMailAPI.getPackageDetails(recipient.getPackageId(), true);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// This is checked before the package state, so a web user recipient is redirected even for
		// a missing, expired or deleted package, and no audit event is fired here.
		if (recipient != null && recipient.getUserId() > 0) {
			request.getSession().setAttribute(SessionAttributes.PACKAGE_RECIPIENT_REDIRECT_TOKEN.getAttributeKey(), token);
			if (!GHTTPSServletUtilities.isAuthenticated(request)) {
				response.sendRedirect(request.getContextPath() + "/webclient/Login.xhtml");
				return;
			}
			response.sendRedirect(request.getContextPath() + "/webclient/Dashboard.xhtml");
			return;
		}
		// recipient can only be null here when pkg is null too, because the package is only loaded
		// for a found recipient. The short-circuit therefore never calls getInboxStatus on null.
		if (pkg == null || pkg.getStatus() != PackageStatus.ACTIVE || pkg.isExpired()
				|| recipient.getInboxStatus() == PackageInboxStatus.DELETED) {
			String remarks = SecureMailMessages.getEnglishString(recipient == null ? "auditRemarks.packageReadFailedNoRecipient"
					: "auditRemarks.packageReadFailedPackageUnavailable");
			// The domain id is -1 because pkg may be null here, unlike the success event below,
			// which reads pkg.getDomain().
			GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, -1, now, pkg, recipient, remarks);
			forward(request, response, "downloadPackageForm",
					new DownloadPackageForm(SecureMailMessages.getLocalizedString("error.noRecipientFound", request)), "/webclient/DownloadPackage.xhtml");
			return;
		}
		// A password protected package returns here, before the recipient is marked read and
		// before the read-successful event.
		if (pkg.getProtectionLevel() == ProtectionLevel.PASSWORD) {
			boolean smsFailed = false;
			if (pkg.getPasswordNotificationOption() == PasswordNotificationOptions.SMS) {
				// The SMS is sent on every request for this link. A failure is logged and passed
				// to the form as smsFailed rather than failing the page.
				try {
					PackageUtilities.sendSMSPassword(pkg, recipient);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					smsFailed = true;
				}
			}
			forward(request, response, "passwordProtectedPackageForm", new PasswordProtectedPackageForm(recipient, pkg, smsFailed),
					"/webclient/PasswordProtectedPackage.xhtml");
			return;
		}
		// Only the first read writes the status. If the write fails it is logged, the page is
		// still shown, and the status is READ only in memory.
		if (recipient.getStatus() != PackageRecipientStatus.READ) {
			recipient.setStatus(PackageRecipientStatus.READ);
			try {
				RDBMSDAOFactory.getInstance().getPackageDAO().setRecipientRead(recipient);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		GHTTPSEventUtilities.fireGhttpsPackageReadSuccessfulEvent(GHTTPSService.getInstance(), request, pkg.getDomain().getId(), now,
				pkg, recipient, SecureMailMessages.getEnglishString("auditRemarks.packageReadSuccessful"));
		if (pkg.getPackageType() == PackageType.REQUEST_FILES) {
			RequestFilesForm form = new RequestFilesForm(recipient, pkg);
			form.buildForm();
			forward(request, response, "requestFilesForm", form, "/webclient/RequestFiles.xhtml");
		} else {
			DownloadPackageForm form = new DownloadPackageForm(recipient, pkg);
			form.buildForm();
			forward(request, response, "downloadPackageForm", form, "/webclient/DownloadPackage.xhtml");
		}
	}

	/**
	 * The form is stored as a request attribute before forwarding, so the view finds it under the
	 * given name.
	 */
	private static void forward(HttpServletRequest request, HttpServletResponse response, String name, Object form, String view)
			throws ServletException, IOException {
		request.setAttribute(name, form);
		request.getRequestDispatcher(view).forward(request, response);
	}
}
