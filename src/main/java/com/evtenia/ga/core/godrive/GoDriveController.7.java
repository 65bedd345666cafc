package com.evtenia.ga.core.godrive;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.events.BeforeGoDriveUploadEvent;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.GoDriveProjectFile;
import com.evtenia.ga.core.godrive.comm.request.CopyItemsToRequest;
import com.evtenia.ga.core.godrive.comm.request.CreateFileStubRequest;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.CopyItemsToResponse;
import com.evtenia.ga.core.godrive.comm.response.CreateFileStubResponse;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.locker.LockAPI;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameReservedPrefixException;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class GoDriveController {

    private static InputStream getItemInputStream( int itemId, int revId, int userId, GoDriveLockCheckType lockCheckType ) throws IOException, GoDriveLockException {

        Connection connection = null;
        BaseFile file = null;
        GoDriveItemVO item = null;

        try {

            connection = RDBMSDataSource.getConnection();

            item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, lockCheckType );
            GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
            file = GoDriveController.getFile( revisionVO );

        } catch( DAOException | FileSystemException ex ) {
            throw new IOException( ex.getMessage(), ex);

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(true);
        options.setThrottled(true);
        options.setEncryptionInfo(item.getEncryptionInfo());

        file.setTransferInfo( new ServiceTransferInfo( item.getName(), item.getCurrentFileSize(), 1, item.getUserId() ) );
        return new BufferedInputStream( file.getInputStream(options), 16384 );
    }

    public static OutputStream getItemOutputStream( int itemId, int revId, int userId, WebUserSession session, Locale locale ) throws IOException, GoDriveLockException {

        Connection connection = null;
        BaseFile file = null;
        GoDriveItemVO item = null;

        if( revId < 0 )
            throw new IOException( GoDriveController.getBundleString("error.invalid.revision.id", locale) );

        try {

            connection = RDBMSDataSource.getConnection();
            item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, GoDriveLockCheckType.WRITE );

            GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
            file = GoDriveController.getFile( revisionVO );

        } catch( DAOException | FileSystemException ex ) {
            throw new IOException( ex.getMessage(), ex);

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        return GoDriveController.getItemOutputStream( item, file, userId, session );
    }

    public static OutputStream getItemOutputStream( GoDriveItemVO item, BaseFile file, int userId, WebUserSession session ) throws IOException, GoDriveLockException {

        OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(true);
        options.setThrottled(true);
        options.setEncryptionInfo(item.getEncryptionInfo());

        file.setTransferInfo( new ServiceTransferInfo( item.getName(), 1, userId ) );

        String pathForScanning = item.getParentItemId() + "+" + item.getItemId() + "+" + userId;
        OutputStream parentStream = SharedServiceFactory.getStreamService().getOutputStream( file, session, options, GlobalContentScanService.GODRIVE, pathForScanning);

        return new BufferedOutputStream( parentStream, 16384 );
    }

    private static OutputStream getItemOutputStreamInternal( Connection connection, int itemId, int revId, int userId, Locale locale ) throws IOException, GoDriveLockException, DAOException, FileSystemException {
        BaseFile file = null;

        if( revId < 0 )
            throw new IOException( GoDriveController.getBundleString("error.invalid.revision.id", locale) );

        GoDriveItemVO item = GoDriveController.getItemByUser( connection, itemId, userId, false, false, GoDriveLockCheckType.WRITE );

        GoDriveRevisionVO revisionVO = GoDriveDAO.getRevision( connection, revId);
        file = GoDriveController.getFile( revisionVO );

        // Internal copy: neither monitored nor throttled.
        OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(false);
        options.setThrottled(false);
        options.setEncryptionInfo(item.getEncryptionInfo());

        OutputStream parentStream = file.getOutputStream(options);

        return new BufferedOutputStream( parentStream, 16384 );
    }

    protected static GoDriveThumbnailVO getThumbnail( int itemId, int revId, int userId ) throws DAOException {

        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return GoDriveDAO.getThumbnail( connection, itemId, revId, userId );

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }
    }

    protected static void insertThumbnail( GoDriveThumbnailVO thumbnail ) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection( false );
            GoDriveDAO.insertThumbnail( connection, thumbnail );
            RDBMSDataSource.commit( connection );

        } catch( DAOException ex ) {
            RDBMSDataSource.rollback( connection );
            throw ex;

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }
    }

    private static String getBundleString( String key, Locale locale ) {
        return ResourceBundle.getBundle( "com.evtenia.ga.core.godrive.GoDriveMessages", locale ).getString( key );
    }

    public static CreateFileStubResponse createFileStub( CreateFileStubRequest request ) {

        int folderId = request.getFolderId();
        String fileName = request.getFileName();
        int userId = request.getUserId();

        Lock lock = null;
        Lock lockFile = null;
        Connection connection = null;

        CreateFileStubResponse response = new CreateFileStubResponse();
        try {
            try {
                ServiceUtilities.validateFileName( GHTTPSService.getInstance(), fileName );
            } catch( ServiceException ex ) {
                throw new FileExtensionException( ex.getMessage(), ex );
            }
            if( fileName.startsWith( "~" ) ) {
                String prefixMessage = GoDriveSystemMessages.getBundleString( "error.prefix" );
                String exMsg = MessageFormat.format( prefixMessage, fileName );

                throw new FileNameReservedPrefixException( exMsg );
            }

            if( !FileUtilities.isValidName( fileName ) )
                throw new InvalidItemNameException( GoDriveSystemMessages.getBundleString( "error.item.invalid.name" ) );

            connection = RDBMSDataSource.getConnection( false );

            GoDriveItemVO parent = GoDriveController.getItemByUser( connection, folderId, userId, false, false, GoDriveLockCheckType.WRITE );
            if( parent.isTrashed() )
                throw new ItemTrashedException( GoDriveSystemMessages.getBundleString("error.upload.parent.folder.delete") );

            if( GoDriveDAO.folderExistsByNameForUser( connection, folderId, userId, fileName ) )
                throw new NameAlreadyExistsException( GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict") );

            lock = LockAPI.getLock( GoDriveUtilities.generateLockKey( folderId, fileName ) );

            lock.lock();

            GoDriveItemVO item = null;

            try {
                item = GoDriveDAO.findFile( connection, userId, folderId, fileName );
            } catch( NoDataFoundException ex ) { }

            String uuid = UUID.randomUUID().toString();
            GoDriveStorageLocation fileStorageLocation = GoDriveUtilities.getFileStorageLocation( uuid );

            if( item != null ) {
                GoDrivePermissionWorker.checkPermission( connection, request.getUserSession(), item.getItemId(), userId, GoDrivePermissionWorker.PermissionType.WRITE );
                lockFile = LockAPI.getLock( GoDriveUtilities.generateLockKey( item.getItemId() ) );
                lockFile.lock();
            }

            if( request.getFileSize() != null ) {

                long extraSize = request.getFileSize();
                long userSize = request.getFileSize();

                if( item != null ) {

                    long oldRevisionSize = 0;

                    List<GoDriveRevisionVO> oldRevisions = GoDriveController.getRevisionsToBeRolled( connection, item.getItemId() );
                    if( oldRevisions.size() > 0 ) {
                        for( GoDriveRevisionVO revision : oldRevisions )
                            oldRevisionSize = oldRevisionSize + revision.getFileSize();
                    }

                    extraSize = extraSize - oldRevisionSize;

                    if( !item.isStubbed() )
                        userSize = userSize - item.getCurrentFileSize();
                }

                if( extraSize > 0 )
                    GoDriveDiskQuotaWorker.validateVolumeDiskQuota( connection, fileStorageLocation.getVolumeId(), extraSize );

                if( userSize > 0 )
                    GoDriveDiskQuotaWorker.validateUserDiskQuota( request.getUserSession(), connection, userSize );
            }

            if( item != null ) {
                item = GoDriveController.getItemByUser( connection, item.getItemId(), userId, false, false, GoDriveLockCheckType.NONE );

                if( item.getCurrentRevId() != request.getBaseRevisionId() ) {

                    String newName;
                    String asciiName;

                    int count = 1;
                    asciiName = newName = fileName + " " + GoDriveClientMessages.getLocalizedString( request.getUserSession().getLocale(), "label.conflict" );

                    boolean conflict;

                    do {
                        if(count != 1)
                            asciiName = newName + " " + count;

                        count += 1;
                        conflict = GoDriveDAO.itemExistsByNameForUser( connection, item.getParentItemId(), userId, item.getItemId(), asciiName );

                        if(!conflict)
                            newName = asciiName;

                    } while(conflict);


                    item = GoDriveController.createNewFileStub( connection, folderId, userId, newName );
                }

            } else {

                GoDrivePermissionWorker.checkPermission( connection, request.getUserSession(), folderId, userId, GoDrivePermissionWorker.PermissionType.WRITE );
                item = GoDriveController.createNewFileStub( connection, folderId, userId, fileName );
            }

            GoDriveRevisionVO revisionVO = GoDriveController.createRevisionStub( connection, item, fileStorageLocation, userId);

            RDBMSDataSource.commit( connection );

            response.setItemVO( item );
            response.setRevisionVO( revisionVO );

        } catch( Exception ex ) {
            RDBMSDataSource.rollback( connection );
            response.setException( ex );

            return response;

        } finally {
            RDBMSDataSource.closeConnection( connection );

            if( lock != null )
                lock.unlock();

            if(lockFile != null)
                lockFile.unlock();
        }

        return response;
    }

    protected static GetUsersWithAccessResponse getUsersWithAccess( GetUsersWithAccessRequest request ) {

        Connection connection = null;
        GetUsersWithAccessResponse response = new GetUsersWithAccessResponse();
        try {
            connection = RDBMSDataSource.getConnection();
            response.setFileUsers( GoDriveDAO.getItemUsers( connection, request.getItemId() ) );

        } catch( DAOException ex ) {

            response.setException( ex );
            return response;

        } finally {
            RDBMSDataSource.closeConnection( connection );
        }

        return response;
    }

    private static GoDriveItemVO uploadFile( Connection connection, int folderId, String fileName, int userId, UserSession userSession, InputStream sourceStream, long fileSize, int domainId, Locale locale  ) throws Exception {
        GoDriveItemVO targetItem = null;
        GoDriveItemVO item = null;
        OutputStream targetOutputStream = null;
        Lock lock = null;
        Lock lockFile = null;

        try {

            if( !FileUtilities.isValidName( fileName ) || fileName.startsWith( "~" ) )
                throw new InvalidItemNameException( GoDriveSystemMessages.getBundleString( "error.item.invalid.name" ) );

            if( GoDriveDAO.folderExistsByNameForUser( connection, folderId, userId, fileName ) )
                throw new NameAlreadyExistsException( GoDriveSystemMessages.getBundleString("error.upload.file.folder.name.conflict") );

            lock = LockAPI.getLock( GoDriveUtilities.generateLockKey( folderId, fileName ) );
            lock.lock();

            try {
                targetItem = GoDriveDAO.findFile( connection, userId, folderId, fileName );
            } catch( NoDataFoundException ex ) { }

            if( targetItem != null ) {
                GoDrivePermissionWorker.checkPermission( connection, userSession, targetItem.getItemId(), userId, GoDrivePermissionWorker.PermissionType.WRITE );

                lockFile = LockAPI.getLock( GoDriveUtilities.generateLockKey( targetItem.getItemId() ) );
                lockFile.lock();
            }

            long oldRevisionSize = 0;
            if( targetItem != null ) {
                item = GoDriveController.getItemByUser( connection, targetItem.getItemId(), userId, false, false, GoDriveLockCheckType.NONE );

                List<GoDriveRevisionVO> oldRevisions = GoDriveController.getRevisionsToBeRolled( connection, item.getItemId() );
                if( oldRevisions.size() > 0 )
                    for( GoDriveRevisionVO revision : oldRevisions )
                        oldRevisionSize = oldRevisionSize + revision.getFileSize();

            } else {

                item = GoDriveController.createNewFileStub( connection, folderId, userId, fileName );
            }

            long extraSize = fileSize - oldRevisionSize;
            long userSize = fileSize;

            if( !item.isStubbed() )
                userSize = userSize - item.getCurrentFileSize();

            // Perform Disk Quota checks
            if( extraSize > 0 )
                GoDriveDiskQuotaWorker.validateVolumeDiskQuota( connection, item.getCurrentVolumeId(), extraSize );

            if( userSize > 0 )
                GoDriveDiskQuotaWorker.validateUserDiskQuota( userSession, connection, userSize );

            String uuid = UUID.randomUUID().toString();
            GoDriveStorageLocation fileStorageLocation = GoDriveUtilities.getFileStorageLocation( uuid );

            GoDriveRevisionVO targetRevision = GoDriveController.createRevisionStub( connection, item, fileStorageLocation, userId);

            targetOutputStream = GoDriveController.getItemOutputStreamInternal( connection, item.getItemId(), targetRevision.getId(), userId, locale );
            long outputBytes = FileUtilities.copy( sourceStream, targetOutputStream );

            // Point the item at the new revision's storage location and number.
            item.setCurrentVolumeId( targetRevision.getVolumeId() );
            item.setCurrentRelativePath( targetRevision.getRelativePath() );
            item.setCurrentRevNumber( targetRevision.getRevNum() );

            // Commit connection so the events will reflect processed file.
            RDBMSDataSource.commit( connection );

            // Fire Before Go Drive Upload event.
            String virtualPath = GoDriveController.buildVirtualPath( folderId, fileName, userSession.getUserId() );
            BaseFile baseFile = GoDriveController.getFile( targetRevision );

            GoDriveProjectFile file = new GoDriveProjectFile( baseFile, fileName, virtualPath, item.getModifiedOn().getTime(), fileSize, item.getEncryptionInfo() );

            BeforeGoDriveUploadEvent beforeEvent = new BeforeGoDriveUploadEvent( GHTTPSService.getInstance(), userSession, domainId, file );
            BeforeTriggerResponse beforeResponse = TriggerExecutor.getInstance().processBeforeEvent( beforeEvent );

            if( beforeResponse.isDenied() ) {

                // Clean up failed upload.
                GoDriveWorker.cleanUpFailedUpload( connection, baseFile, item, targetRevision.getId() );

                String msgPattern = GoDriveController.getBundleString("error.uploadDenied", locale);
                String exMsg = MessageFormat.format( msgPattern, String.valueOf( beforeResponse.getJobId() ), beforeResponse.getReason() );

                throw new BeforeGoDriveUploadException( exMsg, beforeResponse.getReason() );
            }

            List<GoDriveRevisionVO> oldRevisions = GoDriveController.getOldRevisions( connection, item.getItemId() );

            return GoDriveController.finishFinalize( connection, userId, item.getItemId(), folderId, fileName, item.getCurrentVolumeId(), item.getCurrentRelativePath(), outputBytes, targetRevision.getId(), targetRevision.getRevNum(), oldRevisions );

        } finally {

            IOUtils.closeQuietly( sourceStream );
            IOUtils.closeQuietly( targetOutputStream );

            if( lock != null )
                lock.unlock();

            if( lockFile != null )
                lockFile.unlock();
        }
    }

    protected static CopyItemsToResponse copyItemsToGoDrive( CopyItemsToRequest copyItemsToRequest, Locale locale ) {

        final long eventStartDate = System.currentTimeMillis();

        List<WebClientFile> itemsToCopy = copyItemsToRequest.getItems();
        int targetFolderId = copyItemsToRequest.getParentFolderId();
        ServiceFileSystem fileSystem = copyItemsToRequest.getFileSystem();
        UserSession userSession = copyItemsToRequest.getUserSession();

        CopyItemsToResponse response = new CopyItemsToResponse();
        int userId = copyItemsToRequest.getUserId();
        Connection connection = null;
        InputStream inputStream = null;
        GoDriveItemVO item = new GoDriveItemVO();
        List<WebClientFile> successfulItems = new ArrayList<>();
        Map<WebClientFile, Exception> failedItems = new HashMap<>();

        GoDriveEventIssuer goDriveEventIssuer = new GoDriveEventIssuer( userSession );

        try {
            connection = RDBMSDataSource.getConnection( false );

            GoDrivePermissionWorker.checkPermission( connection, userSession, targetFolderId, userId, GoDrivePermissionWorker.PermissionType.WRITE );

            GoDriveItemVO selectedFolder = null;

            try {
                selectedFolder = GoDriveDAO.getItemByUser( connection, targetFolderId, userId, false, false );

            } catch( NoDataFoundException ex ) {
                throw new NoAccessException( GoDriveSystemMessages.getBundleString("error.item.access") );
            }

            if( selectedFolder.isTrashed() )
                throw new ItemTrashedException( selectedFolder.getName() );

            // Go through collection of items requesting to be copied.
            for( WebClientFile wFile : itemsToCopy ) {

                try {
                    if( wFile.isFile() ) {

                        if( wFile.isDownloadAllowed() ) {

                            ServiceFile file = fileSystem.getFile( wFile.getPath() );

                            InputStreamOptions options = new InputStreamOptions();
                            options.setMonitored(false);
                            options.setThrottled(false);
                            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));

                            inputStream = file.getInputStream(options);

                            // Attempt upload for individual file.
                            GoDriveItemVO tempItem = GoDriveController.uploadFile( connection, targetFolderId, wFile.getName(), userId, userSession, inputStream, wFile.getLength(), copyItemsToRequest.getDomainId(), locale );
                            List evtUsers = GoDriveDAO.getItemUsers( connection, tempItem.getItemId(), false, false );

                            goDriveEventIssuer.fireFileUploadSuccessfulEvent( eventStartDate, System.currentTimeMillis(), tempItem, evtUsers );

                            successfulItems.add( wFile );
                        }

                    } else {

                        ServiceFile file = fileSystem.getFile( wFile.getPath() );
                        item = GoDriveController.copyFolderTo( file, targetFolderId, userId, userSession, connection, copyItemsToRequest.getDomainId(), locale );

                        successfulItems.add( wFile );
                    }

                    RDBMSDataSource.commit( connection );

                } catch( Exception ex ) {
                    failedItems.put( wFile, ex );
                    RDBMSDataSource.rollback( connection );

                    continue;
                }
            }

        } catch( Exception ex ) {
            RDBMSDataSource.rollback( connection );
            response.setException( ex );

        } finally {
            RDBMSDataSource.closeConnection( connection );
            IOUtils.closeQuietly( inputStream );
        }

        response.setFailedItems( failedItems );
        response.setSuccessfulItems( successfulItems );

        return response;
    }
}
