/*
 * Serves POST /v1/package/:packageId/send. It turns a draft package owned by the caller into an
 * active package that is pending send, and submits it to the mailer runtime. The steps run in
 * order: secure-mail and send-permission checks, ownership lookup, optional JSON of SMS
 * recipients, draft check, address validation, file limit, expiry, building the recipients,
 * assigning SMS phones, database writes, optional password generation, status update, submit,
 * audit, and a response with the receipt and any generated password. Validation failures answer
 * 400, a LicenseException answers 403, and any other Throwable is logged, audited and answered
 * with 500.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.PackageReceiptEmail;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.sms.SMSUtils;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.RecipientAddress;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SendPackageParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SendPackageResponseParameters;
import com.evtenia.gofast.common.StringUtilities;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/package/:packageId/send")
@SupportedMethods(methods = { HTTPMethod.POST })
public class SendPackageHandler extends AbstractSecureMailHandler {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SendPackageHandler.class);
	
	// 24 × 60 × 60 × 1000 milliseconds. It is a long, so multiplying it by a day count is done in
	// long arithmetic.
	private static final long MILLIS_IN_DAY = 86400000;

	public SendPackageHandler() {
	}

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> params, Map<String, Object> requestAttributes) throws AuthorizationException, Throwable {
		
		if (!validateSecureMailEnabled(request, response)) {
			return;
		}
		
		// Captured once and shared by every audit event and by the receipt timestamp, so they all
		// carry the same moment.
		long now = System.currentTimeMillis();
		
		// Stays null unless the system generates a password, and is returned as-is in the
		// response.
		String g3password = null;
		
		WebUserVO webUserVO = (WebUserVO)requestAttributes.get("webUserVO");
		
		if (!validateSendMailPermission(response, webUserVO)) {
			return;
		}
		
		String packageId = params.get("packageId");
		PackageVO packageVO = validatePackageOwner(packageId, response, request, webUserVO, true);
		// A missing or unowned package ends the request after a create-failed audit event that
		// carries no package.
		if (packageVO == null) {
			String errorMsg = WebClientMessages.getEnglishString("error.attach.unknownPackage");
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
					GHTTPSService.getInstance(), request, now, null, errorMsg);
			return;
		}
		
		boolean sms = false;
		SendPackageParameters spParams = null;
		
		// An SMS body is read only for password-protected packages that notify by SMS. A non-JSON
		// or unreadable body quietly downgrades the in-memory notification option to NONE.
		// Malformed JSON fails with 400. The sms flag is set only after a successful parse.
		if (packageVO.getProtectionLevel() == ProtectionLevel.PASSWORD && packageVO.getPasswordNotificationOption() == PasswordNotificationOptions.SMS) {
			if (!isContentTypeJSON(request)) {
				packageVO.setPasswordNotificationOption(PasswordNotificationOptions.NONE);
			} else {
				try {
					spParams = inflateJSON(request.getInputStream(), SendPackageParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
					sms = true;
				} catch (IOException e) {
					packageVO.setPasswordNotificationOption(PasswordNotificationOptions.NONE);
				} catch (JsonSyntaxException e) {
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.json")));
					return;
				}
			}
		}
		
		if (!isDraft(packageVO, response)) {
			return;
		}
		
		Map<String, List<SMSRecipientParameters>> smsMap = null;
		if (sms) {
			try {
				smsMap = buildSMSMap(response, spParams);
			} catch (ValidationException e) {
				// Several problems are sent back as a list of summaries, and a single problem as
				// one string. The same pattern repeats for later validation failures.
				if (e.getMessages().size() > 1) {
					List<String> list = new ArrayList<>();
					for (Message m : e.getMessages()) {
						list.add(m.getSummary());
					}
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_ARGUMENT, list));
				} else {
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_ARGUMENT, e.getMessages().get(0).getSummary()));
				}
				return;
			}
		}
		
		InternetAddress[] toAddresses;
		InternetAddress[] ccAddresses = null;
		InternetAddress[] bccAddresses = null;
		
		try {
			
			PackageUtilities.validatePackage(packageVO);
			
			try {
				// The To list is always parsed. CC and BCC are parsed only when non-empty, so they
				// may stay null, which is why the later uses check for null and length.
				toAddresses = InternetAddress.parse(packageVO.getToAddress());
				PackageUtilities.validateAddresses(toAddresses, packageVO.getFromAddress(), request.getLocale());
				if (!StringUtilities.isEmpty(packageVO.getCcAddress())) {
					ccAddresses = InternetAddress.parse(packageVO.getCcAddress());
					PackageUtilities.validateAddresses(ccAddresses, packageVO.getFromAddress(), request.getLocale());
				}
				if (!StringUtilities.isEmpty(packageVO.getBccAddress())) {
					bccAddresses = InternetAddress.parse(packageVO.getBccAddress());
					PackageUtilities.validateAddresses(bccAddresses, packageVO.getFromAddress(), request.getLocale());
				}
				
				// Users restricted to the shared address book get each list validated a second
				// time against their user id. That check also receives the request, the package
				// and now.
				if (webUserVO.getConsolidatedRestrictToSharedAddressBook()) {
					PackageUtilities.validateAddresses(toAddresses, webUserVO.getId(), request.getLocale(), request, packageVO, now);
					
					if (ccAddresses != null && ccAddresses.length > 0) {
						PackageUtilities.validateAddresses(ccAddresses, webUserVO.getId(), request.getLocale(), request, packageVO, now);
					}
					
					if (bccAddresses != null && bccAddresses.length > 0) {
						PackageUtilities.validateAddresses(bccAddresses, webUserVO.getId(), request.getLocale(), request, packageVO, now);
					}
				}
				
			} catch (AddressException ae) {
				// Wrapped so the outer handler fires a submit-failed audit event and answers 400.
				throw new ServletValidationException(ae);
			} catch (ValidationException e) {
				if (e.getMessages().size() > 1) {
					List<String> list = new ArrayList<>();
					for (Message m : e.getMessages()) {
						list.add(m.getSummary());
					}
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_ARGUMENT, list));
				} else {
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_ARGUMENT, e.getMessages().get(0).getSummary()));
				}
				return;
			}
			
			SecureMailSettings settings = SecureMailSettings.getInstance();
			
			// A limit of 0 means no limit. With a limit of 5 and 6 files, a create-failed event is
			// audited in English and the client gets ATTACHMENT_LIMIT_EXCEEDED in its own locale.
			if (settings.getFileLimitPerPackage() != 0) {
				if (packageVO.getFileCount() > settings.getFileLimitPerPackage()) {
					String englishErrorMsg = MessageFormat.format(
							WebClientMessages.getEnglishString("error.audit.attachLimitExceeded"),
							new Object[] { settings.getFileLimitPerPackage() });			
					GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), request, now, packageVO, englishErrorMsg);
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.ATTACHMENT_LIMIT_EXCEEDED, WebClientMessages.getLocalizedString("error.attachLimitExceeded", request)));
					return;
				}
			}
			
			// Set Expiration Date
			if (packageVO.getExpiresAfterDays() > 0) {
				// Counted from the current clock, not from now. For example, 7 days add
				// 604,800,000 ms.
				Timestamp expiration = new Timestamp(System.currentTimeMillis() + MILLIS_IN_DAY * packageVO.getExpiresAfterDays());
				packageVO.setExpiresOn(expiration);
			}
			
			// Certified delivery sets max downloads to -1. Self-registration is offered only when
			// the user may invite and self-registration is enabled in the settings. A
			// ValidationException here reports e.getMessage() rather than the message list.
			if (packageVO.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {
				packageVO.setMaxDownloads(-1);
				boolean CDSelfRegistration = webUserVO.isInviteUserAllowed() && SelfRegistrationSettings.getInstance().isSelfRegistration();
				try {
					List<PackageRecipientVO> prVOs = PackageUtilities.getCertifiedDeliveryRecipients(packageVO.getId(), toAddresses, 
							CDSelfRegistration, request.getLocale(), RecipientType.TO);
					if (ccAddresses != null && ccAddresses.length > 0) {
						prVOs.addAll(PackageUtilities.getCertifiedDeliveryRecipients(packageVO.getId(), ccAddresses, 
								CDSelfRegistration, request.getLocale(), RecipientType.CC));
					}
					if (bccAddresses != null && bccAddresses.length > 0) {
						prVOs.addAll(PackageUtilities.getCertifiedDeliveryRecipients(packageVO.getId(), bccAddresses, 
								CDSelfRegistration, request.getLocale(), RecipientType.BCC));
					}
					packageVO.setRecipients(prVOs);
				} catch (ValidationException e) {
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
							new RestError(RestErrorStatus.INVALID_ARGUMENT, e.getMessage()));
					return;
				}
			} else {
				// Recipients are collected in To, CC, BCC order. setPhoneNumbers consumes the SMS
				// entries for each address in that same order.
				List<PackageRecipientVO> prVOs = PackageUtilities.getAnonymousRecipients(packageVO.getId(), toAddresses, RecipientType.TO);
				
				if (ccAddresses != null && ccAddresses.length > 0) {
					prVOs.addAll(PackageUtilities.getAnonymousRecipients(packageVO.getId(), ccAddresses, RecipientType.CC));
				}
				if (bccAddresses != null && bccAddresses.length > 0) {
					prVOs.addAll(PackageUtilities.getAnonymousRecipients(packageVO.getId(), bccAddresses, RecipientType.BCC));
				}
				packageVO.setRecipients(prVOs);
			}
			
			if (sms) {
				try {
					// Runs after the recipients exist, because it walks the package's recipient
					// list. A missing number answers PARAMETER_REQUIRED.
					setPhoneNumbers(webUserVO, packageVO.getRecipients(), smsMap);
				} catch (ValidationException e) {
					if (e.getMessages().size() > 1) {
						List<String> list = new ArrayList<>();
						for (Message m : e.getMessages()) {
							list.add(m.getSummary());
						}
						writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
								new RestError(RestErrorStatus.PARAMETER_REQUIRED, list));
					} else {
						writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
								new RestError(RestErrorStatus.PARAMETER_REQUIRED, e.getMessages().get(0).getSummary()));
					}
					return;
				}
			}
			
			PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
			
			// Persistence order: recipients, then the optional generated password, then recipient
			// file-download rows. Next the ACTIVE/PENDING status is set and the package is
			// updated, all before the package is submitted to the mailer.
			SecureMailAPI.insertRecipients(packageVO.getRecipients()); // Insert recipient information
			
			// Generate Password if needed
			if (packageVO.getProtectionLevel() == ProtectionLevel.PASSWORD && packageVO.getPasswordGeneration() == PasswordGeneration.SYSTEM) {
				// The generated password has at least 10 characters, at least 1 lowercase letter
				// and at least 4 digits, with no uppercase minimum. It excludes the characters 0,
				// O, o, l and 1.
				WebUserPasswordPolicy policy = new WebUserPasswordPolicy();
				policy.setMinimumLength(10);
				policy.setMinimumUpperCaseLetters(0);
				policy.setMinimumLowerCaseLetters(1);
				policy.setAllowableSpecialCharacters(null);
				policy.setProhibitedCharacters("0Ool1");
				policy.setMinimumDigits(4);
				g3password = PasswordGenerator.generatePassword(policy);
				packageVO.setPassword(g3password);
			}
			
			packageDAO.insertRecipientFileDownloads(packageVO);
			
			packageVO.setStatus(PackageStatus.ACTIVE);
			packageVO.setSendStatus(PackageSendStatus.PENDING);
			
			SecureMailAPI.updatePackage(packageVO); // Update recipients and package
			
			PackageMailerRuntime mailer = PackageMailerRuntime.getInstance();
			mailer.submitPackage(GHTTPSEventUtilities.getGhttpsWebUserSession(request), packageVO);
			
			// Audit
			String englishMessage = "Package has been submitted to the outbox.";
			GHTTPSEventUtilities.fireGhttpsPackageSubmitSuccessfulEvent(GHTTPSService.getInstance(), 
					request, now, packageVO, englishMessage);
			
			// The receipt is dated from now using the configured timestamp format, and its e-mail
			// body is returned as the receipt.
			String timestamp = DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(now));
			PackageReceiptEmail mailer2 = new PackageReceiptEmail(packageVO, timestamp);
			String packageReceipt = mailer2.getEmailBody();
			
			SendPackageResponseParameters spResponseParams = new SendPackageResponseParameters();
			spResponseParams.setReceipt(packageReceipt);
			spResponseParams.setMessage(englishMessage);
			spResponseParams.setPassword(g3password);
			
			writeResponse(response, spResponseParams);
		} catch (ServletValidationException e) {
			// A ServletValidationException is audited as a submit failure and answered with 400.
			GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(),
                    request, now, packageVO, e.getMessage());
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, 
					new RestError(RestErrorStatus.INVALID_ARGUMENT, e.getMessage()));
		} catch (LicenseException e) {
			// License failures answer 403 without an audit event.
			writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, 
					new RestError(RestErrorStatus.PERMISSION_DENIED, e.getMessage()));
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			// Any other failure is logged and audited with a formatted English message, then
			// answered with 500 carrying the raw exception message.
			String englishErrorMsg = MessageFormat.format(WebClientMessages.getEnglishString("error.attach.unexpectedErrorLog"), t.getMessage());
			GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(), 
					request, now, packageVO, englishErrorMsg);
			writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
					new RestError(RestErrorStatus.INTERNAL_ERROR, t.getMessage()));
		}
	}
	
	// Gives each recipient an SMS phone from the map, using an exact, case-sensitive lookup on the
	// address. Each lookup removes and uses the first entry, so a repeated address consumes
	// successive entries. For example, a@x twice with [p1, p2] gets p1 and then p2, and a third
	// occurrence would be reported missing. Every missing address is collected and thrown
	// together, before any address book update. Recipients handled before that throw already have
	// their phone set. The phone is normalised with the country's code, while RecipientAddress
	// keeps the number as given.
	private void setPhoneNumbers(WebUserVO webUserVO, List<PackageRecipientVO> recipients, Map<String, List<SMSRecipientParameters>> smsMap) 
			throws DAOException, UnsupportedEncodingException, ValidationException {
		List<Message> messages = new ArrayList<>();
		List<RecipientAddress> addresses = new ArrayList<>();
		for (PackageRecipientVO recipient : recipients) {
			String email = recipient.getEmailAddress();
			List<SMSRecipientParameters> rs = smsMap.get(email);
			if (rs == null || rs.isEmpty()) {
				String msg = MessageFormat.format(RESTMessages.getString("error.missingSMS"), email);
				messages.add(new Message(msg));
			} else {
				SMSRecipientParameters p = rs.remove(0);
				CountryCodeVO country = CountryCodeAPI.getCountryCode(p.getCountryName());
				recipient.setSmsPhone(SMSUtils.getUsableSMSPhone(p.getPhoneNumber(), country.getCountryCode()));
				addresses.add(new RecipientAddress(recipient.getInternetAddress(), country, p.getPhoneNumber(), true));
			}
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
		
		try {
			// A failure while saving the numbers to the address book is logged, and the send still
			// goes ahead.
			AddressBookContactAPI.updateMobilePhone(addresses, webUserVO);
		} catch (DAOException e) {
			//log exception but don't fail package send
			LOGGER.error("Error updating mobile phone numbers: " + e.getMessage(), e);
		}
	}
	
	// Checks every SMS entry from the request and groups the valid ones by address, keeping
	// request order. The checks are: a country name, a phone number, a country found in the code
	// list, and a phone that fits that country's mask. The first failing check adds one message
	// and skips the entry. If any message exists, they are all thrown together.
	private Map<String, List<SMSRecipientParameters>> buildSMSMap(HttpServletResponse response, 
			SendPackageParameters spParams) throws DAOException, ValidationException {
		List<Message> messages = new ArrayList<>();
		Map<String, CountryCodeVO> countryNamesByName = new HashMap<>();
		List<CountryCodeVO> countries = CountryCodeAPI.getCountryCodes();
		for (CountryCodeVO c : countries) {
			// Country names are matched exactly. If a name appears twice in the list, the later
			// entry wins.
			countryNamesByName.put(c.getCountryName(), c);
		}
		Map<String, List<SMSRecipientParameters>> recipientsByEmail = new HashMap<>();
		for (SMSRecipientParameters p : spParams.getRecipients()) {
			if (StringUtilities.isEmpty(p.getCountryName())) {
				String msg = MessageFormat.format(RESTMessages.getString("error.missingSMS"), p.getEmail());
				messages.add(new Message(msg));
				continue;
			}
			if (StringUtilities.isEmpty(p.getPhoneNumber())) {
				String msg = MessageFormat.format(RESTMessages.getString("error.missingSMS"), p.getEmail());
				messages.add(new Message(msg));
				continue;
			}
			CountryCodeVO countryCodeVO = countryNamesByName.get(p.getCountryName());
			if (countryCodeVO == null) {
				String msg = MessageFormat.format(RESTMessages.getString("error.invalidCountry"), p.getCountryName());
				messages.add(new Message(msg));
				continue;
			}
			if (!SMSUtils.validateMask(countryCodeVO.getMask(), p.getPhoneNumber())) {
				// The message shows the expected mask, not the rejected number.
				String msg = MessageFormat.format(RESTMessages.getString("error.invalidMask"), countryCodeVO.getMask());
				messages.add(new Message(msg));
				continue;
			}
			List<SMSRecipientParameters> l = recipientsByEmail.get(p.getEmail());
			if (l == null) {
				l = new ArrayList<>();
				recipientsByEmail.put(p.getEmail(), l);
			}
			l.add(p);
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
		return recipientsByEmail;
	}
	
	@Override
	public boolean isGenericAuthentication() {
		return true;
	}

}
