package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.GoDriveEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.links.LinkWorker;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveFolderMapVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemListWrapper;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.license.gen2.LicenseException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoDriveController 
{	
	/**
	 * For each revision this marks the row purged and deletes its stored file, then removes its
	 * thumbnail rows and files. A revision whose file no longer exists keeps its thumbnails,
	 * because of the continue below.
	 */
	private static void deleteRevisions(Connection sysConn,List<GoDriveRevisionVO> revisionList) throws DAOException, FileSystemException
	{
		for(GoDriveRevisionVO currentRev:revisionList)
		{
			GoDriveDAO.purgeFileRevision(sysConn,currentRev.getId());
			BaseFile revFile=getFile(currentRev);
			if(!revFile.exists())
				continue;
			revFile.delete();
			//delete thumnails
			List<GoDriveThumbnailVO> thumbnails=GoDriveDAO.getThumbnails(sysConn,currentRev.getFileId(),currentRev.getRevNum());
			for(GoDriveThumbnailVO t:thumbnails) {
				// Deletes by file id and revision number, not by thumbnail, so the first pass
				// through the loop already removes every thumbnail row of the revision; later
				// passes only delete files.
				GoDriveDAO.deleteThumbnail(sysConn,currentRev.getFileId(),currentRev.getRevNum());
				// A thumbnail with no relative path has no file on disk, so only its row is
				// removed.
				if (StringUtilities.isEmpty(t.getRelativePath()))
					continue;
				BaseFile tFile=getFile(t);
				if (tFile.exists())
					tFile.delete();
			}
		}
	}

	private static List<GoDriveRevisionVO> getOldRevisions(Connection sysConn,int fileId) throws DAOException, FileSystemException
	{
		List<GoDriveRevisionVO> result=new ArrayList<>(15);
		// When revisions are unlimited nothing is ever purged, and the result is an empty list,
		// never null.
		if(!GoDriveSettings.getInstance().isRevisionsLimited())
			return result;
		//get all revisions
		List<GoDriveRevisionVO> revList=GoDriveDAO.getFileRevisions(sysConn,fileId,true);
		int pos=0;
		for(GoDriveRevisionVO r:revList)
		{
			pos++;
			// Keeps the first getMaxRevisions() entries of the list and returns the rest: with a
			// limit of 10 and 12 revisions, the 11th and 12th come back for purging.
			if(pos>GoDriveSettings.getInstance().getMaxRevisions())
				result.add(r);
		}
		return result;
	}
	
	private static List<GoDriveRevisionVO> getRevisionsToBeRolled(Connection sysConn,int fileId) throws DAOException, FileSystemException
	{
		List<GoDriveRevisionVO> result=new ArrayList<>(15);
		if(!GoDriveSettings.getInstance().isRevisionsLimited())
			return result;
		//get all revisions
		List<GoDriveRevisionVO> revList=GoDriveDAO.getFileRevisions(sysConn,fileId,true);
		int pos=0;
		for(GoDriveRevisionVO r:revList)
		{
			pos++;
			// Unlike getOldRevisions this uses >=, so it also takes the revision at the limit
			// itself: with a limit of 10 and 12 revisions it returns the 10th to the 12th, leaving
			// room for one more.
			if(pos>=GoDriveSettings.getInstance().getMaxRevisions())
				result.add(r);
		}
		return result;
	}

	/**
	 * Restores an old revision by copying its file into a brand new revision, not by repointing
	 * the item, so history only ever grows. Revisions past the limit are purged after the item is
	 * updated.
	 */
	protected static void restoreRevision(final UserSession session,final GoDriveItemVO item,final int revisionNumber,int userId) throws Exception
 	{
		GoDriveRevisionVO rev=null;
		Connection sysConn=null;
		long start=System.currentTimeMillis();
		GoDriveEventIssuer issuer=new GoDriveEventIssuer(session);
		try 
		{
			sysConn=RDBMSDataSource.getConnection(false);
			// The item is reloaded on the method's own connection so that the lock and revision
			// checks work on current data, not on the caller's copy.
			GoDriveItemVO itemReloaded=GoDriveDAO.getItem(sysConn,item.getItemId(),true,false);
			
			// Only the user who holds the lock may restore; anyone else gets a lock exception.
			if (itemReloaded.isLocked() && itemReloaded.getLockedBy()!=userId)
	    		throw new GoDriveLockException(itemReloaded);
			
	    	for(GoDriveRevisionVO current:itemReloaded.getRevisions())
	    	{
	    		if(revisionNumber==current.getRevNum())
	    		{
	    			rev=current;
	    			break;
	    		}
	    	}
	    	
	    	GoDrivePermissionWorker.checkPermission(sysConn,session,item.getItemId(),userId,GoDrivePermissionWorker.PermissionType.WRITE);
	    	
	    	// The permission check runs before this, so a user without write access gets a
	    	// permission error even for a revision number that does not exist.
	    	if(rev==null)
	    		throw new RuntimeException(getBundleString("error.revision.not.found",session.getLocale()));
	    	
	    	BaseFile currentFile=getFile(rev);
	    	
	    	//create new revision
	    	GoDriveRevisionVO newRev=createRevisionStub(sysConn,itemReloaded,
	    			GoDriveUtilities.getFileStorageLocation(UUID.randomUUID().toString()),userId);
	    	BaseFile newFile=getFile(newRev);
	    		    	
	    	//copy file
	    	long calculatedQuotaDelta=FileUtilities.copy(currentFile.getInputStream(),newFile.getOutputStream());
	    	//retrieve all revisions to be purged
	    	List<GoDriveRevisionVO> toBePurged=getOldRevisions(sysConn,itemReloaded.getItemId());
	    	
	    	long freedSize=0;
	    	if(toBePurged.size()>0) {
	    		for (GoDriveRevisionVO r : toBePurged)
	    			freedSize+=r.getFileSize();
	    	}
	    		
	    	//validate volume and user disk quota
	    	long delta=calculatedQuotaDelta-freedSize;
	    	long userDelta=calculatedQuotaDelta;
	    	if (!itemReloaded.isStubbed())
	    		userDelta-=itemReloaded.getCurrentFileSize();
	    	
	    	if (delta>0)
	    	{
	    		try
	    		{
	    			GoDriveDiskQuotaWorker.validateVolumeDiskQuota(sysConn,item.getCurrentVolumeId(),delta);
	    		}
	    		catch(Exception ee)
	    		{
	    			// Only the revision row is removed here. The copied file stays on disk, and
	    			// the rollback in the catch block below also reverts the row.
	    			GoDriveDAO.deleteRevision(sysConn,newRev.getId());
	    			throw ee;
	    		}
	    	}
	    	
	    	if (userDelta>0)
	    	{
	    		try
	    		{
	    			GoDriveDiskQuotaWorker.validateUserDiskQuota(session,sysConn,userDelta);
	    		}
	    		catch(Exception eee)
	    		{
	    			GoDriveDAO.deleteRevision(sysConn,newRev.getId());
	    			throw eee;
	    		}
	    	}
	    	    	
	    	//update item
	    	activateFileStub(sysConn,itemReloaded.getItemId(),newRev.getVolumeId(),
	    			newRev.getRelativePath(),newFile.length(),newRev.getId(),newRev.getRevNum());    	
	    	// Commits the new revision before any old one is purged, so a failed purge cannot undo
	    	// the restore.
	    	RDBMSDataSource.commit(sysConn);
	    	//delete all fs revisions
	    	deleteRevisions(sysConn,toBePurged);
	    	RDBMSDataSource.commit(sysConn);
			
			List<WebUserVO> toBeNotified=GoDriveDAO.getItemUsers(sysConn,item.getItemId(),false,false);
			issuer.fireFileRevisionRestoredSuccessfulEvent(start,System.currentTimeMillis(),
					item,rev.getRevNum(),rev.getId(),toBeNotified);
		} 
		catch(GoDriveLockException gdle)
		{
			// The connection may still be null if getConnection failed, so rollback must accept a
			// null connection.
			RDBMSDataSource.rollback(sysConn);
			// The revision id is passed as 0 because on failure it may never have been found.
			issuer.fireFileRevisionRestoredFailedEvent(start,System.currentTimeMillis(), item,
				revisionNumber,0,gdle);
			throw gdle;
		}
		catch (Exception e) 
		{
			RDBMSDataSource.rollback(sysConn);
			issuer.fireFileRevisionRestoredFailedEvent(start,System.currentTimeMillis(), item,
				revisionNumber,0,e);
			throw e;		
		}
		finally
		{
			RDBMSDataSource.closeConnection(sysConn);
		}
	}
	
	/**
	 * The database work is done inside the try block. The tree is built after the connection is
	 * closed, from the workspace list already in memory.
	 */
	protected static GoDriveFolder getUserWorkspaceTree(UserSession session,int userId) throws DAOException, LicenseException
	{
		Connection conn=null;
		GoDriveFolder rootFolder=null;
		List<GoDriveItemVO> userWorkspaces;
		try
		{
			conn=RDBMSDataSource.getConnection();
			GoDriveItemVO vo=getRootFolder(conn,session,userId);
			rootFolder=new GoDriveFolder(vo, null);
			userWorkspaces=GoDriveDAO.getUserWorkspaces(conn,userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		loadChildrenWorkspaces(rootFolder,userWorkspaces);
		return rootFolder;
	}
	
	protected static Map<Integer,GoDriveFolderMapVO> getUserWorkspaceMap(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getUserWorkspacesAsMap(conn,userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * Builds the tree depth first by scanning the whole list once for each folder, so the cost
	 * grows with the square of the number of workspaces. A workspace whose parent is not in the
	 * list is left out.
	 */
	private static void loadChildrenWorkspaces(GoDriveFolder folder,List<GoDriveItemVO> userWorkspaces)
	{
		for(GoDriveItemVO vo:userWorkspaces)
		{
			if (vo.getParentItemId()==folder.getId())
			{
				GoDriveFolder childFolder=new GoDriveFolder(vo, folder);
				loadChildrenWorkspaces(childFolder, userWorkspaces);
				folder.getChildren().add(childFolder);
			}
		}
	}
	
	/**
	 * Returns null both when the name has no known media type and when that type is not allowed
	 * for the media viewer.
	 */
	protected static GoDriveMediaType getSupportedMediaType(String name)
	{
		GoDriveMediaType info=GoDriveFileInfoType.getInstance().getInfo(name);
		if((info!=null) && GoDriveSettings.getInstance().getAllowedMediaViewerTypes().contains(info))
			return info;
		else
			return null;
	}
	
	protected static boolean isThumbnailSupported(GoDriveItemVO item)
	{
		if(item.isWorkspace())
			return false;
		if(GoDriveSettings.getInstance().isThumbnailsEnabled())
		{
			GoDriveMediaType info=GoDriveFileInfoType.getInstance().getInfo(item.getName());
			if((info!=null) && GoDriveSettings.getInstance().getAllowedThumbnailTypes().contains(info))
				return true;
		}
		return false;
	}
	
	protected static List<GoDriveItemVO> getPurgeableTrashedItems(Timestamp now,int graceDays,GoDriveItemType type) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getPurgeableTrashedItems(conn, now, graceDays, type);	
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<GoDriveItemVO> getPendingSharedItems(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return GoDriveDAO.getPendingSharedItems(conn, userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}	
	}
	
	protected static List<GoDriveItemVO> getSharedItems(int userId) throws DAOException
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			return  GoDriveDAO.getSharedItems(conn, userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static GoDriveItemListWrapper getSharedAndLinkedItems(WebUserVO user) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			List<GoDriveItemVO> sharedItems =  GoDriveDAO.getSharedItems(conn, user.getId());
			loadLinks(conn, sharedItems, user.getId());
			List<GoDriveItemVO> unsharedItems =  GoDriveDAO.getUnsharedItems(conn, user.getId());
			loadLinks(conn, unsharedItems, user.getId());
			// Unshared items are returned only when at least one link is visible to this user.
			List<GoDriveItemVO> filteredUnsharedItems=new ArrayList<>();
			for(GoDriveItemVO vo:unsharedItems)
			{
				if(vo.getLinks()!=null && vo.getLinks().size()>0)
					filteredUnsharedItems.add(vo);
			}
			return new GoDriveItemListWrapper(sharedItems,filteredUnsharedItems);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	private static void loadLinks(Connection conn, List<GoDriveItemVO> items, int userId) throws DAOException 
	{
		loadLinks(conn,items,userId,false);
	}
	
	/**
	 * With full set, every link of a linked item is loaded whatever the user's role. Otherwise
	 * role 101 gets all links and role 102 only this user's links. Any other role leaves the links
	 * as they were, and an item that is not linked always gets an empty list.
	 */
	private static void loadLinks(Connection conn, List<GoDriveItemVO> items, int userId, boolean full) throws DAOException
	{
    	for(GoDriveItemVO i:items)
    	{
    		if (i.isLinked())
    		{
    			if (full)
    			{
        			i.setLinks(LinkWorker.getLinks(conn, i.getItemId()));
        			continue;
    			}
    				
    			//owner
    			if (i.getRoleId() == 101)
    			{
        			i.setLinks(LinkWorker.getLinks(conn, i.getItemId()));
    			}
    			else if (i.getRoleId() == 102)
    			{
    				i.setLinks(LinkWorker.getLinks(conn, i.getItemId(), userId));

    			}
    		}
    		else
    			i.setLinks(new ArrayList<>());
    	}
	}

	private static void loadLinks(Connection conn, GoDriveItemVO item, int userId) throws DAOException
	{
    	if (item.isLinked())
    	{
			if (item.getRoleId() == 101)
			{
				item.setLinks(LinkWorker.getLinks(conn, item.getItemId()));
			}
			else if (item.getRoleId() == 102)
			{
				item.setLinks(LinkWorker.getLinks(conn, item.getItemId(), userId));

			} 		
    	}
		else
			item.setLinks(new ArrayList<>());
	}

	/**
	 * The new revision number is one above the highest existing number, purged rows included
	 * (false is passed), so numbers are not reused after a purge. With no revisions it starts at
	 * 1.
	 */
	private static GoDriveRevisionVO createRevisionStub(Connection sysConn,GoDriveItemVO item,GoDriveStorageLocation storage,int userId) throws DAOException, FileSystemException
    {
    	int newRevNumber=1;
    	List<GoDriveRevisionVO> revisions=GoDriveDAO.getAllFileRevisions(sysConn,item.getItemId(),false);
    	if(revisions!=null && revisions.size()>0)
    	{
    		int currMax=0;
    		for(GoDriveRevisionVO rev:revisions)
    		{
    			if(rev.getRevNum()>currMax)
    				currMax=rev.getRevNum();
    		}
    		newRevNumber=currMax+1;
    	}
    	GoDriveRevisionVO rev=new GoDriveRevisionVO();
    	rev.setCreatedBy(userId);
    	rev.setCreatedOn(new Timestamp(System.currentTimeMillis()));
    	rev.setFileId(item.getItemId());
    	rev.setVolumeId(storage.getVolumeId());
    	rev.setRelativePath(storage.getRelativePath());
    	rev.setPurged(false);
    	rev.setRevNum(newRevNumber);
    	rev.setId(GoDriveDAO.insertRevision(sysConn,rev));
    	return rev;
    }
	
	protected static GoDriveItemVO getItemByUser(UserSession session,int itemId,int userId,boolean forUpdate,boolean loadRevision,GoDriveLockCheckType lockCheck) throws  DAOException, GoDriveLockException, NoAccessException, PermissionDeniedException 
	{
		Connection conn=null;
		try
		{
			conn=RDBMSDataSource.getConnection();
			if (lockCheck==GoDriveLockCheckType.READ)
				GoDrivePermissionWorker.checkPermission(conn,session,itemId,userId,GoDrivePermissionWorker.PermissionType.READ);
			else if (lockCheck==GoDriveLockCheckType.WRITE)
				GoDrivePermissionWorker.checkPermission(conn,session,itemId,userId,GoDrivePermissionWorker.PermissionType.WRITE);
			return getItemByUser(conn,itemId,userId,forUpdate,loadRevision,lockCheck);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * The permission checks are done by the session overload. This overload checks only the lock,
	 * and only against users other than the one holding it.
	 */
	protected static GoDriveItemVO getItemByUser(Connection conn,int itemId,int userId,boolean forUpdate, boolean loadRevision,GoDriveLockCheckType lockCheck)throws DAOException, GoDriveLockException 
	{
		GoDriveItemVO item=GoDriveDAO.getItemByUser(conn,itemId,userId,forUpdate,loadRevision);
   	 	loadLinks(conn,item,userId);
    	if (item.isLocked() && (item.getLockedBy()!=userId))
   		{
   			switch(lockCheck)
   			{
   				case WRITE:
   					throw new GoDriveLockException(item);
   				// A read is refused only when the lock also blocks reading; other lock check types
   				// are never refused.
   				case READ:
   					if (item.isLockRead())
   						throw new GoDriveLockException(item);
   					break;
   				default:
   					break;
   			}
   		}
		return item;
	}
			
	private static GoDriveItemVO createNewFileStub(Connection sysConn,int parentFolderId,int userId,String name) throws DAOException, CryptoException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		GoDriveItemVO vo=new GoDriveItemVO();
		vo.setParentItemId(parentFolderId);
		vo.setItemType(GoDriveItemType.FILE);
		vo.setCreatedBy(userId);
		vo.setModifiedBy(userId);
		vo.setCreatedOn(new Timestamp(System.currentTimeMillis()));
		vo.setModifiedOn(new Timestamp(System.currentTimeMillis()));
		vo.setName(name);
		vo.setUserId(userId);
		// The file takes the owner's cached encryption info together with the current provider
		// name.
		EncryptionInfo encInfo=WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(userId);
		vo.setEncryptionInfo(
					new GoDriveEncryptionInfo(encInfo,
							SystemInfo.getProviderName()));
		vo.setItemId(GoDriveDAO.insertFile(sysConn,vo));
		//insert user authorization
		insertFileUsers(sysConn,vo);
		return vo;
	}
	
	/**
	 * The item only points at the new revision when that revision is newer than its current one.
	 * The revision's own size is always updated either way.
	 */
	private static void activateFileStub(Connection sysConn,int fileId,int volumeId,String relativePath,long fileSize,int currentRevisionId,int currentRevisionNumber) throws DAOException, FileSystemException
	{
		GoDriveItemVO parent=GoDriveDAO.getItem(sysConn,fileId);
		if(parent.getCurrentRevNumber()<currentRevisionNumber)
			GoDriveDAO.activateFile(sysConn,fileId,volumeId, relativePath,fileSize,currentRevisionNumber,currentRevisionId);
		GoDriveDAO.updateRevisionFileSize(sysConn,currentRevisionId,fileSize);
	}
	
	
}
