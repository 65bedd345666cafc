/*
 * Static entry point for file sharing that keeps no state of its own: each method hands its work
 * to SharedFileController and returns its result or lets its exceptions through. Only removeShare
 * and the two revokeShare overloads change their arguments first. The methods cover sending,
 * accepting and denying shares, registrations and revocation, queries over shares, counts and
 * permissions, and a group keyed by an (id, path) or (id, shareId) pair, which matches how
 * SharedFileCache keys shares by owner.
 */
package com.evtenia.ga.core.sharedfile;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class SharedFileAPI {
		
	/**
	 * Takes userId before shareId, while denyShare takes shareId first, and swapped int arguments
	 * compile without any error.
	 */
	public static void acceptShare(int userId,int shareId,String password) throws DAOException, DecodingException, IOException, MessagingException, FileSystemException {
		SharedFileController.acceptShare(userId,shareId,password);
	}
	
	public static void denyShare(int shareId,int userId) throws DAOException, DecodingException, IOException, MessagingException {
		SharedFileController.denyShare(shareId,userId);
	}
	
	public static int share(List<String> users,VirtualFileVO node,String passwordNotify,String notificationEmail,WebUserSession session,String base_url) 
			throws DAOException, APIException, FileSystemException, AddressException {
		return SharedFileController.shareFile(users,node,passwordNotify,notificationEmail,session,base_url);
	}

	public static void addShares(List<RegistrationTokenVO> registrations,WebUserVO user,DefaultPrincipal principal) throws DAOException, DecodingException, IOException, MessagingException, FileSystemException {
		SharedFileController.addShares(registrations,user,principal);
	}
	
	public static void removeSharedAccess(int id,int userId) throws DAOException {
		SharedFileController.removeSharedAccess(id,userId);
	}
	
	public static List<SharedFileVO> getAllSharedFiles(int userId) throws DAOException{
		return SharedFileController.getAllSharedFiles(userId);
	}
 	
	public static SharedFileVO getShareById(int id)  throws DAOException{
		return SharedFileController.getShareById(id);
	}
	public static Map<Integer,Integer> getPendingInvitationSummaryBySharedFile(List<SharedFileVO> shareFiles) throws DAOException{
		return SharedFileController.getPendingInvitationSummaryBySharedFile(shareFiles);
	}

	public static int getSharedUserCount(int sharedFileID) throws DAOException {
		return SharedFileController.getSharedUserCount(sharedFileID);
	}
	
	public static List<SharedFileVO> getUsersWithAccess(int shareId) throws DAOException{
		return SharedFileController.getUsersWithAccess(shareId);
	}
	
	public static List<RegistrationTokenVO> getRegistrationsForFile(int fileID) throws DAOException {
		return SharedFileController.getRegistrationsForFile(fileID);
	}
	
	/**
	 * Passes null for the registration so that only the shared-file argument is set, and the
	 * overload below does the reverse.
	 */
	public static void revokeShare(SharedFileVO sharedFile) throws DAOException{
		SharedFileController.revokeShare(sharedFile,null);
	}
	
	public static void revokeShare(RegistrationTokenVO registration) throws DAOException{
		SharedFileController.revokeShare(null,registration);
	}
	
	public static List<SharedFileVO> getOutgoingShares(int ownerID) throws DAOException{
		return SharedFileController.getOutgoingShares(ownerID);
	}

	public static int getPendingShareCount(int ownerID) throws DAOException {
		return SharedFileController.getPendingShareCount(ownerID);
	}
	
	public static void updatePermissions(int userId, int sharedFileId, String reference, int permissions, boolean allowUpload) throws DAOException {
		SharedFileController.updatePermissions(userId, sharedFileId, reference, permissions, allowUpload);
	}

	public static List<VirtualFileAccessVO> getAllSharedFiles() throws DAOException {
		return SharedFileController.getAllSharedFiles();
	}	
	
	/**
	 * This group has the same signatures as SharedFileCache's methods; there id is the owner's id
	 * and path the shared path, and a missing entry yields false, -1 or null.
	 */
	public static boolean isShared(int id,String path) {
		return SharedFileController.isShared(id,path);
	}
	
	public static int getShareId(int id,String path) {
		return SharedFileController.getShareId(id,path);
	}
	
	/**
	 * Wraps one removal in a single-element list. The constructor takes (shareId, id), so id
	 * becomes the request's userId; for example, removeShare(7, 12) gives userId 7 and shareId 12.
	 */
	public static void removeShare(int id,int shareId) {
		List<RemoveShareRequest> requests = new ArrayList<RemoveShareRequest>(1);
		
		requests.add(new RemoveShareRequest(shareId,id));
		removeShares(requests);
	}
	
	/**
	 * Batch form: each RemoveShareRequest carries its own user and share ids, so one call can drop
	 * shares for several users.
	 */
	public static void removeShares(List<RemoveShareRequest> requests) {
		SharedFileController.removeShares(requests);
	}
	
	public static void addShare(int id,String path,int shareId) {
		SharedFileController.addShare(id,path,shareId);
	}
	
	public static String getPath(int id,int shareId) {
		return SharedFileController.getPath(id,shareId);
	}	
}
