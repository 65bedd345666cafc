/*
 * Shared checks and response builders for the secure mail REST handlers. Each validate method, and
 * isDraft, either returns a usable value (true, a package or a file) or writes an error response
 * itself and returns false or null, so a caller must stop handling the request as soon as it sees
 * false or null. validatePackageInputs runs the single-field checks first and the cross-field
 * checks only if those pass. The draft builder and the delete helper write or build the success
 * output once the checks have passed.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.mail.parameter.CreatePackageParameters;
import com.evtenia.ga.ws.rest.mail.parameter.GetDraftPackageResponseParameters;
import com.evtenia.ga.ws.rest.mail.parameter.GetLocalFileResponseParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SingleMessageResponseParameters;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractSecureMailHandler 
extends AbstractHandler {

	/**
	 * Gate for every secure mail endpoint: when the feature is switched off in the settings
	 * singleton the client gets 403 with a message localized for the request.
	 */
	protected boolean validateSecureMailEnabled(HttpServletRequest request, HttpServletResponse response) {
		if (!SecureMailSettings.getInstance().isEnabled()) {
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, SecureMailMessages.getLocalizedString("error.disabled", request)));
			return false;
		}
		return true;
	}

	/**
	 * A null user is treated like a user without the send-mail right, so both get the same 403.
	 */
	protected boolean validateSendMailPermission(HttpServletResponse response, WebUserVO user) {
		if ((user != null) && (user.isSendMailAllowed())) 
			return true;
		this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
		return false;
	}

	/**
	 * Loads the package and checks that the caller created it. A lookup failure is reported as 400
	 * "unknown package" rather than 500. The name comparison ignores case, so "Alice" matches a
	 * creator stored as "alice". The user must be non-null because its name is read directly.
	 * loadLinkFiles is passed through to the package lookup unchanged.
	 */
	protected PackageVO validatePackageOwner(String packageIdText, HttpServletResponse response, HttpServletRequest request, WebUserVO user, boolean loadLinkFiles) {
		PackageVO packageDetails = null;
		try {
			packageDetails = SecureMailAPI.getPackageDetails(packageIdText, loadLinkFiles);
		}
		catch (DAOException e) {
			String errorMessage = WebClientMessages.getLocalizedString("error.attach.unknownPackage", request);
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, errorMessage));
			return null;
		}
		//make sure the package was created by this user
		if (!user.getName().equalsIgnoreCase(packageDetails.getCreatedBy())) {
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return null;
		}
		return packageDetails;
	}

	/**
	 * Turns a file id from the request into a file in the package folder, in three steps that each
	 * fail with their own response. A non-numeric id gives 400 INVALID_INPUT_PARAMETER, an id not
	 * among the package's files gives 400 FILE_DOES_NOT_EXIST, and a failed folder resolve gives
	 * 500. The package should already have passed validatePackageOwner, which is what ties the
	 * file to the caller.
	 */
	protected ServiceFile validateFileOnPackage(HttpServletResponse response, PackageVO packageDetails, String fileIdText) {
		Integer fileId = null;
		try {
			fileId = Integer.valueOf(fileIdText);
		}
		catch (NumberFormatException e) {
			String errorMessage = RESTMessages.getString("error.fileDoesNotExist");
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
			return null;
		}
		//Get the file based on the Id as it should be associated to
		//this package (checking that it belongs to this user)
		PackageFileVO packageFile = null;
		// Linear search over the loaded file list; the first entry with a matching id wins.
		for (PackageFileVO fileVO : packageDetails.getFiles()) {
			if (fileVO.getFileId() == fileId.intValue()) {
				packageFile = fileVO;
				break;
			}
		}
		if (packageFile == null) { //bad file id
			String errorMessage = RESTMessages.getString("error.fileDoesNotExist");
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.FILE_DOES_NOT_EXIST, errorMessage));
			return null;
		}
		ServiceFile sFile = null;
		try {
			// The file is looked up by its stored file name inside the package folder, not by its
			// id.
			sFile = packageDetails.getPackageFolder().resolve(packageFile.getFileName());
		}
		catch (FileSystemException e) {
			this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return null;
		}
		return sFile;
	}

	/**
	 * Converts a ValidationException into one 400 response. With two or more messages the client
	 * gets a list of summaries, for example a too-long subject plus a non-numeric maxDownloads
	 * gives two entries. With exactly one message it gets a single summary string.
	 */
	protected boolean validatePackageInputs(HttpServletResponse response, CreatePackageParameters inputs, Locale locale) {
		try {
			validateInputTypes(inputs, locale);
			// Runs only when the type checks throw nothing. The combination checks parse the same
			// fields again and rely on their values already being known to be valid.
			validateInputCombos(inputs, locale);
		}
		catch(ValidationException e) {
			if (e.getMessages().size() > 1) {
				List<String> summaries = new ArrayList<String>();
				for (Message message : e.getMessages()) {
					summaries.add(message.getSummary());
				}
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, summaries));
				return false;
			}
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, e.getMessages().get(0).getSummary()));
			return false;
		}
		return true;
	}
	
	/**
	 * Checks each supplied field on its own and collects every failure before throwing, so the
	 * client sees all problems at once. Empty fields are skipped here; whether they are required
	 * is decided by validateInputCombos. The subject limit message is always English, while most
	 * of the other messages use the given locale.
	 */
	protected void validateInputTypes(CreatePackageParameters inputs, Locale locale) throws ValidationException {
		SecureMailSettings settings = SecureMailSettings.getInstance();
		List<Message> messages = new ArrayList<Message>();

		//Subject
		if (StringUtilities.isEmpty(inputs.getSubject()) == false) {
			// Limit of 255 characters; a 256-character subject fails and a 255-character one
			// passes.
			if (inputs.getSubject().length() > 255) {
				String errorMsg = SecureMailMessages.getEnglishString("error.servlet.subjectTooLong");
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
		}
		//Protection Level
		try {
			if (StringUtilities.isEmpty(inputs.getProtectionLevel()) == false) {
				// Parsed only to see whether it throws; the parser's own message becomes the
				// client error.
				ProtectionLevel.parse(inputs.getProtectionLevel());
			}
		}
		catch (IllegalArgumentException e) {
			messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		//Package Type
		if (StringUtilities.isEmpty(inputs.getPackageType()) == false) {
			// Only the secure mail and request files codes are accepted, compared case-sensitively
			// against each type's code.
			if (PackageType.SECURE_MAIL.getCode().equals(inputs.getPackageType()) == false &&
			    PackageType.REQUEST_FILES.getCode().equals(inputs.getPackageType()) == false) {
				String errorMsg = MessageFormat.format(SecureMailMessages.getString("error.invalidPackageType", locale),inputs.getPackageType());
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
		}
		//Expires After
		try {
			if (StringUtilities.isEmpty(inputs.getExpiresAfter()) == false) {
				// Any value that parses as an int passes, including zero or a negative number; the
				// range is not checked here.
				Integer.parseInt(inputs.getExpiresAfter());
			}
		}
		catch (NumberFormatException e) {
			messages.add(new Message(Message.Severity.ERROR, RESTMessages.getString("error.expiresInt")));
		}
		//Password Generation
		try {
			PasswordGeneration passwordGeneration;
			if (StringUtilities.isEmpty(inputs.getPasswordGeneration()) == false) {
				passwordGeneration = PasswordGeneration.parse(inputs.getPasswordGeneration());
				// A generation must both parse and be among the codes enabled in the settings, so
				// a valid but disabled mode is still rejected.
				if (settings.getEnabledPasswordGenerations().contains(passwordGeneration.getCode()) == false) {
					String errorMsg = SecureMailMessages.getString("error.invalidPasswordGeneration", locale);
					messages.add(new Message(Message.Severity.ERROR, errorMsg));
				}
			}
		}
		catch (IllegalArgumentException e) {
			messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		//Password Notification
		try {
			PasswordNotificationOptions passwordNotification;
			if (StringUtilities.isEmpty(inputs.getPasswordNotification()) == false) {
				passwordNotification = PasswordNotificationOptions.parse(inputs.getPasswordNotification());
				// NONE is accepted even when it is not among the enabled notification options.
				if (passwordNotification.equals(PasswordNotificationOptions.NONE) == false &&
					settings.getEnabledPasswordNotificationOptions().contains(passwordNotification.getCode()) == false) {
					String errorMsg = SecureMailMessages.getString("error.invalidPasswordNotification", locale); 
					messages.add(new Message(Message.Severity.ERROR, errorMsg));
				}
			}
		}
		catch (IllegalArgumentException e) {
			messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		//Reply Allowed
		String replyAllowed = inputs.getReplyAllowed();
		// Only "true" or "false" in any letter case are accepted; "yes" or "1" fail.
		if (StringUtilities.isEmpty(replyAllowed) == false &&
			replyAllowed.equalsIgnoreCase("true")  == false && 
			replyAllowed.equalsIgnoreCase("false") == false) {
			String errorMsg = SecureMailMessages.getString("error.invalidReplyAllowed", locale); 
			messages.add(new Message(Message.Severity.ERROR, errorMsg));
		}
		//Read Receipt
		String readReceipt = inputs.getReadReceipt();
		if (StringUtilities.isEmpty(readReceipt) == false &&
			readReceipt.equalsIgnoreCase("true")  == false && 
			readReceipt.equalsIgnoreCase("false") == false) {
			String errorMsg = SecureMailMessages.getString("error.invalidReadReceipt", locale); 
			messages.add(new Message(Message.Severity.ERROR, errorMsg));
		}
		//Max Downloads
		try {
			if (StringUtilities.isEmpty(inputs.getMaxDownloads()) == false) {
				Integer.parseInt(inputs.getMaxDownloads());
			}
		}
		catch (NumberFormatException e) {
			messages.add(new Message(Message.Severity.ERROR, RESTMessages.getString("error.maxDownloadsInt")));
		}
		//Throw the exception if necessary
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	/**
	 * Cross-field rules, applied after the type checks have passed. An empty package type counts
	 * as secure mail, and an empty protection level falls back to the configured default. Messages
	 * are collected and thrown together, like in validateInputTypes.
	 */
	private void validateInputCombos(CreatePackageParameters inputs, Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		SecureMailSettings settings = SecureMailSettings.getInstance();
		PackageType packageType;
		if (StringUtilities.isNotEmpty(inputs.getPackageType())) {
			packageType = PackageType.parse(inputs.getPackageType());
		}
		else {
			packageType = PackageType.SECURE_MAIL;
		}
		//For REQUEST FILES, no password, reply allowed, read receipt and max
		//downloads
		if (packageType.equals(PackageType.REQUEST_FILES)) {
			if (StringUtilities.isNotEmpty(inputs.getPassword())|| 
				StringUtilities.isNotEmpty(inputs.getPasswordGeneration()) || 
			    StringUtilities.isNotEmpty(inputs.getPasswordNotification())) {
				String errorMsg = SecureMailMessages.getString("error.noPasswordOnRequest", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			if (StringUtilities.isNotEmpty(inputs.getMaxDownloads())) {
				String errorMsg = SecureMailMessages.getString("error.noMaxDownloadOnRequest", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			if (StringUtilities.isNotEmpty(inputs.getReadReceipt())) {
				String errorMsg = SecureMailMessages.getString("error.noReceiptOnRequest", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			if (StringUtilities.isNotEmpty(inputs.getReplyAllowed())) {
				String errorMsg = SecureMailMessages.getString("error.noReplyOnRequest", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
		}
		//Depending on the Protection Level, certain inputs must exist and
		//others must not
		ProtectionLevel protectionLevel;
		if (StringUtilities.isEmpty(inputs.getProtectionLevel()) == false) {
			protectionLevel = ProtectionLevel.parse(inputs.getProtectionLevel());
		}
		else {
			// The configured default is parsed the same way as input, so an unparseable default
			// would throw IllegalArgumentException from here, not a ValidationException.
			protectionLevel = ProtectionLevel.parse(settings.getDefaultProtectionLevel());
		}
		switch (protectionLevel) {
		// The generation mode decides the password rule. Example: no protection level and no
		// generation in the request, defaults PASSWORD and MANUAL, and an empty password gives
		// "passwordNotSpecified". With any other mode, a supplied password gives "systemPassword".
		case PASSWORD:
			PasswordGeneration passwordGeneration;
			if (StringUtilities.isNotEmpty(inputs.getPasswordGeneration())) {
				passwordGeneration = PasswordGeneration.parse(inputs.getPasswordGeneration());
			}
			else {
				passwordGeneration = PasswordGeneration.parse(settings.getDefaultPasswordGeneration());
			}
			if (passwordGeneration.equals(PasswordGeneration.MANUAL)) {
				if (StringUtilities.isEmpty(inputs.getPassword())) {
					String errorMsg = SecureMailMessages.getString("error.passwordNotSpecified", locale);
					messages.add(new Message(Message.Severity.ERROR, errorMsg));
				}
			}
			else {
				if (StringUtilities.isNotEmpty(inputs.getPassword())) {
					String errorMsg = SecureMailMessages.getString("error.systemPassword", locale);
					messages.add(new Message(Message.Severity.ERROR, errorMsg));
				}
			}
			break;
		// Certified delivery takes no password fields and no download limit; reply and receipt are
		// still allowed.
		case CERTIFIED_DELIVERY:
			if (StringUtilities.isNotEmpty(inputs.getPassword()) || 
				StringUtilities.isNotEmpty(inputs.getPasswordGeneration()) ||
				StringUtilities.isNotEmpty(inputs.getPasswordNotification())) {
				String errorMsg = SecureMailMessages.getString("error.passwordNotNeeded", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			if (StringUtilities.isNotEmpty(inputs.getMaxDownloads())) {
				String errorMsg = SecureMailMessages.getString("error.noMaxDownloads", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			break;
		// URL protection only forbids the password fields; any other protection level adds no
		// combination rules.
		case URL:
			if (StringUtilities.isNotEmpty(inputs.getPassword()) ||
				StringUtilities.isNotEmpty(inputs.getPasswordGeneration()) || 
				StringUtilities.isNotEmpty(inputs.getPasswordNotification())) {
				String errorMsg = SecureMailMessages.getString("error.passwordNotNeeded", locale);
				messages.add(new Message(Message.Severity.ERROR, errorMsg));
			}
			break;
		}
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}
	
	/**
	 * Only a package that is both not yet sent and in draft status counts as a draft; any other
	 * pair of statuses gives 403 rather than a distinct error.
	 */
	protected boolean isDraft(PackageVO packageDetails, HttpServletResponse response) {
		 if ((packageDetails.getSendStatus().equals(PackageSendStatus.NOT_SENT) &&
			 (packageDetails.getStatus().equals(PackageStatus.DRAFT)))) {
			 return true;
		 }
		 this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
		 return false;
	}

	/**
	 * Copies a stored package back into the request field format so a draft can be edited. The
	 * common fields are always set. Password, download, reply, receipt and attachment fields are
	 * filled only for secure mail, so a request for files leaves them unset. Numbers and flags
	 * become strings where the input format uses strings, such as expiresAfter.
	 */
	protected GetDraftPackageResponseParameters buildDraftPackageResponse(PackageVO packageDetails) {
		GetDraftPackageResponseParameters output = new GetDraftPackageResponseParameters();
		//Populate the output parameters
		output.setPackageId(packageDetails.getId());
		output.setToAddress(packageDetails.getToAddress());
		output.setSubject(packageDetails.getSubject());
		output.setMessage(packageDetails.getMessage());
		output.setProtectionLevel(packageDetails.getProtectionLevel().getCode());
		output.setExpiresAfter(Integer.toString(packageDetails.getExpiresAfterDays()));
		output.setPackageType(packageDetails.getPackageType().getCode());
		output.setCcAddress(packageDetails.getCcAddress());
		output.setBccAddress(packageDetails.getBccAddress());
		//Inputs removed/overriden for request files
		if (packageDetails.getPackageType().equals(PackageType.SECURE_MAIL)) {
			ProtectionLevel protectionLevel = packageDetails.getProtectionLevel();
			switch (protectionLevel) {
			// PASSWORD has no break and falls through into URL, so password packages also get max
			// downloads and the reply flag.
			case PASSWORD:
				//Password generation/notification
				output.setPasswordGeneration(packageDetails.getPasswordGeneration().getCode());
				output.setPasswordNotification(packageDetails.getPasswordNotificationOption().getCode());
				//password
				if (packageDetails.getPasswordGeneration().equals(PasswordGeneration.MANUAL)) {
					output.setPassword(packageDetails.getPassword());
				}
			// Certified delivery matches no case here and gets neither max downloads nor the reply
			// flag, but still gets the read receipt and attachments below.
			case URL: //max downloads and user reply are for secure mails with either URL or PASSWORD
				//Max downloads
				output.setMaxDownloads(packageDetails.getMaxDownloads());
				//User reply allowed
				output.setReplyAllowed(packageDetails.isReplyAllowed());
				break;
			}
			//read-receipt
			output.setReadReceipt(Boolean.toString(packageDetails.isNotifyWhenRead()));
			//Are there any attachments?
			if (packageDetails.getFileCount() > 0) {
				List<GetLocalFileResponseParameters> attachments = new ArrayList<GetLocalFileResponseParameters>();
				for (PackageFileVO fileDetails : packageDetails.getFiles()) {
					GetLocalFileResponseParameters file = new GetLocalFileResponseParameters();
					//FileId
					file.setFileId(fileDetails.getFileId());
					//File name
					file.setName(fileDetails.getFileName());
					//File size
					file.setSize(fileDetails.getFileSize());
					attachments.add(file);
				}
				output.setAttachments(attachments);
			}
		}
		return output;
	}
	
	/**
	 * The callback writes a 500 response with the failure summary, so on a false result this
	 * method must return without writing anything else; only the success path writes the localized
	 * confirmation. The boolean passed to deletePackage is false here.
	 */
	protected void deletePackage(PackageVO packageDetails, final HttpServletRequest request, final HttpServletResponse response) {
		//Failures are reported to the client by the callback
		if(PackageUtilities.deletePackage(packageDetails, false, message -> this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, message.getSummary())), request) == false) {
			return;
		}
		//Return a success message
		String message = SecureMailMessages.getLocalizedString("auditRemarks.deletePackageSuccessful", request);
		SingleMessageResponseParameters response_ = new SingleMessageResponseParameters();
		response_.setMessage(message);
		this.writeResponse(response, response_);
	}

	/**
	 * Checks that the caller is a recipient, not the creator, and loads files with it. Each
	 * failure fires a package-read-failed event with the given gtuType and gtuId before the error
	 * response is written.
	 */
	protected PackageVO validatePackageRecipient(String packageIdText, HttpServletRequest request, HttpServletResponse response, WebUserVO user, Long gtuId, Integer gtuType) {
		PackageVO packageDetails = null;
		try {
			packageDetails = SecureMailAPI.getPackageDetails(packageIdText, true);
		}
		catch (DAOException e) {
			String remarks = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"), e.getMessage());
			// packageDetails is still null at this point, so the event carries no package, only
			// English remarks built from the exception message.
			GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, gtuType, gtuId, packageDetails, null, remarks);
			String errorMessage = WebClientMessages.getLocalizedString("error.attach.unknownPackage", request);
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, errorMessage));
			return null;
		}
		boolean found = false;
		for (PackageRecipientVO recipient : packageDetails.getRecipients()) {
			// Recipients are matched by user id, not by name or address; the first match ends the
			// search.
			if (recipient.getUserId() == user.getId()) {
				found = true;
				break;
			}
		}
		if (!found) {
			String errorMsg = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedNoRecipient");
			// Unlike the lookup failure, this event carries the loaded package, and the client
			// gets 403 rather than 400.
			GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(), request, gtuType, gtuId, packageDetails, null, errorMsg);
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return null;
		}
		return packageDetails;
	}
	
}
