package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.request.RestoreTrashedItemRequest;
import com.evtenia.ga.core.godrive.comm.response.RestoreTrashedItemResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.FolderContainsLockedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.ui.core.godrive.GoDriveItemVOComparator;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GoDriveController
{
	/**
	 * Depth-first search that stops at the first shared descendant; an empty folder yields false.
	 */
	private static boolean doesFolderContainSharedChildren(Connection connection, GoDriveItemVO workspaceVO) throws DAOException {
		boolean containsShared = false;
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), workspaceVO.getUserId(), false)) {
			if (childVO.isShared()) {
				containsShared = true;
				break;
			}
			if (childVO.isWorkspace()) {
				// A shared child ends the search before its own subtree is checked, since one
				// shared item is enough.
				containsShared = doesFolderContainSharedChildren(connection, childVO);
				if (containsShared) {
					break;
				}
			}
		}
		return containsShared;
	}
	
	private static MoveResults moveItem(Connection connection, UserSession session, GoDriveItemVO itemVO, GoDriveItemVO sourceVO, GoDriveItemVO targetVO) 
		throws DAOException, CloneNotSupportedException, NoAccessException, PermissionDeniedException
	{
		MoveResults results = new MoveResults();
		GoDrivePermissionWorker.checkPermission(connection, session, itemVO.getItemId(), sourceVO.getUserId(), GoDrivePermissionWorker.PermissionType.DELETE);
		GoDrivePermissionWorker.checkPermission(connection, session, targetVO.getItemId(), targetVO.getUserId(), GoDrivePermissionWorker.PermissionType.WRITE);
		List<Integer> targetUserIds = GoDriveDAO.getUserIdListForItem(connection, targetVO.getItemId(), true);
		// One row per user who can see the item; these rows decide who loses, keeps or gains
		// access.
		List<GoDriveItemVO> items = GoDriveDAO.getItems(connection, itemVO.getItemId(), itemVO.getParentItemId());
		// users without access to the target folder lose access to the moved item
		List<GoDriveItemVO> removedAccessItems = new ArrayList<GoDriveItemVO>(10);
		// Runs before the DAO move so the recursive removal still walks the item's old subtree for
		// each departing user.
		for (GoDriveItemVO userItemVO:items) {
			if (!targetUserIds.contains(userItemVO.getUserId())) {
				removedAccessItems.addAll(removeAccessFromItem(connection, userItemVO));
			}
		}
		results.setRemovedAccessItems(removedAccessItems);
		List<Integer> remainingUserIds = new ArrayList<Integer>(10);
		for (GoDriveItemVO userItemVO:items) {
			if (targetUserIds.contains(userItemVO.getUserId())) {
				remainingUserIds.add(Integer.valueOf(userItemVO.getUserId()));
			}
		}
		int shareItemId = targetVO.getShareItemId();
		// A shared target becomes the share root itself; otherwise the moved item inherits the
		// target's existing share root.
		if (targetVO.isShared()) {
			shareItemId = targetVO.getItemId();
		}
		GoDriveDAO.moveItem(connection, itemVO.getItemId(), sourceVO.getItemId(), targetVO.getItemId(), shareItemId);
		List<GoDriveItemVO> movedItems = new ArrayList<GoDriveItemVO>(10);
		for (Integer userId:remainingUserIds) {
			movedItems.add(GoDriveDAO.getItemByUser(connection, itemVO.getItemId(), userId.intValue(), false, false));
		}
		results.setMoveAffectedItems(movedItems);
		itemVO.setParentItemId(targetVO.getItemId());
		// Descendants are re-pointed only when the share root actually changes, and only for users
		// who keep access; users who lost access already had their rows removed above.
		if (itemVO.getShareItemId() != shareItemId) {
			itemVO.setShareItemId(shareItemId);
			if (itemVO.isWorkspace()) {
				for (Integer userId:remainingUserIds) {
					resetChildShareId(connection, userId, itemVO.getItemId(), shareItemId);
				}
			}
		}
		// users of the target folder who had no access to the item yet get it now
		Map<Integer, EncryptionInfo> newUsers = new HashMap<Integer, EncryptionInfo>(10);
		for (Integer userId:targetUserIds) {
			boolean hasAccess = false;
			for (GoDriveItemVO userItemVO:items) {
				if (userItemVO.getUserId() == userId.intValue()) {
					hasAccess = true;
				}
			}
			if (!hasAccess) {
				newUsers.put(userId, WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(userId));
			}
		}
		// Skipped when every target user already had access; the added-access list on the results
		// is then never set.
		if (newUsers.size() > 0) {
			results.setAddedAccessItems(addAccessToItemForUsers(connection, itemVO, shareItemId, newUsers));
		}
		return results;
	}
	
	/**
	 * Each user gets a clone of the item with their own share root and the role they hold on the
	 * parent folder, so access follows the parent's role. Folders recurse into children as seen by
	 * the item's owner, which is why the clone is made per user per level.
	 */
	private static List<GoDriveItemVO> addAccessToItemForUsers(Connection connection, GoDriveItemVO itemVO, int shareItemId, Map<Integer, EncryptionInfo> users) 
		throws CloneNotSupportedException, DAOException
	{
		List<GoDriveItemVO> addedItems = new ArrayList<GoDriveItemVO>(10);
		for (Integer userId:users.keySet()) {
			EncryptionInfo userEncryptionInfo = users.get(userId);
			GoDriveItemVO userItemVO = (GoDriveItemVO) itemVO.clone();
			userItemVO.setUserId(userId);
			userItemVO.setShareItemId(shareItemId);
			// Assumes each new user already has a row on the parent folder; these users come from
			// the target folder's user list, which makes that hold for the top item and, by
			// recursion, for its children.
			userItemVO.setRoleId(GoDriveDAO.getItemUser(connection, userItemVO.getParentItemId(), userId).getRoleId());
			if (userItemVO.isFile()) {
				// Files also take both the item's and the user's encryption info, unlike folders.
				GoDriveDAO.insertFileUser(connection, userId, userItemVO.getItemId(), shareItemId, userItemVO.getParentItemId(), userItemVO.getRoleId(), userItemVO.getEncryptionInfo(), userEncryptionInfo);
			}
			else {
				GoDriveDAO.insertFolderUser(connection, userId, userItemVO.getItemId(), shareItemId, userItemVO.getParentItemId(), userItemVO.getRoleId());
			}
			addedItems.add(userItemVO);
		}
		if (itemVO.isWorkspace()) {
			for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, itemVO.getItemId(), itemVO.getUserId(), false)) {
				addedItems.addAll(addAccessToItemForUsers(connection, childVO, shareItemId, users));
			}
		}
		return addedItems;
	}
	
	/**
	 * Updates every descendant of the folder for one user, going depth first so the deepest
	 * children are updated first.
	 */
	private static void resetChildShareId(Connection connection, int userId, int workspaceId, int shareItemId) throws DAOException {
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceId, userId, false)) {
			if (childVO.isWorkspace()) {
				resetChildShareId(connection, userId, childVO.getItemId(), shareItemId);
			}
			GoDriveDAO.updateUserItemShareId(connection, childVO.getItemUserId(), shareItemId);
		}
	}
	
	/**
	 * Children are removed before the folder itself, so the returned list is ordered leaves first
	 * and ends with the item.
	 */
	private static List<GoDriveItemVO> removeAccessFromItem(Connection connection, GoDriveItemVO itemVO) throws DAOException {
		List<GoDriveItemVO> removedItems = new ArrayList<GoDriveItemVO>(10);
		if (itemVO.isWorkspace()) {
			for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, itemVO.getItemId(), itemVO.getUserId(), false)) {
				removedItems.addAll(removeAccessFromItem(connection, childVO));
			}
		}
		GoDriveDAO.removeUserFromItem(connection, itemVO.getItemUserId());
		removedItems.add(itemVO);
		return removedItems;
	}
	
	/**
	 * Recurses through subfolders and throws on the first file that is locked in a way that
	 * matters: any lock for a write check, or a read lock for a read check. Folders are never
	 * themselves tested.
	 */
	private static void checkForLockedFilesInWorkspace(Connection connection, GoDriveItemVO workspaceVO, int userId, GoDriveLockCheckType type) 
		throws FolderContainsLockedChildrenException, DAOException
	{
		for (GoDriveItemVO childVO:GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, false)) {
			if (childVO.isWorkspace()) {
				checkForLockedFilesInWorkspace(connection, childVO, userId, type);
			}
			else if (type == GoDriveLockCheckType.WRITE && childVO.isLocked()) {
				throw new FolderContainsLockedChildrenException(childVO.getLockedOn(), childVO.getName(), childVO.getLockedBy(), childVO.isLockRead());
			}
			else if (type == GoDriveLockCheckType.READ && childVO.isLockRead()) {
				throw new FolderContainsLockedChildrenException(childVO.getLockedOn(), childVO.getName(), childVO.getLockedBy(), childVO.isLockRead());
			}
		}
	}
	
	/**
	 * Runs the whole trash in one transaction: any listed failure rolls back every row, fires the
	 * matching failed event and rethrows. Success events fire only after commit.
	 */
	protected static void trash(UserSession session, GoDriveItemVO itemVO, int userId) throws DAOException, GoDriveLockException, PermissionDeniedException, NoAccessException, SharedItemDeleteException {
		GoDriveEventIssuer gdei = null;
		Connection connection = null;
		List<GoDriveItemVO> affectedItems = null;
		// The same start time is stored as the trash time on every affected row, so a folder and
		// its contents share one timestamp.
		long startTS = System.currentTimeMillis();
		gdei = new GoDriveEventIssuer(session);
		try {
			 connection = RDBMSDataSource.getConnection(false);
			 affectedItems = trash(connection,session,itemVO,userId,startTS);
			 RDBMSDataSource.commit(connection);
			 if (itemVO.isWorkspace()) {
				 gdei.fireFolderTrashedSuccessfulEvent(startTS, System.currentTimeMillis(), itemVO, affectedItems);
			 }
			 else {
				 gdei.fireFileTrashedSuccessfulEvent(startTS, System.currentTimeMillis(), itemVO, affectedItems);
			 }
		}
		catch (DAOException de) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, de);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, de);
			}
			throw de;
		}
		catch (GoDriveLockException gdle) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, gdle);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, gdle);
			}
			throw gdle;
		}
		catch (NoAccessException nae) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, nae);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, nae);
			}
			throw nae;
		}
		catch (PermissionDeniedException pde) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, pde);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, pde);
			}
			throw pde;
		}
		catch (SharedItemDeleteException sde) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isFile()) {
				gdei.fireFileTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, sde);
			}
			else {
				gdei.fireFolderTrashedFailedEvent(startTS, System.currentTimeMillis(), itemVO, sde);
			}
			throw sde;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}
	
	private static List<GoDriveItemVO> trash(Connection connection, UserSession session, GoDriveItemVO itemVO, int userId, long trashTS) 
		throws DAOException, GoDriveLockException, PermissionDeniedException, NoAccessException, SharedItemDeleteException
	{
		List<GoDriveItemVO> affectedItems = null;
		GoDrivePermissionWorker.checkPermission(connection, session, itemVO.getItemId(), itemVO.getUserId(), GoDrivePermissionWorker.PermissionType.DELETE);
		// Items that are shared or have links cannot be trashed; this check is repeated for each
		// descendant.
		if (itemVO.isShared() || itemVO.getLinks().size() > 0) {
			 throw new SharedItemDeleteException(GoDriveSystemMessages.getBundleString("error.delete.item.shared"));
		}
		if (itemVO.isWorkspace()) {
			affectedItems = trashWorkSpaceContents(connection, itemVO, userId, trashTS);
		}
		else {
			affectedItems = trashFile(connection, itemVO, userId, trashTS);
		}
		return affectedItems;
	}
	
	/**
	 * Children are trashed before their folder, and one shared or linked child anywhere aborts the
	 * whole operation, with earlier rows undone by the caller's rollback.
	 */
	private static List<GoDriveItemVO> trashWorkSpaceContents(Connection connection, GoDriveItemVO workspaceVO, int userId, long trashTS) throws DAOException, GoDriveLockException, SharedItemDeleteException {
		 List<GoDriveItemVO> affectedItems = new ArrayList<GoDriveItemVO>(5);
		 List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, false);
		 loadLinks(connection,children,userId);
		 for (GoDriveItemVO childVO:children) {
			 if (childVO.isShared() || childVO.getLinks().size() > 0) {
				 throw new SharedItemDeleteException(GoDriveSystemMessages.getBundleString("error.delete.item.shared"));
			 }
			 else if (childVO.isWorkspace()) {
				 affectedItems.addAll(trashWorkSpaceContents(connection,childVO,userId,trashTS));
			 }
			 else {
				 affectedItems.addAll(trashFile(connection,childVO,userId,trashTS));
			 }
		 }
		 // The folder is trashed last, so its users appear at the end of the affected list.
		 affectedItems.addAll(trashWorkspace(connection,workspaceVO,userId,trashTS));
		 return affectedItems;
	}
	
	private static List<GoDriveItemVO> trashFile(Connection connection, GoDriveItemVO fileVO, int userId, long trashTS) throws DAOException, GoDriveLockException {
		// fails with a lock exception if the file is locked for writing
		getItemByUser(connection, fileVO.getItemId(), userId, false, false, GoDriveLockCheckType.WRITE);
		GoDriveDAO.trash(connection, fileVO.getItemId(), trashTS, userId);
		return GoDriveDAO.getItemUsers(connection, fileVO.getItemId(), false, true);
	}
	
	private static List<GoDriveItemVO> trashWorkspace(Connection connection, GoDriveItemVO workspaceVO, int userId, long trashTS) throws DAOException {
		GoDriveDAO.trash(connection, workspaceVO.getItemId(), trashTS, userId);
		return GoDriveDAO.getItemUsers(connection, workspaceVO.getItemId(), false, true);
	}
		 
	protected static List<GoDriveItemVO> getTrash(int workspaceId, int userId) throws DAOException {
		List<GoDriveItemVO> contents = null;
		GoDriveItemVO rootFolderVO = null;
		Connection c = null;
		try {
			 c = RDBMSDataSource.getConnection();
			 // Zero means the whole trash: every trashed item under the user's root folder,
			 // filtered to actionable roles. Any other id lists just the trashed children of that
			 // folder.
			 if (workspaceId == 0) {
				 rootFolderVO = GoDriveDAO.getRootFolder(c, userId);
				 contents = new ArrayList<GoDriveItemVO>();
				 contents.addAll(getTrash(c,rootFolderVO.getItemId(),userId,GoDriveRoleCache.getInstance().getActionableRoles()));
			 }
			 else {
				 contents = GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,true);
			 }
			 return contents;
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}	
	}
	
	/**
	 * Walks only non-trashed folders to find trashed items, so the contents of a trashed folder
	 * are not listed on their own but reached through that folder.
	 */
	private static List<GoDriveItemVO> getTrash(Connection c, int workspaceId, int userId, List<GoDriveRoleVO> roles) throws DAOException {
		List<GoDriveItemVO> trash = new ArrayList<GoDriveItemVO>(), children = null;
		children = GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,false);
		for (GoDriveItemVO childVO:children) {
			if (childVO.isWorkspace()) {
				trash.addAll(getTrash(c,childVO.getItemId(),userId,roles));
			}
		}
		trash.addAll(GoDriveDAO.getWorkspaceChildren(c,workspaceId,userId,true,roles));
		return trash;
	}
	
	protected static RestoreTrashedItemResponse restoreTrashedItem(RestoreTrashedItemRequest request) {
		RestoreTrashedItemResponse response = null;
		List<GoDriveItemVO> affectedUsers = null;
		Connection connection = null;
		long startTs = System.currentTimeMillis();
		GoDriveItemVO itemVO = request.getItemVO();
		GoDriveEventIssuer gdei = new GoDriveEventIssuer(request.getUserSession());
		
		response = new RestoreTrashedItemResponse();
		try {
			 connection = RDBMSDataSource.getConnection(false);
			 GoDrivePermissionWorker.checkPermission(connection, request.getUserSession(), itemVO.getItemId(), itemVO.getUserId(), GoDrivePermissionWorker.PermissionType.WRITE);
			 // Restoring next to an item with the same name is refused; the flag lets the caller
			 // tell this case from other errors.
			 if (GoDriveDAO.itemExistsByNameForUser(connection, itemVO.getParentItemId(), itemVO.getUserId(), itemVO.getItemId(), itemVO.getName())) {
				 response.setItemExists(true);
				 throw new FileAlreadyExistsException("Item already exists");
			 }
			 if (itemVO.isWorkspace()) {
				 affectedUsers = restoreTrashedWorkspaceContents(connection, itemVO, request.getUserId(), response);
			 }
			 else {
				 affectedUsers = restoreTrashedItem(connection, itemVO);
				 response.addFileRestored();
			 }
			 RDBMSDataSource.commit(connection);
			// Success events fire only when the response reports success after commit.
			if (response.isSuccessful()) {
				if (itemVO.isWorkspace()) {
					gdei.fireFolderRestoredSuccessfulEvent(startTs, System.currentTimeMillis(), itemVO, affectedUsers);
				}
				else {
					gdei.fireFileRestoredSuccessfulEvent(startTs, System.currentTimeMillis(), itemVO, affectedUsers);
				}
			}
		}
		catch (Exception e) {
			RDBMSDataSource.rollback(connection);
			if (itemVO.isWorkspace()) {
				gdei.fireFolderRestoredFailedEvent(startTs, System.currentTimeMillis(), itemVO, e);
			}
			else {
				gdei.fireFileRestoredFailedEvent(startTs, System.currentTimeMillis(), itemVO, e);
			}
			response.setException(e);
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return response;
	}
	
	/**
	 * For other users of a shared item whose parent is still trashed, the item moves to their root
	 * folder; then the name is auto-renamed to avoid clashes, and stored only when it changes.
	 */
	protected static void updateRestoredShareItems(Connection c, List<GoDriveItemVO> affectedUsers, GoDriveItemVO restoredItemVO) throws DAOException {
		String name = null;
		GoDriveItemVO rootFolderVO = null;
		for (GoDriveItemVO vo:affectedUsers) {
			// The restoring user keeps the original location and name.
			if (vo.getUserId() == restoredItemVO.getUserId()) continue;
			if (GoDriveDAO.getItem(c,vo.getParentItemId()).isTrashed()) {
				rootFolderVO = GoDriveDAO.getRootFolder(c, vo.getUserId());
				GoDriveDAO.moveItem(c, vo.getItemId(), vo.getParentItemId(), rootFolderVO.getItemId(), vo.getShareItemId());
				vo.setParentItemId(rootFolderVO.getItemId());
			}
			name = GoDriveWorker.autoRename(c, vo.getParentItemId(), vo.getItemId(), vo.getUserId(), vo.getName());
			if (!name.equals(vo.getName())) {
				GoDriveDAO.updateSharedName(c, vo.getItemUserId(), name);
				vo.setName(name);
			}
		}
	}
	
	private static List<GoDriveItemVO> restoreTrashedWorkspaceContents(Connection connection, GoDriveItemVO workspaceVO, int userId, RestoreTrashedItemResponse response) 
		throws DAOException, FileAlreadyExistsException
	{
		 List<GoDriveItemVO> items = null;
		 items = new ArrayList<GoDriveItemVO>(10);
		 List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(connection, workspaceVO.getItemId(), userId, true);
		 // The comparator decides what counts as a duplicate; any two trashed children it treats
		 // as equal stop the restore before anything is written.
		 Set<GoDriveItemVO> set = new TreeSet<GoDriveItemVO>(new GoDriveItemVOComparator());
		 GoDriveItemVO duplicate = null;
		 for (GoDriveItemVO vo:children) {
			 if (!set.add(vo)) {
				 duplicate = vo;
				 break;
			 }
		 }
		 if (duplicate != null) {
			throw new FileAlreadyExistsException(duplicate.getName());
		 }
		 // The folder is restored before its children, the reverse of the trash order, so each
		 // child returns into a live parent.
		 items.addAll(restoreTrashedItem(connection, workspaceVO));
		 response.addFolderRestored();
		 for (GoDriveItemVO childVO:children) {
			 if (childVO.isWorkspace()) {
				 items.addAll(restoreTrashedWorkspaceContents(connection, childVO, userId,response));
			 }
			 else {
				 items.addAll(restoreTrashedItem(connection, childVO));
				 response.addFileRestored();
			 }
		 }
		 return items;
	}
	
	private static List<GoDriveItemVO> restoreTrashedItem(Connection c, GoDriveItemVO vo) throws DAOException {
		List<GoDriveItemVO> users = null;
		GoDriveDAO.restoreTrashedItem(c, vo);
		users = GoDriveDAO.getItemUsers(c, vo.getItemId(), false, false);
		if (vo.isShared()) {
			updateRestoredShareItems(c, users, vo);
		}
		return users;
	}

	protected static GoDriveItemVO getWorkspace(int workspaceId) throws DAOException {
		Connection c = null;
		try {
			 c = RDBMSDataSource.getConnection();
			 return GoDriveDAO.getItem(c, workspaceId);
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	/**
	 * Uses the trashed list as seen at the start; folders are removed with their contents, files
	 * directly.
	 */
	protected static void emptyTrash(UserSession session, int userId) throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> trash = getTrash(0,userId);
		for (GoDriveItemVO vo:trash) {
			if (vo.isWorkspace()) {
				deleteFolderContents(session, vo, userId, true);
			}
			else {
				deleteFile(session, vo);
			}
		}
	}
	
	private static void deleteRevisions(Connection connection, int itemId) throws DAOException, FileSystemException {
		BaseFile file = null;
		for (GoDriveRevisionVO revisionVO:GoDriveDAO.getFileRevisions(connection, itemId, true)) {				
			// The revision row is purged even when its file no longer exists, but thumbnails are
			// then left alone.
			GoDriveDAO.purgeFileRevision(connection, revisionVO.getId());
			file = getFile(revisionVO);
			if (file.exists()) {
				file.delete();
				for (GoDriveThumbnailVO thumbVO:GoDriveDAO.getThumbnails(connection, itemId, revisionVO.getRevNum())) {
					// Deletes by item and revision number, so the first pass removes every
					// thumbnail row of that revision; later passes only delete files.
					GoDriveDAO.deleteThumbnail(connection, itemId, revisionVO.getRevNum());
					if (!StringUtilities.isEmpty(thumbVO.getRelativePath())) {
						file = getFile(thumbVO);
						if (file.exists()) {
							file.delete();
						}
					}						
				}
			}
		}
	}
}
