package com.evtenia.ga.ws.rest.quickdownload.handler;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The QuickDownloadApplication application handler.
 */
@RestPath("/*path")
@SupportedMethods(methods = { HTTPMethod.GET })
public class QuickDownloadHandler extends AbstractHandler {
	/**
	 * The Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(QuickDownloadHandler.class);

	/**
	 * The content type used for downloads.
	 */
	private static final String DEFAULT_CONTENT_TYPE = "application/force-download";

	/**
	 * The content disposition format
	 */
	private static final String DEFAULT_CONTENT_DISPOSITION = "attachment; filename=\"{0}\"";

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
		// Ensure the feature is allowed
		GHTTPSSettings currentSettings = GHTTPSSettings.getCurrentSettings();
		// Both switches must be on, matching isGenericAuthentication; when either is off the
		// request gets a bare 404 with no event fired.
		if (!currentSettings.isQuickDownloadsEnabled() || !currentSettings.isAllowBasicAuthQuickDownloads()) {
			response.setStatus(404);
			RestHandlerServlet.writeOutput(response, "");
			return;
		}

		// Begin transaction
		long start = System.currentTimeMillis();

		// Retrieve web user of the authenticated session
		WebUserVO webUser = (WebUserVO) authAttributes.get("webUser");

		// Retrieve service file system
		ServiceFileSystem sfs = webUser.getFileSystem();

		// Prepare the session
		WebUserSession ghttpsSession = GHTTPSEventUtilities.getGhttpsWebUserVOSession(request, webUser);
		// The web user is stored in the session so later session-based lookups in this request see
		// the same user.
		request.getSession().setAttribute("webUserVO", webUser);

		// The outer finally fires a logout event on every path past this point, including each
		// early return and any thrown error.
		try {
			// Ensure secure folders are allowed and access permitted
			if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
				// Refusals answer 404 with an empty body rather than a permission status, so
				// clients get the same reply whether the file is missing or forbidden.
				String message = RESTMessages.getString("error.unauthorized.secureFolders");
				fireDownloadFailedEvent(message, ghttpsSession, start, null);
				response.setStatus(404);
				RestHandlerServlet.writeOutput(response, "");
				return;
			}

			// Retrieve file path
			String path = pathParameters.get("path");

			// Get the file
			ServiceFile dsFile = null;
			// Any failure to resolve the path is reported as file-not-found; dsFile is still null
			// here, so the failure event carries no file.
			try {
				dsFile = sfs.getFile(path, false);
			} catch (Throwable t) {
				LOGGER.error("Error downloading file: " + t.getMessage(), t);

				String message = MessageFormat.format(RESTMessages.getString("error.download.fileNotFound"), path);
				fireDownloadFailedEvent(message, ghttpsSession, start, dsFile);
				response.setStatus(404);
				RestHandlerServlet.writeOutput(response, "");
				return;
			}

			// Ensure download is allowed
			if (!dsFile.getServiceFileInfo().isDownloadAllowed()) {
				String message = MessageFormat.format(RESTMessages.getString("error.download.permissionDenied"), path);
				fireDownloadFailedEvent(message, ghttpsSession, start, dsFile);
				response.setStatus(404);
				RestHandlerServlet.writeOutput(response, "");
				return;
			}

			InputStream is = null;
			try {
				// Ensure file exist
				if (!dsFile.exists() || !dsFile.isFile()) {
					String message = MessageFormat.format(RESTMessages.getString("error.download.fileNotFound"), path);
					fireDownloadFailedEvent(message, ghttpsSession, start, dsFile);
					response.setStatus(404);
					RestHandlerServlet.writeOutput(response, "");
					return;
				}

				// Fire before download event
				GHTTPSEventUtilities.fireGhttpsBeforeDownloadEvent(GHTTPSService.getInstance(), request, dsFile);

				// Prepare response
				String fileName = dsFile.getName();
				// Headers must be set before the copy starts writing the body, because once the
				// response is committed they can no longer change. A name holding a double quote
				// would end the quoted filename early.
				response.setHeader("Content-Disposition",
						MessageFormat.format(DEFAULT_CONTENT_DISPOSITION, fileName));
				response.setContentType(DEFAULT_CONTENT_TYPE);
				// The declared length comes from the stored file size; if the stream yields a
				// different byte count, for example after decryption, the client sees a length
				// mismatch.
				response.setHeader("Content-Length", String.valueOf(dsFile.length()));

				// Apply serviceTransferInfo
				ServiceTransferInfo serviceTransferInfo = new ServiceTransferInfo(dsFile, 1, webUser.getId());
				// Transfer info is attached before the stream is opened so the monitored stream
				// can report against this user's transfer.
				dsFile.setTransferInfo(serviceTransferInfo);

				// Apply Cryptography info to create appropriate input stream for file
				InputStreamOptions options = new InputStreamOptions();
				options.setMonitored(true);
				options.setThrottled(true);
				// The stream is opened with the folder's encryption info, so files in encrypted
				// folders are served decrypted.
				options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(dsFile));

				// Get the file input stream & copy it to the response output stream
				is = dsFile.getInputStream(options);
				FileUtilities.copy(is, response.getOutputStream());

				// Fire success event
				GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(GHTTPSService.getInstance(), ghttpsSession,
						start, dsFile, "File was downloaded");
			} catch (IOException | FileSystemException ioe) {
				LOGGER.error("Error downloading file: " + ioe.getMessage(), ioe);

				String message = MessageFormat.format(RESTMessages.getString("error.download.fileDownloadFailed"),
						path);
				fireDownloadFailedEvent(message, ghttpsSession, start, dsFile);
				// If the copy has already sent bytes, the response may be committed, and this
				// status and empty body may not reach the client.
				response.setStatus(404);
				RestHandlerServlet.writeOutput(response, "");
			} finally {
				// Ensure that the stream is closed
				IOUtils.closeQuietly(is);
			}
		} finally {
			// Fire logout event
			String sessionId = request.getSession().getId();
			// The logout message names the user from the authentication attributes, so it is
			// written even when the download failed.
			String logoutMessage = MessageFormat.format(SecurityMessages.getSystemString("log.logout"),
					webUser.getName());
			GHTTPSEventUtilities.fireGhttpsLogoutEvent(GHTTPSService.getInstance(), request, System.currentTimeMillis(),
					webUser.getName(), sessionId, logoutMessage);
		}
	}

	/**
	 * Indicates whether this handler needs to be authenticated using the generic
	 * authentication process.
	 * 
	 * @return True if quick downloads and basic authentication for quick
	 *         downloads are enabled.
	 */
	@Override
	public boolean isGenericAuthentication() {
		GHTTPSSettings currentSettings = GHTTPSSettings.getCurrentSettings();
		return currentSettings.isQuickDownloadsEnabled() && currentSettings.isAllowBasicAuthQuickDownloads();
	}

	/**
	 * Fires a download failed event.
	 * 
	 * @param message       The message to be placed in the Event.
	 * @param ghttpsSession The session connection information.
	 * @param start         The download attempt start time.
	 * @param dsFile        The target service file (or null for none).
	 */
	private void fireDownloadFailedEvent(String message, WebUserSession ghttpsSession, long start, ServiceFile dsFile) {
		// A failure while firing the event is only logged, so it never replaces the 404 that the
		// caller sends next.
		try {
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), ghttpsSession, start, dsFile,
					message);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
