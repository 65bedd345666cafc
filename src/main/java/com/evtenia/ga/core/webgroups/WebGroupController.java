/*
 * Persists web groups and keeps the dispatcher's caches in step with each change. save and delete
 * do all database work in one transaction: the group, its users, forms, virtual files and
 * address-book map, plus an admin log entry. They then commit and close the connection. Only after
 * that do they push access-cache, virtual-file-cache and share-cache updates, built from values
 * captured inside the transaction. The read methods open their own connection or delegate to the
 * factory's DAO.
 */
package com.evtenia.ga.core.webgroups;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogWebGroupWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.sharedfile.RemoveShareRequest;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.webgroup.addressbook.WebGroupAddressBookMapDAO;
import com.evtenia.ga.data.db.webuser.association.WebUserAssociationDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class WebGroupController 
{
	public static int save(UserSession session, WebGroupVO vo) throws DAOException
	{
		Connection connection = null;
		WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		WebGroupVO group = null;
		WebGroupVO previousWebGroup = null;
		List<VirtualFileVO>  userIds = null;
		List<VirtualFileVO>  subFolderIds = null;
		int groupId = 0;
		AdminActionType action;
		
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			if(vo.getId() == 0)
			{
				groupId = addWebGroup(connection, vo);
				action = AdminActionType.ADD;
			}
			else
			{
				group = new WebGroupVO();
				group.setId(vo.getId());
				// The stored state is read before updating so the virtual-file comparison and the
				// admin log diff see the previous version.
				previousWebGroup = dao.getDetails(connection, vo, true, true, true);				
				updateWebGroup(connection, vo);
				// Index 0 holds the changed virtual files and index 1 their new versions.
				List<List<VirtualFileVO>> userAndSubFolderIds = VirtualFileWorker.updateVirtualFiles(connection, vo.getHomeDirectory(), previousWebGroup.getHomeDirectory());
				userIds = userAndSubFolderIds.get(0);
				subFolderIds = userAndSubFolderIds.get(1);
				// Results of findNewVirtualFiles join the first list, so they go out with the
				// changed entries in the user access-cache update.
				userIds.addAll(VirtualFileWorker.findNewVirtualFiles(connection, dao, vo.getHomeDirectory(), vo));
				action = AdminActionType.UPDATE;
			}
			// The address-book map is rewritten for both new and updated groups inside the same
			// transaction.
			WebGroupAddressBookMapDAO.updateMapForGroup(connection, vo);
			// Without a session no admin log entry is written; the rest of the save still commits.
			if(session != null)
				insertAdminLogWebGroupEntry(connection, action, vo, previousWebGroup, session);			
			RDBMSDataSource.commit(connection);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		// A new group gets a whole-group access-cache update; an updated group sends only its
		// changed virtual files, and nothing if both lists are empty.
		if(!action.equals(AdminActionType.UPDATE))
		{
			VirtualFolderAccessCache.Action cacheAction = VirtualFolderAccessCache.Action.UPDATE;
			SystemWorkerDispatcher.updateAccessCache(vo, cacheAction);
		}
		else
		{
			if((userIds != null && !userIds.isEmpty()) || ((subFolderIds != null && !subFolderIds.isEmpty())))
				SystemWorkerDispatcher.updateWebUserAccessCache(userIds, subFolderIds, vo);
		}
		// Users in either the old or the new membership get their virtual-file cache refreshed, so
		// members dropped by this update are refreshed too; for a new group previousWebGroup is
		// null and only current members count.
		SystemWorkerDispatcher.refreshWebUserVirtualFileCache(WebGroupController.getUserIds(previousWebGroup, vo));
		return groupId;
	}

	/**
	 * Returns the DAO's delete result; session must be non-null because the admin log always reads
	 * its locale.
	 */
	public static int delete(UserSession session, WebGroupVO vo) throws DAOException
	{
		Connection connection = null;
		WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		int toReturn = 0;
		Set<Integer> userIds = null;
		List<SharedFileVO> sharedFiles = null;

		try
		{
			connection = RDBMSDataSource.getConnection(false);
			// Member ids, the home directory tree and the shares on its subfolders are captured
			// before the delete so the cache cleanup after commit still has them.
			userIds = WebUserAssociationDAO.getWebUserIds(connection, vo.getId());
			vo.setHomeDirectory(dao.getVirtualFiles(connection, vo));
			sharedFiles = WebGroupController.getSharedFiles(connection, vo.getHomeDirectory().getChildren());
			toReturn = dao.delete(connection, vo.getId());
			insertAdminLogWebGroupEntry(connection, AdminActionType.DELETE, vo, null, session);
			RDBMSDataSource.commit(connection);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		WebGroupController.updateVirtualFolderCaches(vo, userIds, sharedFiles);
		return toReturn;
	}

	/**
	 * The group row is inserted first so its generated id is set on the value object before users,
	 * virtual files and forms are written.
	 */
	private static int addWebGroup(Connection connection, WebGroupVO vo) throws DAOException
	{
		WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		int toReturn = 0;
		toReturn = dao.insert(connection, vo);
		vo.setId(toReturn);
		dao.insertGroupUsers(connection, vo);
		dao.insertVirtualFiles(connection, vo, vo.getHomeDirectory());
		dao.insertGroupForms(connection, vo);
		return toReturn;
	}

	/**
	 * Users and forms are replaced by deleting then reinserting; virtual files are handled by the
	 * caller.
	 */
	private static void updateWebGroup(Connection connection, WebGroupVO vo) throws DAOException
	{
		WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		dao.update(connection, vo);
		dao.deleteGroupUsers(connection, vo.getId());
		dao.insertGroupUsers(connection, vo);
		dao.deleteGroupForms(connection, vo.getId());
		dao.insertGroupForms(connection, vo);
	}

	public static List<BasicVO> getBasicGroups() throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection(false);
			// Uses the data-layer WebGroupDAO's static query rather than the factory DAO.
			return com.evtenia.ga.data.db.webgroup.WebGroupDAO.getBasicGroups(connection);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	public static List<WebGroupVO> getWebGroups(List<DomainVO> domains, boolean withUsers) throws DAOException
	{
		return RDBMSDAOFactory.getInstance().getWebGroupDAO().getGroups(domains, withUsers);
	}

	public static WebGroupVO getDetails(WebGroupVO vo, boolean fillVFiles, boolean fillUsers, boolean fillForms) throws DAOException
	{
		return RDBMSDAOFactory.getInstance().getWebGroupDAO().getDetails(vo, fillVFiles, fillUsers, fillForms);
	}
	
	public static WebGroupVO findWebGroup(String name) throws DAOException
	{
		return RDBMSDAOFactory.getInstance().getWebGroupDAO().findWebGroup(name);
	}
	
	/**
	 * Differences are computed only for updates with a known previous version; an
	 * EncodingException from the log worker is rethrown wrapped as AdminLogException.
	 */
	private static void insertAdminLogWebGroupEntry(Connection connection, AdminActionType type, WebGroupVO vo, WebGroupVO oldVO, UserSession session) throws DAOException
	{
		try
		{
			List differences = null;
			if(oldVO != null && type == AdminActionType.UPDATE)
				differences = Comparator.compareWebGroups(vo, oldVO);
			new AdminLogWebGroupWorker(type,vo, session).logEvent(connection, differences, session.getLocale());
		}
		catch (EncodingException e)
		{
			throw new AdminLogException(e);
		}				
	}

	protected static List<WebUserVO> getWebUsers(String groupName) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return com.evtenia.ga.data.db.webgroup.WebGroupDAO.getWebUsers(connection, groupName);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}
	
	/**
	 * Merges new and old member ids without duplicates; for example new {3, 5} and old {5, 7} give
	 * 3, 5 and 7 in no set order. The new group's user list must not be null.
	 */
	private static int[] getUserIds(WebGroupVO oldVO, WebGroupVO newVO)
	{
		Set<Integer> ids = new HashSet<Integer>();
		for(WebUserVO vo : newVO.getUsers())
			ids.add(vo.getId());
		if(oldVO != null && oldVO.getUsers() != null)
		{
			for(WebUserVO vo : oldVO.getUsers())
				ids.add(vo.getId());
		}
		return ArrayUtils.toPrimitive(ids.toArray(new Integer[0]));
	}
	
	/**
	 * Gathers the share records of each direct child folder; an empty child list yields an empty
	 * list.
	 */
	private static List<SharedFileVO> getSharedFiles(Connection connection, List<VirtualFileVO> subFolders) throws DAOException
	{
		List<SharedFileVO> sharedFiles = new ArrayList<SharedFileVO>();
		if(!CollectionsUtilities.isEmpty(subFolders))
		{
			for(VirtualFileVO subFolder : subFolders)
				sharedFiles.addAll(SharedFileDAO.getSharedFileUsers(connection, subFolder.getId()));
		}
		return sharedFiles;
	}
	
	/**
	 * Removes the group from the access cache, then adds every share recipient to the member set,
	 * removes home-directory access for all of them and refreshes their virtual-file caches;
	 * members {1, 2} with a share to user 9 clear {1, 2, 9}. Shares leave the share cache even
	 * when no member ids were read.
	 */
	private static void updateVirtualFolderCaches(WebGroupVO vo, Set<Integer> userIds, List<SharedFileVO> sharedFiles)
	{
		SystemWorkerDispatcher.updateAccessCache(vo, VirtualFolderAccessCache.Action.REMOVE);
		if(userIds != null)
		{
			if(!CollectionsUtilities.isEmpty(sharedFiles))
			{
				for(SharedFileVO sharedFile : sharedFiles)
					userIds.add(sharedFile.getUserId());
			}
			SystemWorkerDispatcher.updateAccessCache(new ArrayList<Integer>(userIds), vo.getHomeDirectory(), VirtualFolderAccessCache.Action.REMOVE);
			SystemWorkerDispatcher.refreshWebUserVirtualFileCache(ArrayUtils.toPrimitive(userIds.toArray(new Integer[0])));
		}
		if(!CollectionsUtilities.isEmpty(sharedFiles))
		{
			List<RemoveShareRequest> removeRequests = new ArrayList<RemoveShareRequest>(sharedFiles.size());
			for(SharedFileVO sharedFile : sharedFiles)
				removeRequests.add(new RemoveShareRequest(sharedFile.getId(), sharedFile.getSharedByID(), sharedFile.getVirtualFolderId()));
			UpdateShareCacheMessage message = new UpdateShareCacheMessage();
			message.setRemoveRequests(removeRequests);
			message.setAction(UpdateShareCacheMessage.Action.REMOVE);
			SystemWorkerDispatcher.updateShareCache(message);
		}
	}
}
