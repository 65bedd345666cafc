package com.evtenia.ga.ws.rest.quickupload.handler;

import com.evtenia.commons.Message;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.WebClientWhenFileExists;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.WebClientUploadRequestProcessor;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessageHandler;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessageInfo;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.quickupload.parameter.QuickUploadParameters;

import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The QuickUploadApplication application handler.
 */
@RestPath("/*path")
@SupportedMethods(methods = { HTTPMethod.POST })
public class QuickUploadHandler extends AbstractHandler {
	/*
	 * The Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(QuickUploadHandler.class);

	/**
	 * The message handler
	 */
	private FileUploadMessageHandler messageHandler = FileUploadMessageHandler.getInstance();

	/**
	 * Process the request
	 * 
	 * @param method         The HTTP method
	 * @param request        The HTTP request
	 * @param response       The HTTP response
	 * @param pathParameters The servlet path parameters
	 * @param authAttributes The attributes that resulted from authenticating
	 *                       request.
	 * 
	 * @throws AuthorizationException If the user cannot access the data/method.
	 * @throws Throwable              If any other error occurs.
	 */
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParameters, Map<String, Object> authAttributes)
			throws AuthorizationException, Throwable {
		// Ensure the feature is enabled
		if (!GHTTPSSettings.getCurrentSettings().isQuickUploadsEnabled()) {
			// When disabled the reply is a plain 404, and because the return comes before the try,
			// no logout event is fired.
			writeResponse(response, 404, "");
			return;
		}

		// Prepare parameters
		QuickUploadParameters parameters = new QuickUploadParameters();
		parameters.setStartTime(System.currentTimeMillis());

		// Retrieve the session
		HttpSession session = request.getSession();
		// From here on the finally fires a logout event every time; when the user is missing it
		// logs a null user name.
		try {
			// Retrieve the web user
			WebUserVO webUser = (WebUserVO) authAttributes.get("webUser");
			// A missing user gets a 401 before any session attribute is set.
			if (webUser == null) {
				writeResponse(response, 401, RESTMessages.getString("error.unauthorized"));
				return;
			}

			// Add WebUserVO to session
			session.setAttribute("webUserVO", webUser);

			// Update the parameters user details for logging
			parameters.setUserName(webUser.getName());

			// Ensure secure folders are allowed and access permitted
			if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
				fireFileUploadEvent(request, false,
						new Message(RESTMessages.getString("error.unauthorized.secureFolders")), parameters);
				writeResponse(response, 403, RESTMessages.getString("error.permissionDenied"));
				return;
			}

			// Ensure there is no multipart content
			if (ServletFileUpload.isMultipartContent(request)) {
				// This handler is not concerned with multiparts or multiple attachments
				String message = FileUploadMessages.getEnglishString("error.multipartUploadNotSupported");
				fireFileUploadEvent(request, false, new Message(message), parameters);
				writeResponse(response, 400, message);
				return;
			}

			// Retrieve entire path, extract name and local path
			String path = pathParameters.get("path");
			// Example: for "a/b/report.txt" the folder is "a/b" and the name "report.txt"; a path
			// with no separator gives an empty folder.
			String fullPath = FilenameUtils.getPathNoEndSeparator(path);
			String fileName = FilenameUtils.getName(path);

			// Update the parameters so that file name is logged
			parameters.setFileName(fileName);

			// Add these objects to the session
			session.setAttribute(SessionAttributes.WEB_CLIENT_CWD.getAttributeKey(), fullPath);
			session.setAttribute(SessionAttributes.WHEN_FILE_EXISTS_ACTION.getAttributeKey(),
					WebClientWhenFileExists.OVERWRITE.toString());

			// Create the new file to be uploaded
			manageFileCreation(request, response, parameters);
		} catch (Throwable t) {
			// Anything not handled inside manageFileCreation ends as a 500 with a generic
			// upload-failed message.
			LOGGER.error(t.getMessage(), t);

			String message = FileUploadMessages.getEnglishString("error.uploadfailed");
			fireFileUploadEvent(request, false, new Message(message), parameters);
			writeResponse(response, 500, message);
		} finally {
			// Fire logout event
			String logoutMessage = MessageFormat.format(SecurityMessages.getSystemString("log.logout"),
					parameters.getUserName());
			GHTTPSEventUtilities.fireGhttpsLogoutEvent(GHTTPSService.getInstance(), request, System.currentTimeMillis(),
					parameters.getUserName(), session.getId(), logoutMessage);
		}
	}

	/**
	 * Indicates whether this handler needs to be authenticated using the generic
	 * authentication process.
	 * 
	 * @return True if quick uploads are enabled.
	 */
	@Override
	public boolean isGenericAuthentication() {
		return GHTTPSSettings.getCurrentSettings().isQuickUploadsEnabled();
	}

	/**
	 * Create the processor and start the file creation process
	 */
	private void manageFileCreation(HttpServletRequest request, HttpServletResponse response,
			QuickUploadParameters parameters) {
		// Create the WebClientUploadRequestProcessor
		WebClientUploadRequestProcessor uploadProcessor = new WebClientUploadRequestProcessor();
		uploadProcessor.setRequest(request);

		// Create the file item
		WebClientFileItem fileItem = null;
		try {
			// The item is built from the stored session folder and the parsed file name.
			fileItem = (WebClientFileItem) uploadProcessor.createFileItem("", "", false, parameters.getFileName());
			fileItem.setApplySizeLimit(true);
			parameters.setFileItem(fileItem);
		} catch (FileUploadException e) {
			// A failed upload attempt will throw an exception. Manage the error.
			FileUploadMessageInfo msgInfo = messageHandler.manageFailedUploadMessages(fileItem, e);
			fireFileUploadEvent(request, false, msgInfo.getEventMessage(), parameters);
			writeResponse(response, msgInfo.getStatusCode(), msgInfo.getClientMessage());
			return;
		}

		// Validate the FileItem by verifying such things as update file permissions,
		// read-only folders, and other file destination details.
		try {
			// Validation runs before any body bytes are read, so a refused target never consumes
			// the upload.
			uploadProcessor.validateFileItem(fileItem);
		} catch (FileUploadException e) {
			// A failed upload attempt will throw an exception. Manage the error.
			FileUploadMessageInfo msgInfo = messageHandler.manageFailedUploadMessages(fileItem, e);
			fireFileUploadEvent(request, false, msgInfo.getEventMessage(), parameters);
			writeResponse(response, msgInfo.getStatusCode(), msgInfo.getClientMessage());
			return;
		}

		// Ensure the file is not greater than maximum allowed
		long contentLength = request.getContentLength();
		long maxUploadSize = GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes();
		if (contentLength > maxUploadSize) {
			FileUploadBase.FileSizeLimitExceededException ex = new FileUploadBase.FileSizeLimitExceededException("",
					contentLength, maxUploadSize);
			FileUploadMessageInfo msgInfo = messageHandler.manageFailedUploadMessages(fileItem, ex);
			fireFileUploadEvent(request, false, msgInfo.getEventMessage(), parameters);
			writeResponse(response, msgInfo.getStatusCode(), msgInfo.getClientMessage());
			return;
		}

		// Get input and output streams
		ServletInputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = request.getInputStream();
			outputStream = fileItem.getOutputStream();

			// Copy stream and close the stream to flush output
			Streams.copy(inputStream, outputStream, false);
			IOUtils.closeQuietlyExceptICAP(outputStream);
		} catch (Exception e) {
			// A failed upload attempt will throw an exception. Manage the error.
			deleteFile(fileItem.getFile());
			FileUploadMessageInfo msgInfo = messageHandler.manageFailedUploadMessages(fileItem, e);
			fireFileUploadEvent(request, false, msgInfo.getEventMessage(), parameters);
			writeResponse(response, msgInfo.getStatusCode(), msgInfo.getClientMessage());
			return;
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}

		// Fire the event and return success status
		Message successMessage = messageHandler.manageSuccessfulUploadMessages(fileItem).getEventMessage();
		fireFileUploadEvent(request, true, successMessage, parameters);
		writeResponse(response, 200, "");
	}

	/**
	 * Deletes a file.
	 * 
	 * @param deleteTarget The file to delete (can be null).
	 */
	private void deleteFile(BaseFile deleteTarget) {
		try {
			// A null target is ignored, and errors are only logged so the caller's error reply
			// still goes out.
			if (deleteTarget == null) {
				return;
			} else if (deleteTarget.exists()) {
				// Delete the file/folder
				deleteTarget.delete();
			}
		} catch (Exception e1) {
			LOGGER.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Sends the response to the HTTP output stream
	 * 
	 * @param responseCode The response code
	 * @param message      The Message text
	 */
	private void writeResponse(HttpServletResponse response, int responseCode, String message) {
		response.setStatus(responseCode);
		RestHandlerServlet.writeOutput(response, message);
	}

	/**
	 * Sends the response to the HTTP output stream
	 * 
	 * @param responseCode The response code (500 if null)
	 * @param message      The Message (empty text if null)
	 */
	private void writeResponse(HttpServletResponse response, Integer responseCode, Message message) {
		// Example: a null code with a null message sends 500 with an empty body.
		int rs = responseCode != null ? responseCode : 500;
		String msg = message != null ? message.getSummary() : "";
		writeResponse(response, rs, msg);
	}

	/**
	 * Fires the upload file event
	 * 
	 * @param success    True if the file was uploaded successfully
	 * @param message    The message to be placed in the Event.
	 * @param parameters The parameters
	 */
	private void fireFileUploadEvent(HttpServletRequest request, boolean success, Message message,
			QuickUploadParameters parameters) {
		// Ensure there is a message
		if (message == null) {
			// Without a message no event is fired at all.
			return;
		}

		// Prepare the target file
		ServiceFile target = null;
		// The item is null when creation failed, so the event is then fired with no target file.
		if (parameters.getFileItem() != null) {
			target = (ServiceFile) parameters.getFileItem().getFile();
		}

		// Fire the event
		try {
			WebUserSession ghttpsSession = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
			if (success) {
				GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), ghttpsSession,
						parameters.getStartTime(), target, message.getSummary());
			} else {
				GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), ghttpsSession,
						parameters.getStartTime(), target, message.getSummary());
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
