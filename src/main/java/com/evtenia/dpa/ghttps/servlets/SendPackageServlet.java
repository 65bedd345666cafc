/*
 * Submits a secure-mail package for delivery over HTTP POST. The request must pass, in order, the
 * feature switch, sign-in, the user's send-mail right, and ownership of the package named by the
 * packageId parameter. The package is then validated, its recipients are checked against the
 * shared address book when the user is restricted to it, its expiry and a system password are
 * filled in, and recipient download rows are inserted. It is then marked active and pending,
 * saved, and handed to PackageMailerRuntime. After the 200 reply, the receipt e-mail body is
 * written to the same response stream as UTF-8.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.PackageReceiptEmail;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Driver class for "send" GHTTPS commands.
 * 
 */
public class SendPackageServlet extends HttpServlet {

	private static final long serialVersionUID = 392710577556137681L;

	private final static Logger LOGGER = LoggerFactory.getLogger(SendPackageServlet.class); 
	/**
	 * Handles the POST method
	 * @param request the HTTP request for this operation
	 * @param response the HTTP response for this operation
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// With the feature disabled, a ServletException is thrown before any event or reply, so
		// the container produces the error response. The message is always English.
		if(!SecureMailSettings.getInstance().isEnabled()) {
			throw new ServletException(SecureMailMessages.getEnglishString("error.disabled"));
		}
		// This one timestamp is shared by every event and by the receipt's received-on text.
		long currentTimeMillis=System.currentTimeMillis();
		Locale userLocale=SystemInfo.getAdminInterfaceLocale();
		
		// An unauthenticated request gets 530 and a not-logged-in event tagged with
		// CREATE_PACKAGE.
		if(!GHTTPSServletUtilities.isAuthenticated(request)) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
					request,
					currentTimeMillis,
					Command.CREATE_PACKAGE.getCode());
			GHTTPSServletUtilities.sendResponse(response,
					530,
					GDXMessages.getNotLoggedInMessage(userLocale));
			return;
		}
		
		WebUserVO webUser = GHTTPSServletUtilities.getCurrentUser(request);
		// A user without the send-mail right gets 550 and a create-failed event with no package
		// attached.
		if(!webUser.isSendMailAllowed()) {
			String errorMsg = GDXMessages.getPermissionDeniedError(userLocale);
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(),
					request,
					currentTimeMillis,
					null,
					errorMsg);
			GHTTPSServletUtilities.sendResponse(response,
					550,
					errorMsg);
			return;
		}
		
		// Passed unchanged to getPackageDetails. Any failure there reaches the Throwable handler
		// and is answered with 500.
		String packageid = request.getParameter("packageId");
		
        PackageDAO packageDAO=DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getPackageDAO();
        PackageVO packageVO=null;
        // Opened only on the success path and closed in the finally block.
        OutputStreamWriter outWriter = null;
		try {
			// The ownership check below ignores case, so "USER1" matches a package created by
			// "user1".
			packageVO = SecureMailAPI.getPackageDetails(packageid,true);
			// Only the user who created the package may send it.
			if (!webUser.getName().equalsIgnoreCase(packageVO.getCreatedBy())) {
				String errorMsg = GDXMessages.getPermissionDeniedError(userLocale);
				GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(),
						request,
						currentTimeMillis,
						packageVO,
						errorMsg);
				GHTTPSServletUtilities.sendResponse(response,
						550,
						errorMsg);
				return;
			}
			// The user's domain is set before validatePackage runs, so validation sees it.
			packageVO.setDomain(webUser.getDomain());
			//Validating package attributes
			PackageUtilities.validatePackage(packageVO);
			
			// InternetAddress.parse reads toAddress as a comma-separated list. A parse failure
			// becomes a ServletValidationException, answered with 514 by the handler below. A
			// ValidationException from validateAddresses is answered with 514 right here.
			if(webUser.getConsolidatedRestrictToSharedAddressBook()) {
				InternetAddress[] toAddresses = null;
				String toAddress=packageVO.getToAddress();
				try {
					toAddresses = InternetAddress.parse(toAddress);
				} catch (final AddressException addrException) {
					throw new ServletValidationException(addrException);
				}
				try {
					PackageUtilities.validateAddresses(toAddresses, webUser.getId(), new Locale("en", "", ""), 
							request, packageVO, currentTimeMillis);					
				} catch (ValidationException e) {					
					GHTTPSServletUtilities.sendResponse(response, 514, e.getMessage());
					return;
				}	
				
			}
			
			// Days are converted at 86400000 ms each, so 3 days gives now plus 259200000 ms,
			// measured from this line rather than the captured request time. A value of 0 or less
			// leaves expiresOn untouched.
			if (packageVO.getExpiresAfterDays() > 0) {
				packageVO.setExpiresOn(new Timestamp(System
						.currentTimeMillis()
						+ (86400000L * packageVO.getExpiresAfterDays())));
			}
		
			// A password is generated only for PASSWORD protection with SYSTEM generation when
			// none is already set. An existing password is kept.
			if (packageVO.getProtectionLevel() == ProtectionLevel.PASSWORD
                    && packageVO.getPasswordGeneration() == PasswordGeneration
                            .SYSTEM && StringUtilities.isEmpty(
                    packageVO.getPassword())) {
                 // The generated password has at least 10 characters, with at least 1 lowercase
                 // letter and 4 digits. There is no uppercase minimum, and the characters 0, O, o,
                 // l and 1 are excluded.
                 WebUserPasswordPolicy passwordPolicy=new WebUserPasswordPolicy();
	                passwordPolicy.setMinimumLength(10);
	                passwordPolicy.setMinimumUpperCaseLetters(0);
	                passwordPolicy.setMinimumLowerCaseLetters(1);
	                passwordPolicy.setAllowableSpecialCharacters(null);
	                passwordPolicy.setProhibitedCharacters("0Ool1");
	                passwordPolicy.setMinimumDigits(4);
				packageVO.setPassword(PasswordGenerator.generatePassword(passwordPolicy));
			}

			// Download rows are inserted before the status changes. If anything earlier throws,
			// nothing is saved by this request.
			packageDAO.insertRecipientFileDownloads(packageVO);
				
			packageVO.setStatus(PackageStatus.ACTIVE);
			packageVO.setSendStatus(PackageSendStatus.PENDING);
			SecureMailAPI.updatePackage(packageVO);
			
			// The package is queued with the web user session tied to this request.
			PackageMailerRuntime.getInstance().submitPackage(
					GHTTPSEventUtilities.getGhttpsWebUserSession(request),
					packageVO);
			
			String msg = "Package has been submitted to the outbox.";
			GHTTPSEventUtilities.fireGhttpsPackageSubmitSuccessfulEvent(GHTTPSService.getInstance(),
					request,
					currentTimeMillis,
					packageVO,
					msg);
			// The status reply goes out first. The receipt body is then appended to the same
			// output stream.
			GHTTPSServletUtilities.sendResponse(response,
					200,
					msg);

			String emailReceivedOn = DPASettings.getCurrentSettings()
					.getTimestampFormat().format(new Date(currentTimeMillis));
			String emailBody = new PackageReceiptEmail(packageVO,
					emailReceivedOn).getEmailBody();
			outWriter = new OutputStreamWriter(response
					.getOutputStream(), "UTF-8");
			outWriter.write(emailBody);
		} catch (ServletValidationException e) {
			// Reached by a ServletValidationException, such as one from address parsing above. It
			// is answered with 514 and a submit-failed event carrying the exception message.
			GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(),
					request,
					currentTimeMillis,
					packageVO,
					e.getMessage());
			GHTTPSServletUtilities.sendResponse(response,
					514,
					e.getMessage());
			return;
		} catch(LicenseException le) {
			// A license failure is answered with 627 and its message, without firing an event.
			GHTTPSServletUtilities.sendResponse(response,
					627,
					le.getMessage());
		} catch (Throwable e) {
			// Any other failure is logged, and the event gets an English detail built from the
			// exception message. The client receives only a generic internal error with 500.
			LOGGER.error(e.getMessage(),e);
			String errorDetail = MessageFormat.format(WebClientMessages
                    .getEnglishString(
					"error.attach.unexpectedErrorLog"), e.getMessage());
			GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(),
					request,
					currentTimeMillis,
					packageVO,
					errorDetail);
			GHTTPSServletUtilities.sendResponse(response,
					500,
					GDXMessages.getInternalError(userLocale));
			return;
		} finally {
			// Errors from closing are ignored, so they cannot replace the reply already sent.
			try {
				if (outWriter != null) {
					outWriter.close();
				}
			} catch (Throwable tExp) {
			}
		}
    }

	/**
	 * Returns true only when protection is PASSWORD and generation is MANUAL. SYSTEM generation or
	 * any other protection level gives false.
	 */
	public boolean isManualPasswordRequired(PackageVO packageVO) {

		if (ProtectionLevel.PASSWORD == packageVO.getProtectionLevel()
				&& PasswordGeneration.MANUAL == packageVO
						.getPasswordGeneration()) {

			return true;

		}
		return false;

	}
}
