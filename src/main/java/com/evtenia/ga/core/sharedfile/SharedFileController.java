/*
 * Static helpers manage sharing of virtual files between web users. Each database-backed method
 * opens its own connection from RDBMSDataSource, works through SharedFileDAO,
 * RegistrationTokenDAO, EmailTokenDAO and SharedFileWorker, and closes the connection in a finally
 * block. State-changing methods push cache updates through SystemWorkerDispatcher only after that
 * connection is closed: a REMOVE message to the owner's share cache, file system refreshes, and
 * web user access cache updates that take a list of added and a list of removed VirtualFileVO
 * entries. The last five methods only read or change the in-memory SharedFileCache.
 */
package com.evtenia.ga.core.sharedfile;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.email.EmailActionType;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.email.EmailTokenDAO;
import com.evtenia.ga.data.db.email.EmailTokenVO;
import com.evtenia.ga.data.db.registrationtoken.RegistrationTokenDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class SharedFileController
{
	/**
	 * Returns the int produced by SharedFileWorker.shareAndBuildEmails. The connection is opened
	 * before the self-send check, so the finally block still closes it when that check throws.
	 */
	protected static int shareFile(List<String> shareList,VirtualFileVO vfile,String path,
			String message,WebUserSession session,String domainUrl) throws
				DAOException,APIException,FileSystemException,AddressException
	{
		Connection con=null;
		// One timestamp is taken up front and passed down, so every share made in this call uses
		// the same time value.
		long now=System.currentTimeMillis();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			// Rejects the whole list with an APIException keyed "error.selfSend" if
			// validateSendToSelf fails for the current UI user, before any addresses are parsed.
			if(!SharedFileWorker.validateSendToSelf(shareList,WebClientUIUtilities.getCurrentUser()))
			{
				ShareVirtualFileMessage m=new ShareVirtualFileMessage("error.selfSend");
				throw new APIException(m);
			}
			
			InternetAddress[] addressList=SharedFileWorker.getAddresses(shareList);
			Map lc=new HashMap();
			Set un=new HashSet();
			// Fills the empty map and set from the parsed addresses; both are then handed,
			// unchanged here, to shareAndBuildEmails.
			WebUserCreationUtilities.splitAddressList(addressList,lc,un);
			return SharedFileWorker.shareAndBuildEmails(con,lc,un,
					vfile,path,message, now,domainUrl);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * Accepts a share, then stores a share name taken from the file system of the current UI user.
	 * The refresh at the end uses userId and runs only after the connection is closed.
	 */
	protected static void acceptShare(int shareFileId,int userId,
		String shareName) throws DAOException,DecodingException,
		IOException,MessagingException,FileSystemException
	{
		Connection con=null;
		
		try
		{
			con=RDBMSDataSource.getConnection();
			acceptShare(con,shareFileId,userId);
			ServiceFileSystem sf=WebClientUIUtilities.getCurrentUserFileSystem();
			// With no current user file system, the share keeps the name it already had.
			if(sf!=null)
			{
				ServiceFile ff=sf.getFile("/"+shareName);
				// The stored name is whatever autoRename returns for "/"+shareName, not shareName
				// itself.
				ff=ServiceFileSystemUtilities.autoRename(ff);
				SharedFileDAO.updateShareName(con,shareFileId,userId,ff.getName());
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		ServiceFileSystemUtilities.refreshFileSystem(userId);
	}
	
	/**
	 * Runs on the caller's connection and never closes it. The steps run in a fixed order: mark
	 * the share accepted, drop the user from the share email token, then look up the referrer and
	 * the email details. Finally it mails the referrer, sending the accepting user's profile with
	 * the flag true.
	 */
	protected static void acceptShare(Connection con,int shareFileId,
		int userId) throws DAOException,DecodingException,IOException,
		MessagingException
	{
		SharedFileDAO.accpetShare(con,shareFileId,userId);
		updateShareToken(con,userId,shareFileId);
		int k=SharedFileDAO.getSharedFileReferrer(con,shareFileId,userId);
		List l=SharedFileDAO.getSharedFileInfoForEmail(con,shareFileId,userId);
		WebUserProfile to,from;
		to=WebUserProfileCache.getInstance().getProfile(k);
		from=WebUserProfileCache.getInstance().getProfile(userId);
		SharedFileWorker.sendResponse(from,to.getEmail(),l,true);
	}
	
	/**
	 * Denies a share, mails the referrer with the flag false, and then updates caches after the
	 * connection is closed.
	 */
	protected static void denyShare(int shareFileId,int userId) throws 
		DAOException,DecodingException,IOException,MessagingException
	{
		Connection con=null;
		// k starts at -1 and ownerId gets a value only inside the try block, so both are read only
		// after the DAO calls succeed.
		int ownerId,k=-1;
		boolean b=false;
		List<VirtualFileVO> v=new ArrayList<VirtualFileVO>();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			// The virtual file definition, the referrer and the email details are all read before
			// SharedFileDAO.denyShare runs, so these lookups see the share as it was.
			v.add(SharedFileDAO.getVirtualFileDefForShare(con,shareFileId,userId));
			k=SharedFileDAO.getSharedFileReferrer(con,shareFileId,userId);
			List l=SharedFileDAO.getSharedFileInfoForEmail(con,
				shareFileId,userId);
			SharedFileDAO.denyShare(con,shareFileId,userId);
			updateShareToken(con,userId,shareFileId);
			
			WebUserProfile to,from;
			to=WebUserProfileCache.getInstance().getProfile(k);
			from=WebUserProfileCache.getInstance().getProfile(userId);
			SharedFileWorker.sendResponse(from,to.getEmail(),l,false);
			ownerId=SharedFileDAO.getOwnerId(con,shareFileId);
			b=SharedFileWorker.resetOriginalFile(con,shareFileId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		
		// The owner's share cache gets a REMOVE message only when resetOriginalFile returned true.
		if(b)
		{
			UpdateShareCacheMessage m=new UpdateShareCacheMessage();
			m.setAction(UpdateShareCacheMessage.Action.REMOVE);
			m.setUserId(ownerId);
			m.setSfId(shareFileId);
			SystemWorkerDispatcher.updateShareCache(m);
		}
		WebUserProfile to=WebUserProfileCache.getInstance().getProfile(userId);
		String userName=to.getUserName();
		DomainVO domain=DomainWorker.getDomain(to.getDomainId());

		// The denied file goes in the removed list and the added list is empty.
		SystemWorkerDispatcher.updateWebUserAccessCache(new ArrayList<VirtualFileVO>(), v, userName, domain);
	}
	
	/**
	 * Finds the first WEB_USER_SHARE email token whose "shareFileId" key equals shareFileId and
	 * whose "userIds" CSV contains userId, then takes that user out of it. For example, userIds
	 * "4,7" with userId 7 is rewritten as "4", while "7" alone causes the token to be deleted. If
	 * no token matches, nothing changes.
	 */
	protected static void updateShareToken(Connection con,int userId,
		int shareFileId) throws DAOException
	{
		String sfid=String.valueOf(shareFileId);
		String uid=String.valueOf(userId);
		List l=EmailTokenDAO.getEmailTokensByKeyAndType(con,
				"shareFileId",sfid,
				EmailActionType.WEB_USER_SHARE.getCode());
		EmailTokenVO sk=null;
		List l1=null;
		
		// Only the first matching token is changed; later tokens that also list the user are left
		// as they are.
		for(Iterator i=l.iterator();i.hasNext();)
		{
			EmailTokenVO s=(EmailTokenVO)i.next();
			l1=Arrays.asList(StringUtilities.csvToStringArray(
					s.getKeyValues().get("userIds"),true));
			if(l1.contains(uid))
			{
				sk=s;
				break;
			}
		}
		
		if((l1!=null) && (sk!=null))
		{
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// remove.
			List<String> l2=new ArrayList<String>(l1);
			// uid is a String, so this removes the first element equal to it rather than an
			// element at an index.
			l2.remove(uid);
			if(l2.isEmpty())
				EmailTokenDAO.removeToken(con,sk.getToken());
			else
			{
				String st=StringUtilities.stringArrayToCSV(l2.toArray(new String[]{}));
				EmailTokenDAO.updateKeyValue(con,sk.getToken(),
						"userIds",st);
			}
		}
	}
	
	/**
	 * Turns registration invitations into accepted shares for a newly created user. Each token is
	 * inserted, renamed, accepted and reloaded in turn, and each one's virtual file definition is
	 * collected. After the connection closes, a single access cache update adds all of them.
	 */
	protected static void addShares(List<RegistrationTokenVO> l,
		WebUserVO user,DefaultPrincipal principal) throws DAOException,
		DecodingException,IOException,MessagingException,FileSystemException
	{
		Connection con=null;
		List<VirtualFileVO> v=new ArrayList<VirtualFileVO>();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			for(RegistrationTokenVO token:l)
			{
				// Tokens with a share folder id of zero or less carry no share and are skipped.
				if(token.getShareFolderId()<=0) continue;
				try
				{
					// Confirms the share still exists before inserting the user. A
					// NoDataFoundException from any step in this block skips only the current
					// token.
					SharedFileDAO.getShareById(con,token.getShareFolderId());
					SharedFileDAO.insertUser(con,token.getShareFolderId(),
							user.getId(),token.getInvitedById(),
							token.getShareName(),token.getCreatedOn(),false,
							token.getPermissions(),token.isSubfolderAccess());

					// The rename runs against the new user's own file system, unlike the UI-based
					// overload above.
					ServiceFileSystem sf=user.getFileSystem();
					if(sf!=null)
					{
						ServiceFile ff=sf.getFile("/"+token.getShareName());
						ff=ServiceFileSystemUtilities.autoRename(ff);
						SharedFileDAO.updateShareName(con,token.getShareFolderId(),
								user.getId(),ff.getName());
					}
					acceptShare(con,token.getShareFolderId(),user.getId());
					v.add(SharedFileDAO.getVirtualFileDefForShare(con,
							token.getShareFolderId(),user.getId()));
					
					// The virtual file cache is refreshed and the user's file system is reloaded
					// once per accepted token, so later tokens see earlier mounts.
					SystemWorkerDispatcher.refreshWebUserVirtualFileCache(user.getId());
					user.resetFileSystem();
					WebUserLoginUtilities.loadWebUserVirtualFileSystem(user);
				}
				catch(NoDataFoundException e)
				{
					// the share no longer exists; skip this invitation
				}
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		WebUserProfile to;
		to=WebUserProfileCache.getInstance().getProfile(user.getId());
		String userName=to.getUserName();
		DomainVO domain=DomainWorker.getDomain(to.getDomainId());
		
		SystemWorkerDispatcher.updateWebUserAccessCache(v, new ArrayList<VirtualFileVO>(), userName, domain);
	}
	
	/**
	 * Captures the user's virtual file definition before access is removed, then handles the owner
	 * cache, the user's file system and the access cache after the connection closes, as denyShare
	 * does.
	 */
	protected static void removeSharedAccess(int sharedFileId,
			int userId) throws DAOException
	{
		Connection con=null;
		int ownerId,k=-1;
		boolean b=false;
		List<VirtualFileVO> v=new ArrayList<VirtualFileVO>();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			v.add(SharedFileDAO.getVirtualFileDefForShare(con,sharedFileId,userId));
			SharedFileDAO.removeSharedAccess(con,sharedFileId,userId);
			ownerId=SharedFileDAO.getOwnerId(con,sharedFileId);
			b=SharedFileWorker.resetOriginalFile(con,sharedFileId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		
		if(b)
		{
			UpdateShareCacheMessage m=new UpdateShareCacheMessage();
			m.setAction(UpdateShareCacheMessage.Action.REMOVE);
			m.setUserId(ownerId);
			m.setSfId(sharedFileId);
			SystemWorkerDispatcher.updateShareCache(m);
		}
		
		ServiceFileSystemUtilities.refreshFileSystem(userId);
		
		WebUserProfile to;
		to=WebUserProfileCache.getInstance().getProfile(userId);
		String userName=to.getUserName();
		DomainVO domain=DomainWorker.getDomain(to.getDomainId());

		SystemWorkerDispatcher.updateWebUserAccessCache(new ArrayList<VirtualFileVO>(), v, userName, domain);
	}
	
	/**
	 * Returns outgoing shares first, with incoming shares appended to the same list returned by
	 * getSharedOutFiles.
	 */
	protected static List<SharedFileVO> getAllSharedFiles(int userId) throws DAOException
	{
		Connection con=null;
		
		try
		{
			con=RDBMSDataSource.getConnection();
			List<SharedFileVO> l=SharedFileDAO.getSharedOutFiles(con, userId);
			l.addAll(SharedFileDAO.getSharedInFiles(con,userId));
			return l;
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	protected static SharedFileVO getShareById(int id) throws DAOException
	{
		Connection con=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getShareById(con,id);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * The timestamp from SharedFileWorker.getInvitationExpiration is taken before connecting and
	 * passed to the DAO as its cutoff.
	 */
	protected static Map<Integer,Integer> getPendingInvitationSummaryBySharedFile(List<SharedFileVO> l) throws DAOException
	{
		Connection con=null;
		Timestamp ts=SharedFileWorker.getInvitationExpiration();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			return RegistrationTokenDAO.getPendingInvitationSummaryBySharedFile(con,l,ts);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	protected static int getSharedUserCount(int sharedFileId) throws DAOException
	{
		Connection con=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getSharedUserCount(con,sharedFileId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<SharedFileVO> getUsersWithAccess(int sharedFileId) throws DAOException
	{
		Connection con=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getUsersWithAccess(con,sharedFileId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * Uses the same expiration cutoff as the summary method, so both count invitations the same
	 * way.
	 */
	protected static List<RegistrationTokenVO> getRegistrationsForFile(int sharedFileId) throws DAOException
	{
		Timestamp ts=SharedFileWorker.getInvitationExpiration();
		Connection con=null;
		
		try
		{
			con=RDBMSDataSource.getConnection();
			return RegistrationTokenDAO.findPendingInvitationsForSharedFile(con,sharedFileId,ts);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * Revokes either an accepted share (sf) or a pending invitation (rt). The id comes from sf
	 * when it is given and from rt otherwise.
	 */
	protected static void revokeShare(SharedFileVO sf,RegistrationTokenVO rt) throws DAOException
	{
		Connection con=null;
		boolean b=false;
		int sharedFileId=(sf!=null ? sf.getId() : rt.getShareFolderId());
		int k=-1,ownerId=-1;
		List<VirtualFileVO> dv=new ArrayList<VirtualFileVO>();
		
		try
		{
			con=RDBMSDataSource.getConnection();
			if(sf!=null)
			{
				dv.add(SharedFileDAO.getVirtualFileDefForShare(con,sharedFileId,sf.getUserId()));
				// k acts as a flag: 1 means an accepted recipient exists, whose file system and
				// access cache must be updated after the connection closes.
				k=1;
			}
			ownerId=SharedFileDAO.getOwnerId(con,sharedFileId);
			b=SharedFileWorker.revokeShare(con,sf,rt);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		
		if(b)
		{
			UpdateShareCacheMessage m=new UpdateShareCacheMessage();
			m.setAction(UpdateShareCacheMessage.Action.REMOVE);
			m.setUserId(ownerId);
			m.setSfId(sharedFileId);
			SystemWorkerDispatcher.updateShareCache(m);
		}
		
		// With only a registration token there is no recipient user, so only the owner cache step
		// can run.
		if(k>0)
		{
			ServiceFileSystemUtilities.refreshFileSystem(sf.getUserId());
			WebUserProfile to=WebUserProfileCache.getInstance().getProfile(sf.getUserId());
			String userName=to.getUserName();
			DomainVO domain=DomainWorker.getDomain(to.getDomainId());
			
			SystemWorkerDispatcher.updateWebUserAccessCache(new ArrayList<VirtualFileVO>(),dv,userName,domain);
		}
	}
	
	protected static List<SharedFileVO> getOutgoingShares(int userId) throws DAOException
	{
		Connection con=null;
		
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getSharedOutFiles(con, userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static int getPendingShareCount(int userId) throws DAOException
	{
		Connection con=null;
		
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getPendingShareCount(con,userId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * With userId 0 and a non-empty registration token, only the pending invitation's permission
	 * is updated. Otherwise the share's virtual file is cloned without children, and perm is set
	 * as file or folder permissions depending on its type. The old definition goes into the
	 * removed list and the changed clone into the added list.
	 */
	protected static void updatePermissions(int sharedFileId,int userId,
		String registrationToken,int perm,boolean applyToSubfolders) throws DAOException
	{
		Connection con=null;
		List<VirtualFileVO> vfivs=new ArrayList<VirtualFileVO>();
		List<VirtualFileVO> vfivd=new ArrayList<VirtualFileVO>();

		try
		{
			con=RDBMSDataSource.getConnection();
			
			if((userId==0) && (!StringUtilities.isEmpty(registrationToken)))
			{
				RegistrationTokenDAO.updateSharePermission(con,registrationToken,sharedFileId,perm,applyToSubfolders);
			}
			else
			{
				VirtualFileVO dvf=SharedFileDAO.getVirtualFileDefForShare(con,sharedFileId,userId);
				// Because the clone is made before editing, dvf keeps the old permissions for the
				// removed list.
				VirtualFileVO svf=dvf.cloneWithoutChildren();
				if(svf.getType().equals(VirtualFileVO.VirtualFileType.FILE))
					svf.setFilePermissions(perm);
				else
					svf.setFolderPermissions(perm);
				svf.setApplyToSubfolders(applyToSubfolders);
				vfivd.add(dvf);
				vfivs.add(svf);
				
				SharedFileDAO.updateSharePermission(con,sharedFileId,userId,perm,applyToSubfolders);
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
		
		// The cache refresh and access update run for both branches. In the invitation branch both
		// lists are empty and userId is 0.
		SystemWorkerDispatcher.refreshWebUserVirtualFileCache(userId);
		WebUserProfile to=WebUserProfileCache.getInstance().getProfile(userId);
		SystemWorkerDispatcher.updateWebUserAccessCache(vfivs,vfivd,to.getUserName(),DomainWorker.getDomain(to.getDomainId()));		
	}
	
	/**
	 * This overload takes no user and returns the shared file access records read by
	 * SharedFileDAO.getAllSharedFiles.
	 */
	protected static List<VirtualFileAccessVO> getAllSharedFiles() throws DAOException
	{
		Connection con=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			return SharedFileDAO.getAllSharedFiles(con);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * This method and the four below pass straight to the SharedFileCache singleton and use no
	 * database connection.
	 */
	protected static boolean isShared(int userId,String path)
	{
		return SharedFileCache.getInstance().isShared(userId,path);
	}

	protected static int getShareId(int userId,String path)
	{
		return SharedFileCache.getInstance().getShareId(userId,path);
	}
	
	protected static void removeShares(List<RemoveShareRequest> l)
	{
		SharedFileCache.getInstance().removeShares(l);
	}
	
	protected static void addShare(int userId,String path,int sfId)
	{
		SharedFileCache.getInstance().addShare(userId, path, sfId);
	}
	
	protected static String getPath(int userId,int id)
	{
		return SharedFileCache.getInstance().getPath(userId,id);
	}
}
