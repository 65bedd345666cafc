/*
 * Accepts a single multipart file upload into the user's service file system. doPost checks login
 * and secure-folder access, then streams the parts in request order. The "to", "append" and
 * "transferMode" form fields set the target file, the append flag and the ASCII conversion flag.
 * The first file part is checked against write, append or overwrite permission, copied to the
 * target through StreamAPI and answered with 200. Each failure fires an upload-failed event and
 * sends a numeric status with a message; exceptions land in the outer catch with 500, where
 * getLoggedFile chooses the file the event names.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.FromNetASCIIInputStream;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Upload servlet
 */
public class Upload2Servlet extends HttpServlet {
	private static final long serialVersionUID = 3572565579519661591L;

	private static final Logger LOGGER = LoggerFactory.getLogger(Upload2Servlet.class);

	/**
	 * Constructor for Upload2Servlet.
	 */
	public Upload2Servlet() {
		super();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Start time handed to every event this request fires.
		long timeMillis = System.currentTimeMillis();
		Locale locale = SystemInfo.getAdminInterfaceLocale();
		String fileName = null;
		// Request character encoding, used only to decode the "to" field; the other fields are
		// read with the default charset.
		String encoding = request.getCharacterEncoding();
		boolean binary = false;
		boolean authenticated = GHTTPSServletUtilities.isAuthenticated(request);
		if (!authenticated) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService
					.getInstance(), request, timeMillis, com.evtenia.dpa.services.Command.UPLOAD
					.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530,
					GDXMessages.getNotLoggedInMessage(locale));
			return;
		}
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			GHTTPSServletUtilities.sendResponse(response, 550,
					GDXMessages.getPermissionDeniedError(locale));
			return;
		}
		WebUserSession wus = GHTTPSEventUtilities
				.getGhttpsWebUserSession(request);
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) {
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService
					.getInstance(), wus, timeMillis, null,
					"Request is not multi-part");
			GHTTPSServletUtilities.sendResponse(response, 513,
					GDXMessages.getNotMultipartRequestError(locale));
			return;
		}
		ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
		// Built without a file item factory, so getItemIterator streams parts in the order the
		// client sent them. "to", "append" and "transferMode" only take effect if they come before
		// the file part, because the method returns once that part is handled.
		ServletFileUpload servletFileUpload = new ServletFileUpload();
		// The setting is in megabytes: 10 gives 10 * 1024 * 1024 = 10485760 bytes. The limit
		// applies to each file part and is enforced while the part is read, surfacing as a
		// FileUploadIOException during the copy.
		long max = 1024L * 1024 * GHTTPSSettings.getCurrentSettings()
				.getMaxUploadFileSize();
		servletFileUpload.setFileSizeMax(max);
		ServiceFile destination = null;
		String destinationPath = null;
		boolean append = false;
		try {
			FileItemIterator iter = servletFileUpload
					.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();
				if (!item.isFormField()) // file
				{
					if (fileName != null) {
						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								null, "Invalid request. Too many files sent");
						GHTTPSServletUtilities.sendResponse(response, 510,
								GDXMessages.getBadRequestError(locale));
						return;
					}
					// No usable "to" field arrived before the file part; a blank "to" value also
					// leaves destination null.
					if (destination == null) {
						String message = GDXMessages
								.getParameterRequiredError(locale, "to");
						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								null, message);
						GHTTPSServletUtilities.sendResponse(response,510,message);
						return;
					}
					// A new file needs write permission; an existing one needs append permission
					// when append was requested and overwrite permission otherwise.
					boolean exists = destination.exists();
					if (!exists
							&& !destination.getServiceFileInfo()
									.isWriteAllowed()) {
						GHTTPSEventUtilities
								.fireGhttpsUploadFailedEvent(GHTTPSService
										.getInstance(), wus, timeMillis,
										destination, "Write permission denied");
						GHTTPSServletUtilities.sendResponse(response, 550,
								GDXMessages.getPermissionDeniedError(locale));
						return;
					}
					if (exists) {
						if (append) {
							if (!destination.getServiceFileInfo()
									.isAppendAllowed()) {
								GHTTPSEventUtilities
										.fireGhttpsUploadFailedEvent(
												GHTTPSService.getInstance(), wus,
												timeMillis, destination,
												"Append permission denied");
								GHTTPSServletUtilities
										.sendResponse(response,550,GDXMessages
												.getPermissionDeniedError(locale));
								return;
							}
						} else if (!destination.getServiceFileInfo()
								.isOverwriteAllowed()) {
							GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
									GHTTPSService.getInstance(), wus,
									timeMillis, destination,
									"Overwrite permission denied");
							GHTTPSServletUtilities.sendResponse(response, 550,
									GDXMessages
											.getPermissionDeniedError(locale));
							return;
						}
					}
					// getName drops any directory part the client sent, with either slash style,
					// so "C:\docs\a.txt" becomes "a.txt". The name is only validated and used in
					// messages; the bytes go to destination.
					fileName = FilenameUtils.getName(item.getName());
					if (StringUtilities.isEmpty(fileName)) {
						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								null, "Invalid request. No file name found");
						GHTTPSServletUtilities.sendResponse(response,510,
										GDXMessages.getBadRequestError(locale));
						return;
					}
					try {
						ServiceUtilities.validateFileName(GHTTPSService
								.getInstance(), fileName);
					} catch (ServiceException e) {
						// Rethrown so the outer catch fires the failure event and answers 500 with
						// the validation message.
						throw new ServletValidationException(e.getMessage(), e);
					}
					GHTTPSEventUtilities.fireGhttpsBeforeUploadEvent(
							GHTTPSService.getInstance(), request, destination);
					try {
						InputStream is = item.openStream();
						// "binary" is set when transfer mode "A" (ASCII) was requested
						if (binary) {
							is = new FromNetASCIIInputStream(is);
						}
						OutputStreamOptions oso = new OutputStreamOptions();
						oso.setAppend(append);
						oso.setMonitored(true);
						oso.setThrottled(true);
						// Encryption settings looked up for destination go to StreamAPI together
						// with the append, monitoring and throttling options.
						oso.setEncryptionInfo(EncryptedFolderCache
								.getInstance().getEncryptionInfo(destination));
						destination.setTransferInfo(new ServiceTransferInfo(
								destination.getName(),
								1, wus
										.getUserId()));
						OutputStream os = StreamAPI.getOutputStream(destination, wus,
								oso, GlobalContentScanService.SECURE_FOLDERS);
						try {
							FileUtilities.copy(is, os, false);
						} finally {
							IOUtils.closeQuietly((Closeable) is);
							IOUtils.closeQuietlyExceptICAP(os);
						}
						GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								destination, "File uploaded successfully in "
										+ (binary ? "ASCII mode" : "binary mode"));
						GHTTPSServletUtilities.sendResponse(response, 200,
								"File '" + destinationPath
												+ "' was received successfully");
						return;
					} catch (FileUploadBase.FileUploadIOException e) {
						Throwable cause = e.getCause();
						String errorMessage = null;
						if (cause instanceof FileUploadBase.FileSizeLimitExceededException) {
							errorMessage = WebClientMessages
                                    .getEnglishString("error.exceedsMaxSize");
							errorMessage = MessageFormat.format(
									errorMessage,
									new Object[] { fileName,String.valueOf(max) });
						} else {
							errorMessage = cause.getMessage();
						}
						throw new ServletException(errorMessage, cause);
					} catch (DiskQuotaException e) {
						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								destination, e.getMessage());
						GHTTPSServletUtilities.sendResponse(response, 566,
								GDXMessages
										.getDiskQuotaExceededError(locale));
						return;
					} catch (FileSystemException e) {
						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
								GHTTPSService.getInstance(), wus, timeMillis,
								destination, e.getMessage());
						GHTTPSServletUtilities.sendResponse(response, 566,
								GDXMessages.getIOError(locale, e));
						return;
					} catch (IOException e) {
						String errorMessage = WebClientMessages
                                .getEnglishString("error.writingFile");
						errorMessage = MessageFormat.format(errorMessage,
								new Object[] { fileName });
						throw new ServiceException(errorMessage, e);
					}
				} else { // form field
					if (name.equalsIgnoreCase("to")) {
						String value = null;
						if (!StringUtilities.isEmpty(encoding)) {
							value = Streams.asString(item.openStream(),
									encoding);
						} else {
							value = Streams.asString(item.openStream());
						}
						// A blank value is skipped and leaves any earlier destination in place; a
						// second non-blank "to" replaces it.
						if (value == null || value.trim().length() <= 0) {
							continue;
						}
						try {
							destination = fs.getFile(value);
							destinationPath = destination.getServiceFileInfo().getVirtualPath();
							GHTTPSService service = GHTTPSService.getInstance();
							try {
								// If the inbound-directory check rejects the path, the reply is
								// 565, with /inbound in the message.
								ServiceUtilities
										.validateInboundDirectoryRestriction(
												GHTTPSServletUtilities
														.getCurrentUser(request),
												service, destinationPath);
							} catch (ServiceException e) {
								GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
												service, wus, timeMillis, destination,
												e.getMessage());
								GHTTPSServletUtilities.sendResponse(response,565,
										GDXMessages.getRestrictedToInboundError(locale,"/inbound"));
								return;
							}
						} catch (Throwable t) {
							GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
									GHTTPSService.getInstance(), wus, timeMillis,
									destination, t.getMessage());
							LOGGER.error(t.getMessage(), t);
							GHTTPSServletUtilities.sendResponse(response,560,
									GDXMessages.getInvalidPathError(locale,value));
							return;
						}
					} else if (name.equalsIgnoreCase("append")) {
						String value = Streams.asString(item.openStream());
						// The value is trimmed before parsing; a blank keeps the previous append
						// setting, and a value whose parsing throws answers 512.
						if (value == null || (value = value.trim()).length() <= 0) {
							continue;
						}
						try {
							append = StringUtilities.parseBoolean(value);
						} catch (Throwable t) {
							GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(),
									wus, timeMillis, null, t.getMessage());
							LOGGER.error(t.getMessage(), t);
							GHTTPSServletUtilities.sendResponse(response, 512,
									GDXMessages.getInvalidParameterValueError(locale,
											"append",value));
							return;
						}
					} else if (name.equalsIgnoreCase("transferMode")) {
						String value = Streams.asString(item.openStream());
						// Only A, in either case, sets the flag. Any other value, including one
						// with surrounding spaces, clears it, and the last transferMode field
						// before the file part wins.
						binary = "A".equalsIgnoreCase(value);
					}
				}
			}
			// Reached only when the parts ran out without a file part, since the file branch
			// always returns or throws.
			if (fileName == null) {
				GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService
						.getInstance(), wus, timeMillis, null, "No files sent");
				GHTTPSServletUtilities.sendResponse(response, 510,
						GDXMessages.getBadRequestError(locale));
			}
		} catch (Throwable t) {
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService
					.getInstance(), wus, timeMillis, getLoggedFile(request, fs,
					destination, fileName), t.getMessage());
			LOGGER.error(t.getMessage(), t);
			GHTTPSServletUtilities.sendResponse(response, 500, t.getMessage());
			return;
		}
	}

	/**
	 * Picks the file a failure event names: destination when set, else fileName resolved in fs. It
	 * returns null when there is no name or when the lookup throws FileSystemException.
	 */
	private ServiceFile getLoggedFile(HttpServletRequest request,
			ServiceFileSystem fs, ServiceFile destination, String fileName) {
		if (destination != null)
			return destination;
		if (fileName == null)
			return null;
		try {
			return fs.getFile(fileName);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}
}
