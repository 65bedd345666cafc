/*
 * Accepts a multipart POST whose first part is JSON upload parameters and whose second part is the
 * file content, and writes that content into the session user's service file system. The request
 * is checked in a fixed order: secure-folder access, multipart format, JSON parsing, path
 * presence, path resolution with the inbound restriction, the when-file-exists mode, write or
 * overwrite permission, parent existence, file name, and the existing-file policy. Only then is
 * the content part streamed into a monitored, throttled output stream. Failures end with a
 * RestError response, and many also fire an upload-failed event. Success answers with full file
 * metadata or, when the parent folder can't be listed, a short JSON body.
 */
package com.evtenia.ga.ws.rest.files.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.ghttps.servlets.WhenFileExists;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.ItemUpload;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.UploadParameters;
import com.evtenia.ga.ws.rest.files.parameter.UploadResponseParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/upload")
@SupportedMethods(methods = HTTPMethod.POST)
public class UploadHandler extends AbstractHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(UploadHandler.class);
	/**
	 * Used when the request gives no when-file-exists value, so an existing target is kept and the
	 * upload goes to an auto-renamed file.
	 */
	private static final WhenFileExists DEFAULT_WFE = WhenFileExists.RENAME;

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParameters, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		// Passed to each upload-failed and upload-successful event fired below.
		final long start = System.currentTimeMillis();

		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,
					new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}

		ItemUpload itemUpload = null;
		FileItemIterator itemIterator = null;
		FileItemStream jsonParameters = null;
		OutputStream oStream = null;
		InputStream webC = null;
		UploadParameters parameters = null;

		if (!ServletFileUpload.isMultipartContent(request)) {
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(
					RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("error.multipartRequired")));
			return;
		}

		// Authentication must have stored the user under "webUserVO"; without it the next line
		// throws a NullPointerException.
		WebUserVO sessionWebUser = (WebUserVO) attributes.get("webUserVO");
		ServiceFileSystem fs = sessionWebUser.getFileSystem();

		WebUserSession session = GHTTPSEventUtilities.getGhttpsWebUserVOSession(request, sessionWebUser);

		itemUpload = new ItemUpload();
		// configured limit is in megabytes
		long maxFileSize = 1048576L * GHTTPSSettings.getCurrentSettings().getMaxUploadFileSize();
		// For example, a setting of 100 gives 104857600 bytes, the same value the size-limit error
		// below reports.
		itemUpload.setFileSizeMax(maxFileSize);
		itemIterator = itemUpload.getItemIterator(new ServletRequestContext(request));
		// The iterator streams the request, so the JSON part must come first; the content part is
		// read later by a second next() call.
		jsonParameters = itemIterator.next();

		try {
			// With this naming policy a Java field such as whenFileExists is read from the JSON
			// key when_file_exists.
			parameters = inflateJSON(jsonParameters.openStream(), UploadParameters.class,
					FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		} catch (IOException | JsonSyntaxException e) {
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}

		// An empty path is rejected before any lookup, so the failure event gets a null file.
		if (StringUtilities.isEmpty(parameters.getPath())) {
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, null,
					"Path parameter is missing");
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(
					RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));
			return;

		}

		ServiceFile f = null;
		GHTTPSService svc = GHTTPSService.getInstance();
		try {
			// A ServiceException from either the lookup or the inbound check is reported as an
			// inbound restriction; if the lookup threw, f is still null in the event.
			f = fs.getFile(parameters.getPath());
			ServiceUtilities.validateInboundDirectoryRestriction(sessionWebUser, svc,
					f.getServiceFileInfo().getVirtualPath());
		} catch (ServiceException e) {
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(svc, session, start, f, e.getMessage());
			String message = MessageFormat.format(RESTMessages.getString("error.restrictedToInbound"), "inbound");
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.RESTRICTED_TO_INBOUND, message));
			return;
		} catch (Throwable e) {
			LOGGER.error("Error uploading file: " + e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
					e.getMessage());
			String message = MessageFormat.format(RESTMessages.getString("error.invalidPath"), parameters.getPath());
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}

		WhenFileExists wfe = DEFAULT_WFE;
		try {
			// A blank value keeps RENAME; a value parse rejects throws IllegalArgumentException,
			// which is answered below with 400.
			if (!StringUtilities.isEmpty(parameters.getWhenFileExists())) {
				wfe = WhenFileExists.parse(parameters.getWhenFileExists());
			}
		} catch (IllegalArgumentException e) {
			LOGGER.error("Error uploading file: " + e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
					e.getMessage());
			String message = MessageFormat.format(RESTMessages.getString("error.invalidWFE"),
					parameters.getWhenFileExists());
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
			return;
		}

		// Captured once: after an auto-rename f points to a new file, but fileExists still
		// describes the requested one.
		boolean fileExists = f.exists();
		// The branch is entered when the target exists and the mode is not RENAME, or when writing
		// is allowed. For example, a new file without write permission, or an existing file with
		// RENAME and no write permission, goes to the write-denied branch, while an existing file
		// with OVERWRITE continues to the overwrite check.
		if (fileExists && (!fileExists || wfe != WhenFileExists.RENAME) || f.getServiceFileInfo().isWriteAllowed()) {
			// Overwriting an existing file needs its own overwrite permission, separate from write
			// permission.
			if (fileExists && wfe == WhenFileExists.OVERWRITE && !f.getServiceFileInfo().isOverwriteAllowed()) {
				GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
						"Overwrite permission denied");
				writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(
						RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
				return;
			} else {
				ServiceFile parent = f.getParentFile();
				// No missing folder is created, and this rejection fires no failure event.
				if (!parent.exists()) {
					String message = MessageFormat.format(RESTMessages.getString("error.parentDoesNotExist"),
							parent.getServiceFileInfo().getVirtualPath());
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
							new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, message));
					return;
				}

				try {
					// The name is checked against the service's file-name rules before any content
					// is read.
					ServiceUtilities.validateFileName(GHTTPSService.getInstance(), f.getName());
				} catch (ServiceException e) {
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
							e.getMessage());
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
							new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, e.getMessage()));
					return;
				}

				String message = null;
				Message.Severity messageStatus = null;
				if (fileExists) {
					// RENAME swaps f for a new target from autoRename, so the rest of the method
					// writes and reports that file.
					if (wfe == WhenFileExists.RENAME) {
						f = ServiceFileSystemUtilities.autoRename(f);
						message = FileUploadMessages.getLocalizedString("warn.renamed", request);
						messageStatus = Message.Severity.WARN;
					} else if (wfe == WhenFileExists.ERROR) {
						message = MessageFormat.format(RESTMessages.getString("error.uploadWhenFileExistsError"),
								parameters.getPath());
						writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(
								RestErrorStatus.UPLOAD_WHEN_FILE_EXISTS_ERROR, message));
						return;
					} else if (wfe == WhenFileExists.SKIP) {
						message = MessageFormat.format(RESTMessages.getString("info.uploadWhenFileExistsSkip"),
								parameters.getPath());
						writeErrorResponse(response, HttpServletResponse.SC_OK,
								new RestError(RestErrorStatus.UPLOAD_WHEN_FILE_EXISTS_SKIP, message));
						return;
					} else {
						message = FileUploadMessages.getLocalizedString("warn.overwritten", request);
						messageStatus = Message.Severity.WARN;
					}
				} else {
					message = FileUploadMessages.getLocalizedString("info.success", request);
					messageStatus = Message.Severity.INFO;
				}

				// Fired only once every check has passed, before any content is read.
				GHTTPSEventUtilities.fireGhttpsBeforeUploadEvent(GHTTPSService.getInstance(), request, f);

				try {
					// The second multipart item is the file content, read straight from the
					// request while it is copied.
					webC = itemIterator.next().openStream();
					OutputStreamOptions osOptions = new OutputStreamOptions();
					// Append is off, so the written content replaces any existing content instead
					// of adding to it.
					osOptions.setAppend(false);
					osOptions.setMonitored(true);
					osOptions.setThrottled(true);
					// The encryption settings are looked up for the target file, so content
					// written into an encrypted folder follows that folder's settings.
					osOptions.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(f));
					f.setTransferInfo(new ServiceTransferInfo(f.getName(), 1,
							session.getUserId()));
					oStream = StreamAPI.getOutputStream(f, session, osOptions,
							GlobalContentScanService.SECURE_FOLDERS);
					try {
						// Both streams are closed in finally even when the copy fails; the success
						// event follows only if copying and closing raise nothing.
						FileUtilities.copy(webC, oStream, false);
					} finally {
						IOUtils.closeQuietly(webC);
						IOUtils.closeQuietlyExceptICAP(oStream);
					}
					GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), session, start, f,
							"File uploaded successfully");

					// Full metadata is returned only if the parent folder may be listed; otherwise
					// the body carries just the name, message and status.
					if (f.getParentFile().getServiceFileInfo().isListFolderAllowed()) {
						UploadResponseParameters rp = new UploadResponseParameters();
						rp.setName(f.getName());
						rp.setPath(f.getServiceFileInfo().getVirtualPath());
						rp.setFilePermissions(f.getServiceFileInfo().getFilePermissions());
						rp.setFolderPermissions(f.getServiceFileInfo().getFolderPermissions());
						rp.setDirectory(f.isDirectory());
						rp.setLength(f.getSize());
						rp.setLastModified(
								DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(f.getLastModifiedMillis())));
						rp.setVirtual(f instanceof ServiceVirtualFile);
						rp.setMessage(message);
						rp.setMessageStatus(messageStatus);
						writeResponse(response, rp);
					} else {
						constructGenericResponse(response, f.getName(), message, messageStatus);
					}
				} catch (FileUploadBase.FileUploadIOException | FileUploadException e) {
					// The size-limit exception may come directly or as the cause of the wrapper,
					// so both are checked. For example, a 100 MB limit yields a message with the
					// file name and "104857600". Otherwise the cause's message is used if there is
					// a cause, else the exception's own message.
					Throwable rootCause = e.getCause();
					String readableError = null;
					if (e instanceof FileUploadBase.FileSizeLimitExceededException
							|| (rootCause instanceof FileUploadBase.FileSizeLimitExceededException)) {
						readableError = MessageFormat.format(WebClientMessages.getEnglishString("error.exceedsMaxSize"),
								f.getName(), String.valueOf(maxFileSize));
					} else if (rootCause == null) {
						readableError = e.getMessage();
					} else {
						readableError = rootCause.getMessage();
					}
					LOGGER.error("Failed to upload file: " + readableError, e);
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
							readableError);
					writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							new RestError(RestErrorStatus.INTERNAL_ERROR, readableError));
				} catch (DiskQuotaException e) {
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
							e.getMessage());
					writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
							new RestError(RestErrorStatus.DISK_QUOTA_EXCEEDED,
									RESTMessages.getString("error.diskQuotaExceeded")));
				} catch (FileSystemException | IOException fse) {
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
							fse.getMessage());
					writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
				} 
				// Each outcome above has already written its response, so nothing more is sent.
				return;
			}
		} else {
			// Reached for a new file, or an existing file with RENAME, when write permission is
			// missing.
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), session, start, f,
					"Write permission denied");
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
	}

	/**
	 * Writes a 200 JSON object with name, message and message_status, encoded as UTF-8.
	 * messageStatus must be non-null, which every path reaching the call ensures. Write errors are
	 * only logged because the status has already been set.
	 */
	private void constructGenericResponse(HttpServletResponse response, String fileName, String message,
			Message.Severity messageStatus) {
		response.setContentType("application/json");
		response.setStatus(HttpServletResponse.SC_OK);
		OutputStream os = null;
		try {
			os = response.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			JsonWriter jw = new JsonWriter(new OutputStreamWriter(bos, "UTF-8"));
			jw.beginObject();
			jw.name("name");
			jw.value(fileName);
			jw.name("message");
			jw.value(message);
			jw.name("message_status");
			jw.value(messageStatus.toString());
			jw.endObject();
			// Closing the writer flushes its buffer and the BufferedOutputStream; without it the
			// body could stay unsent. The finally block then closes the servlet stream quietly.
			jw.close();
		} catch (Throwable e) {
			LOGGER.error("Error writing output message", e);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
}
