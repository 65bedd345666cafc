/*
 * Handles a POST that uploads one or more files into a secure-form payload for a single
 * file-upload component, taking the form, payload and component ids from the path. process maps
 * every failure to a REST error response, and uploadAttachment does the checks in order: form
 * exists, caller is authenticated and allowed when the form is not public, payload belongs to the
 * form and, for non-public forms, to the caller. processMultiPartAttachments then streams each
 * multipart file part to encrypted, content-scanned storage under the payload directory and
 * records it. Nearly every rejection or failure also fires an upload-failed event, and each stored
 * file fires a success event.
 */
package com.evtenia.ga.ws.rest.sf.handler;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFFileType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.gofast.common.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/:formId/payload/:payloadId/:componentId/file")
@SupportedMethods(methods = { HTTPMethod.POST })
public class UploadUniqueAttachmentHandler extends  SecureFormAbstractHandler  {

	private static final Logger LOGGER = LoggerFactory.getLogger(UploadUniqueAttachmentHandler.class);

	// Login failures become 401 UNAUTHORIZED, a RestException is written with its own code, and
	// anything else is logged and answered with a generic 500 so internal details stay out of the
	// response.
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> context)
			throws AuthorizationException, Throwable { 
		try {
			uploadAttachment(request, response, pathParameters, context);
		} catch (BasicAuthenticationRequiredException e) {
			writeErrorResponse(response, new RestException(401, e.getMessage(), RestErrorStatus.UNAUTHORIZED.name()));
		} catch (UnexpectedLoginException e) {
			writeErrorResponse(response, new RestException(401, e.getMessage(), RestErrorStatus.UNAUTHORIZED.name()));
		} catch (RestException e) {
			writeErrorResponse(response, e);
		} catch (Throwable t) {
			LOGGER.error("Error uploading attachment using Secure Form Rest ", t);
			response.setStatus(500);
			String errorMessage = RESTMessages.getString("error.unexpected");
			writeErrorResponse(response, new RestException(500, errorMessage, RestErrorStatus.INTERNAL_ERROR.name()));
		}  		
	}

    public void uploadAttachment(HttpServletRequest request, HttpServletResponse response,
            Map<String, String> pathParameters, Map<String, Object> context) throws Throwable {
		// startTime is passed to every upload event so they carry the duration measured from the
		// start of the request.
		long startTime = System.currentTimeMillis(); 
		WebUserVO webUser = new WebUserVO();
		// Placeholder session with user id 0, an empty WebUserVO and the connection's addresses;
		// public forms keep it, and events fired before authentication use it.
		WebUserSession webUserSession = new WebUserSession(request.getSession().getId(), GHTTPSService
				.getInstance().getTrackingId(request.getSession().getId()), 0, "", webUser,
				request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(),
				null);
		String secureFormId = pathParameters.get("formId");
		SecureFormVO secureForm = getSecureForm(secureFormId);
		String payloadId = pathParameters.get("payloadId");
		String componentName = pathParameters.get("componentId");
		if (secureForm == null) {
			String message = RESTMessages.getString("error.formNotFound");
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
					getDomainId(null, webUser), startTime, message, payloadId, null, 0);
			throw new RestException(404, message, RestErrorStatus.NOT_FOUND.name());
		}
		// Only non-public forms need authentication; public forms go on with the placeholder user
		// and session built above.
		if (!secureForm.isPublicAccess()) {
			Map<String, Object> attributes = null;
			try {
				attributes = authenticate(request, response);
			} catch (BasicAuthenticationRequiredException e) {
				// Adds the Basic challenge header and 401 status before rethrowing, so process can
				// still write the error body.
				response.addHeader("WWW-Authenticate", "Basic");
				response.setStatus(401);
			throw e;
			}
			webUser = (WebUserVO) attributes.get("webUser");
			webUserSession = (WebUserSession) attributes.get("webUserSession");
			// Denied access is reported to the client as 404 with a generic message, while the
			// event records the form name.
			if (!validateSecureFormAccess(startTime, webUser, webUserSession, secureForm)) {
				String message = MessageFormat.format(RESTMessages.getString("log.secureform.noaccess"),
						secureForm.getName());
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
						getDomainId(null, webUser), startTime, message, payloadId, null, 0);
				throw new RestException(404, RESTMessages.getString("user.secureform.access"),
						RestErrorStatus.NOT_FOUND.name());
			}
		}
		// The fuller form is loaded only after the access check and is then validated for this
		// user and session.
		secureForm = getFullSecureForm(secureForm, webUser);
		validateSecureForm(startTime, webUser, webUserSession, secureForm);
		PayloadVO payload = SecureFormAPI.getPayloadDetails(payloadId);
		// A payload whose id comes back empty is treated as a server-side failure (500), not as a
		// client error.
		if (StringUtilities.isEmpty(payload.getPayloadId())) {
			String message = RESTMessages.getString("error.payload");
			throw new RestException(500, message, RestErrorStatus.INTERNAL_ERROR.name());
		}
		payload.setVariables(SecureFormAPI.getPayloadVariables(payload.getPayloadId())); 
		// The payload must be one of this form's.
		if (payload.getSecureFormId() != secureForm.getId()) {
			String message = RESTMessages.getString("error.formNotFound");
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
					getDomainId(null, webUser), startTime, message, payloadId, null, 0);
			throw new RestException(404, message, RestErrorStatus.NOT_FOUND.name());
		}
		if (!secureForm.isPublicAccess()) {
			// Ownership check: the payload's creator must match the caller's name, ignoring case;
			// a mismatch gets the same 404 as a missing form, so other users' payloads cannot be
			// told apart from missing ones.
			if (!payload.getCreatedBy().equalsIgnoreCase(webUser.getName())) {
				String message = RESTMessages.getString("error.formNotFound");
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
						getDomainId(null, webUser), startTime, message, payloadId, null, 0);
				throw new RestException(404, message, RestErrorStatus.NOT_FOUND.name());
			}
		}
        List<PayloadFileVO> files = processMultiPartAttachments(secureForm, payload, componentName, request, webUserSession);
		if(secureForm.getFileUploadComponents() !=null && secureForm.getFileUploadComponents().size() > 0) {
			for (ComponentVO component : secureForm.getFileUploadComponents().values()) {
				PayloadVariableVO payloadVariable = new PayloadVariableVO();
				payloadVariable.setComponentId(component.getComponentId());
				payloadVariable.setComponentLabel(component.getSettings().get(SFPropertyKey.LABEL.getKey()));
				payloadVariable.setFiles(files);
				payloadVariable.setPayloadId(payload.getPayloadId());
				payloadVariable.setType(SFComponentType.FILE_UPLOAD);
				payloadVariable.setVariableName(component.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				payload.getVariables().add(payloadVariable);
			}
		}
		// The modified date is updated only after all parts have been stored without an exception.
		SecureFormAPI.updatePayloadModifiedDate(payloadId);
		// The reply carries a success message and the payload's current status name, wrapped as
		// {data: {message, status}} for writeResponse.
		Attachment attachment = new Attachment();
		Data data = new Data(); 
		data.setMessage(RESTMessages.getString("info.saveSuccess"));
		data.setStatus(payload.getStatus().name()); 
		attachment.setData(data);
		writeResponse(response, attachment);  
	}
 
	// Returns one PayloadFileVO per stored file part, in the order the parts arrive; a request
	// with no parts yields an empty list. A RestException thrown inside is not caught by the outer
	// handler, so each rejection fires exactly one failure event.
	private List<PayloadFileVO> processMultiPartAttachments(SecureFormVO secureForm, PayloadVO payload, String componentId,
							 HttpServletRequest request, WebUserSession webUserSession)
			throws CryptoException, IOException, DAOException, FileSystemException, FileUploadException,
			NoSuchAlgorithmException, InvalidKeySpecException, RestException {
			long startTime = System.currentTimeMillis();
			List<PayloadFileVO> files = new ArrayList<PayloadFileVO>();
			PayloadFileVO payloadFile = new PayloadFileVO();
			// payloadFile is set up before the try so the outer catch can report the payload id
			// even if the first part fails.
			payloadFile.setPayloadId(payload.getPayloadId());
			String formFileFileIdentifier = "";
       try { 
		// The streaming API reads each part straight from the request body without buffering it to
		// temporary files, so a part must be consumed before the iterator moves on.
		ServletFileUpload upload = new ServletFileUpload();
		 
		// The component id from the path must name one of the form's file-upload components;
		// otherwise the request is rejected with 400 before the body is read.
		ComponentVO component = secureForm.getFileUploadComponents().get(componentId);
		if (component == null) {
			String message = RESTMessages.getString("invalid.upload.request");
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
					secureForm.getDomain().getId(), startTime, message, payload.getPayloadId(), null, 0);
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, message, RestErrorStatus.INVALID_ARGUMENT.name());
		}
		long maxFileUploadSize = getMaxAllowedSize(secureForm, component.getComponentId());
		// The limit applies to each file; exceeding it surfaces during the copy as a
		// FileUploadIOException wrapping FileSizeLimitExceededException, which is handled below.
		upload.setFileSizeMax(maxFileUploadSize); 
		FileItemIterator iter = upload.getItemIterator(request);  
		while (iter.hasNext()) {
			FileItemStream item = iter.next();
			// Only file parts are accepted; any plain form field makes the whole request a 400.
			if (item.isFormField()) {
				String message = RESTMessages.getString("invalid.upload.request");
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
						secureForm.getDomain().getId(), startTime, message, payload.getPayloadId(), null, 0);
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, message, RestErrorStatus.INVALID_ARGUMENT.name());
			}
			// Strips any client-side path, so a name like "C:\\docs\\a.txt" or "x/../a.txt"
			// becomes "a.txt" and cannot escape the component folder.
			String fileName = baseName(item.getName());
			// Names that reduce to nothing, "." or ".." would resolve to the folder itself or its
			// parent, so they are rejected.
			if (fileName != null && (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName))) {
				String message = RESTMessages.getString("invalid.upload.request");
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
						secureForm.getDomain().getId(), startTime, message, payload.getPayloadId(), null, 0);
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, message, RestErrorStatus.INVALID_ARGUMENT.name());
			}
			validateAttachments(webUserSession, secureForm, payload, fileName); 
			PayloadFileVO file = new PayloadFileVO();
			file.setFileName(fileName);
			ServiceFile payloadFolder = SecureFormAPI.getPayloadDirectory(payload);
			// Files are stored in payload directory / componentId / fileName, creating the
			// component folder on first use.
			ServiceFile secureFormDirectory = payloadFolder .resolve(componentId);
			
			if (!secureFormDirectory.exists()) {
				secureFormDirectory.mkdirs();
			}
			ServiceFile payloadAttachment = secureFormDirectory.resolve(fileName);
			InputStream in = null;
			OutputStream out = null;
			try {
				OutputStreamOptions options = new OutputStreamOptions(); 
				// Output is throttled, exempt from disk quota and encrypted with the payload's own
				// encryption info.
				options.setThrottled(true);
				options.setApplyDiskQuota(false); 
				options.setEncryptionInfo(payload.getEncryptionInfo());
				formFileFileIdentifier = null;
				ServiceTransferInfo transferInfo = null;
				// The transfer is attributed to the session's user id, or to user 0 when there is
				// no session.
				if (webUserSession != null) {
					transferInfo = new ServiceTransferInfo(fileName, 1,
							webUserSession.getUserId());
				} else {
					transferInfo = new ServiceTransferInfo(fileName, 1, 0);
				}
				payloadAttachment.setTransferInfo(transferInfo);
				try {
					// The stream is opened under the secure-forms content-scan scope, so stored
					// data goes through content scanning.
					out = StreamAPI.getOutputStream(payloadAttachment, webUserSession, options, GlobalContentScanService.SECURE_FORMS);
					in = item.openStream();
					FileUtilities.copy(in, out, false); 
				} finally {
					// Both streams are closed in finally so a failed copy does not leak them; the
					// input is closed first.
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietlyExceptICAP(out);
				}
 
			 	// The stored record takes its name and size from the written attachment, read
			 	// after the streams are closed.
			 	payloadFile = new PayloadFileVO();
				payloadFile.setComponentId(component.getComponentId());
				payloadFile.setFileName(payloadAttachment.getName());
				payloadFile.setFileSize(payloadAttachment.getSize());
				payloadFile.setFileType(SFFileType.INPUT);
				payloadFile.setPayloadId(payload.getPayloadId());
				payloadFile.setVariableName(component.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				} catch (FileUploadBase.FileUploadIOException e) {
					Throwable cause = e.getCause(); 
					String errorMessage = null;
					// A size-limit breach becomes 400 INVALID_FILE_SIZE, with the configured
					// maximum in the message; e.g. a 10 MB file against a 5242880-byte limit
					// reports 5242880.
					if (cause instanceof FileUploadBase.FileSizeLimitExceededException) {
						errorMessage = MessageFormat.format(RESTMessages.getString("invalid.file.upload.size"),
								String.valueOf(maxFileUploadSize));
						GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(),
								webUserSession, secureForm.getDomain().getId(), startTime, errorMessage,
								payload.getPayloadId(), payloadAttachment, payloadAttachment.getSize());
						throw new RestException(HttpServletResponse.SC_BAD_REQUEST, errorMessage,
								RestErrorStatus.INVALID_FILE_SIZE.name());
					}
				}  
 
			// Each file is inserted and announced as soon as it is stored, so earlier parts stay
			// recorded if a later part fails.
			SecureFormAPI.insertPayloadFile(payloadFile); 
			files.add(payloadFile);
			String message = MessageFormat.format(RESTMessages.getString("info.uploadFormFile"), fileName);
			GHTTPSEventUtilities.fireGhttpsUploadFormFileSuccessfulEvent(GHTTPSService.getInstance(), webUserSession,
					secureForm.getDomain().getId(), startTime, message, payloadFile.getPayloadId(), payloadAttachment,
					payloadAttachment.getSize());  	
		}  
		return files;
		} catch (CryptoException | IOException | DAOException | FileUploadException
					| FileSystemException e) {
				// Storage, crypto, DAO and parsing failures fire a failure event with the
				// exception's message and are then rethrown unchanged for process to turn into a
				// 500.
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), webUserSession,
						secureForm.getDomain().getId(), startTime, e.getMessage(), payloadFile.getPayloadId(),
						null, 0);
				throw e;
			}
	}

	// Cuts at the last '/' or '\\', whichever comes later; e.g. "a/b\\c.txt" gives "c.txt", a name
	// with neither gives the whole name back, and "dir/" gives "".
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

	// Returns the max file size of the first file-upload input whose id matches, or 0 when none
	// matches.
	private long getMaxAllowedSize(SecureFormVO secureForm, String componentId) {
		long size = 0;
		List<SFInputComponent> inputs = SFComponentFactory.getInputComponents(secureForm.getComponents());
		for (SFInputComponent input : inputs) {
			if (input instanceof SFFileUpload && input.getId().equals(componentId)) {
				size = ((SFFileUpload) input).getMaxFileSize();
				break;
			}
		}
		return size;
	}


	// Response body passed to writeResponse; it only holds the Data object.
	class Attachment {
		Data data = null;

		public Data getData() {
			return this.data;
		}

		public void setData(Data val) {
			this.data = val;
		}
	};

	// Carries the payload status name and the user-facing result message.
	class Data { 
		private String status = null;
		private String message = null;

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String val) {
			this.status = val;
		} 
		public String getMessage() {
			return this.message;
		}

		public void setMessage(String val) {
			this.message = val;
		}
	}

}
