/*
 * Accepts a multipart POST that names a package and carries one file, streams that file into the
 * package's folder and records it against the package. doPost first checks that secure mail is
 * enabled, that the caller is authenticated and allowed to send mail, and that the body is
 * multipart. It then walks the parts in the order sent: a packageId field loads the package,
 * checks ownership and locates its folder, and a later file part is name-checked, placed through
 * handleWhenFileExists, copied, counted against the per-package limit and inserted through the
 * package DAO. packageVO, packageDirectory and attachCount carry state from the packageId part to
 * the file part, and each failure fires an attachment-failed event and answers with a status code
 * and message.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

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
 * Servlet for attaching local files to a package.<br>
 * It expects a multi-part request that has a packageId field followed by a file input in it.
 * It will copy the input stream of the file attached to the package folder.<br>
 */
public class AttachLocalFileToPackageServlet extends HttpServlet {
	private static final long serialVersionUID = -600414650848715147L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AttachLocalFileToPackageServlet.class);

	/**
	 * Handles a multipart POST request that attaches a single file to a package.
	 *
	 * @see org.apache.commons.fileupload.servlet.ServletFileUpload for
	 * the definition of the multipart request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//Validate attachments are enabled
		SecureMailSettings smSettings = SecureMailSettings.getInstance();
		// A disabled feature is raised as a ServletException instead of a status response, and no
		// event is fired because no user has been resolved yet.
		if(!smSettings.isEnabled()){
			throw new ServletException(SecureMailMessages.getEnglishString("error.disabled"));
		}
		
		// This one timestamp is passed to every event this request fires, so all its events share
		// the same time.
		long eventTime = System.currentTimeMillis();
		
		Locale adminLocale = SystemInfo.getAdminInterfaceLocale();
		// Unauthenticated callers get status 530 and a not-logged-in event tagged with the
		// ADD_ATTACHMENT command code; returning here keeps the session and user lookups below
		// from running without a login.
		if (!GHTTPSServletUtilities.isAuthenticated(request)) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), request, eventTime,
					com.evtenia.dpa.services.Command.ADD_ATTACHMENT.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530,
					GDXMessages.getNotLoggedInMessage(adminLocale));
			return;
		}

		WebUserSession session = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		WebUserVO currentUser = GHTTPSServletUtilities.getCurrentUser(request);
		//Domain id of the current user
		int domainId = currentUser.getDomain().getId();

		// A user without send-mail permission gets status 550, and the event fired is the
		// package-create-failed one rather than attachment-add-failed.
		if(!currentUser.isSendMailAllowed()){
			String message = GDXMessages.getPermissionDeniedError(adminLocale);
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), request, eventTime, null, message);
			GHTTPSServletUtilities.sendResponse(response, 550, message);
			return;
		}
		
		// The streaming parser below reads only multipart bodies, so any other request stops here
		// with status 513.
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) {
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, null, "Request is not multi-part");
			GHTTPSServletUtilities.sendResponse(response, 513, GDXMessages.getNotMultipartRequestError(adminLocale));
			return;
		}
		
		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload();
		// The setting is in megabytes and is widened to bytes with long arithmetic, e.g. 10
		// becomes 10 * 1024 * 1024 = 10,485,760; fileSizeMax applies to each part and is enforced
		// while the part is read, surfacing as the FileUploadIOException caught further down.
		long sizeMax = GHTTPSSettings.getCurrentSettings().getMaxUploadFileSize() * 1024L * 1024L;
		upload.setFileSizeMax(sizeMax);
		
		// fileItem marks that a file part has been taken, while packageVO, packageDirectory and
		// attachCount are set only by the packageId branch and are read by the file branch.
		FileItemStream fileItem = null;
		ServiceFile outputFile = null;
		PackageVO packageVO = null;
		ServiceFile packageDirectory = null;
		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		Counter attachCount = null;
		
		try {
			// The iterator streams parts in the order the client sent them, so the packageId field
			// must come before the file part for the file branch to have a package and folder to
			// work with.
			FileItemIterator iterator = upload.getItemIterator(request);
			while (iterator.hasNext()) {
				// valid request should include 2 file items: file object
				// and packageId
				FileItemStream item = iterator.next();
				String fieldName = item.getFieldName();
				// file field
				if (!item.isFormField()) {
					//already got a file, one at a time
					if (fileItem != null) {
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, "Invalid request. Too many files sent");
						GHTTPSServletUtilities.sendResponse(response, 510, GDXMessages.getBadRequestError(adminLocale));
						return;
					}
					
					//did not get packageId field yet
					if(packageVO == null){
						// Rejecting a file that arrives before packageId also keeps
						// packageDirectory from being resolved while still null.
						String message = GDXMessages.getParameterRequiredError(adminLocale, "packageId"); 
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, message);
						GHTTPSServletUtilities.sendResponse(response, 510, message);
						return;
					}
					
					fileItem = item;
					
					//validate the file name
					String fileName = FilenameUtils.getName(fileItem.getName());
					// FilenameUtils.getName keeps only the last path segment, so a browser-sent
					// "C:\docs\a.txt" becomes "a.txt", while a name ending in a separator becomes
					// empty and is rejected here.
					if(StringUtilities.isEmpty(fileName)){
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, "Invalid request. No file name found");
						GHTTPSServletUtilities.sendResponse(response, 510, GDXMessages.getBadRequestError(adminLocale));
						return;
					}
					
					// Names over 128 characters throw ServletValidationException, which the outer
					// catch turns into a failed event, a log entry and status 500 carrying the
					// message.
					if (fileName.length() > 128) {
						String message = MessageFormat.format(SecureMailMessages.getEnglishString("error.sourceFileNameTooLong"), fileName);
						throw new ServletValidationException(message);
					}
					
					// The ServiceException is rewrapped so the service's validation message
					// reaches the outer handler and the client.
					try {
						ServiceUtilities.validateFileName(GHTTPSService.getInstance(), fileName);
					} catch (ServiceException e) {
						throw  new ServletValidationException(e.getMessage(), e);
					}
					
					//Make output file based off the package folder and the new file name
					outputFile = packageDirectory.resolve(fileName);
					// The resolved file is replaced by an auto-renamed one when a file of that
					// name already exists in the package folder.
					outputFile = handleWhenFileExists(request, outputFile);
					
					// Disk quota is switched off for this stream through the options built below.
					boolean applyQuota = false;

					try{
						//The output stream is a monitored output stream which is throttle,
						//for API monitoring and throttling purposes
						OutputStreamOptions options = new OutputStreamOptions();
						options.setApplyDiskQuota(applyQuota);
						options.setMonitored(true);
						options.setThrottled(true);
						
						// Only secure packages pass their encryption info to the output stream;
						// other packages are written without it.
						if(packageVO.isSecure()){
							options.setEncryptionInfo(packageVO.getEncryptionInfo());
						}
						
						outputFile.setTransferInfo(new ServiceTransferInfo(outputFile.getName(), 1, session.getUserId()));
						// The stream is opened with the SECURE_MAIL content scan setting, so
						// scanning is tied to writing the file.
						OutputStream outputStream = StreamAPI.getOutputStream(outputFile, session, options, GlobalContentScanService.SECURE_MAIL);
						InputStream inputStream = fileItem.openStream();
						
						long filesizeCopied = 0L;
						boolean ignored = false;
						try{
							// The number of bytes copied is kept and later stored as the package
							// file's size.
							filesizeCopied = FileUtilities.copy(inputStream, outputStream, false);
						}
						finally{
							// Closing in finally releases both streams even when the copy throws;
							// the output stream uses a separate close helper from the input
							// stream.
							IOUtils.closeQuietly(inputStream);
							IOUtils.closeQuietlyExceptICAP(outputStream);
						}
						
						// Once written, the file is checked against the package's ignore rules; an
						// ignored file is deleted as best effort and answered with status 200 and
						// an ignored-upload message, without an event, a count change or a
						// database record.
						ignored = SecureMailAPI.isPackageFileIgnored(outputFile, packageVO);
						if(ignored){
							//try to cleanup
							try{
								outputFile.delete();
							}
							catch(Exception dontCare){}
							
							GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_OK, MessageFormat.format(WebClientMessages.getEnglishString("error.upload.ignored"), outputFile.getName()));
							return;
						}
						
						//increment file count
						attachCount.incrementCount();
						
						//Validate attach count
						if(smSettings.getFileLimitPerPackage() != 0 && attachCount.getCount() > smSettings.getFileLimitPerPackage()){
							String errorLogMessage = MessageFormat.format(WebClientMessages.getEnglishString("error.audit.attachLimitExceeded"), smSettings.getFileLimitPerPackage());
							GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, outputFile, packageVO, errorLogMessage);
							GHTTPSServletUtilities.sendResponse(response, 510, WebClientMessages.getEnglishString("error.attachLimitExceeded"));
							//try to cleanup
							try{
								// The file is already on disk at this point, so it is deleted
								// after the response, and any failure to delete is swallowed.
								outputFile.delete();
							}
							catch(Exception dontCare){}
							return;
						}
						
						// The record stores the final, possibly renamed, name and the copied byte
						// count.
						PackageFileVO newPackageFile = new PackageFileVO();
						newPackageFile.setFileName(outputFile.getName());
						newPackageFile.setFileSize(filesizeCopied);
						newPackageFile.setPackageId(packageVO.getId());
						
						// The database insert comes only after the ignore and limit checks, so
						// rejected files never get a row.
						packageDAO.insertFile(packageVO, newPackageFile);
						
						String message = MessageFormat.format(WebClientMessages.getEnglishString("info.attach"), outputFile.getName());
						GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(GHTTPSService.getInstance(), session, domainId, eventTime, outputFile, packageVO, message);
						
						GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_OK, MessageFormat.format(WebClientMessages.getEnglishString("info.upload"), outputFile.getName()));
						// Returning after the first file ends the request, so any parts after it
						// are never read.
						return;
					}catch (FileUploadBase.FileUploadIOException e) {
						Throwable cause = e.getCause();
						String errorMsg = null;
						if(cause instanceof FileUploadBase.FileSizeLimitExceededException){
							errorMsg = MessageFormat.format(WebClientMessages.getEnglishString("error.exceedsMaxSize"), fileName, String.valueOf(sizeMax));
						}
						else{
							errorMsg = cause.getMessage();
						}
						// This ServletException is raised inside the outer try, so the Throwable
						// handler below answers it with status 500.
						throw new ServletException(errorMsg, cause);
					} 
					catch (IOException e) {
						// Other I/O failures while writing are reported as a write error naming
						// the file.
						String errorMsg = MessageFormat.format(WebClientMessages.getEnglishString("error.writingFile"), fileName);							
						throw new ServletException(errorMsg, e);
					}
					
				}else if (fieldName.equalsIgnoreCase("packageId")) {
					// Process a regular form field


					// Grab the value
					String packageIdStr = Streams.asString(item.openStream());
					// A missing packageId value is answered with status 511 before any package
					// lookup.
					if(packageIdStr == null){
						String message = WebClientMessages.getEnglishString("error.attach.unknownPackage");
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, null, message);
						GHTTPSServletUtilities.sendResponse(response, 511, message);
						return;
					}
					
				
				
					try {
						// The package's current file count seeds attachCount, which is why the
						// limit check below counts existing files.
						packageVO = SecureMailAPI.getPackageDetails(packageIdStr, true);
						attachCount = new Counter(packageVO.getFileCount());
						
					} catch (DAOException e1) {
						String errorMessage = MessageFormat.format(WebClientMessages.getEnglishString("error.attach.unexpectedErrorLog"), e1.getMessage());
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, errorMessage);
						GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, WebClientMessages.getEnglishString("error.attach.unexpectedError"));
						return;
					}
					
					//Only the user who created the package may attach files to it
					if (!currentUser.getName().equalsIgnoreCase(packageVO.getCreatedBy())) {
						String message = GDXMessages.getPermissionDeniedError(adminLocale);
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, message);
						GHTTPSServletUtilities.sendResponse(response, 550, message);
						return;
					}
					
					//Get the package folder
					packageDirectory = packageVO.getPackageFolder();
					//Ensure the package folder exists
					if(!packageDirectory.exists()){
						String errorMessage = MessageFormat.format(WebClientMessages.getEnglishString("error.attach.packageFolderDoesNotExist"), packageDirectory);
						GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, errorMessage);
						GHTTPSServletUtilities.sendResponse(response, 580, WebClientMessages.getEnglishString("error.attach.unexpectedError"));
						return;
					}
				}
			}
			// The loop ends only when no file part was handled, because the file branch returns or
			// throws in every case; attachCount is null when no packageId arrived and otherwise
			// holds the package's existing file count.
			if(attachCount == null || attachCount.getCount() < 1){
				//did not recieve a file
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, packageVO, WebClientMessages.getEnglishString("info.noFilesSent"));
				GHTTPSServletUtilities.sendResponse(response, 510, GDXMessages.getBadRequestError(adminLocale));
			}
			return;
		} catch (Throwable e) {
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, outputFile, packageVO, e.getMessage());
			LOGGER.error(e.getMessage(), e);
			GHTTPSServletUtilities.sendResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
			return;
		}
	}
	

	/**
	 * Auto rename the requested file if already exist
	 * 
	 * @throws ServletValidationException if the renamed file name is too long
	 */
	private ServiceFile handleWhenFileExists(HttpServletRequest request, ServiceFile targetFile) throws ServletValidationException, FileSystemException {
		// A file that does not exist is returned unchanged; an existing one is renamed by
		// autoRename, and the new name is checked against the same 128-character limit because
		// renaming can make it longer.
		if (targetFile.exists()) {
			ServiceFile renamedFile = ServiceFileSystemUtilities.autoRename(targetFile);
			if (renamedFile.getName().length() > 128) {
				// The error message names the original file, not the renamed one.
				String message = MessageFormat.format(SecureMailMessages.getEnglishString("error.sourceFileRenameTooLong"), targetFile.getName());
				throw new ServletValidationException(message);
			}
			return renamedFile;
		}
		return targetFile;
	}

}
