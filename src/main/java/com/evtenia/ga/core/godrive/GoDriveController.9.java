package com.evtenia.ga.core.godrive;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.GoDriveEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.links.LinkWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.wc.godrive.GoDriveGetThumbnailRequest;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveController {
	
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveController.class);
	
	
	/**
	 * Pairs the user's allowed GoDrive space with the bytes the database records for that user.
	 */
	protected static DiskUsage getUserDiskUsage(WebUserVO u)
		throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);
			final long usage = GoDriveDAO.getUserDiskUsage(conn, u.getId());
			final long available = u.getGoDriveAllowedDiskSpaceInBytes();
			return (new DiskUsage(available, usage));
		} catch (DAOException ex) {
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Pairs the volume's allocated space from the cache with the usage stored in the database.
	 */
	protected static DiskUsage getVolumeDiskUsage(int volumeId)
			throws DAOException {
		Connection conn = null;
		GoDriveVolumeCache cache = GoDriveVolumeCache.getInstance();
		GoDriveVolumeVO volumeVO = cache.getVolume(volumeId);
		try {
			conn = RDBMSDataSource.getConnection(true);
			final long usage = GoDriveDAO.getVolumeDiskUsage(conn, volumeId);
			final long available = volumeVO.getAllocatedSpaceInBytes();
			return (new DiskUsage(available, usage));
		} catch (DAOException ex) {
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Checks that allocationAmount more bytes fit in the volume's quota, throwing
	 * VolumeDiskQuotaException when they do not.
	 */
	protected static void validateVolumeDiskQuota(final int volumeId, final long allocationAmount) throws DAOException, VolumeDiskQuotaException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);
			
			GoDriveDiskQuotaWorker.validateVolumeDiskQuota(conn, volumeId, allocationAmount);
			
		} catch(DAOException ex) {
			throw ex;
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * Activates a GoDrive license seat the first time a user with full access needs it. Users
	 * without full access, or already activated, pass through with no check. A quantity of -1
	 * means unlimited seats.
	 */
	protected static void validateGoDriveLicenseActivation(final WebUserVO targetUser)
		throws DAOException, LicenseException {
		
		if ((!targetUser.isGoDriveAccessFull()) ||
			(targetUser.getGodriveActivationDate() != null)) {
			return;
		}
		
		final WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
		final int count = dao.getGoDriveActiveUserCount();
		final int quantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.GODRIVE);		
		if ((quantity != -1) && (count >= quantity)) {
			throw new LicenseException(GoDriveSystemMessages.getBundleString("error.licensedUsersExceeeded"));
		} else if (quantity != -1) {
			// Seats left after this activation, e.g. 10 licensed and 7 active leaves 2.
			final int remaining = quantity - count - 1;
			if (GoDriveController.LOGGER.isDebugEnabled()) {
				final String message = MessageFormat.format (GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicense"),
					targetUser.getName(), remaining);
				GoDriveController.LOGGER.debug(message);
			}
		} else
			if (GoDriveController.LOGGER.isDebugEnabled()) {
				final String message = MessageFormat.format (GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicenseUnlimited"),
					targetUser.getName());
				GoDriveController.LOGGER.debug(message);				
			}
		// The activation date is stored and set on the given user, so later calls for the same
		// user return early.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		dao.updateGoDriveLicenseActivation(targetUser.getId(),now);
		targetUser.setGodriveActivationDate(now);
	}
		
	protected static List<GoDriveDiskUsageVO> getDiskUsageByUser(int orderBy,List<DomainVO> domains)
		throws DAOException {
		
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(true);		
			return (GoDriveDAO.getDiskUsageByUser(conn,orderBy,domains));
		} finally {			
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void removeUserGoDrive(WebUserVO user, WebUserVO newOwner,
			UserSession session) throws DAOException, CryptoException {
		final WebUserDAO dao = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		long transferDate = System.currentTimeMillis();

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			List<GoDriveItemVO> sharedItems = GoDriveDAO.getSharedItems(conn, user.getId());
			RevokeShareAccessRequest request = new RevokeShareAccessRequest(session);
			request.setAllowOriginalSharedByUserRevoke(true);
			Iterator<GoDriveItemVO> iter = sharedItems.iterator();
			while(iter.hasNext()) {
				GoDriveItemVO i = iter.next();
				//handle the other users of each shared item
				try {
					List<GoDriveItemVO> subItems = GoDriveDAO.getItemUsers(conn, i.getItemId());
					Iterator<GoDriveItemVO> iterSubItems = subItems.iterator();
					while(iterSubItems.hasNext()) {
						GoDriveItemVO subItem = iterSubItems.next();
						// Pending shares that the removed user sent are denied, since no one
						// remains to complete them.
						if(subItem.getSharedBy() == user.getId() && subItem.isSharePending())
							GoDriveShareController.denySharedItem(conn, subItem, user.getId(), session);
						else if(subItem.getUserId() == newOwner.getId()) {
							// A lower role id is kept as the stronger role here, so the new
							// owner's share is raised to the removed user's role and never
							// lowered.
							if(i.getRoleId() < subItem.getRoleId())
								GoDriveShareController.updateRole(conn, subItem,i.getRoleId(), session, transferDate);

							//the removed user's item has no shared-on date, so the new owner
							//becomes its original owner
							if(i.getSharedOn() == null)
								GoDriveDAO.makeOriginalOwner(conn, subItem.getItemUserId());

							// The removed user's item is queued for revocation once the new owner
							// holds at least its role, so the new owner keeps access after the
							// removed user loses theirs.
							request.addItem(i);
						}
					}
				} catch(SharedItemNotPendingException ignored)	{
				}
			}
			//batch revoke share access for the collected items
			GoDriveShareController.revokeShareAccess(conn, request, false);
			// The share revocations are committed before the permission change so they persist
			// separately; any later failure rolls back only the uncommitted work.
			RDBMSDataSource.commit(conn);
			//Now let's revoke the user's GoDrive permission
			user.setGoDrivePermission(false);
			com.evtenia.ga.data.db.webuser.WebUserDAO.update(conn, user, false);
			dao.updateGoDriveLicenseActivation(conn, user.getId(), null);
			RDBMSDataSource.commit(conn);
			//Now let's update items stored in GoDrive.
			ArrayList<GoDriveItemVO> items = new ArrayList<GoDriveItemVO>();
			GoDriveItemVO newOwnerRootParentFolder = getRootFolder(conn, session, newOwner.getId());
			GoDriveItemVO oldOwnerRoot = getRootFolder(conn, session, user.getId());
			int roleId = GoDriveRoleCache.getInstance().getDefaultRootFolderRole().getId();
			// The removed user's workspace is placed in a new folder, named after them, under the
			// new owner's root.
			GoDriveItemVO newGoDriveFolder = createFolder(conn, session,user.getName(),
					newOwnerRootParentFolder.getItemId(),roleId, newOwner.getId(), true, false);
			List<GoDriveItemVO> workSpaceItems = GoDriveDAO.getWorkspaceChildren(conn, oldOwnerRoot.getItemId(), user.getId());
			EncryptionInfo info = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(newOwner.getId());
			Iterator<GoDriveItemVO> iter_for_items = workSpaceItems.iterator();
			while(iter_for_items.hasNext()) {
				GoDriveItemVO vo = iter_for_items.next();
				// Only the top-level items are re-parented; nested items keep their parents and
				// just change owner.
				vo.setParentItemId(newGoDriveFolder.getItemId());
				changeSubFolderOwner(conn, vo, newOwner.getId(), info, items);
			}
			//All transaction for pending shared items will be denied...
			workSpaceItems = GoDriveDAO.getPendingSharedItems(conn, user.getId());
			iter_for_items = workSpaceItems.iterator();
			while(iter_for_items.hasNext())
				GoDriveShareController.denySharedItem(conn, iter_for_items.next(), user.getId(), session);

			RDBMSDataSource.commit(conn);
			GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
			// The event fires after the commit so it reports only moved items.
			issuer.fireFilesTransferedEvent(transferDate, System.currentTimeMillis(), newGoDriveFolder,items);			
			
			//move the removed user's links to the new owner
			LinkWorker.goDriveLinkMigrate(conn, user.getId(), newOwner.getId(), newOwner.getName());
			RDBMSDataSource.commit(conn);			
		} catch (Exception e) {
			GoDriveController.LOGGER.error(e.getMessage(),e);
			RDBMSDataSource.rollback(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Deletes expired files in batches and returns the number deleted; a file that fails is logged
	 * with an event and does not stop the run.
	 */
	public static int purgeExpiredFiles(Timestamp expireDate) throws DAOException {		
		int deleteCount = 0;
		Connection conn = null;
		try {		 
			GoDriveEventIssuer issuer = new GoDriveEventIssuer(new SystemSession());
			conn = RDBMSDataSource.getConnection(false);
			final int MAX_LIMIT = 100; //expired files are fetched in batches of this size
			
			boolean found = true;
			while (found) {
				int failCount = 0;
				List<GoDriveItemVO> exprd = GoDriveDAO.getPurgeableExpiredFiles(conn, expireDate, MAX_LIMIT);
				for (GoDriveItemVO expired : exprd) {
					long time = System.currentTimeMillis();
					try {
						// The sharers are read before the delete, since the event needs them and
						// they are gone afterwards.
						final List<GoDriveItemVO> aSharers = GoDriveDAO.getItemUsers(conn, expired.getItemId());
						deleteRevisions(conn, expired.getItemId());
						GoDriveDAO.deleteItem(conn, expired.getItemId());
						// Each expired file is committed on its own so one failure rolls back only
						// that file and earlier deletes stay.
						RDBMSDataSource.commit(conn);
						deleteCount++;
						String message = MessageFormat.format(
								GoDriveSystemMessages.getBundleString("info.fileExpired"), expired.getName());
						GoDriveController.LOGGER.info(message);

						// Trashed files are purged quietly; only files still in use raise the
						// expired event.
						if (!expired.isTrashed()) {
							issuer.fireFileExpiredSuccessfullyEvent(time, System.currentTimeMillis(),
									expired, aSharers);
						}
						
					} catch (Exception e) {
						RDBMSDataSource.rollback(conn);
						issuer.fireFileExpiredFailedEvent(time, System.currentTimeMillis(), expired, e);
						String message = MessageFormat.format(
								getBundleString("error.purgeFileRecord", DPASettings.getCurrentSettings().getSystemLogLocale()),
								expired.getName(), e.getMessage());
						GoDriveController.LOGGER.error(message, e);
						failCount++;						
					}					
					try {
						// Runs whether or not the delete succeeded; the storage folder is removed
						// only once it is empty, and a failure here is logged without undoing the
						// database delete.
						final BaseFile parentFile = getFile(expired).getParentFile();
						if(parentFile.listFiles() == null || parentFile.listFiles().length == 0) {
							if(parentFile.delete()) {
								if(GoDriveController.LOGGER.isDebugEnabled()) {
									String message = MessageFormat.format(getBundleString("info.fileFolderPurged", DPASettings.getCurrentSettings().getSystemLogLocale()), parentFile.getName());
									GoDriveController.LOGGER.debug(message);
								}
							}
						}
					} catch (Exception e) {
						GoDriveController.LOGGER.error("Error deleting parent GoDrive Folder during purge expired files process",e);
					}				
				}

				// Stop when the batch came back short, meaning no more candidates exist, or when
				// every item in it failed; failed items stay purgeable and would be fetched again
				// forever.
				if (exprd.size() < MAX_LIMIT || (failCount > 0 && exprd.size() == failCount)) {
					found = false;
				}
			}

		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		return deleteCount;
	}
	
	/**
	 * Walks a subtree depth-first, collecting every visited item into the given list and giving
	 * each one to the target user; children are handled before their parent. Files get new
	 * encryption info built from the target user's info with the file's existing key and id;
	 * folders pass null.
	 */
	private static void changeSubFolderOwner(Connection conn, GoDriveItemVO vo, int toUser, 
			EncryptionInfo info, List<GoDriveItemVO> item) throws CryptoException, DAOException {				
		item.add(vo);
		GoDriveEncryptionInfo goDriveEncryptionInfo = null;
		if(vo.isFile()) {			
			goDriveEncryptionInfo = new GoDriveEncryptionInfo(info, vo.getEncryptionInfo().getKey(), vo.getEncryptionInfo().getUuid());
		} else {		
			List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(conn, vo.getItemId(), vo.getUserId());
			Iterator<GoDriveItemVO> iter = children.iterator();
			while(iter.hasNext()) {
				GoDriveItemVO child = iter.next();
				changeSubFolderOwner(conn, child, toUser, info, item);
			}
		}
		
		// A lock held on the item moves to the new owner with it.
		if(vo.isLocked() || vo.isLockRead())
			vo.setLockedBy(toUser);
				
		vo.setUserId(toUser);
		GoDriveDAO.changeItemOwner(conn, vo, goDriveEncryptionInfo);		
	}
	
	
	/**
	 * Only reference types 101 and 102 are looked up; any other type returns an empty list, and
	 * only 102 filters by link type.
	 */
	protected static List<LinkVO> getLinks(int referenceId,int referenceType,int type) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			List<LinkVO> links = new ArrayList<LinkVO>();
			if(referenceType == 101)
				links = LinkWorker.getLinks(conn, referenceId);
			else if(referenceType == 102)
				links = LinkWorker.getLinks(conn, referenceId, type);
			
			return links;
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<LinkVO> getLinks(int referenceId) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return LinkWorker.getLinks(conn, referenceId);
			
			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void insertLink(UserSession session, LinkVO linkVO, GoDriveItemVO item) throws DAOException {		
		Connection conn = null;
		GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
		long time = System.currentTimeMillis();
		try {
			conn = RDBMSDataSource.getConnection(false);
			LinkWorker.insertLink(conn, linkVO);
			// The link and the item flag are updated in one transaction; the success event fires
			// before the commit.
			updateItemLinkStatus(conn, true,linkVO);
			if(item.isFile())
				issuer.fireFileLinkCreatedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			else
				issuer.fireFolderLinkCreatedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			
			RDBMSDataSource.commit(conn);
		
		} catch (DAOException ex) {					
			if(item.isFile())
				issuer.fireFileLinkCreatedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			else 
				issuer.fireFolderLinkCreatedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			
			throw ex;
		
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void updateLink(LinkVO linkVO) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			LinkWorker.updateLink(conn,linkVO);			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void deleteLink(UserSession session, LinkVO linkVO, GoDriveItemVO item) throws DAOException {
		Connection conn = null;
		GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
		long time = System.currentTimeMillis();
		try {
			conn = RDBMSDataSource.getConnection(false);
			LinkWorker.deleteLink(conn,linkVO.getUuid());
			// Runs after the delete so the count no longer includes the removed link.
			updateItemLinkStatus(conn, false, linkVO);
			if(item.isFile())
				issuer.fireFileLinkRemovedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			else
				issuer.fireFolderLinkRemovedSuccessfullyEvent(time,System.currentTimeMillis(), item, linkVO);
			
			RDBMSDataSource.commit(conn);
			
		} catch (DAOException ex) {
			if(item.isFile())
				issuer.fireFileLinkRemovedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			else
				issuer.fireFolderLinkRemovedFailedEvent(time,System.currentTimeMillis(), item, linkVO,ex);
			
			throw ex;
		
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void deleteLinks(int referenceId) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			LinkWorker.deleteLinks(conn, referenceId);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Keeps the item's link flag in step with its link count: set when a link was added and one
	 * exists, cleared when none remain.
	 */
	private static void updateItemLinkStatus(Connection conn, boolean isInsert, LinkVO linkVO) throws DAOException {
		int count = LinkWorker.getLinkCount(conn, linkVO.getType(), linkVO.getReferenceId());
		if(isInsert && count >= 1) {
			GoDriveDAO.updateItemLinkStatus(conn, true,linkVO.getReferenceId());
		} else if(count < 1) {
			GoDriveDAO.updateItemLinkStatus(conn, false,linkVO.getReferenceId());
		}
	}
	
	protected static BaseFile getFile(GoDriveItemVO item) throws FileSystemException {
		return GoDriveWorker.getFile(item.getCurrentVolumeId(), item.getCurrentRelativePath());
	}
	
	protected static BaseFile getFile(GoDriveRevisionVO revision) throws FileSystemException {
		return GoDriveWorker.getFile(revision.getVolumeId(), revision.getRelativePath());
	}
	
	protected static BaseFile getFile(GoDriveThumbnailVO thumbnail) throws FileSystemException {
		return GoDriveWorker.getFile(thumbnail.getVolumeId(), thumbnail.getRelativePath());
	}
	
	protected static BaseFile getFile(GoDriveStorageLocation wrapper) throws FileSystemException {
		int volumeId = wrapper.getVolumeId();
		String relativePath = wrapper.getRelativePath();
		// No valid volume or path means no stored file, so null is returned and GoDriveWorker is
		// not called.
		if (volumeId <= 0 || relativePath == null) {
			return null;
		}
		return GoDriveWorker.getFile(volumeId, relativePath);
	}
	
	protected static BaseFile getFile(GoDriveGetThumbnailRequest request)  throws FileSystemException {
		return GoDriveWorker.getFile(request.getVolumeId(), request.getRelativePath());
	}
}
