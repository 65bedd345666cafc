package com.evtenia.ga.core.godrive;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.events.BeforeGoDriveUploadEvent;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.ZipFileLimitExceededException;
import com.evtenia.ga.core.filesystem.GoDriveProjectFile;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveController {
    private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveController.class);

    /**
     * Completes an upload whose content is already stored: on failure it removes the pending
     * revision, and on success it checks quotas, runs the before-upload triggers, activates the
     * revision and deletes older ones. Errors never leave this method; they are rolled back and
     * returned in the response, so callers must check response.getException().
     */
    protected static FinalizeFileStubResponse finalizeFileStub(
            FinalizeFileStubRequest request) {
        int userId;
        long startTime;
        long endTime;
        int itemId;
        int folderId;
        String fileName;
        int volumeId;
        String relativePath;
        long fileSize;
        int revisionId;
        int revisionNumber;
        Exception uploadException;
        int domainId;
        UserSession session = request.getUserSession();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        userId = request.getUserId();
        startTime = request.getStartTime();
        endTime = System.currentTimeMillis();
        itemId = request.getItemId();
        folderId = request.getFolderId();
        fileName = request.getFileName();
        volumeId = request.getVolumeId();
        relativePath = request.getRelativePath();
        fileSize = request.getFileSize();
        revisionId = request.getRevisionId();
        revisionNumber = request.getRevisionNumber();
        uploadException = request.getException();
        domainId = request.getDomainId();
        FinalizeFileStubResponse response = new FinalizeFileStubResponse();
        Connection connection = null;
        // Each DAO step below is committed on its own, so the rollback in the outer catch only
        // undoes work since the last commit. Revision deletions and activations that were already
        // committed stay in place.
        try {
            BaseFile file = GoDriveWorker.getFile(
                    request.getVolumeId(),
                    request.getRelativePath());
            connection = RDBMSDataSource.getConnection(false);
            GoDriveItemVO item = null;
            // An id of -1 means there is no stored row. In that case the request's own file name,
            // volume, path and revision number are used.
            if (itemId != -1) {
                item = GoDriveDAO.getItem(connection, itemId);
                item.setItemUser(GoDriveDAO.getItemUser(
                        connection, itemId, userId));
                RDBMSDataSource.commit(connection);
                // The stored item name replaces the name from the request, so events and the
                // virtual path use the name the database holds.
                fileName = item.getName();
            }
            GoDriveRevisionVO revision = null;
            if (revisionId != -1) {
                revision = GoDriveDAO.getRevision(connection, revisionId);
                RDBMSDataSource.commit(connection);
                // The file location and revision number come from the revision row, not the
                // request. The file itself was resolved from the request values before this point.
                volumeId = revision.getVolumeId();
                relativePath = revision.getRelativePath();
                revisionNumber = revision.getRevNum();
            }
            if (uploadException != null) {
                // A failed upload with a revision row removes both the partial file and the row,
                // so no orphan revision is left. Without a revision row, only the failure event is
                // fired.
                if (revision != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                    GoDriveDAO.deleteRevision(connection, revisionId);
                    RDBMSDataSource.commit(connection);
                }
                if (request.getLinkURL() == null) {
                    issuer.fireFileUploadFailedEvent(
                            startTime, endTime, fileName, file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), uploadException,
                            domainId, item);
                } else {
                    issuer.fireFileUploadFailedEvent(startTime, endTime,
                            fileName, file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), uploadException,
                            domainId, request
                                    .getLinkURL(), item);
                }
            } else {
                // These are collected before the new revision is activated and are deleted only
                // after activation has been committed.
                List<GoDriveRevisionVO> oldRevisions = getOldRevisions(connection, itemId);
                long oldRevisionsSize = 0L;
                if (oldRevisions.size() > 0) {
                    for (GoDriveRevisionVO oldRevision : oldRevisions) {
                        oldRevisionsSize += oldRevision.getFileSize();
                    }
                }
                // old revisions are deleted below, so their space is freed on the volume
                long volumeDelta = fileSize - oldRevisionsSize;
                // A stubbed item has no current content, so the whole new size counts against the
                // user. Otherwise only the growth counts. Example: current 70, new 100, userDelta
                // = 30.
                long userDelta = fileSize;
                if ((item != null) && (!item.isStubbed())) {
                    userDelta -= item.getCurrentFileSize();
                }
                try {
                    // Quota checks and before-upload triggers run only when an item row exists.
                    // With itemId -1, activation follows directly.
                    if (item != null) {
                        // Only growth is checked, so shrinking or same-size uploads never fail the
                        // user quota.
                        if (userDelta > 0L) {
                            GoDriveDiskQuotaWorker.validateUserDiskQuota(
                                    session, connection,
                                    userDelta);
                        }
                        if (volumeDelta > 0L) {
                            GoDriveDiskQuotaWorker.validateVolumeDiskQuota(
                                    connection,
                                    item.getCurrentVolumeId(),
                                    volumeDelta);
                        }
                        // Opens its own connection, so workspace lookups are outside this
                        // transaction.
                        String virtualPath = buildVirtualPath(folderId, fileName,
                                request.getUserId());
                        GoDriveItemVO userItem = GoDriveDAO
                                .getItemByUser(connection, itemId,
                                        request
                                                .getUserId(), false, false
                                );
                        // The item's modified time and encryption info are read before activation,
                        // so the trigger sees the item's state prior to this upload.
                        RDBMSDataSource.commit(connection);
                        GoDriveProjectFile projectFile =
                                new GoDriveProjectFile(
                                        file, fileName, virtualPath,
                                        userItem
                                                .getModifiedOn()
                                                .getTime(), fileSize,
                                        userItem
                                                .getEncryptionInfo());
                        BeforeGoDriveUploadEvent uploadEvent = null;
                        if (request.getLinkURL() == null) {
                            uploadEvent = new BeforeGoDriveUploadEvent(
                                    GHTTPSService.getInstance(),
                                    session, domainId,
                                    projectFile
                            );
                        } else {
                            uploadEvent = new BeforeGoDriveUploadEvent(
                                    GHTTPSService.getInstance(),
                                    session, domainId,
                                    projectFile,
                                    request.getLinkURL()
                            );
                        }
                        BeforeTriggerResponse triggerResponse = TriggerExecutor
                                .getInstance().processBeforeEvent(
                                        uploadEvent);
                        // A denied trigger aborts the upload. The message carries the job id and
                        // reason, and the generic catch below then cleans up and fires the failure
                        // event.
                        if (triggerResponse.isDenied()) {
                            String message = MessageFormat
                                    .format(getBundleString(
                                            "error.uploadDenied",
                                            DPASettings
                                                    .getCurrentSettings()
                                                    .getSystemLogLocale()),
                                            String.valueOf(triggerResponse
                                                    .getJobId()),
                                            triggerResponse
                                                    .getReason());
                            throw new BeforeGoDriveUploadException(
                                    message,
                                    triggerResponse
                                            .getReason());
                        }
                    }
                } catch (VolumeDiskQuotaException volumeQuotaException) {
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), volumeQuotaException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw volumeQuotaException;
                } catch (UserDiskQuotaException userQuotaException) {
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), userQuotaException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw userQuotaException;
                } catch (Exception validationException) {
                    GoDriveWorker.cleanUpFailedUpload(connection,
                            file, item, revisionId);
                    issuer.fireFileUploadFailedEvent(startTime,
                            endTime, fileName,
                            file.getPath(), fileSize,
                            Integer.valueOf(folderId),
                            Integer.valueOf(revisionNumber),
                            Integer.valueOf(revisionId), validationException,
                            domainId, request
                                    .getLinkURL(),
                            item);
                    throw validationException;
                }
                // Activation is committed before old revisions are deleted, so a failure while
                // deleting still leaves the new revision current.
                activateFileStub(connection, itemId, volumeId, relativePath, fileSize,
                        revisionId, revisionNumber);
                RDBMSDataSource.commit(connection);
                deleteRevisions(connection, oldRevisions);
                RDBMSDataSource.commit(connection);
                // Re-read after activation so the response and success event reflect the new
                // revision and size.
                GoDriveItemVO finalItem = GoDriveDAO
                        .getItemByUser(connection, itemId,
                                request
                                        .getUserId(), false, false
                        );
                RDBMSDataSource.commit(connection);
                List itemUsers = GoDriveDAO.getItemUsers(
                        connection, itemId, false, false);
                RDBMSDataSource.commit(connection);
                response.setItemVO(finalItem);
                if (request.getLinkURL() == null) {
                    issuer.fireFileUploadSuccessfulEvent(
                            startTime, System.currentTimeMillis(),
                            finalItem, itemUsers);
                } else {
                    issuer
                            .fireFileUploadSuccessfulEvent(
                                    startTime,
                                    System.currentTimeMillis(),
                                    finalItem, itemUsers,
                                    request
                                            .getLinkURL());
                }
            }
        } catch (Exception e) {
            // Reached by every failure, including the rethrows above. The exception becomes part
            // of the response instead of propagating.
            RDBMSDataSource.rollback(connection);
            response.setException(e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return response;
    }

    /**
     * Returns the user's view of the file location: the parent path resolved from the user's
     * workspaces, then "/" and the file name. For example, a parent path "/Docs" and name "a.txt"
     * give "/Docs/a.txt".
     */
    private static String buildVirtualPath(int folderId, String fileName, int userId)
            throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(true);
            Map workspaces = GoDriveDAO.getUserWorkspacesAsMap(connection,
                    userId);
            String path = buildParentPath(folderId, workspaces);
            path = path + "/" + fileName;
            return path;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Same activation order as finalizeFileStub: activate, then delete the old revisions. It does
     * not commit; the caller owns the transaction.
     */
    private static GoDriveItemVO finishFinalize(
            Connection connection, int userId, int itemId, int folderId,
            String fileName, int volumeId, String relativePath, long fileSize,
            int revisionId, int revisionNumber, List<GoDriveRevisionVO> oldRevisions)
            throws DAOException, FileSystemException {
        activateFileStub(connection, itemId, volumeId, relativePath,
                fileSize, revisionId, revisionNumber);
        deleteRevisions(connection, oldRevisions);
        GoDriveItemVO item = GoDriveDAO.getItemByUser(
                connection, itemId, userId, false, false);
        return item;
    }

    /**
     * Locks an item for userId. The named lock serialises the is-locked check with the lock write
     * across callers of this lock, so two users cannot both see the item unlocked and both lock
     * it.
     */
    protected static void lockItem(UserSession session,
                                   GoDriveItemVO item, int userId,
                                   boolean lockRead)
            throws DAOException, GoDriveLockException, NoAccessException,
            PermissionDeniedException {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        Lock lock = LockService.getInstance().getLock(
                "godrive-lock-lock");
        try {
            // Acquired inside try, so the finally always releases it, including when the
            // permission check throws.
            lock.lock();
            connection = RDBMSDataSource.getConnection(false);
            GoDrivePermissionWorker.checkPermission(connection,
                    session, item.getItemId(), userId,
                    GoDrivePermissionWorker.PermissionType.LOCK);
            // Current lock state is read fresh from the database; the lock fields of the passed-in
            // item are not used.
            GoDriveItemVO currentItem = GoDriveDAO
                    .getItemByUser(connection,
                            item.getItemId(),
                            item.getUserId(), false, false);
            // Any existing lock, even one held by the same user, is refused.
            if (currentItem.isLocked()) {
                throw new GoDriveLockException(
                        currentItem.getLockedOn(),
                        currentItem.getName(),
                        currentItem.getLockedBy(),
                        currentItem.isLockRead());
            }
            GoDriveDAO.lockItem(connection,
                    item.getItemId(), userId, lockRead);
            List itemUsers = GoDriveDAO.getItemUsers(connection,
                    item.getItemId(), false, false);
            RDBMSDataSource.commit(connection);
            // The event is fired only after the commit, so listeners never see a lock that is
            // later rolled back.
            issuer.fireFileLockedSuccessfulEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, itemUsers);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (GoDriveLockException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (NoAccessException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } catch (PermissionDeniedException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileLockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    lockRead, e);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
            lock.unlock();
        }
    }

    /**
     * Removes a lock under the same named lock used by lockItem. Unlocking an item that is not
     * locked does nothing and fires no event, but it still commits.
     */
    public static void unlockItem(UserSession session,
                                  GoDriveItemVO item, int userId)
            throws DAOException, GoDriveLockException, NoAccessException,
            PermissionDeniedException {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        Lock lock = LockService.getInstance().getLock(
                "godrive-lock-lock");
        try {
            lock.lock();
            connection = RDBMSDataSource.getConnection(false);
            GoDriveItemVO currentItem = GoDriveDAO.getItem(
                    connection, item.getItemId());
            int unlocked = 0;
            if (currentItem.isLocked()) {
                // another user's lock needs the lock management permission
                if (currentItem.getLockedBy() != userId) {
                    // Releasing someone else's lock requires MANAGELOCKS. The holder only needs
                    // LOCK.
                    GoDrivePermissionWorker
                            .checkPermission(
                                    connection,
                                    session,
                                    item.getItemId(),
                                    userId,
                                    GoDrivePermissionWorker.PermissionType.MANAGELOCKS);
                } else {
                    GoDrivePermissionWorker.checkPermission(
                            connection, session,
                            item.getItemId(), userId,
                            GoDrivePermissionWorker.PermissionType.LOCK);
                }
                GoDriveDAO.unlockItem(connection,
                        item.getItemId());
                unlocked = 1;
            }
            if (unlocked != 0) {
                List itemUsers = GoDriveDAO.getItemUsers(
                        connection, item.getItemId(),
                        false, false);
                issuer.fireFileUnlockedSuccessfulEvent(startTime,
                        System.currentTimeMillis(), item,
                        itemUsers);
            }
            // The commit comes after the success event, so a commit failure reaches the
            // DAOException handler even though a success event was already fired.
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } catch (NoAccessException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } catch (PermissionDeniedException e) {
            RDBMSDataSource.rollback(connection);
            issuer.fireFileUnlockedFailedEvent(startTime,
                    System.currentTimeMillis(), item,
                    e);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
            lock.unlock();
        }
    }

    /**
     * Builds a zip of a folder's direct workspace children as seen by the folder's user. Download
     * events are fired for each attached file only after the whole archive is built, so a limit
     * failure fires no success events.
     */
    protected static Zip archiveDirectory(UserSession session,
                                          GoDriveItemVO directory)
            throws DAOException, FileNotFoundException, IPWorksZipException,
            ZipFileLimitExceededException {
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        List attachedItems = new ArrayList(10);
        long startTime = System.currentTimeMillis();
        Zip zip = ZipUtilities.createZip();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            List children = GoDriveDAO.getWorkspaceChildren(
                    connection, directory.getItemId(),
                    directory.getUserId(), false
            );
            // One counter is shared across all children, so the zip limit applies to the archive
            // as a whole, not to each child.
            Counter counter = new Counter();
            if (children.size() > 0) {
                for (GoDriveItemVO child : (List<GoDriveItemVO>) children) {
                    attachedItems.addAll(GoDriveWorker.attachFiles(
                            connection, startTime, session,
                            issuer, zip,
                            child, counter, null));
                }
            } else {
                // An empty folder still produces an entry, so the archive is not empty.
                ZipUtilities.addEmptyFolder(zip,
                        directory.getName());
            }
        } catch (ZipFileLimitExceededException e) {
            // Aborting discards the partial archive before the limit error propagates.
            zip.abort();
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        long endTime = System.currentTimeMillis();
        for (GoDriveItemVO attachedItem : (List<GoDriveItemVO>) attachedItems) {
            issuer.fireFileDownloadSuccessfulEvent(startTime,
                    endTime, attachedItem);
        }
        return zip;
    }

    /**
     * Same as archiveDirectory for a chosen set of items. An empty array yields an empty zip with
     * no events.
     */
    protected static Zip archiveItems(UserSession session,
                                      GoDriveItemVO[] items)
            throws DAOException, FileNotFoundException, IPWorksZipException,
            ZipFileLimitExceededException {
        GoDriveEventIssuer issuer = new GoDriveEventIssuer(
                session);
        List attachedItems = new ArrayList(10);
        long startTime = System.currentTimeMillis();
        Zip zip = ZipUtilities.createZip();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            Counter counter = new Counter();
            for (GoDriveItemVO item : items) {
                attachedItems.addAll(GoDriveWorker.attachFiles(
                        connection, startTime, session,
                        issuer, zip,
                        item, counter, null));
            }
        } catch (ZipFileLimitExceededException e) {
            if (zip != null) {
                try {
                    // A failure while aborting is only logged, so the caller still receives the
                    // limit exception.
                    zip.abort();
                } catch (Throwable abortError) {
                    LOGGER.error("Error aborting zip : ", abortError);
                }
            }
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        long endTime = System.currentTimeMillis();
        for (GoDriveItemVO attachedItem : (List<GoDriveItemVO>) attachedItems) {
            issuer.fireFileDownloadSuccessfulEvent(startTime,
                    endTime, attachedItem);
        }
        return zip;
    }

    /**
     * Gives every user of the parent item a user row for the new file, with that user's role and
     * encryption info.
     */
    private static void insertFileUsers(Connection connection,
                                        GoDriveItemVO item)
            throws DAOException {
        List parentUsers = GoDriveDAO.getItemUsersForItem(connection,
                item.getParentItemId());
        boolean parentShared = GoDriveDAO.isItemShared(connection,
                item.getParentItemId());
        WebUserEncryptionInfoCache encryptionInfoCache = WebUserEncryptionInfoCache
                .getInstance();
        for (GoDriveItemUserVO parentUser : (List<GoDriveItemUserVO>) parentUsers) {
            int shareItemId = parentUser.getShareItemId();
            // When the parent itself is shared, the parent becomes the share item for every user.
            // Otherwise each user keeps the share item of their own parent row.
            if (parentShared) {
                shareItemId = item.getParentItemId();
            }
            GoDriveDAO.insertFileUser(connection,
                    parentUser.getUserId(),
                    item.getItemId(), shareItemId,
                    parentUser.getItemId(),
                    parentUser.getRoleId(),
                    item.getEncryptionInfo(),
                    encryptionInfoCache
                            .getEncryptionInfo(parentUser
                                    .getUserId()));
        }
    }

    /**
     * Opens the current content of an item for reading, checking read locks. DAO and file system
     * errors are wrapped as IOException. The connection is closed before the stream is opened, so
     * the stream does not hold a database connection.
     */
    public static InputStream getItemInputStream(
            int itemId, int userId, boolean monitored)
            throws IOException, GoDriveLockException {
        Connection connection = null;
        GoDriveItemVO item;
        BaseFile file;
        try {
            connection = RDBMSDataSource.getConnection();
            item = getItemByUser(
                    connection, itemId, userId, false,
                    false, GoDriveLockCheckType.READ);
            file = getFile(item);
        } catch (DAOException e) {
            throw new IOException(e.getMessage(),
                    e);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(),
                    e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(monitored);
        // Throttling follows monitoring, so unmonitored reads are also unthrottled.
        options.setThrottled(monitored);
        options.setEncryptionInfo(item
                .getEncryptionInfo());
        if (monitored) {
            // Transfer info records this as a single file owned by the item's user.
            file
                    .setTransferInfo(new ServiceTransferInfo(
                            item.getName(),
                            item
                                    .getCurrentFileSize(), 1,
                            item.getUserId()));
        }
        // The buffer is 16384 bytes (16 KiB).
        return new BufferedInputStream(
                file
                        .getInputStream(options),
                16384);
    }

    public static InputStream getItemInputStream(
            int itemId, int userId, int revisionId)
            throws IOException, GoDriveLockException {
        return getItemInputStream(itemId, userId, revisionId,
                GoDriveLockCheckType.READ);
    }

    /**
     * Same as getItemInputStream by revision, but with no lock check.
     */
    public static InputStream getItemInputStreamForDevice(
            int itemId, int userId, int revisionId)
            throws IOException, GoDriveLockException {
        return getItemInputStream(itemId, userId, revisionId,
                GoDriveLockCheckType.NONE);
    }

    /**
     * Same as the monitored getItemInputStream, except that the transfer is recorded without a
     * user id.
     */
    protected static InputStream getItemInputStreamForLink(
            int itemId, int userId, boolean monitored)
            throws IOException, GoDriveLockException {
        Connection connection = null;
        GoDriveItemVO item;
        BaseFile file;
        try {
            connection = RDBMSDataSource.getConnection();
            item = getItemByUser(
                    connection, itemId, userId, false,
                    false, GoDriveLockCheckType.READ);
            file = getFile(item);
        } catch (DAOException e) {
            throw new IOException(e.getMessage(),
                    e);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(),
                    e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        InputStreamOptions options = new InputStreamOptions();
        options.setMonitored(monitored);
        options.setThrottled(monitored);
        options.setEncryptionInfo(item
                .getEncryptionInfo());
        if (monitored) {
            // link downloads have no web user behind them
            file
                    .setTransferInfo(new ServiceTransferInfo(
                            item.getName(),
                            item
                                    .getCurrentFileSize(), 1, -1));
        }
        return new BufferedInputStream(
                file
                        .getInputStream(options),
                16384);
    }
}
