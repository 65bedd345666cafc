/*
 * Serves GET, PUT and DELETE on one draft package named by the packageId path parameter. process
 * runs a fixed chain of guards: secure mail enabled, send permission of the web user taken from
 * the request data map, ownership of the package, and draft status. Any failing guard ends the
 * request before dispatch. GET writes the draft through buildDraftPackageResponse and DELETE hands
 * it to deletePackage. PUT parses a JSON body, validates it, copies the fields it supplies onto
 * the loaded PackageVO and saves it through SecureMailAPI.updatePackage.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.CreatePackageParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SingleMessageResponseParameters;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/draft/:packageId")
@SupportedMethods(methods={HTTPMethod.GET,HTTPMethod.PUT,HTTPMethod.DELETE})
public class DraftPackageHandler extends AbstractSecureMailHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(DraftPackageHandler.class);
	
	@Override
	public void process(HTTPMethod requestType,HttpServletRequest request,HttpServletResponse response,Map<String, String> pathParams,Map<String, Object> data) throws AuthorizationException,Throwable {
		// The guards run in this order because each later one needs an earlier result: the user is
		// needed for the permission and ownership checks, and the package for the draft check.
		if(!this.validateSecureMailEnabled(request, response)) {
			return;
		}
		
		WebUserVO user=(WebUserVO)data.get("webUserVO");
		if(!this.validateSendMailPermission(response, user)) {
			return;
		}
		
		PackageVO pkg=this.validatePackageOwner(pathParams.get("packageId"), response, request, user, true);
		// A null package means the ownership check failed, so nothing below runs.
		if(pkg==null) {
			return;
		}
		
		if(!this.isDraft(pkg, response)) {
			return;
		}
		
		if(requestType.equals(HTTPMethod.GET)) {
			handleGetPackage(request,response,pkg);
			
		} else if(requestType.equals(HTTPMethod.PUT)) {
			handleUpdatePackage(request,response,user,pkg);
			
		}  else if(requestType.equals(HTTPMethod.DELETE)) {
			deletePackage(pkg, request, response);
			
		} else {
			// Reached only by a method other than GET, PUT or DELETE, which is answered with 405.
			this.writeErrorResponse(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, new RestError(RestErrorStatus.INVALID_OPTION, RESTMessages.getString("error.methodNotAllowed")));
		}
	}
	
	// Works as a partial update in two phases. Up to the REQUEST_FILES checks it only validates,
	// returning 400 on the first failure, so the draft is left unmodified unless every check
	// passes. After that, only fields present in the body overwrite the draft.
	private void handleUpdatePackage(HttpServletRequest request,HttpServletResponse response,WebUserVO user,PackageVO draft) {
		if(!this.isContentTypeJSON(request)) {
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.contentType")));
			return;
		}
		
		CreatePackageParameters params=null;
		try {
			// JSON keys use lower case with underscores, so for example the key to_address fills
			// the field toAddress.
			params=this.inflateJSON(request.getInputStream(), CreatePackageParameters.class,FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
			
		} catch (IOException | JsonSyntaxException e) {
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.json")));
			return;
		}
		
		try {
			validateInputTypes(params,request.getLocale());
			
		} catch(ValidationException e) {
			// With several validation messages the error carries a list of their summaries;
			// otherwise it carries the first summary as a single string.
			if(e.getMessages().size()>1) {
				List<String> messages=new ArrayList<String>();
				for(Message msg : e.getMessages()) {
					messages.add(msg.getSummary());
				}
				
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, messages));
			} else {
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, e.getMessages().get(0).getSummary()));	
			}
			return;
		}
		
		// packageType may be omitted. When given, it must parse to the draft's existing type, so a
		// PUT can never change the type of a draft.
		if(params.getPackageType()!=null &&
				!draft.getPackageType().equals(PackageType.parse(params.getPackageType()))) {
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("error.changePackageType")));
			return;
		}
		
		// For REQUEST_FILES drafts these three options are rejected whenever they are non-empty,
		// even if the value is "false".
		if(draft.getPackageType().equals(PackageType.REQUEST_FILES)) {
			if(StringUtilities.isNotEmpty(params.getMaxDownloads())) {
				String msg=SecureMailMessages.getString("error.noMaxDownloadOnRequest",request.getLocale());
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, msg));
				return;
			}
			
			if(StringUtilities.isNotEmpty(params.getReadReceipt())) {
				String msg=SecureMailMessages.getString("error.noReceiptOnRequest",request.getLocale());
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, msg));
				return;
			}
			
			if(StringUtilities.isNotEmpty(params.getReplyAllowed())) {
				String msg=SecureMailMessages.getString("error.noReplyOnRequest",request.getLocale());
				this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, msg));
				return;
			}
		}
		
		// Text fields are replaced whenever they are non-null, so an empty string clears them,
		// while a missing key leaves them unchanged.
		if(params.getSubject()!=null) {
			draft.setSubject(params.getSubject());
		}
		
		if(params.getMessage()!=null) {
			draft.setMessage(params.getMessage());
		}
		
		if(params.getToAddress()!=null) {
			draft.setToAddress(params.getToAddress());
		}
		
		if(params.getCcAddress()!=null) {
			draft.setCcAddress(params.getCcAddress());
		}
		
		if(params.getBccAddress()!=null) {
			draft.setBccAddress(params.getBccAddress());
		}
		
		// The sender is reset to the caller's email on every update, whatever the body contains.
		draft.setFromAddress(user.getEmail());
		if(params.getReadReceipt()!=null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case. Any other
			// string, such as "yes" or "", stores false.
			boolean receipt=Boolean.parseBoolean(params.getReadReceipt());
			draft.setNotifyWhenRead(receipt);
		}
		
		if(params.getReplyAllowed()!=null) {
			boolean allowed=Boolean.parseBoolean(params.getReplyAllowed());
			draft.setReplyAllowed(allowed);
		}
		draft.setModifiedOn(new Timestamp(System.currentTimeMillis()));
		
		// These options are skipped when null or empty, unlike the text fields above, so an empty
		// string cannot clear them.
		if(!StringUtilities.isEmpty(params.getProtectionLevel())) {
			draft.setProtectionLevel(ProtectionLevel.parse(params.getProtectionLevel()));
		}
		
		if(!StringUtilities.isEmpty(params.getExpiresAfter())) {
			draft.setExpiresAfterDays(Integer.parseInt(params.getExpiresAfter()));
		}
		
		if(!StringUtilities.isEmpty(params.getPasswordGeneration())) {
			draft.setPasswordGeneration(PasswordGeneration.parse(params.getPasswordGeneration()));
		}
		
		if(!StringUtilities.isEmpty(params.getPassword())) {
			draft.setPassword(params.getPassword());
		}
		
		if(!StringUtilities.isEmpty(params.getPasswordNotification())) {
			draft.setPasswordNotificationOptionCode(params.getPasswordNotification());
		}
		
		// This check runs after the protection level has been applied, so it sees the requested
		// level. For example, protection_level set to certified delivery with max_downloads "5"
		// stores -1 and ignores the 5.
		if(draft.getProtectionLevel()==ProtectionLevel.CERTIFIED_DELIVERY) {
			draft.setMaxDownloads(-1);
		} else {
			if(!StringUtilities.isEmpty(params.getMaxDownloads())) {
				draft.setMaxDownloads(Integer.parseInt(params.getMaxDownloads()));
			}
		}
		
		// A DAOException is logged in full, but the client gets only a generic 500 message. On
		// success the reply is a single localized confirmation.
		try {
			SecureMailAPI.updatePackage(draft);
			
			SingleMessageResponseParameters smrParams=new SingleMessageResponseParameters();
			smrParams.setMessage(SecureMailMessages.getLocalizedString("info.draftUpdated", request));
			
			this.writeResponse(response, smrParams);
			
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			
			this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
		}
	}
	
	private void handleGetPackage(HttpServletRequest request,HttpServletResponse response,PackageVO draft) {
		// The draft already passed every guard in process, so it is written without further
		// checks.
		this.writeResponse(response, this.buildDraftPackageResponse(draft));
	}
	
	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
}
