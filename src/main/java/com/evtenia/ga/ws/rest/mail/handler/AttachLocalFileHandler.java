/*
 * Handles a multipart POST that adds one uploaded file as an attachment to a draft secure-mail
 * package, then answers with JSON. The first multipart part carries JSON parameters, mainly the
 * attachment name, and the second part carries the file bytes. Checks run in a fixed order:
 * feature enabled, send permission, package ownership, draft state, package type, name rules,
 * extension, then the per-package file limit. The content is then streamed into the package
 * folder, a file row is inserted through PackageDAO, and a success event and JSON response follow.
 * Most rejections write a REST error and fire an attachment-add-failed event, while write failures
 * become a ServletException.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.ItemUpload;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.AttachLocalFileParameters;
import com.evtenia.ga.ws.rest.mail.parameter.AttachLocalFileResponseParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

/**
 * The :packageId segment of this path is read later through pathParameter.get("packageId").
 */
@RestPath("/v1/package/:packageId/attachLocalFile")
@SupportedMethods(methods = { HTTPMethod.POST })
public class AttachLocalFileHandler extends AbstractSecureMailHandler {

	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

	@Override
	public void process( HTTPMethod method, HttpServletRequest request, HttpServletResponse response, 
						 Map<String, String > pathParameter, Map<String, Object > requestAttributes )
		throws AuthorizationException, Throwable
	{
		// When the helper returns false, the handler stops without writing anything more itself.
		if ( !validateSecureMailEnabled( request, response ) )
		{
			return;
		}
		
		// Every attachment event fired below receives this start time, so it is captured before
		// any validation.
		long startTime = System.currentTimeMillis();
	
		// The multipart check runs before anything reads the body, because the part iterator below
		// needs a multipart request.
		boolean isMultipart = ServletFileUpload.isMultipartContent( request );
        if ( !isMultipart )
        {
            RestError err =  new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString( "error.multipartRequired" ) );
            writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
            return;
        }

        // The authenticated user is expected under the "webUserVO" request attribute; its domain
        // id and session feed the audit events.
        WebUserVO userVO            = (WebUserVO) requestAttributes.get( "webUserVO" );
        WebUserSession userSession  = GHTTPSEventUtilities.getGhttpsWebUserVOSession( request, userVO );
        int domainId         = userVO.getDomain().getId();
		SecureMailSettings settings = SecureMailSettings.getInstance();

		if ( !validateSendMailPermission( response, userVO ) )
		{
			return;
		}

		ItemUpload fileUploadBase = new ItemUpload();

		// maximum upload size is configured in megabytes
		long maxUploadFileSize = 1048576L * GHTTPSSettings.getCurrentSettings().getMaxUploadFileSize();
        fileUploadBase.setFileSizeMax( maxUploadFileSize );

        // The iterator streams parts in request order and cannot go back, so the JSON part must be
        // fully read before the file part is opened.
        FileItemIterator fiIter = fileUploadBase.getItemIterator( new ServletRequestContext( request ) );

        // first part holds the JSON parameters, the second one the file content
        FileItemStream fileItem = fiIter.next();

		AttachLocalFileParameters parameters = null;

		try
		{
			// Keys are mapped with LOWER_CASE_WITH_UNDERSCORES; both an I/O failure and malformed
			// JSON give the same 400 "Invalid json request" error.
			parameters = inflateJSON(fileItem.openStream(), AttachLocalFileParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}
		catch ( IOException e )
		{
			RestError err =  new RestError( RestErrorStatus.INVALID_ARGUMENT, "Invalid json request" );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}
		catch ( JsonSyntaxException e )
		{
			RestError err =  new RestError( RestErrorStatus.INVALID_ARGUMENT, "Invalid json request" );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}
		
		// A null result means ownership failed; the audit event is then fired with a null package,
		// and no error body is written here.
		PackageVO packageVO = validatePackageOwner( pathParameter.get( "packageId" ), response, request, userVO, true );
		if ( packageVO == null )
		{
			String msg = RESTMessages.getString( "error.permissionDenied" );

			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, null, packageVO, msg );
			return;
		}
		
		// The counter starts at the package's current file count and is incremented once, just
		// before the limit check.
		Counter attachments = new Counter( packageVO.getFileCount() );

		if ( !isDraft( packageVO, response ) )
		{
			return;
		}
		
		// Only SECURE_MAIL packages accept attachments here; any other type is refused with 403.
		if ( !packageVO.getPackageType().equals( PackageType.SECURE_MAIL ) )
		{
			RestError err = new RestError( RestErrorStatus.INVALID_OPTION, RESTMessages.getString( "error.attachToRequest" ) );
			writeErrorResponse( response, HttpServletResponse.SC_FORBIDDEN, err );
			return;
		}
		
		String pathName = parameters.getName();

		if ( StringUtilities.isEmpty( pathName ) )
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, null, packageVO, "Invalid request. No file name found" );
			RestError err = new RestError( RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString( "error.nameRequired" ) );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}

		// Rejecting separators, NUL, "." and ".." keeps packageFolder.resolve(pathName) inside the
		// package folder.
		if ( !isPlainFileName( pathName ) )
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, null, packageVO, "Invalid request. Invalid file name" );
			RestError err = new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid file name" );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}

		ServiceFile packageFolder = packageVO.getPackageFolder();
		
		// The folder is created when missing, so the output stream opened later has a place to
		// write.
		if ( !packageFolder.exists() )
		{
			//try to create it
			PackageUtilities.createPackageFolder( packageFolder );
		}
		
		// Names over 128 characters are refused with 400, and unlike the neighbouring checks no
		// failed event is fired.
		if ( pathName.length() > 128 )
		{
			String translatedMsg = MessageFormat.format( SecureMailMessages.getLocalizedString( "error.sourceFileNameTooLong", request ), pathName );
			RestError err = new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, translatedMsg );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}
		
		try
		{
			// A ServiceException here means a restricted extension; the audit event gets the
			// English text and the client gets the localized one.
			ServiceUtilities.validateFileName( GHTTPSService.getInstance(), pathName );
		}
		catch ( ServiceException sE )
		{
			String msg = MessageFormat.format( WebClientMessages.getEnglishString( "error.upload.fileExtensionRestricted" ), pathName );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, null, packageVO, msg );

			msg = MessageFormat.format( WebClientMessages.getLocalizedString( "error.upload.fileExtensionRestricted", request ), pathName );
			RestError err = new RestError( RestErrorStatus.INVALID_FILE_TYPE, msg );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;
		}

		// An existing name is auto-renamed; if the new name exceeds 128 characters, a
		// ServletValidationException leaves process uncaught.
		ServiceFile requestedFile = handleWhenFileExists( request, packageFolder.resolve( pathName ) );

		attachments.incrementCount();

		// A limit of 0 means unlimited. With a limit of 5 and 5 existing files the count becomes 6
		// and the upload is refused; with 4 existing files it becomes 5 and is allowed.
		if ( ( settings.getFileLimitPerPackage() != 0 ) && ( attachments.getCount() > settings.getFileLimitPerPackage() ) )
    	{
			String message = MessageFormat.format( WebClientMessages.getEnglishString( "error.audit.attachLimitExceeded" ), new Object[]{ settings.getFileLimitPerPackage() } );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, requestedFile, packageVO, message );
            message = WebClientMessages.getLocalizedString( "error.attachLimitExceeded", request );
			RestError err = new RestError( RestErrorStatus.ATTACHMENT_LIMIT_EXCEEDED, message );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );

    	    return;
    	}

		try
		{
			//Upload
			OutputStreamOptions osOptions = new OutputStreamOptions();
			// The disk quota is not applied, the stream is monitored and throttled, and secure
			// packages also get the package's encryption info.
			osOptions.setApplyDiskQuota( false );
			osOptions.setMonitored( true );
			osOptions.setThrottled( true );

			if ( packageVO.isSecure() )
			{
				osOptions.setEncryptionInfo( packageVO.getEncryptionInfo() );
			}

			requestedFile.setTransferInfo( new ServiceTransferInfo( requestedFile.getName(), 1, userSession.getUserId() ) );
			// The second part is opened only now, after every check has passed, so rejected
			// requests never read the file content.
			InputStream fileItemIS  = fiIter.next().openStream();
			OutputStream fileItemOS = StreamAPI.getOutputStream( requestedFile, userSession, osOptions, GlobalContentScanService.SECURE_MAIL );

			long size = 0;
			try
			{
				// The byte count returned by the copy becomes the stored file size.
				size = FileUtilities.copy ( fileItemIS, fileItemOS, false );
			}
			finally
			{
				// Both streams are closed in finally, so a failed copy does not leave them open.
				IOUtils.closeQuietly( fileItemIS );
				IOUtils.closeQuietlyExceptICAP( fileItemOS );
			}

			// An ignored file is deleted after being written; the response sets ignoredAttachment
			// to true, and no database row or success event is produced.
			if ( SecureMailAPI.isPackageFileIgnored( requestedFile, packageVO ) )
			{
				try { requestedFile.delete(); } catch ( Exception ignoredException ) { }

				String logMessage = MessageFormat.format( WebClientMessages.getLocalizedString( "error.upload.ignored", request ), requestedFile.getName() );

				AttachLocalFileResponseParameters responseParameters = new AttachLocalFileResponseParameters();
				responseParameters.setIgnoredAttachment( true );
				responseParameters.setMessage( logMessage );

				writeResponse( response, responseParameters );
				return;
			}

			PackageDAO packageDAO = DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS ).getPackageDAO();
			PackageFileVO fileVO = new PackageFileVO();
			fileVO.setFileName( requestedFile.getName() );
			fileVO.setFileSize( size );
			fileVO.setPackageId( packageVO.getId() );
			// The file id in the response is read from fileVO after this insert.
			packageDAO.insertFile( packageVO, fileVO );

			String message = MessageFormat.format( WebClientMessages.getEnglishString( "info.attach" ), requestedFile.getName() );

			GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent( GHTTPSService.getInstance(),
					userSession, domainId, startTime, requestedFile, packageVO, message );

			String translatedMsg = MessageFormat.format( WebClientMessages.getLocalizedString( "info.upload", request ), requestedFile.getName() );

			AttachLocalFileResponseParameters responseParameters = new AttachLocalFileResponseParameters();
			responseParameters.setIgnoredAttachment( false );
			responseParameters.setName( fileVO.getFileName() );
			responseParameters.setFileId( fileVO.getFileId() );
            responseParameters.setMessage( translatedMsg );

            writeResponse( response, responseParameters );
		}
		catch ( FileUploadBase.FileUploadIOException ioe )
        {
            // A FileSizeLimitExceededException cause yields a localized message with the limit in
            // bytes; any other cause passes its own message. No failed event is fired on this
            // path.
            Throwable throwable = ioe.getCause();
            String message = null;

            if ( throwable instanceof FileUploadBase.FileSizeLimitExceededException )
            {
            	message = MessageFormat.format( WebClientMessages.getLocalizedString( "error.exceedsMaxSize", request ), pathName, String.valueOf( maxUploadFileSize ) );
            }
            else
            {
                message = throwable.getMessage();
            }

        	throw new ServletException( message, throwable );
        }
		catch ( IOException ioe )
		{
			// Any other I/O failure during the upload fires a failed event that includes the
			// target file, then is rethrown as a ServletException.
			String message = MessageFormat.format( WebClientMessages.getLocalizedString( "error.writingFile", request ), pathName );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), userSession, domainId, startTime, requestedFile, packageVO, message );

			throw new ServletException( message, ioe );
		}
	}

	// Returns false for any name containing '/', '\\' or NUL, and for "." or ".."; for example,
	// "a/b.txt" is false and "report.pdf" is true.
	private static boolean isPlainFileName( String name )
	{
		return name.indexOf( '/' ) < 0 && name.indexOf( '\\' ) < 0 && name.indexOf( '\0' ) < 0
				&& !".".equals( name ) && !"..".equals( name );
	}

	// Returns the resolved file unchanged when nothing exists at that path; otherwise it returns
	// the auto-renamed file. The error message shows the original name, not the renamed one.
	private ServiceFile handleWhenFileExists( HttpServletRequest request, ServiceFile requestedFile ) throws ServletValidationException, FileSystemException
    {
        if ( requestedFile.exists() )
        {
            ServiceFile renamedFile = ServiceFileSystemUtilities.autoRename( requestedFile );

            if ( renamedFile.getName().length() > 128 )
            {
    			String translatedMsg = MessageFormat.format( SecureMailMessages.getLocalizedString( "error.sourceFileRenameTooLong", request ), requestedFile.getName() );
    			throw new ServletValidationException(translatedMsg);
            }
            
            return renamedFile;
        }
        
        return requestedFile;
    }
	
}
