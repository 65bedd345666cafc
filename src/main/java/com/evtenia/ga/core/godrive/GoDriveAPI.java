/*
 * Exposes the drive's operations as static entry points: uploading and finding files, folders and
 * workspaces, trash and purging, comments, revisions, thumbnails, streams, sharing, links, disk
 * usage and volume settings. Each public method passes its arguments to GoDriveController,
 * GoDriveShareController or GoDriveVolumeController and returns that result unchanged, so
 * behaviour and thrown exceptions come from those controllers. Methods that take a request object
 * and return a response object send the response through processLogging, which logs a failure but
 * still returns the response, so callers must check it themselves. The only shared state is the
 * logger and the class monitor held by the two synchronized purge methods.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.ZipFileLimitExceededException;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.core.godrive.comm.request.CopyFileFromRequest;
import com.evtenia.ga.core.godrive.comm.request.CopyFolderFromRequest;
import com.evtenia.ga.core.godrive.comm.request.CopyItemsToRequest;
import com.evtenia.ga.core.godrive.comm.request.CreateFileStubRequest;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.request.GetListOfUserIdsWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.request.GetSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.request.RestoreTrashedItemRequest;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.comm.request.UpdateSubscriptionRequest;
import com.evtenia.ga.core.godrive.comm.response.BasicAPIResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyFileFromResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyFolderFromResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyItemsToResponse;
import com.evtenia.ga.core.godrive.comm.response.CreateFileStubResponse;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.comm.response.GetListOfUserIdsWithAccessResponse;
import com.evtenia.ga.core.godrive.comm.response.GetSubscriptionResponse;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.godrive.comm.response.RestoreTrashedItemResponse;
import com.evtenia.ga.core.godrive.comm.response.RevokeShareAccessResponse;
import com.evtenia.ga.core.godrive.exceptions.CommentMaxLengthExceededException;
import com.evtenia.ga.core.godrive.exceptions.DestinationChildOfSourceException;
import com.evtenia.ga.core.godrive.exceptions.InvalidDelegatedRoleException;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.InvalidRoleChangeException;
import com.evtenia.ga.core.godrive.exceptions.ItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemChildAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemLockedException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemListWrapper;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.godrive.GoDriveGetThumbnailRequest;
import com.evtenia.license.gen2.LicenseException;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state and every member is static, so callers use the class directly and never
 * need an instance.
 */
public class GoDriveAPI {

	/**
	 * Used only by processLogging; every other method lets controller exceptions reach the caller
	 * without logging them here.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveAPI.class);

	/**
	 * The stream, declared size and metadata are handed over as received, so any reading of the
	 * stream happens in the controller. The broad throws Exception clause means callers must
	 * handle whatever the controller raises.
	 */
	public static void addFile(UserSession session, InputStream input,
			long size,String name,String mimeType,WebUserVO user, long parentId,
			Date dateCreated) throws Exception {
		GoDriveController.addFile(session,input,size,name,mimeType,user,parentId,
				dateCreated);
	}

	/**
	 * This findFile overload takes a name plus a separate extension and declares Exception in
	 * general. The other overload takes a user id and a single name and declares only
	 * DAOException.
	 */
	public static GoDriveItemVO findFile(UserSession session,String name,
			String extension, WebUserVO user) throws Exception {
		return GoDriveController.findFile(session,name,extension,user);
	}

	public static GoDriveItemVO findFile(UserSession session,int userId,
			String name,WebUserVO user) throws DAOException {
		return GoDriveController.findFile(session,userId,name,user);
	}

	/**
	 * Returns the controller's name for the given workspace, folder and user; this method only
	 * forwards the call and creates nothing itself.
	 */
	public static String autoRename(UserSession session,int workspaceId,int folderId,
			int userId,String name) throws DAOException {
		return GoDriveController.autoRename(session,workspaceId,folderId,userId,name);
	}

	/**
	 * Always passes false as the controller's last argument, so callers of this entry point cannot
	 * choose the other value of that flag. The volume id is forwarded as given.
	 */
	public static GoDriveItemVO createFolder(UserSession session,String name,
			int userId,int parentId,int volumeId) throws DAOException,
			NameAlreadyExistsException, InvalidItemNameException, PermissionDeniedException, NoAccessException  {
		return GoDriveController.createFolder(session,name,userId,parentId,volumeId,false);
	}

	/**
	 * Declares the same exception set as renameFile, so callers can handle both renames alike.
	 */
	public static void renameWorkspace(UserSession session, GoDriveItemVO item, String name,
			int userId) throws NameAlreadyExistsException, DAOException, GoDriveLockException,
			ItemTrashedException, InvalidItemNameException, NoAccessException, PermissionDeniedException {
		GoDriveController.renameWorkspace(session,item,name,userId);
	}

	/**
	 * The parameter named toString is forwarded as the third argument, the position
	 * renameWorkspace uses for its name.
	 */
	public static void renameFile(UserSession session,GoDriveItemVO item, String toString,int userId)
			throws NameAlreadyExistsException, DAOException, GoDriveLockException,
			ItemTrashedException, InvalidItemNameException, NoAccessException, PermissionDeniedException {
		GoDriveController.renameFile(session,item,toString,userId);
	}

	/**
	 * Can fail with LicenseException as well as DAOException, like hasRootWorkspace, so licence
	 * problems surface as a separate checked exception.
	 */
	public static GoDriveItemVO getRootWorkspace(UserSession session,int userId)
			throws DAOException, LicenseException {
		return GoDriveController.getRootWorkspace(session,userId);
	}

	public static boolean hasRootWorkspace(UserSession session,int userId)
			throws DAOException, LicenseException  {
		return GoDriveController.hasRootWorkspace(session,userId);
	}

	/**
	 * Needs no session, only the user id; the map from integer keys to item lists is returned
	 * exactly as the controller built it.
	 */
	public static Map<Integer, List<GoDriveItemVO>> getRemoteSnapshot(int userId)
			throws DAOException {
		return GoDriveController.getRemoteSnapshot(userId);
	}

	/**
	 * Calls the same controller method as the three-argument overload, but fixes both trailing
	 * flags to false. Use the other overload to pass includeTrash.
	 */
	public static List<GoDriveItemVO> getWorkspaceChildren(int userId,
			int workspaceId) throws DAOException {
		return GoDriveController.getWorkspaceChildren(userId,workspaceId,false,false);
	}

	/**
	 * The id arrives here as parentId, but it fills the same argument slot that the other overload
	 * fills with workspaceId. includeTrash replaces that overload's fixed false, and the third
	 * argument stays false in both.
	 */
	public static List<GoDriveItemVO> getWorkspaceChildren(int userId,
			int parentId,boolean includeTrash) throws DAOException {
		return GoDriveController.getWorkspaceChildren(userId,parentId,false,includeTrash);
	}	

	/**
	 * This display overload selects by user, workspace and parent id and needs the HTTP session.
	 */
	public static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale,
			int userId,int workspaceId,int parentId,HttpSession session) throws DAOException, FileSystemException {
		return GoDriveController.getWorkspaceForDisplay(locale,userId,workspaceId,parentId,session);
	}	

	/**
	 * This display overload takes no user id. It is scoped by a LinkVO and paged by offset and
	 * limit, which are forwarded unchanged.
	 */
	public static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale,int workspaceId,
			int offset,LinkVO link,int limit,HttpSession session)
					throws DAOException, FileSystemException {
		return GoDriveController.getWorkspaceForDisplay(locale,workspaceId,offset,link,limit,session);
	}

	/**
	 * Takes the same userId and search arguments as searchItems, so its count can be used to bound
	 * the offset and limit passed there.
	 */
	public static int getSearchItemCount(int userId, String search) throws DAOException {
		return GoDriveController.getSearchItemCount(userId,search);
	}
	
	/**
	 * offset, limit, the sort field and the ascending flag are all forwarded unchanged; no
	 * defaults are applied here.
	 */
	public static List<GoDriveItemUI> searchItems(Locale locale, int userId,
			String search, int offset, int limit, String field, boolean ascending)
					throws DAOException, FileSystemException {
		return GoDriveController.searchItems(locale,userId,search,offset,limit,field,ascending);
	}	

	/**
	 * Takes no session or user id. Both inclusion flags are forwarded as given.
	 */
	public static GoDriveItemVO getFile(int fileId,boolean includeTrash,
			boolean includeLocked) throws DAOException {
		return GoDriveController.getFile(fileId,includeTrash,includeLocked);
	}

	public static GoDriveItemVO findFolder(int workspaceId,String name, int parentId)
			throws DAOException {
		return GoDriveController.findFolder(workspaceId,name,parentId);
	}

	/**
	 * The session goes with the item, and the access exceptions declared here come from the
	 * controller.
	 */
	public static void deleteFile(UserSession session, GoDriveItemVO item)
			throws DAOException, FileSystemException,
					NoAccessException, PermissionDeniedException {
		GoDriveController.deleteFile(session,item);
	}	


	/**
	 * Takes only a revision id, with no session or user.
	 */
	public static void purgeFileRevision(int revisionId)
			throws DAOException {
		GoDriveController.purgeFileRevision(revisionId);
	}

	/**
	 * Synchronized on GoDriveAPI.class, the same monitor purgeTrashBinFolders holds, so two purge
	 * calls made through this class run one at a time even from different threads. The timestamp
	 * is the cutoff, and the int result comes straight from the controller.
	 */
	public static synchronized int purgeTrashBinFiles(Timestamp before) {
		return GoDriveController.purgeTrashBinFiles(before);
	}	

	/**
	 * Shares the class monitor with purgeTrashBinFiles. purgeExpiredFiles and every other method
	 * are not synchronized, so they can run while a purge holds the lock.
	 */
	public static synchronized int purgeTrashBinFolders(Timestamp before) {
		return GoDriveController.purgeTrashBinFolders(before);
	}	

	/**
	 * Among the comment methods, only this one declares CommentMaxLengthExceededException, so
	 * comment length limits can surface only when inserting.
	 */
	public static void insertComment(UserSession session, GoDriveItemVO item,GoDriveCommentVO comment)
			throws DAOException, NoAccessException, PermissionDeniedException, CommentMaxLengthExceededException {
		GoDriveController.insertComment(session,item,comment);
	}
	
	/**
	 * The caller supplies commentCount; it is forwarded as given and not computed here.
	 */
	public static void deleteComment(UserSession session, GoDriveItemVO item,GoDriveCommentVO comment,int commentCount)
			throws DAOException, NoAccessException, PermissionDeniedException {
		GoDriveController.deleteComment(session,item,comment,commentCount);
	}

	public static List<GoDriveCommentVO> getFileComments(int fileId) throws DAOException {
		return GoDriveController.getFileComments(fileId);
	}

	/**
	 * Pairs with getPurgedFileRevisions and getAllFileRevisions, which take the same file id and
	 * return the same list type.
	 */
	public static List<GoDriveRevisionVO> getActiveFileRevisions(int fileId) throws DAOException {
		return GoDriveController.getActiveFileRevisions(fileId);
	}

	public static List<GoDriveRevisionVO> getPurgedFileRevisions(int fileId) throws DAOException {
		return GoDriveController.getPurgedFileRevisions(fileId);
	}

	public static List<GoDriveRevisionVO> getAllFileRevisions(int fileId) throws DAOException {
		return GoDriveController.getAllFileRevisions(fileId);
	}	

	/**
	 * Declares SharedItemDeleteException and CloneNotSupportedException besides the lock, trash,
	 * name, share and access failures. Each of these comes from the controller.
	 */
	public static void moveFile(UserSession session, GoDriveItemVO item, int destFolderId, int userId) 
			throws DAOException, GoDriveLockException, ItemTrashedException,
			MoveShareConflictException, CloneNotSupportedException, 
			MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, SharedItemDeleteException {
		GoDriveController.moveFile(session,item, destFolderId, userId);
	}
	
	/**
	 * Same arguments and exceptions as moveFile, but returns the controller's boolean result
	 * instead of nothing.
	 */
	public static boolean moveAndReplaceFile(UserSession session, GoDriveItemVO item, int destFolderId, int userId) 
			throws DAOException, GoDriveLockException, ItemTrashedException,
			MoveShareConflictException, CloneNotSupportedException, 
			MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException, SharedItemDeleteException {
		return GoDriveController.moveAndReplaceFile(session,item,destFolderId,userId);
	}

	/**
	 * Unlike the two file moves, this one does not declare SharedItemDeleteException.
	 */
	public static void moveWorkspace(UserSession session, GoDriveItemVO item, int destFolderId, int userId) 
			throws DAOException, GoDriveLockException, ItemTrashedException,
			MoveShareConflictException, CloneNotSupportedException, 
			MoveNameConflictException, NoAccessException, PermissionDeniedException, DestinationChildOfSourceException {
		GoDriveController.moveWorkspace(session, item, destFolderId, userId);
	}

	/**
	 * Unlike deleteFile, this takes an explicit user id and can fail with GoDriveLockException or
	 * SharedItemDeleteException.
	 */
	public static void trash(UserSession session, GoDriveItemVO item, int userId) throws DAOException, GoDriveLockException,
			PermissionDeniedException, NoAccessException, SharedItemDeleteException {
		GoDriveController.trash(session,item,userId);		
	}

	/**
	 * Scoped by both workspace id and user id, and takes no session.
	 */
	public static List<GoDriveItemVO> getTrash(int workspaceId, int userId) throws DAOException {
		return GoDriveController.getTrash(workspaceId,userId);
	}

	/**
	 * The controller returns a response object instead of throwing. processLogging records a
	 * failed one, and the same response is returned so the caller decides how to react.
	 */
	public static RestoreTrashedItemResponse restoreTrashedItem(RestoreTrashedItemRequest request){
		RestoreTrashedItemResponse response = GoDriveController.restoreTrashedItem(request);
		processLogging(response);
		return response;		
	}

	public static GoDriveItemVO getWorkspace(int workspaceId) throws DAOException {
		return GoDriveController.getWorkspace(workspaceId);
	}	

	/**
	 * Takes only the session and user id, with no workspace, so the scope is whatever the
	 * controller derives from the user.
	 */
	public static void emptyTrash(UserSession session, int userId) throws DAOException,
			FileSystemException, NoAccessException, PermissionDeniedException {
		GoDriveController.emptyTrash(session,userId);
	}

	/**
	 * Declares Exception in general, so callers must catch broadly.
	 */
	public static void restoreRevision(UserSession session, GoDriveItemVO item, int revisionId, int userId) throws Exception {
		GoDriveController.restoreRevision(session, item, revisionId, userId);
	}

	/**
	 * Forwards to GoDriveController.deleteFolderContents and passes the purge flag through
	 * unchanged.
	 */
	public static void deleteFolder(UserSession session, GoDriveItemVO item, int userId,boolean purge)
			throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		GoDriveController.deleteFolderContents(session, item, userId,purge);
	}

	/**
	 * Takes only the session and user id, so the stubs involved are chosen by the controller.
	 */
	public static void deleteStubbedItems(UserSession session, int userId) throws DAOException {
		GoDriveController.deleteStubbedItems(session,userId);
	}	

	/**
	 * Returns the user's tree as a GoDriveFolder and can fail with LicenseException, like the
	 * root-workspace methods.
	 */
	public static GoDriveFolder getUserWorkspaceTree(UserSession session, int userId) throws DAOException, LicenseException {
		return GoDriveController.getUserWorkspaceTree(session,userId);
	}	
	
	/**
	 * Static lookups that need no session or database access declared.
	 */
	public static GoDriveMediaType getSupportedMediaType(String mimeType) {
		return GoDriveController.getSupportedMediaType(mimeType);
	}	

	public static boolean isThumbnailSupported(GoDriveItemVO file) {
		return GoDriveController.isThumbnailSupported(file);
	}	

	/**
	 * Both purgeable-item methods call getPurgeableTrashedItems with the same cutoff and cap and
	 * differ only in the item type. This one passes WORKSPACE, and getPurgeableTrashedFiles passes
	 * FILE.
	 */
	public static List<GoDriveItemVO> getPurgeableTrashedWorkspaces(Timestamp before, int maxItemCount) throws DAOException {
		return GoDriveController.getPurgeableTrashedItems(before,maxItemCount,
												GoDriveItemType.WORKSPACE);
	}

	/**
	 * maxItemCount is forwarded unchanged as the cap; no limit is applied here.
	 */
	public static List<GoDriveItemVO> getPurgeableTrashedFiles(Timestamp before, int maxItemCount) throws DAOException {
		return GoDriveController.getPurgeableTrashedItems(before,maxItemCount,
												GoDriveItemType.FILE);
	}	

	public static List<GoDriveItemVO> getPendingSharedItems(int userId)
			throws DAOException {
		return GoDriveController.getPendingSharedItems(userId);
		
	}
	
	public static List<GoDriveItemVO> getSharedItems(int userId) throws DAOException {
		return GoDriveController.getSharedItems(userId);
	}	

	/**
	 * Unlike the id-based share lookups, this one takes the whole WebUserVO and returns a
	 * GoDriveItemListWrapper.
	 */
	public static GoDriveItemListWrapper getSharedAndLinkedItems(WebUserVO user) throws DAOException {
		return GoDriveController.getSharedAndLinkedItems(user);
	}
	
	/**
	 * Takes a WebUserSession where denySharedItem takes a UserSession. It also declares
	 * UserDiskQuotaException, which denying does not.
	 */
	public static void acceptSharedItem(GoDriveItemVO item,int userId, WebUserSession session) 
			throws DAOException, CloneNotSupportedException, UserDiskQuotaException, NoAccessException, SharedItemNotPendingException {
		GoDriveShareController.acceptSharedItem(item,userId,session);	
	}

	public static void denySharedItem(GoDriveItemVO item,int userId, UserSession session)
			throws DAOException, CloneNotSupportedException, NoAccessException, SharedItemNotPendingException {
		GoDriveShareController.denySharedItem(item,userId,session);	
	}	
	
	/**
	 * Always passes true as the second argument to revokeShareAccess, so callers cannot choose
	 * that flag. A failed response is logged and returned like the other request methods.
	 */
	public static RevokeShareAccessResponse revokeSharedAccess(RevokeShareAccessRequest request) {
		RevokeShareAccessResponse response = GoDriveShareController.revokeShareAccess(
				request, true);
		processLogging(response);
		return response;		
	}
	
	/**
	 * forUpdate, loadRevision and lockType are forwarded unchanged; the lock check type decides
	 * whether GoDriveLockException can arise.
	 */
	public static GoDriveItemVO getItemByUser(UserSession session, int itemId,
			int userId, boolean forUpdate,boolean loadRevision,
			GoDriveLockCheckType lockType) 
					throws DAOException, GoDriveLockException, NoAccessException, PermissionDeniedException {
		return GoDriveController.getItemByUser(session,itemId,userId,
				forUpdate,loadRevision,lockType);
	}

	/**
	 * expMaxLocked is forwarded as given. lockItem and unlockItem declare the same exceptions.
	 */
	public static void lockItem(UserSession session, GoDriveItemVO item, int userId,
			boolean expMaxLocked) throws DAOException, GoDriveLockException, NoAccessException, PermissionDeniedException {
		GoDriveController.lockItem(session,item,userId,expMaxLocked);
	}

	public static void unlockItem(UserSession session, GoDriveItemVO item,int userId)
			throws DAOException, GoDriveLockException, NoAccessException, PermissionDeniedException {
		GoDriveController.unlockItem(session,item,userId);
	}	

	/**
	 * Returns the controller's Zip for one workspace. archiveItems does the same for an array of
	 * items and declares the same exceptions, including ZipFileLimitExceededException.
	 */
	public static Zip archiveDirectory(UserSession session, GoDriveItemVO workspace)
			throws DAOException, FileNotFoundException, IPWorksZipException, ZipFileLimitExceededException {
		return GoDriveController.archiveDirectory(session, workspace);
	}	

	public static Zip archiveItems(UserSession session, GoDriveItemVO[] items)
			throws DAOException, FileNotFoundException, IPWorksZipException, ZipFileLimitExceededException {
		return GoDriveController.archiveItems(session,items);
	}	

	/**
	 * Java picks the overload by the type of the third argument: a boolean such as true selects
	 * this thumbnail-flag variant, while an int such as 5 selects the revision-id variant.
	 */
	public static InputStream getItemInputStream(int userId,int folderId,
			boolean thumbnail) throws IOException, GoDriveLockException {
		return GoDriveController.getItemInputStream(userId,folderId,thumbnail);
	}

	public static InputStream getItemInputStream(int userId,int itemId,
			int revisionId)throws IOException, GoDriveLockException {
		return GoDriveController.getItemInputStream(userId,itemId,revisionId);
	}

	/**
	 * Takes a revision id like the three-int getItemInputStream, but forwards to a separate
	 * device-specific controller method.
	 */
	public static InputStream getItemInputStreamForDevice(int userId,int folderId,
			int revisionId) throws IOException, GoDriveLockException {
		return GoDriveController.getItemInputStreamForDevice(userId,folderId,revisionId);
	}

	/**
	 * Has the same parameters as the thumbnail-flag getItemInputStream, but forwards to the
	 * link-specific controller method.
	 */
	public static InputStream getItemInputStreamForLink(int userId,int folderId,
			boolean thumbnail) throws IOException, GoDriveLockException {
		return GoDriveController.getItemInputStreamForLink(userId,folderId,thumbnail);
	}

	/**
	 * This output-stream overload locates the item by user, folder and item ids and needs a
	 * WebUserSession and a Locale.
	 */
	public static OutputStream getItemOutputStream(int userId,int folderId, int itemId, 
			WebUserSession session, Locale locale)
					throws IOException, GoDriveLockException {
		return GoDriveController.getItemOutputStream(userId,folderId,itemId,session,locale);
	}	

	/**
	 * This output-stream overload takes the item and a BaseFile directly instead of ids.
	 */
	public static OutputStream getItemOutputStream(GoDriveItemVO item, BaseFile file,
			int userId, WebUserSession webSession) throws IOException, GoDriveLockException {
		return GoDriveController.getItemOutputStream(item,file,userId,webSession);
	}

	/**
	 * size is forwarded as the third argument together with the file and revision ids.
	 */
	public static GoDriveThumbnailVO getThumbnail(int fileId, int revisionId, int size) throws DAOException {
		return GoDriveController.getThumbnail(fileId,revisionId,size);
	}

	public static void insertThumbnail(GoDriveThumbnailVO thumbnail)throws DAOException {
		GoDriveController.insertThumbnail(thumbnail);
	}

	/**
	 * Returns the controller's int result; the recipient list, cc, message and web resources are
	 * forwarded unchanged. It declares Exception, so callers must catch broadly.
	 */
	public static int shareItem(GoDriveItemVO item, int userId, List<String> toEmails, String cc,
			String message, List<String> sharedWebResources, WebUserSession session)
					throws Exception {
		return GoDriveShareController.shareItem(item,userId,toEmails,cc,message,
				sharedWebResources,session);
	}

	/**
	 * Can fail with ItemAccessAlreadyExistsException or ItemChildAccessAlreadyExistsException, so
	 * adding a token for an item that already has access surfaces as a checked exception.
	 */
	public static void addSharedItems(List<RegistrationTokenVO> tokens,
			int userId, UserSession session)
					throws DAOException, ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException,
					LicenseException {
		GoDriveShareController.addSharedItems(tokens,userId,session);
	}	

	/**
	 * Like finalizeFileStub, this returns the controller's response after processLogging, so a
	 * failure appears in the log and also in the returned object.
	 */
	public static CreateFileStubResponse createFileStub(CreateFileStubRequest request) {
		CreateFileStubResponse response = GoDriveController.createFileStub(request);
		processLogging(response);
		return response;
	}	

	public static FinalizeFileStubResponse finalizeFileStub(FinalizeFileStubRequest request) {
		FinalizeFileStubResponse response = GoDriveController.finalizeFileStub(request);
		processLogging(response);
		return response;
	}

	/**
	 * Does nothing for a successful response. For a failed one, it logs the exception's message as
	 * the log text and passes the exception itself, so SLF4J also records the stack trace. It
	 * never rethrows, so a failure stays visible only through the log and the returned response.
	 */
	private static void processLogging(GoDriveAPIResponse response) {
		if(!response.isSuccessful()){
			Exception ex = response.getException();
			LOGGER.error(ex.getMessage(),ex);
		}		
	}

	/**
	 * Follows the same pattern as the other request methods: controller call, failure logging,
	 * then return.
	 */
	public static GetUsersWithAccessResponse getUsersWithAccess(GetUsersWithAccessRequest request) {
		GetUsersWithAccessResponse response = GoDriveController.getUsersWithAccess(request);
		processLogging(response);
		return response;
	}

	/**
	 * Forwards the item list and owner id and returns the controller's map from integer keys to
	 * integer values unchanged.
	 */
	public static Map<Integer, Integer> getRegistrationCountByItem(List<GoDriveItemVO> items,
			int ownerId) throws DAOException {
		return GoDriveShareController.getRegistrationCountByItem(items,ownerId);
	}	

	public static List<RegistrationTokenVO> getRegistrationsForItem(int itemId) throws DAOException {
		return GoDriveShareController.getRegistrationsForItem(itemId);
	}

	/**
	 * Delegates to GoDriveController, not GoDriveShareController, and then logs a failure like the
	 * other request methods.
	 */
	public static GetListOfUserIdsWithAccessResponse getUserIdListWithAccess(
			GetListOfUserIdsWithAccessRequest request) {
		GetListOfUserIdsWithAccessResponse response = 
				GoDriveController.getUserIdListWithAccess(request);
		processLogging(response);
		return response;
	}

	/**
	 * Forwards to copyItemsToGoDrive together with the locale. The failure is logged before the
	 * response is returned.
	 */
	public static CopyItemsToResponse copyItemsTo(CopyItemsToRequest request,Locale locale) {
		CopyItemsToResponse response = GoDriveController.copyItemsToGoDrive(request,locale);
		processLogging(response);
		return response;
	}	

	/**
	 * copyFileFrom and copyFolderFrom follow the same log-then-return pattern through
	 * processLogging.
	 */
	public static CopyFileFromResponse copyFileFrom(CopyFileFromRequest request) {
		CopyFileFromResponse response = GoDriveController.copyFileFrom(request);
		processLogging(response);
		return response;
	}

	public static CopyFolderFromResponse copyFolderFrom(CopyFolderFromRequest request) {
		CopyFolderFromResponse response = GoDriveController.copyFolderFrom(request);
		processLogging(response);
		return response;
	}	

	/**
	 * getSubscription returns its own response type, while saveSubscription returns a
	 * BasicAPIResponse. Both pass through processLogging.
	 */
	public static GetSubscriptionResponse getSubscription(GetSubscriptionRequest request) {
		GetSubscriptionResponse response = GoDriveController.getSubscription(request);
		processLogging(response);
		return response;
	}

	public static BasicAPIResponse saveSubscription(UpdateSubscriptionRequest request) {
		BasicAPIResponse response = GoDriveController.saveSubscription(request);
		processLogging(response);
		return response;
	}	

	/**
	 * Declares no checked exceptions and returns nothing, so callers get no result back from this
	 * call.
	 */
	public static void shareInvitationPurged(int registrationId) {
		GoDriveShareController.shareInvitationPurged(registrationId);	
	}

	public static int getItemCount(UserSession session,int userId) throws DAOException {
		return GoDriveController.getItemCount(session,userId);
	}	

	/**
	 * This disk-usage overload reads the user from a WebUserSession. The next one takes a
	 * WebUserVO directly.
	 */
	public static DiskUsage getUserDiskUsage(WebUserSession session)
			throws DAOException {
		return GoDriveController.getUserDiskUsage(session);
	}

	public static DiskUsage getUserDiskUsage(WebUserVO user) throws DAOException {
		return GoDriveController.getUserDiskUsage(user);
	}

	/**
	 * Reports usage per volume id rather than per user.
	 */
	public static DiskUsage getVolumeDiskUsage(int volumeId) throws DAOException {
		return GoDriveController.getVolumeDiskUsage(volumeId);
	}

	public static void deleteRootWorkspace(UserSession session,int userId)
			throws DAOException {
		GoDriveController.deleteRootWorkspace(session,userId);
	}	

	/**
	 * getVolume and saveVolume are the only methods that go through GoDriveVolumeController.
	 */
	public static GoDriveVolumeVO getVolume() throws DAOException {
		return GoDriveVolumeController.getVolume();
	}

	public static void saveVolume(GoDriveVolumeVO volume) throws DAOException {
		GoDriveVolumeController.save(volume);	
	}

	/**
	 * Returns nothing, so the outcome is signalled only by whether VolumeDiskQuotaException or
	 * DAOException is thrown.
	 */
	public static void validateVolumeDiskQuota(int volumeId,long size) 
			throws DAOException, VolumeDiskQuotaException {
		GoDriveController.validateVolumeDiskQuota(volumeId,size);
	}

	/**
	 * Like the quota check, this signals its outcome only through the exceptions it declares.
	 */
	public static void validateGoDriveLicenseActivation(WebUserVO user) 
			throws DAOException, LicenseException {
		GoDriveController.validateGoDriveLicenseActivation(user);
	}

	public static int getPendingSharedCount(WebUserSession session) throws DAOException {
		return GoDriveShareController.getPendingSharedCount(session);
	}

	/**
	 * The item overload of updateRole also declares InvalidRoleChangeException; the token overload
	 * does not.
	 */
	public static void updateRole(UserSession session, GoDriveItemVO item, int roleId) 
			throws DAOException, NoAccessException, PermissionDeniedException, InvalidDelegatedRoleException, InvalidRoleChangeException {
		GoDriveShareController.updateRole(session,item,roleId);	
	}

	public static void updateRole(UserSession session, RegistrationTokenVO token, int roleId) 
			throws DAOException, NoAccessException, PermissionDeniedException, InvalidDelegatedRoleException {
		GoDriveShareController.updateRole(session,token,roleId);
	}

	public static GoDriveRoleVO getRole(UserSession session, int itemId) throws DAOException {
		return GoDriveShareController.getRole(session,itemId);
	}

	/**
	 * Forwards the session and token list to the share controller; there is no return value.
	 */
	public static void resetGoDriveItems(UserSession session, List<RegistrationTokenVO> tokens) 
			throws DAOException {
		GoDriveShareController.resetGoDriveItems(session,tokens);
	}

	/**
	 * limit and the domain list are forwarded unchanged to select the per-user usage rows.
	 */
	public static List<GoDriveDiskUsageVO> getDiskUsageByUser(
			int limit,List<DomainVO> domains) throws DAOException {
		return GoDriveController.getDiskUsageByUser(limit,domains);
	}

	/**
	 * Takes the acting user and the target user separately, and can fail with CryptoException as
	 * well as DAOException.
	 */
	public static void removeUserGoDrive(WebUserVO user,
			WebUserVO targetUser, UserSession session) throws DAOException, CryptoException {
		GoDriveController.removeUserGoDrive(user,targetUser,session);
	}

	public static List<Integer> getSharedWithUserIds(GoDriveRoleVO role, int userId) throws DAOException {
		return GoDriveShareController.getSharedWithUserIds(role,userId);
	}

	/**
	 * userId and removingUserId are distinct ids passed in this order; swapping them changes which
	 * user the controller treats as removing.
	 */
	public static void removeOwnership(UserSession session, GoDriveItemVO item, int userId, int removingUserId) 
			throws DAOException, NoAccessException, ItemLockedException {
		GoDriveShareController.removeOwnership(session,item,userId,removingUserId);	
	}

	/**
	 * Unlike the two trash-bin purges, this is not synchronized and declares DAOException.
	 */
	public static int purgeExpiredFiles(Timestamp before) throws DAOException {
		return GoDriveController.purgeExpiredFiles(before);
	}

	/**
	 * The three-argument overload narrows by types and item id. The one-argument overload takes
	 * only the workspace id.
	 */
	public static List<LinkVO> getLinks(int workspaceId,int types, int itemId)
			throws DAOException {
		return GoDriveController.getLinks(workspaceId,types,itemId);
	}

	public static List<LinkVO> getLinks(int workspaceId) throws DAOException {
		return GoDriveController.getLinks(workspaceId);
	}

	/**
	 * insertLink and deleteLink take the session and the item along with the link; updateLink
	 * takes only the link.
	 */
	public static void insertLink(UserSession session, LinkVO link,
			GoDriveItemVO item) throws DAOException {
		GoDriveController.insertLink(session, link, item);	
	}

	public static void updateLink(LinkVO link) throws DAOException {
		GoDriveController.updateLink(link);	
	}

	public static void deleteLink(UserSession session, LinkVO link,GoDriveItemVO item) throws DAOException {
		GoDriveController.deleteLink(session,link,item);	
	}

	/**
	 * Takes only an item id, with no session or link object.
	 */
	public static void deleteLinks(int itemId) throws DAOException {
		GoDriveController.deleteLinks(itemId);	
	}

	/**
	 * The getFile overloads that return a BaseFile are chosen by the argument's static type; a
	 * bare null literal would be ambiguous and fail to compile. They are separate from
	 * getFile(int, boolean, boolean), which returns a GoDriveItemVO.
	 */
	public static BaseFile getFile(GoDriveItemVO item) throws FileSystemException {
		return GoDriveController.getFile(item);
	}

	public static BaseFile getFile(GoDriveRevisionVO revision) throws FileSystemException {
		return GoDriveController.getFile(revision);
	}

	public static BaseFile getFile(GoDriveThumbnailVO thumbnail) throws FileSystemException {
		return GoDriveController.getFile(thumbnail);
	}

	public static BaseFile getFile(GoDriveStorageLocation storageLocation) throws FileSystemException {
		return GoDriveController.getFile(storageLocation);
	}

	/**
	 * Takes a thumbnail request object instead of a stored GoDriveThumbnailVO and forwards it
	 * unchanged.
	 */
	public static BaseFile getFile(GoDriveGetThumbnailRequest thumbnailRequest) throws FileSystemException {
		return GoDriveController.getFile(thumbnailRequest);	
	}

}
