/*
 * Lets a web client user browse their remote file system and copy chosen files into an existing
 * secure mail package. Folders in the selection are attached by their downloadable contents. The
 * constructor reads the package id from the session, loads the package and creates the result
 * object. The navigation methods change the user's working directory and clear fileDataModel so
 * the listing is rebuilt for the new folder. attachFiles flattens the selection, checks the
 * per-package file limit and calls attachFile for each file; attachFile renames on name clashes,
 * copies the data, records the file and fires audit events. The collected messages go into the
 * result, which is handed back when the dialog closes.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.upload.exception.FileLimitException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.AbstractWebClientForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the Attach form functionality.
 */
public class AttachRemoteFilesForm extends AbstractWebClientForm
{
	private static final long serialVersionUID = -1769506686781619020L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AttachRemoteFilesForm.class);
	/**
	 * Target package, loaded once in the constructor; stays null if the session held no package id
	 * or the lookup failed.
	 */
	private PackageVO packageVO = null;
	/**
	 * Returned to the dialog's caller; counts the files attached successfully and carries the
	 * per-file messages of the last attach run.
	 */
	private AttachRemoteFilesResult attachRemoteFilesResult = null;
	
	/**
	 * Default constructor.
	 */
	public AttachRemoteFilesForm() 
	{
		// Initialize sort column and order
		super.sortColumn = SortColumn.NAME;
		super.sortOrder = SortOrder.ASCENDING;
		
		// Initialize breadcrumb with current directory
		String currDir = WebClientUIUtilities.getCurrentUserFileSystem().getCurrDir();
		// The breadcrumb starts from the user's current directory, so the dialog opens in the
		// folder the file system already points at.
		updateBreadCrumb( currDir );
		
		messages = new ArrayList<Message>();
		// The target package is named only by this session attribute; without it the form shows an
		// error and keeps no package.
		String packageId = (String)UIUtilities.getSession().getAttribute( "attachToPackage" );
		if( packageId == null )
		{
			LOGGER.error( AttachRemoteFilesMessages.getEnglishString( "error.unknownPackage" ) );
			UIUtilities.addError( AttachRemoteFilesMessages.getLocalizedFacesString( "error.unknownPackage" ) );
			// Returning here leaves packageVO and attachRemoteFilesResult null and skips loadRows.
			return;
		}
		try
		{
			packageVO = SecureMailAPI.getPackageDetails( packageId, true );
		}
		catch( DAOException e )
		{
			LOGGER.error( e.getMessage(), e );
			UIUtilities.addError( WebClientMessages.getLocalizedFacesString( "error.unknown" ) );
			return;
		}
		attachRemoteFilesResult = new AttachRemoteFilesResult();
		loadRows();
	}
		
	/**
	 * Returns number of files + folders to display.
	 */
	public int getRowCount()
	{
        int rows = 0;
 
        // fileDataModel is set to null after navigation or refresh until it is rebuilt, so the
        // count is 0 in that window instead of failing.
        if ( fileDataModel != null )
        {
            rows = fileDataModel.getRowCount();
        }
 
        return rows;
	}
		
	/**
	 * Navigates to a new folder.
	 */
	public String navigateTo( ActionEvent event )
	{
        // Get the folder from request parameter
        Map params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        // The target folder arrives as the request parameter "navigateTo" rather than as a table
        // row.
        String folder = (String) params.get( "navigateTo" );
        // Changes the folder
    	ServiceFileSystem serviceFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
        try
        {
	        if( !serviceFileSystem.changeWorkingDirectory( folder ) )
	        {
	            UIUtilities.addError( MessageFormat.format( WebClientMessages.getLocalizedFacesString( "error.list.directoryNotFound" ),
	            		new Object[] { folder } ) );
	            // A failed change may leave the directory as it was, so the breadcrumb is synced
	            // with what the file system reports.
	            updateBreadCrumb( serviceFileSystem.getCurrDir() );
	            return null;
	        }
        }
        catch( Throwable t )
        {
            // Any error, not only file system ones, ends with a generic message and a breadcrumb
            // matching the actual directory.
            updateBreadCrumb( serviceFileSystem.getCurrDir() );
            UIUtilities.addError( WebClientMessages.getLocalizedFacesString( "error.unknown" ) );
            return null;
        }
        updateBreadCrumb( serviceFileSystem.getCurrDir() );
        // Clearing the model forces the listing to be rebuilt for the new directory.
        fileDataModel = null;
        return null;
	}
	
	public boolean isRootDirectory()
	{
		ServiceFileSystem serviceFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		return serviceFileSystem.isAtRootDirectory();
	}
	
	/**
	 * Refreshes current folder.
	 */
	public String refresh()
	{
		// Get all file system objects to view
        fileDataModel = null;
		return null; // doesn't navigate
	}
	
	/**
	 * Opens a subfolder.
	 */
	public void openDirectory( ActionEvent event )
	{
		ServiceFileSystem serviceFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		
		// The clicked row supplies the folder, and its bare name is resolved against the current
		// directory.
		WebClientFile file = (WebClientFile)com.evtenia.dpa.jsf.TableUtilities.getSelectedRowObject( event );
		String dir = file.getName();	
		try
		{
			// On a false result the breadcrumb and listing are left untouched, since the directory
			// did not change.
			if( !serviceFileSystem.changeWorkingDirectory( dir ) )
			{
			    UIUtilities.addError( MessageFormat.format( WebClientMessages.getLocalizedFacesString( "error.list.invalidDirectory" ),
			    		new Object[] { dir } ) );
				return;
			}
			updateBreadCrumb( serviceFileSystem.getCurrDir() );
			fileDataModel = null;
		}
		catch( FileSystemException e )
		{
			UIUtilities.addError( WebClientMessages.getLocalizedFacesString( "error.unknown" ) );
			LOGGER.error( e.getMessage(), e );
		}
	}
	
	
	/**
	 * Attaches the files to the package.
	 */
	public void attachFiles()
	{
		ServiceFileSystem serviceFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		// Messages are reset for each run; this reads selectedFiles.length, so a selection must
		// exist before this is called.
		messages = new ArrayList<Message>( selectedFiles.length );
		try
		{
			ServiceFile dst = packageVO.getPackageFolder();
			List<ServiceFile> attachmentSet = new ArrayList<ServiceFile>( 10 );
			ServiceFile currFile;
			for( WebClientFile file : selectedFiles )
			{
				currFile = serviceFileSystem.getFile( file.getPath() );
				// Folders are expanded recursively, while single files are skipped silently unless
				// download is allowed.
				if( file.isDirectory() )
					attachmentSet.addAll( getFolderAttachments(currFile) );
				else
				{
					if( file.isDownloadAllowed() )
						attachmentSet.add( currFile );
				}
			}
			// A limit of 0 or less means no limit. Example: a package with 8 files, a limit of 10
			// and 3 selected files gives 11 > 10, so nothing is attached.
			int limit = SecureMailSettings.getInstance().getFileLimitPerPackage();
			if( limit > 0 )
			{
				if( packageVO.getFileCount() + attachmentSet.size() > limit ) 
					throw new FileLimitException( SecureMailMessages.getEnglishString( "exception.attachLimitExceeded" ), 
							limit );
			}
			// attachFile catches its own failures, so one bad file does not stop the others.
			for( ServiceFile file : attachmentSet )
				attachFile( file, dst );
		}
		catch( FileLimitException flex )
		{
			String errMsg = MessageFormat.format( SecureMailMessages.getLocalizedFacesString( "error.attachLimitExceeded" ), 
					new Object[] { SecureMailSettings.getInstance().getFileLimitPerPackage() } );
			messages.add( new Message( Message.Severity.ERROR, errMsg ) );
		}
		catch( FileSystemException e )
		{
			String errMsg = WebClientMessages.getLocalizedFacesString( "error.unknown" );
			messages.add( new Message( Message.Severity.ERROR, errMsg ) );
			LOGGER.error( e.getMessage(), e );
		}
		// The selection is cleared so the next use starts empty; the result gets the messages even
		// when nothing was attached.
		selectedFiles = null;
		attachRemoteFilesResult.setMessages( messages );
		UIUtilities.closeDialog( attachRemoteFilesResult );
	}
	
	/**
	 * Returns all the attachment files contained in a folder.
	 */
	private List<ServiceFile> getFolderAttachments( ServiceFile folder )
		throws FileSystemException
	{
		List<ServiceFile> attachmentSet = new ArrayList<ServiceFile>( 10 );
		ServiceFile[] fileList;
			// Recursion depth follows the folder nesting, and every level adds only files whose
			// file info allows download.
			fileList = folder.listFiles();
		for( ServiceFile file : fileList )
		{
			if( file.isDirectory() )
				attachmentSet.addAll( getFolderAttachments(file) );
			else
			{
				// Nested files are checked through their ServiceFileInfo, while top-level
				// selections use the WebClientFile flag.
				if( file.getServiceFileInfo().isDownloadAllowed() )
					attachmentSet.add( file ); 
			}
		}
		return attachmentSet;
	}
	
	private void attachFile(ServiceFile src, ServiceFile dstFolder )
	{
		// The start time is passed to every audit event fired for this file, whether it succeeds
		// or fails.
		long startTime = System.currentTimeMillis();
		WebUserSession webUserSession = WebClientUIUtilities.getWebUserSession();
		int domainId = webUserSession.getUser().getDomain().getId();
		// Names over 128 characters are rejected before any copy; an audit failure event is fired
		// and an error is added for the user.
		if( src.getName() != null && src.getName().length() > 128 )
		{
			String fileNameTooLargeReason = SecureMailMessages.getEnglishString( "auditRemarks.sourceFileNameTooLong" );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), webUserSession, domainId, startTime, src, packageVO, fileNameTooLargeReason );
			String errMsg = MessageFormat.format( SecureMailMessages.getLocalizedFacesString( "error.sourceFileNameTooLong" ),
					new Object[] { src.getName() } );
			messages.add( new Message( Message.Severity.ERROR, errMsg ) );
			return;
		}
		ServiceFile dst = null;
		// The virtual path is read before the try block so the catch can still name the file in
		// its error.
		String virtualPath = src.getServiceFileInfo().getVirtualPath();
		try
		{
			// Files that SecureMailAPI marks as ignored are skipped with an error but no audit
			// event.
			if( SecureMailAPI.isPackageFileIgnored( src, null ) )
			{
				String errMsg = MessageFormat.format( SecureMailMessages.getLocalizedFacesString( "error.fileIgnored" ), new Object[] { src.getName() } );
				messages.add( new Message( Message.Severity.ERROR, errMsg ) );
				return;
			}
			dst = dstFolder.resolve( src.getName() );
			if( dst.exists() )
			{
				String oldFileName = dst.getName();
				// autoRename picks a free name that may be longer, so the 128-character check is
				// repeated on the new name.
				dst = ServiceFileSystemUtilities.autoRename( dst );
				if( dst.getName().length() > 128 )
				{
					String fileNameTooLargeReason = SecureMailMessages.getEnglishString( "auditRemarks.sourceFileNameTooLong" );
					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), webUserSession, domainId, startTime, dst, packageVO, fileNameTooLargeReason );					
					String errMsg = MessageFormat.format( SecureMailMessages.getLocalizedFacesString( "error.sourceFileRenameTooLong" ),
							new Object[] { oldFileName } );
					messages.add( new Message( Message.Severity.ERROR, errMsg ) );
					return;
				}
				String warnMsg = MessageFormat.format( AttachRemoteFilesMessages.getLocalizedFacesString( "warn.autoRenamed" ),
						new Object[] { oldFileName, dst.getName() } );
				messages.add( new Message( Message.Severity.WARN, warnMsg ) );
			}
			OutputStreamOptions opt = new OutputStreamOptions();
			// The copy into the package is not counted against disk quota; for secure packages it
			// is written with the package's encryption info.
			opt.setApplyDiskQuota( false );
			if( packageVO.isSecure() )
				opt.setEncryptionInfo( packageVO.getEncryptionInfo() );	
			InputStreamOptions inOpt = new InputStreamOptions();
			// The source is read with whatever encryption info the encrypted-folder cache holds
			// for it, so files in encrypted folders can be read.
			inOpt.setEncryptionInfo( EncryptedFolderCache.getInstance().getEncryptionInfo(src ) );
			// The number of bytes copied becomes the recorded file size.
			long fileSize = FileUtilities.copy( src.getInputStream( inOpt ), dst.getOutputStream(opt) );
			PackageFileVO pfVO = new PackageFileVO();
			pfVO.setFileName( dst.getName() );
			pfVO.setFileSize( fileSize );
			pfVO.setPackageId( packageVO.getId() );
			// The database record is written only after the copy returns, and the count is raised
			// last, so it counts only files that got through every step.
			RDBMSDAOFactory.getInstance().getPackageDAO().insertFile( packageVO, pfVO );
			String eventDescription = SecureMailMessages.getEnglishString( "auditRemarks.packageAttachmentAddSuccessful" );
			GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent( GHTTPSService.getInstance(), webUserSession, domainId, startTime, dst, packageVO, eventDescription );
			attachRemoteFilesResult.setAttachedFileCount( attachRemoteFilesResult.getAttachedFileCount() + 1 );
		}
		catch( Throwable e )
		{
			// dst is still null here if the failure came before resolve, and the error names the
			// source by its virtual path.
			GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent( GHTTPSService.getInstance(), webUserSession, domainId, startTime, dst, packageVO, e.getMessage() );
			String errMsg = MessageFormat.format( AttachRemoteFilesMessages.getLocalizedFacesString( "error.attachFileFailed" ), 
					new Object[] { virtualPath } );
			messages.add( new Message( Message.Severity.ERROR, errMsg ) );
			return;
		}
	}
	
	/**
	 * Closes the dialog.
	 */
	public void close( ActionEvent event )
	{
		// Hands back the result as it stands; messages are set on it only by attachFiles.
		UIUtilities.closeDialog( attachRemoteFilesResult );
	}
}
