package com.evtenia.ga.core.godrive;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveFolderMapVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.godrive.GoDriveCreateThumbnailRequest;
import com.evtenia.ga.ui.wc.godrive.GoDriveGetThumbnailRequest;
import com.evtenia.license.gen2.LicenseException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveController {

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveController.class);

	private static List<GoDriveItemVO> renameItem(Connection con, UserSession session, GoDriveItemVO item, String name,
			int userId) throws GoDriveLockException, NameAlreadyExistsException, ItemTrashedException, DAOException,
			InvalidItemNameException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> l = new ArrayList<GoDriveItemVO>(10);
		// The permission check runs only for items that are not shared.
		if (!item.isShared()) {
			GoDrivePermissionWorker.checkPermission(con, session, item.getItemId(), userId,
					GoDrivePermissionWorker.PermissionType.RENAME);
		}
		// Names must pass the filesystem name check and may not start with "~"; both checks run
		// before the database lookups.
		if (!FileUtilities.isValidName(name) || name.startsWith("~"))
			throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.item.invalid.name"));
		// The duplicate check excludes the item itself, so renaming an item to its current name is
		// not reported as a clash.
		if (GoDriveDAO.itemExistsByNameForUser(con, item.getParentItemId(), userId, item.getItemId(), name))
			throw new NameAlreadyExistsException(
					GoDriveSystemMessages.getBundleString("error.rename.item.name.exists"));
		// The item is read again from the database, so the trashed and lock checks use the stored
		// state, not the state passed in by the caller.
		GoDriveItemVO vo = GoDriveDAO.getItemByUser(con, item.getItemId(), userId, false, false);
		if (vo.isTrashed())
			throw new ItemTrashedException(GoDriveSystemMessages.getBundleString("error.rename.item.trashed"));
		// A lock blocks the rename only when another user holds it; the lock holder may still
		// rename.
		if (vo.isLocked() && vo.getLockedBy() != userId)
			throw new GoDriveLockException(vo);
		// A shared item is renamed only in this user's view, so only this user's copy is returned.
		// Otherwise the item itself is renamed and every user entry for it is returned.
		if (vo.isShared()) {
			GoDriveDAO.updateSharedName(con, item.getItemUserId(), name);
			vo.setName(name);
			l.add(vo);
		} else {
			GoDriveDAO.updateItemName(con, item.getItemId(), name);
			l.addAll(GoDriveDAO.getItemUsers(con, item.getItemId(), false, false));
		}
		return l;
	}

	/**
	 * Checks delete permission, then deletes the folder record in one transaction and fires a
	 * success or failure event. Only DAOException is rolled back and reported; permission
	 * exceptions pass through without an event.
	 */
	protected static void deleteWorkspace(UserSession session, GoDriveItemVO vo)
			throws DAOException, NoAccessException, PermissionDeniedException {
		Connection con = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDrivePermissionWorker.checkPermission(con, session, vo.getItemId(), vo.getUserId(),
					GoDrivePermissionWorker.PermissionType.DELETE);
			GoDriveDAO.deleteItem(con, vo.getItemId());
			RDBMSDataSource.commit(con);
			eventIssuer.fireFolderDeletedSuccessfulEvent(startTime, System.currentTimeMillis(), vo);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFolderDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static GoDriveItemVO getRootWorkspace(UserSession session, int userId)
			throws DAOException, LicenseException {
		Connection con = null;
		GoDriveItemVO rootFolder = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			rootFolder = getRootFolder(con, session, userId);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		return rootFolder;
	}

	/**
	 * Read-only probe: a missing root gives false, and nothing is created.
	 */
	protected static boolean hasRootWorkspace(UserSession session, int userId) throws DAOException, LicenseException {
		Connection con = null;
		boolean hasRoot = false;
		try {
			con = RDBMSDataSource.getConnection(true);
			try {
				// A missing root throws NoDataFoundException, which leaves hasRoot false.
				GoDriveDAO.getRootFolder(con, userId);
				hasRoot = true;
			} catch (NoDataFoundException e) {
			}
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		return hasRoot;
	}

	/**
	 * Returns the user's root folder and creates it on first use. A web user session must pass the
	 * license check first.
	 */
	protected static GoDriveItemVO getRootFolder(Connection con, UserSession session, int userId)
			throws DAOException, LicenseException {
		if (session != null && session instanceof WebUserSession)
			validateGoDriveLicenseActivation(((WebUserSession) session).getUser());

		GoDriveItemVO vo = null;
		try {
			vo = GoDriveDAO.getRootFolder(con, userId);
		} catch (NoDataFoundException e) {
			// A missing root is not an error here; it is created within the caller's transaction.
			vo = createRootFolder(con, session, userId);
		}
		return vo;
	}

	/**
	 * @param userId the ID of the user.
	 */
	protected static Map<Integer, List<GoDriveItemVO>> getRemoteSnapshot(int userId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoDriveDAO.getRemoteSnapshot(con, userId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<GoDriveItemVO> getWorkspaceChildren(int itemId, int userId, boolean skipTrash,
			boolean includeDeleted) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			List<GoDriveItemVO> children = new ArrayList<GoDriveItemVO>();
			// skipTrash false calls the DAO overload that takes false; skipTrash true calls the
			// shorter one.
			if (!skipTrash)
				children = GoDriveDAO.getWorkspaceChildren(con, itemId, userId, false);
			else
				children = GoDriveDAO.getWorkspaceChildren(con, itemId, userId);
			loadLinks(con, children, userId, includeDeleted);
			return children;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale, int parentItemId, int userId,
			LinkVO parentLink, int thumbnailSize, HttpSession session) throws DAOException, FileSystemException {
		Map<Integer, GoDriveCreateThumbnailRequest> tc_req = new HashMap<Integer, GoDriveCreateThumbnailRequest>();
		Map<Integer, GoDriveGetThumbnailRequest> tg_req = new HashMap<Integer, GoDriveGetThumbnailRequest>();
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			WebUserVO user = WebUserAPI.getWebUser(userId,
					WebUserProfileCache.getInstance().getProfile(userId).getDomainId());
			List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceForDisplay(con, parentItemId, userId, false,
					thumbnailSize);
			List<GoDriveItemUI> items = new ArrayList<GoDriveItemUI>();
			GoDriveItemUI item = null;
			for (GoDriveItemVO vo : children) {
				if (parentLink == null)
					item = new GoDriveItemUI(locale, vo, user);
				else
					item = new GoDriveItemUI(locale, parentLink, vo, user);
				// Shared by me means shared with no sharing user (sharedBy 0); shared with me
				// means the share was accepted.
				item.setSharedByMe(vo.isShared() && vo.getSharedBy() == 0);
				item.setSharedWithMe(!vo.isSharePending() && vo.getSharedOn() != null);
				if (vo.isFile())
					attachThumbnail(vo, item, tc_req, tg_req, thumbnailSize);
				items.add(item);
			}
			loadLinks(con, children, user.getId());
			// The thumbnail request maps are stored in the session and replace those from the
			// previous listing.
			UIUtilities.getSession().setAttribute(
					SessionAttributes.GODRIVE_CREATE_THUMBNAIL_REQUEST.getAttributeKey(), tc_req);
			UIUtilities.getSession()
					.setAttribute(SessionAttributes.GODRIVE_GET_THUMBNAIL_REQUEST.getAttributeKey(), tg_req);
			return items;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<GoDriveItemUI> getWorkspaceForDisplay(Locale locale, int parentItemId, int userId,
			int thumbnailSize, HttpSession session) throws DAOException, FileSystemException {
		return getWorkspaceForDisplay(locale, parentItemId, userId, null, thumbnailSize, session);
	}

	protected static int getSearchItemCount(int ownerId, String searchName) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(true);
			return GoDriveDAO.searchItemsByNameForUserCount(con, ownerId, searchName);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<GoDriveItemUI> searchItems(Locale locale, int ownerId, String searchName, int start,
			int maxItems, String sortField, boolean isSortAscending) throws DAOException, FileSystemException {
		Map<Integer, GoDriveCreateThumbnailRequest> tc_req = new HashMap<Integer, GoDriveCreateThumbnailRequest>();
		Map<Integer, GoDriveGetThumbnailRequest> tg_req = new HashMap<Integer, GoDriveGetThumbnailRequest>();
		int thumbnailSize = GoDriveThumbnailSize.SIZE_32.getSize();
		Connection con = null;
		Map<Integer, GoDriveFolderMapVO> userFolders = new HashMap<Integer, GoDriveFolderMapVO>();
		List<GoDriveItemUI> items = new ArrayList<GoDriveItemUI>();
		WebUserVO user = WebUserAPI.getWebUser(ownerId,
				WebUserProfileCache.getInstance().getProfile(ownerId).getDomainId());
		List<GoDriveItemVO> searchedItems = new ArrayList<GoDriveItemVO>();
		try {
			con = RDBMSDataSource.getConnection(true);
			searchedItems = GoDriveDAO.searchItemsByNameForUser(con, ownerId, searchName, thumbnailSize, start,
					maxItems, sortField, isSortAscending);
			// The folder map and links are loaded only when the search found something; an empty
			// result skips both queries.
			if (searchedItems.size() > 0) {
				userFolders = GoDriveDAO.getUserWorkspacesAsMap(con, ownerId);
				loadLinks(con, searchedItems, ownerId);
			}
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		GoDriveItemUI item = null;
		for (GoDriveItemVO vo : searchedItems) {
			item = new GoDriveItemUI(locale, vo, user);
			if (vo.isFile()) {
				attachThumbnail(vo, item, tc_req, tg_req, thumbnailSize);
			}
			item.setParentPath(buildParentPath(vo.getParentItemId(), userFolders));
			items.add(item);
		}
		UIUtilities.getSession()
				.setAttribute(SessionAttributes.GODRIVE_CREATE_THUMBNAIL_REQUEST.getAttributeKey(), tc_req);
		UIUtilities.getSession()
				.setAttribute(SessionAttributes.GODRIVE_GET_THUMBNAIL_REQUEST.getAttributeKey(), tg_req);
		return items;
	}

	/**
	 * Walks up from the parent folder to the top folder, where parentItemId is -1. For example,
	 * the chain Root > Docs > 2024 gives "Root/Docs/2024". The top folder gets no leading slash.
	 * If the chain breaks on an id not in the map, the path starts with "/".
	 */
	private static String buildParentPath(int parentItemId, Map<Integer, GoDriveFolderMapVO> userFolders) {
		GoDriveFolderMapVO folder = userFolders.get(parentItemId);
		String path = "";
		while (folder != null) {
			parentItemId = folder.getParentItemId();
			String folderName = folder.getName();
			if (folder.getParentItemId() == -1) {
				path = folderName + path;
				break;
			}
			path = "/" + folderName + path;
			folder = userFolders.get(parentItemId);
		}
		return path;
	}

	/**
	 * Files with an existing thumbnail get a fetch request. Files without one get a create
	 * request. Both maps are keyed by item id, so a repeated id keeps only the last request.
	 */
	private static void attachThumbnail(GoDriveItemVO vo, GoDriveItemUI item,
			Map<Integer, GoDriveCreateThumbnailRequest> tc_req, Map<Integer, GoDriveGetThumbnailRequest> tg_req,
			int thumbnailSize) throws FileSystemException {
		item.setMediaType(GoDriveFileInfoType.getInstance().getInfo(vo.getName()));
		if (GoDriveAPI.isThumbnailSupported(vo)) {
			item.setThumbnailSupported(true);
			GoDriveThumbnailVO ts = vo.getThumbnail();
			if (ts != null) {
				item.setThumbnailCreated(true);
				GoDriveGetThumbnailRequest request = new GoDriveGetThumbnailRequest();
				request.setItemId(vo.getItemId());
				request.setValid(ts.isValid());
				request.setUseSource(ts.isUseSource());
				if (ts.isValid()) {
					request.setEncyrptionInfo(vo.getEncryptionInfo());
					// A thumbnail flagged useSource is served from the file's current revision
					// location instead of a separate thumbnail file.
					if (ts.isUseSource()) {
						request.setVolumeId(vo.getCurrentVolumeId());
						request.setRelativePath(vo.getCurrentRelativePath());
					} else {
						request.setVolumeId(ts.getVolumeId());
						request.setRelativePath(ts.getRelativePath());
					}
				}
				tg_req.put(vo.getItemId(), request);
			} else {
				item.setThumbnailCreated(false);
				GoDriveCreateThumbnailRequest request = new GoDriveCreateThumbnailRequest(vo.getItemId(),
						getFile(vo).getPath(), vo.getEncryptionInfo(), vo.getCurrentRevNumber(), thumbnailSize,
						vo.getCurrentRelativePath());
				tc_req.put(vo.getItemId(), request);
			}
		}
	}

	protected static GoDriveItemVO getFile(int fileId, boolean checkTrash, boolean includeSharedInfo)
			throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoDriveDAO.getItem(con, fileId, checkTrash, includeSharedInfo);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * The revisions and the item record are deleted in one transaction, so a failure rolls back
	 * both and fires a failure event.
	 */
	protected static void deleteFile(UserSession session, GoDriveItemVO vo)
			throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		Connection con = null;
		long startTime = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDrivePermissionWorker.checkPermission(con, session, vo.getItemId(), vo.getUserId(),
					GoDrivePermissionWorker.PermissionType.DELETE);
			deleteRevisions(con, vo.getItemId());
			GoDriveDAO.deleteItem(con, vo.getItemId());
			RDBMSDataSource.commit(con);
			eventIssuer.fireFileDeletedSuccessfulEvent(startTime, System.currentTimeMillis(), vo);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} catch (NoAccessException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} catch (PermissionDeniedException e) {
			RDBMSDataSource.rollback(con);
			eventIssuer.fireFileDeletedFailedEvent(startTime, System.currentTimeMillis(), vo, e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Deletes depth first: all child files and subfolders go before the folder itself. Each
	 * deletion commits on its own, so a failure part way leaves the earlier deletions in place.
	 */
	protected static void deleteFolderContents(UserSession session, GoDriveItemVO vo, int userId, boolean fromTrash)
			throws DAOException, FileSystemException, NoAccessException, PermissionDeniedException {
		List<GoDriveItemVO> children = null;
		if (fromTrash)
			children = getTrash(vo.getItemId(), userId);
		else
			children = getWorkspaceChildren(vo.getItemId(), userId, true, false);
		for (GoDriveItemVO child : children) {
			if (child.isWorkspace()) {
				deleteFolderContents(session, child, userId, fromTrash);
			} else {
				deleteFile(session, child);
			}
		}
		deleteWorkspace(session, vo);
	}

	/**
	 * For each stubbed item, this user's link is removed and then the item; all of it commits
	 * together or rolls back together.
	 */
	protected static void deleteStubbedItems(UserSession session, int userId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			List<GoDriveItemVO> stubbed = GoDriveDAO.getStubbedItems(con, userId);
			for (GoDriveItemVO vo : stubbed) {
				GoDriveDAO.removeUserFromItem(con, vo.getItemUserId());
				GoDriveDAO.deleteItem(con, vo.getItemId());
			}
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * @param fileId the ID of the file whose revision is purged.
	 */
	protected static void purgeFileRevision(int fileId) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			GoDriveDAO.purgeFileRevision(con, fileId);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	public static int purgeTrashBinFiles(Timestamp purgeDate) {
		int count = 0;
		Connection con = null;
		try {
			// This connection is opened with true, and nothing here commits or rolls back, so each
			// delete stands on its own; a failure part way never undoes items already purged.
			con = RDBMSDataSource.getConnection(true);
			List<GoDriveItemVO> items = null;
			do {
				// Files and folders are purged in batches of 100; the loop asks again until a
				// batch comes back short, so 250 purgeable items take three queries (100, 100,
				// 50). A batch of exactly 100 costs one extra, empty query.
				items = GoDriveDAO.getPurgeableTrashedItems(con, purgeDate, 100, GoDriveItemType.FILE);
				for (GoDriveItemVO item : items) {
					//
					// delete revisions and the item record
					//
					try {
						// Revisions are deleted before the item record, and each item has its own
						// try, so one failing item is logged and skipped while the rest of the
						// batch still runs.
						deleteRevisions(con, item.getItemId());
						GoDriveDAO.deleteItem(con, item.getItemId());
						count++;
						if (LOGGER.isDebugEnabled()) {
							String msg = MessageFormat.format(
									getBundleString("info.fileRecordPurged",
											DPASettings.getCurrentSettings().getSystemLogLocale()),
									item.getName());
							LOGGER.debug(msg);
						}
					} catch (DAOException e) {
						String msg = MessageFormat.format(
								getBundleString("error.purgeFileRecord",
										DPASettings.getCurrentSettings().getSystemLogLocale()),
								item.getName(), e.getMessage());
						LOGGER.error(msg, e);
					}
					//
					// delete filesystem folder
					//
					try {
						// The file's parent folder is removed only once it is empty, so a folder
						// still holding other files stays until a later pass. Any failure here is
						// logged and does not stop the purge.
						BaseFile file = getFile(item);
						BaseFile trashBinFolder = file.getParentFile();
						// listFiles() may return null, which is treated the same as an empty
						// folder.
						if (trashBinFolder.listFiles() == null || trashBinFolder.listFiles().length == 0) {
							if (trashBinFolder.delete() && LOGGER.isDebugEnabled()) {
								String msg = MessageFormat.format(
										getBundleString("info.fileFolderPurged",
												DPASettings.getCurrentSettings().getSystemLogLocale()),
										trashBinFolder.getName());
								LOGGER.debug(msg);
							}
						}
					} catch (Exception e) {
						LOGGER.error("Error deleting parent GoDrive Folder during purge files process", e);
					}
				}
			} while (items.size() >= 100);
		} catch (DAOException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} catch (FileSystemException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return count;
	}

	public static int purgeTrashBinFolders(Timestamp purgeDate) {
		int count = 0;
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(true);
			List<GoDriveItemVO> items = null;
			do {
				items = GoDriveDAO.getPurgeableTrashedItems(con, purgeDate, 100, GoDriveItemType.WORKSPACE);
				for (GoDriveItemVO item : items) {
					try {
						// A failing record is logged and the loop moves on to the next folder in
						// the batch.
						GoDriveDAO.deleteItem(con, item.getItemId());
						count++;
						if (LOGGER.isDebugEnabled()) {
							String msg = MessageFormat.format(
									getBundleString("info.workspaceRecordPurged",
											DPASettings.getCurrentSettings().getSystemLogLocale()),
									item.getName());
							LOGGER.debug(msg);
						}
					} catch (DAOException e) {
						String msg = MessageFormat.format(
								getBundleString("error.purgeWorkspaceRecord",
										DPASettings.getCurrentSettings().getSystemLogLocale()),
								item.getName(), e.getMessage());
						LOGGER.error(msg, e);
					}
				}
			} while (items.size() >= 100);
		} catch (DAOException e) {
			String msg = MessageFormat.format(
					getBundleString("error.purgeRecords", DPASettings.getCurrentSettings().getSystemLogLocale()),
					e.getMessage());
			LOGGER.error(msg, e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return count;
	}
}
