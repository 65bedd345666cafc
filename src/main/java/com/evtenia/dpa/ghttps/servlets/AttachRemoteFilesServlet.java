/*
 * Takes a multipart POST whose single part is an XML request naming a package and paths under the
 * caller's login directory, and copies those files into the package folder, descending into
 * folders. doPost checks in turn that secure mail is enabled, that the caller is logged in and
 * allowed secure folders, that the body is multipart and decodes, and that the package exists and
 * belongs to the caller; it then walks each path. attachFolder recurses and attachFile copies one
 * file, records it in the database and fires an audit event. One Counter and one message list are
 * shared by every call in a request; the counter enforces the per-package file limit, and the
 * messages end up in the HTTP session.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.packages.AttachRemoteFileNode;
import com.evtenia.commons.packages.AttachRemoteFilesXML;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.AttachRemoteFilesMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request state in fields; everything a request needs lives in locals and is passed
 * down as parameters.
 */
public class AttachRemoteFilesServlet extends HttpServlet{
	private static final long 
		serialVersionUID = 7873852575184948773L;
	private static final Logger 
		LOGGER = LoggerFactory.getLogger(AttachRemoteFilesServlet.class);

	
	public AttachRemoteFilesServlet() {}
	
	@Override
	public void doPost(
		HttpServletRequest request,
		HttpServletResponse response) throws ServletException,
		IOException 
	{
		// Thrown rather than answered with a status code, so this check runs before authentication
		// and fires no audit event.
		if(!SecureMailSettings.getInstance().isEnabled())
			throw new ServletException(SecureMailMessages.getEnglishString("error.disabled"));
		
		// Taken once and passed to every audit event fired from doPost, so those events measure
		// time from the arrival of the request.
		long startTime = System.currentTimeMillis();
		// Reply texts use the admin interface locale, not a locale taken from the request.
		Locale loc = SystemInfo.getAdminInterfaceLocale();
		// The not-logged-in event is tagged with the ADD_ATTACHMENT command code, and the caller
		// gets the custom status 530.
		if(!GHTTPSServletUtilities.isAuthenticated(request)){
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
					request,startTime,com.evtenia.dpa.services.Command.ADD_ATTACHMENT.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530,
				GDXMessages.getNotLoggedInMessage(loc));
			return;
		}
				
		if(!GHTTPSServletUtilities.isSecureFoldersAllowed(request)){
			GHTTPSServletUtilities.sendResponse(response, 550, 
				GDXMessages.getPermissionDeniedError(loc));
			return;
		}
		
		// Fetched only after the authentication check, and its user's domain id is passed to every
		// later audit event.
		WebUserSession ws=GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		int domainId=ws.getUser().getDomain().getId();
		
		String errMsg = null;
		if(!ServletFileUpload.isMultipartContent(request)){
			errMsg=GDXMessages.getNotMultipartRequestError(loc);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,errMsg);
			GHTTPSServletUtilities.sendResponse(response,513,errMsg);
			return;
		}
		
		String requestContent = null;
		try {
			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload();
			// The streaming API yields parts in request order straight from the body, without
			// parsing the whole request first.
			FileItemIterator iter= upload.getItemIterator(request);
			
			// Only the first part is read, as UTF-8 text; with no parts at all, requestContent
			// stays null and is handed to the decoder as is.
			if(iter.hasNext()) {
				// read uploaded attach file request
        FileItemStream item = iter.next();
        InputStream is = item.openStream();
        requestContent = FileUtilities.readInputStream(is, "UTF-8");
			}
			
			// Exactly one part is allowed, so a second part rejects the whole request with 510.
			boolean containsParam=iter.hasNext();
			if(containsParam){
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(),ws,domainId,startTime,null,null,"More than one request parameter found");
				GHTTPSServletUtilities.sendResponse(response, 510, 
					GDXMessages.getBadRequestError(loc));
				return;
			}
		} catch(Throwable t){
			// Any failure while reading the upload, Error included, is logged and answered with
			// 510.
			LOGGER.error(t.getMessage(), t);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,"Unable to retrieve attach remote file request");
			GHTTPSServletUtilities.sendResponse(response,510,
				GDXMessages.getBadRequestError(loc));
			return;
		}
		
		// extract the content of AttachRemoteFileXML xml javabeans
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		// DTD protection is on unless the system property is set to true.
		decoder.setDtdProtectionEnabled(!SystemProperty.DISABLE_WEBCLIENT_LEGACY_API_DTD_PROTECTION.isTrue());
		decoder.setConfig(BeanConfig.getDefaultConfig());
		
		AttachRemoteFilesXML attachRemoteFilesXML = null;
		try {
			attachRemoteFilesXML = (AttachRemoteFilesXML)decoder.decode(requestContent);
		} catch(DecodingException de) {
			LOGGER.error(de.getMessage(), de);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,"Unable to parse attach remote file request");
			GHTTPSServletUtilities.sendResponse(response,510,
				GDXMessages.getBadRequestError(loc));
			return;
		}
		
		// A decode that yields no bean is treated the same as a parse failure.
		if(attachRemoteFilesXML == null) {
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,"Unable to parse attach remote file request");
			GHTTPSServletUtilities.sendResponse(response,510,
				GDXMessages.getBadRequestError(loc));
			return;
		}
	
		String packageId = attachRemoteFilesXML.getPackageId();
		// A missing or empty package id gets 511, naming the packageId parameter.
		if(StringUtilities.isEmpty(packageId)){
			String errorMsg=GDXMessages.getParameterRequiredError(loc,"packageId");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,errorMsg);
			GHTTPSServletUtilities.sendResponse(response,511,errorMsg);
			return;
		}
		
		// A missing file list container and an empty list further down both give the same 511
		// error naming the file parameter.
		if(attachRemoteFilesXML.getAttachRemoteFilesList() == null)
		{
			String errorMsg=GDXMessages.getParameterRequiredError(loc,"file");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,errorMsg);
			GHTTPSServletUtilities.sendResponse(response,511,errorMsg);
			return;
		}
		
		List<?> fileNodes = attachRemoteFilesXML.getAttachRemoteFilesList().getRemoteFiles();
		if( fileNodes == null || fileNodes.size() < 1 ) {
			String errorMsg=GDXMessages.getParameterRequiredError(loc,"file");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,null,errorMsg);
			GHTTPSServletUtilities.sendResponse(response,511,errorMsg);
			return;
		}
		
		// check to make sure package exist
		PackageVO packageVO = null;
		try {
			// On DAOException the reply is an English message with status 500, and packageVO is
			// still null in the failed event.
			packageVO = SecureMailAPI.getPackageDetails(packageId, true);			
		} catch(DAOException de) {
			String errorMessage = MessageFormat.format( WebClientMessages.getEnglishString(
						"error.attach.unexpectedErrorLog" ), de.getMessage() );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,packageVO,errorMessage);
			GHTTPSServletUtilities.sendResponse(response,500,errorMessage);
			return;
		}
		
		// only the user who created the package may attach files to it
		if(!ws.getUser().getName().equalsIgnoreCase(packageVO.getCreatedBy())) {
			// The ownership mismatch is answered with 550, the same status as the secure-folder
			// permission check.
			String errorMsg=GDXMessages.getPermissionDeniedError(loc);
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,packageVO,errorMsg);
			GHTTPSServletUtilities.sendResponse(response,550,errorMsg);
			return;
		}
		
		// Gathers per-file errors and rename warnings from attachFile; a failing file adds a
		// message here instead of stopping the request.
		List<Message> messages = new ArrayList<Message>();
		try {
			ServiceFile packageFolder = packageVO.getPackageFolder();
			// A missing package folder gives 580; the ServiceFile itself is the format argument,
			// so its string form appears in the message.
			if(!packageFolder.exists()){
				String errorMessage = MessageFormat.format( WebClientMessages.getEnglishString(
						"error.attach.packageFolderDoesNotExist" ), packageFolder );
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(),ws,domainId,startTime,null,packageVO,errorMessage);
				GHTTPSServletUtilities.sendResponse(response,580,errorMessage);
				return;
			}
			
			// Each path in the XML is resolved against this folder.
			ServiceFile initialFolder = ws.getUser().getLoginDirectory();
		 	// One counter for the whole request, so the file limit counts every file attached
		 	// across all nodes and nested folders.
		 	Counter fileCounter = new Counter();
		 	
		 	for( AttachRemoteFileNode fileNode : (List<AttachRemoteFileNode>)fileNodes ) {
		 		ServiceFile sourceFile = initialFolder.resolve(fileNode.getPath());
		 		if( sourceFile.isDirectory() )
		 			this.attachFolder(request, ws, packageVO, packageFolder, sourceFile, fileCounter, messages);
		 		else
		 			this.attachFile(request, ws, packageVO, packageFolder, sourceFile, fileCounter, messages);
		 	}
		} catch(BasicValidationException bve) {
			// Reached when the file limit is exceeded; files attached before that stay in the
			// package, the remaining ones are skipped, and attachFile has already fired the failed
			// event.
			GHTTPSServletUtilities.sendResponse(response, 500, bve.getMessage());
			return;
		} catch (FileSystemException fse) {
			// Covers failures outside a single file's copy, such as resolving paths or listing
			// folders.
			String errorMsg = MessageFormat.format( WebClientMessages.getEnglishString( 
						"error.attach.unexpectedErrorLog" ), fse.getMessage() );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,null,packageVO,errorMsg);
			GHTTPSServletUtilities.sendResponse( response, 500, errorMsg );
			return;
		}
		
		// getSession(false) creates no session, so without one the messages and package id are
		// simply not stored.
		HttpSession session = request.getSession( false );
		if( session != null && messages.size() > 0 )
			session.setAttribute("attachRemoteFileErrors", messages);
		
		if( session != null )
			session.setAttribute("packageIdFromApplet", packageId);
		
		// Answers 200 even when some files failed; per-file failures show only in the session
		// attribute.
		GHTTPSServletUtilities.sendResponse(response, 200,
			GDXMessages.getAttachRemoteFilesMessage(loc,packageId));
	}
	
	/**
	 * Walks depth first in listFiles order. Every file is placed directly in pkgFolder by name, so
	 * the folder structure is flattened and same-named files from different folders are
	 * auto-renamed; an empty folder adds nothing.
	 */
	private void attachFolder(HttpServletRequest req, WebUserSession ws, PackageVO pkgVO, ServiceFile pkgFolder, ServiceFile srcFolder, Counter counter, List<Message> messages) throws FileSystemException, BasicValidationException {
		for(ServiceFile file : srcFolder.listFiles() ) {
			if( file.isDirectory() )
				this.attachFolder(req, ws, pkgVO, pkgFolder, file, counter, messages);
			else
				this.attachFile(req, ws, pkgVO, pkgFolder, file, counter, messages);
		}
	}
	
	private void attachFile(HttpServletRequest req, WebUserSession ws, PackageVO pkgVO, ServiceFile pkgFolder, ServiceFile srcFile, Counter counter, List<Message> messages) throws FileSystemException, BasicValidationException {
		// Each file gets its own start time, so its audit event measures only this file.
		long startTime = System.currentTimeMillis();
		int domainId = ws.getUser().getDomain().getId();
		
		// A name over 128 characters is skipped with an error naming the virtual path; it is not
		// copied and not counted against the limit.
		if( srcFile.getName() != null && srcFile.getName().length() > 128 ) {
			String errorMsg = SecureMailMessages.getEnglishString("auditRemarks.sourceFileNameTooLong");
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(), ws, domainId,startTime,srcFile,pkgVO,errorMsg);
			
			String message = MessageFormat.format(SecureMailMessages.getEnglishString("error.sourceFileNameTooLong"),
					srcFile.getServiceFileInfo().getVirtualPath());
			messages.add( new Message( Message.Severity.ERROR, message ) );
			return;
		}
		
		// Resolved by bare name, so the file lands directly in the package folder.
		ServiceFile pkgFile = pkgFolder.resolve( srcFile.getName() );
		if( pkgFile.exists() ){
			// Kept so the warning or error can name the file as it was before the rename.
			String origFileName = pkgFile.getName();
			
			// try to auto rename
			pkgFile = ServiceFileSystemUtilities.autoRename( pkgFile );
			// Renaming can push a name that fitted before past 128 characters; such a file is
			// skipped, and the error names the original name.
			if( pkgFile.getName().length() > 128 ) {
				String errorMsg = SecureMailMessages.getEnglishString("auditRemarks.sourceFileNameTooLong");
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
					GHTTPSService.getInstance(), ws, domainId,startTime,pkgFile,pkgVO,errorMsg);
				
				String message = MessageFormat.format(SecureMailMessages.getEnglishString("error.sourceFileRenameTooLong"),
						origFileName);
				messages.add( new Message( Message.Severity.ERROR, message) );
				return;
			}
			// A successful rename is reported as a warning listing the old name and then the new
			// one.
			String message = MessageFormat.format(AttachRemoteFilesMessages.getEnglishString( "warn.autoRenamed" ), 
					origFileName, pkgFile.getName());
			messages.add( new Message( Message.Severity.WARN, message ) );
		}
		
		try {
			// copy file to package folder
			OutputStreamOptions outOptions = new OutputStreamOptions();
			// Copies into a package are not charged to a disk quota.
			outOptions.setApplyDiskQuota(false);
			// Written encrypted with the package's key info only when the package is secure.
			if(pkgVO.isSecure())
				outOptions.setEncryptionInfo(pkgVO.getEncryptionInfo());

			InputStreamOptions inOptions = new InputStreamOptions();
			// The source is read with the encryption info cached for its folder, so encrypted
			// source folders are decrypted while copying.
			inOptions.setEncryptionInfo( EncryptedFolderCache.getInstance().getEncryptionInfo( srcFile ) );
			
			// The byte count returned by the copy becomes the file size recorded in the database.
			long size=FileUtilities.copy(srcFile.getInputStream(inOptions),pkgFile.getOutputStream(outOptions));

			// The ignore test runs on the copied file; an ignored file is deleted, any delete
			// failure is swallowed, and it is neither counted nor reported.
			if( SecureMailAPI.isPackageFileIgnored( pkgFile, pkgVO ) ) {
				try { pkgFile.delete(); }
				catch(Exception e){}
				return;
			}
			
			int fileLimitPerPackage = SecureMailSettings.getInstance().getFileLimitPerPackage();
			// Counted after the copy, so the file that breaks the limit is already on disk but
			// never recorded. With a limit of 5, the sixth file makes the count 6, which is
			// greater than 5, and the exception is thrown. A limit of 0 means no limit.
			counter.incrementCount();
			if(fileLimitPerPackage != 0 && counter.getCount() > fileLimitPerPackage ) {
				String message = MessageFormat.format(
						SecureMailMessages.getEnglishString("error.attachLimitExceeded"),
						fileLimitPerPackage);
				throw new BasicValidationException( message );
			}
			
			// file is added to a package
			// record package file in dpa db
			PackageFileVO pkgFileVO = new PackageFileVO();
			// Uses the final name, which may be the auto-renamed one.
			pkgFileVO.setFileName(pkgFile.getName());
			pkgFileVO.setFileSize(size);
			pkgFileVO.setPackageId(pkgVO.getId());
			RDBMSDAOFactory.getInstance().getPackageDAO().insertFile(pkgVO,pkgFileVO);
			
			String successMsg = SecureMailMessages.getEnglishString("auditRemarks.packageAttachmentAddSuccessful");
			// The success event is fired only after the database insert returns.
			GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(
				GHTTPSService.getInstance(),ws,domainId,startTime,pkgFile,pkgVO,successMsg);
		} catch(BasicValidationException bve) {
			// throw back to caller (limit exceeded)
			String errorMsg = MessageFormat.format(AttachRemoteFilesMessages.getEnglishString( 
					"error.attachFileFailed" ), srcFile.getServiceFileInfo().getVirtualPath() );
			// Logs the failure and records it in messages, then rethrows so doPost stops the whole
			// walk.
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(), ws, domainId,startTime,pkgFile,pkgVO,errorMsg);
			messages.add( new Message( Message.Severity.ERROR, errorMsg ) );
			throw bve;
		} catch(Throwable t) {
			// Any other failure, including a failed database insert after a copy that succeeded,
			// costs only this file; the counter has already been incremented in that case, and the
			// walk goes on.
			LOGGER.error(t.getMessage(),t);
			// non fatal error for single file attach
			String errorMsg = MessageFormat.format(AttachRemoteFilesMessages.getEnglishString( 
					"error.attachFileFailed" ), srcFile.getServiceFileInfo().getVirtualPath() );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
				GHTTPSService.getInstance(), ws, domainId,startTime,pkgFile,pkgVO,errorMsg);
			messages.add( new Message( Message.Severity.ERROR, errorMsg ) );
		}
	}
}
