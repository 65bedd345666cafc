package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.Counter;
import com.evtenia.ga.core.ZipFileLimitExceededException;
import com.evtenia.ga.core.godrive.email.EmailNotificationType;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemPermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for GoDrive folders, licence activation, zip downloads, upload cleanup and name
 * collisions. Every method works on the caller's connection, and only cleanUpFailedUpload commits
 * it.
 */
public class GoDriveWorker {
	protected final static Logger LOGGER = LoggerFactory.getLogger(GoDriveWorker.class);
	
	/**
	 * Creates the specified <code>path</code> relative to the root folder for the user.  This method will
	 * determine if the folder structure pre-exists and will only create the path where necessary.
	 *  
	 * @param session The user session associated with the create.
	 * @param conn The connection.
	 * @param user The user for which the new path is being created.
	 * @param path A string representing the folder path to the file (i.e. "/path/to/folder").
	 * @param originationType The type of origin performing the upload.
	 * @param originationValue The name of the origin performing the upload.
	 * @return A PathCreationResults object containing information about new folders created.
	 * @throws Exception If any error occurs.
	 */
	public static PathCreationResults findOrCreateFolderStructure(UserSession session, Connection conn, WebUserVO user, 
			String path, GoDriveSourceType originationType, String originationValue) throws Exception {
		PathCreationResults results = new PathCreationResults();
		// Resolving the root first also activates the user's GoDrive licence if needed, and
		// creates the root folder on first use.
		GoDriveItemVO workingFolder = getRootFolder(conn, session, user); //start here...
		// Empty segments are dropped, so "/a//b/" walks just "a" then "b". An empty path or "/"
		// yields no tokens and ends at the root.
		StringTokenizer tokens = new StringTokenizer(path, "/");
		if(tokens.countTokens() > 0) {
			while(tokens.hasMoreTokens()) {				
				String folderName = tokens.nextToken();
				try {
					// Each lookup is scoped to the current folder's children, so the path is
					// walked one level at a time from the root.
					workingFolder = GoDriveDAO.findFolder(conn, workingFolder.getItemId(), folderName, user.getId());
				} catch(NoDataFoundException nde) {	
					//create the folder...
					long startTime = System.currentTimeMillis();
					try {
						//perform folder creation validation
						validateNewFolder(conn, session, true, workingFolder.getItemId(), user.getId(), folderName);
						// The new folder inherits its parent's role id. It then becomes the
						// working folder, so later segments are created beneath it.
						workingFolder = createNewFolder(conn, session, folderName, workingFolder.getItemId(), workingFolder.getRoleId(), user.getId());
						results.addFolderCreated(workingFolder);
					} catch(Exception e) {
						// workingFolder still holds the parent here, because the assignment above
						// did not run. The failure event therefore reports the parent's id.
						GoDriveEventIssuer issuer = new GoDriveEventIssuer(session);
						issuer.fireFolderCreatedFailedEvent(startTime, System.currentTimeMillis(), folderName, 
								workingFolder.getItemId(), e, user.getDomain().getId(), originationType, originationValue);
						throw e;
					}
				}
				// This runs after every segment, so lastFolder always ends as the deepest folder,
				// whether found or newly created.
				results.setLastFolder(workingFolder);
			}
		} else {
			//no child folders specified, just return the root...
			results.setLastFolder(workingFolder);
		}
		
		//make sure to subscribe to folder events...
		GoDriveItemUserVO itemUser = GoDriveDAO.getItemUser(conn, results.getLastFolder().getItemId(), user.getId());
		// A negative subscription means the user never chose one. Only then are upload
		// notifications turned on, so an existing choice is never overwritten.
		if(itemUser.getSubscription() < 0) {
			GoDriveDAO.updateSubscription(conn, itemUser.getItemId(), Integer.parseInt(EmailNotificationType.UPLOAD.getNumber()));
		}
		
		return results;
	}
	
	/**
	 * Retrieves the root folder for the specified user, or creates it if it does not yet exist.
	 * @param conn The connection.
	 * @param session The user session.
	 * @param user The user whose root folder is required.
	 * @return A GoDriveItemVO containing information about the root folder.
	 * @throws DAOException If an error occurs.
	 * @throws LicenseException If the GoDrive license cannot be activated for the user.
	 */
	public static GoDriveItemVO getRootFolder(Connection conn, UserSession session, WebUserVO user) throws DAOException, LicenseException {
		// This must run before the lookup, so a first-time full-access user is counted against the
		// licence before any root is created. It throws LicenseException when the seat limit is
		// reached.
		validateGoDriveLicenseActivation(user);
		
		try {
			return GoDriveDAO.getRootFolder(conn, user.getId());
		} catch(NoDataFoundException nde) {
			//no root folder yet (first-time user), create it...
			return createRootFolder(conn, session, user.getId());
		}
	}
	
	/**
	 * Creates a GoDrive root folder for the specified user.
	 * @param conn The connection.
	 * @param session The user session.
	 * @param userId The user to create the root folder for.
	 * @return GoDriveItemVO containing the newly created root folder.
	 * @throws DAOException If an error occurs and the root cannot be created.
	 */
	public static GoDriveItemVO createRootFolder(Connection conn, UserSession session, int userId) throws DAOException {
		String folderName = null;
		// A parent id of -1 marks the folder as a root, with no parent item.
		int parentFolderId = -1;
		GoDriveItemVO root = null;
		// The root gets the default root-folder role rather than a role inherited from a parent.
		int roleId = GoDriveRoleCache.getInstance().getDefaultRootFolderRole().getId();
		folderName = "GoDrive";
		
		try {
			root = createNewFolder(conn, session, folderName, parentFolderId, roleId, userId);
		} catch(DAOException de) {
			throw de;
		} 

		return root;
	}
	
	/**
	 * Ensures the Godrive license activation completed properly.  This method should be called whenever
	 * a user's full access setting changes to true.
	 * @param user The user to validate godrive activation for.
	 * @throws DAOException If an error occurs.
	 * @throws LicenseException If the number of licensed users is exceeded.
	 */
	public static void validateGoDriveLicenseActivation(WebUserVO user) throws DAOException, LicenseException {
		
		// Activation happens once per user. A set activation date skips it, as does a user without
		// full access.
		if(user.isGoDriveAccessFull() && user.getGodriveActivationDate() == null) {
			WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
			
			//activate...
			int activeUserCount = dao.getGoDriveActiveUserCount();
			int licensedUserCount = ProductLicenseAPI.getFeatureQuantity(FeatureType.GODRIVE);
			// A quantity of -1 means unlimited seats. Otherwise activating would take the user
			// past the limit; for example, 10 licensed and 10 active throws.
			if(licensedUserCount != -1 && activeUserCount >= licensedUserCount) {
				//throw an exception...
				throw new LicenseException(GoDriveSystemMessages.getBundleString("error.licensedUsersExceeeded"));
			} 
			
			if(licensedUserCount != -1) {
				// This counts the seat being taken now, so 10 licensed and 7 active leaves 2.
				int remainingUserCount = licensedUserCount - activeUserCount - 1;
				if(LOGGER.isDebugEnabled()) {
					String str = GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicense");
					str = MessageFormat.format(str, user.getName(), remainingUserCount);
					LOGGER.debug(str);
				}
			} else {
				if(LOGGER.isDebugEnabled()) {
					String str = GoDriveSystemMessages.getBundleString("debug.activatingGoDriveUserLicenseUnlimited");
					str = MessageFormat.format(str, user.getName());
					LOGGER.debug(str);
				}
			}
			
			Timestamp activationDate = new Timestamp(System.currentTimeMillis());
			// The date is saved before the in-memory user is updated, so a failed save leaves the
			// user unactivated and the activation is tried again next call.
			dao.updateGoDriveLicenseActivation(user.getId(), activationDate);
			user.setGodriveActivationDate(activationDate);
		}
	}
		
	/**
	 * Validates the name for a new GoDrive folder.  A name is acceptable if it passes all of the following:
	 * 		<Ul>
	 *			<Li>Conforms to the file and folder naming conventions.</Li>
	 *			<Li>Does not start with "~".</Li>
	 *			<Li>The user has write permission on the specified parent folder.</Li>
	 *		</Ul>
	 * @param conn The connection.
	 * @param session The user session.
	 * @param checkPermission Whether or not to check user permissions.
	 * @param parentItemId The parent item.
	 * @param userId The userId of the user (only used if checkPermission is set to true).
	 * @param name The name to validate.
	 * @throws NoAccessException If the user does not have access to the folder.
	 * @throws PermissionDeniedException If the permission is denied.
	 * @throws DAOException If an error occurs.
	 * @throws InvalidItemNameException If the item name is invalid.
	 */
	public static void validateNewFolder(Connection conn, UserSession session, boolean checkPermission, int parentItemId, int userId, String name) throws 
		NoAccessException, PermissionDeniedException, DAOException, InvalidItemNameException {
		
		// The permission check comes before the name check, so an unauthorised caller gets a
		// permission error even for a bad name.
		if(checkPermission) {
			try {
				GoDrivePermissionWorker.checkPermission(conn, session, parentItemId, userId, GoDrivePermissionWorker.PermissionType.WRITE);
			} catch(ItemPermissionDeniedException drde) {
				// The item-level denial is turned into a folder-creation-specific
				// PermissionDeniedException.
				throw new PermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.makeDirDenied"));
			}
		}
				
		//validate the name...
		if(!FileUtilities.isValidName(name) || name.startsWith("~")) {
			throw new InvalidItemNameException(GoDriveSystemMessages.getBundleString("error.create.folder.invalid.name"));
		}
	}	
		
	/**
	 * Creates a new folder underneath the specified parentItemId having the folderName specified.
	 * @param conn The connection.
	 * @param session The user session.
	 * @param folderName The folderName specified by the client for the new folder.
	 * @param parentItemId The parent item id.
	 * @param roleId The role id.
	 * @param userId The userId of the user that the folder will be created under.
	 * @return GoDriveItemVO containing the freshly cooked folder.
	 * @throws DAOException If an error occurs.
	 */
	public static GoDriveItemVO createNewFolder(Connection conn, UserSession session, String folderName, int parentItemId, int roleId, int userId) throws DAOException {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		GoDriveItemVO item = new GoDriveItemVO();
		// Folders are stored as WORKSPACE items, which is what isWorkspace and
		// getWorkspaceChildren act on.
		item.setItemType(GoDriveItemType.WORKSPACE);
		item.setName(folderName);
		item.setParentItemId(parentItemId);
		item.setRoleId(roleId);
		item.setUserId(userId);
		item.setCreatedBy(userId);
		item.setCreatedOn(timestamp);
		item.setModifiedBy(userId);
		item.setModifiedOn(timestamp);
		// Folders made here are real items, not stubs, so cleanUpFailedUpload will never delete
		// them.
		item.setStubbed(false);
		
		// The DAO is expected to fill in the item id on this same object, because callers read
		// getItemId from the returned item.
		GoDriveDAO.createFolder(conn, item);
		
		return item;		
	}
	
	/**
	 * Attaches the specified item or items to the IPWorksZip object to be zipped.  If passed-in object is a folder
	 * then its children will also be added through recursion.
	 * @param conn The connection.
	 * @param startTime The start time of the download, reported with failure events.
	 * @param session The user session associated with the attachment.
	 * @param eventIssuer The object used to fire events for files that fail to download.
	 * @param zip The Zip object.
	 * @param item The item to attach.
	 * @param count The Counter to keep track of this recursive method.
	 * @param path The current relative directory path under which directories should be created.
	 * @return A List of the items that were actually attached.  An item may be excluded from this list if a user does not have 
	 * permission to download it and or there was an error. 
	 * @throws DAOException If an error occurs.
	 * @throws FileNotFoundException If a file is actually missing and not just a DB entry.
	 * @throws IPWorksZipException If an entry cannot be added to the zip.
	 * @throws ZipFileLimitExceededException If this limit is exceeded.
	 */
	public static List<GoDriveItemVO> attachFiles(Connection conn, long startTime, UserSession session, GoDriveEventIssuer eventIssuer, Zip zip, GoDriveItemVO item, Counter count, String path) throws 
	DAOException, FileNotFoundException, IPWorksZipException, ZipFileLimitExceededException {
		// This holds only files actually added. Folders are never listed; they appear only as zip
		// paths.
		List<GoDriveItemVO> addedList = new ArrayList<GoDriveItemVO>(20);
		if(item.isWorkspace()) {
			// Children are read as the item's owner, and the session user's access is checked per
			// file below.
			List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(conn, item.getItemId(), item.getUserId() /*owner*/, false);
			String newPath = item.getName();
			// At the top level the folder's own name becomes the root of the zip paths, for
			// example "foldera", then "foldera/folderb".
			if(!StringUtilities.isEmpty(path)) {
				//create a quick path example: foldera/folderb
				newPath = path + "/" + item.getName();
			}
			
			if(children.size() > 0) {
				for(GoDriveItemVO child : children) {
					addedList.addAll(attachFiles(conn, startTime, session, eventIssuer, zip, child, count, newPath));
				}
			} else {
				//create the empty directory inside the zip file in order to preserve.
				ZipUtilities.addEmptyFolder(zip, newPath);
			}
		} else {
			//file...
			//ensure the user has access to the given file, if not, skip it...
			try {
				GoDrivePermissionWorker.checkPermission(conn, session, item.getItemId(), item.getUserId() /*owner*/, GoDrivePermissionWorker.PermissionType.READ);
				// Read-locked files are skipped silently. They do not count toward the limit and
				// fire no failure event.
				if(!item.isLockRead()) {
					//increment the current count...
					count.incrementCount();
					//if the current settings specify a maximum file count, then ensure that has not been exceeded.
					int maxDownloadFileCount = GHTTPSSettings.getCurrentSettings().getMaxDownloadFileCount();
					// A maximum of 0 means no limit. The counter is shared across the whole
					// recursion, so the limit applies to the whole download, not to each folder.
					if(maxDownloadFileCount != 0 && count.getCount() > maxDownloadFileCount) {
						throw new ZipFileLimitExceededException("File Limit Exceeded");
					}

					// The file is resolved through the volume cache from the item's current volume
					// and relative path.
					BaseFile baseFile = getFile(item.getCurrentVolumeId(), item.getCurrentRelativePath());
					String entryName = item.getName();
					if(!StringUtilities.isEmpty(path)) {
						entryName = path + "/" + item.getName();
					}
					
					InputStreamOptions options = new InputStreamOptions();
					// The stream is monitored and throttled, and decrypted with the item's
					// encryption info, so zip downloads follow the same transfer rules as
					// single-file downloads.
					options.setMonitored(true);
					options.setThrottled(true);
					options.setEncryptionInfo(item.getEncryptionInfo());
					
					//add the transfer info
					baseFile.setTransferInfo(new ServiceTransferInfo(item.getName(), item.getCurrentFileSize(), 1, session.getUserId()));
					
					//add to the zip...
					ZipUtilities.addFile(zip, new BufferedInputStream(baseFile.getInputStream(options), 16384), entryName, 
							baseFile.getLastModifiedMillis(), baseFile.getSize());
					addedList.add(item);
				}
			} catch(ZipFileLimitExceededException zflee) {
				// Exceeding the limit must abort the whole zip, so it is reported and then
				// rethrown, unlike other failures.
				eventIssuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), item, zflee);
				throw zflee;
			} catch(Exception e) {
				//move on to the next file...
				eventIssuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), item, e);
			}
		}
		
		return addedList;
	}	
	
	/**
	 * Should be called if anything goes wrong during a file upload.
	 * @param conn The connection.
	 * @param newFile The new file that failed.
	 * @param folder The item of the file.
	 * @param revisionId The id of the revision that was created.
	 * @throws DAOException If an error occurs.
	 * @throws FileSystemException If an error occurs.
	 */
	public static void cleanUpFailedUpload(Connection conn, BaseFile newFile, GoDriveItemVO folder, int revisionId) throws DAOException, FileSystemException {
		//cleanup affected tables...
		if(newFile.exists())
			newFile.delete(); //do this first...

		//need to remove the revision...
		GoDriveDAO.deleteRevision(conn, revisionId);

		// Only a stub item created for this upload is removed. An existing item keeps everything
		// except the failed revision.
		if(folder.isStubbed()) {
			//the item was stubbed in the upload process.  Remove the item...
			GoDriveDAO.deleteItem(conn, folder.getItemId());
		}		
		
		// This commits the cleanup itself, including the revision delete, on the caller's
		// connection.
		RDBMSDataSource.commit(conn);
	}
	
	/**
	 * Should be called if a name conflict occurs during upload, copy and move operations.  This method will auto-rename
	 * the name (increasing a counter between parenthesis) to avoid collisions.
	 * @param conn The connection.
	 * @param folderId The folder id.  This is the folder where the new or moved items will be placed.
	 * @param itemId The item being uploaded, copied, or moved.
	 * @param userId The current userId.
	 * @param itemName The name of the item to be uploaded, copied, or moved.
	 * @return The next possible name to use since no conflict exists with the one given.
	 */
	public static String autoRename(Connection conn, int folderId, int itemId, int userId, String itemName) throws DAOException {
		//get children and place in a map keyed by file name in lower case (keeping case-insensitive)
		List<GoDriveItemVO> children = GoDriveDAO.getWorkspaceChildren(conn, folderId, userId, false);
		// Keys are lower-cased, so "Report.txt" and "report.TXT" collide; names are compared
		// without regard to case.
		Map<String, GoDriveItemVO> renamableChildMap = new HashMap<String, GoDriveItemVO>(children.size());
		for(GoDriveItemVO child : children) {
			// The moved or copied item itself is excluded, so it never conflicts with its own
			// current name.
			if(child.getItemId() != itemId) {
				//add to the map...
				renamableChildMap.put(child.getName().toLowerCase(), child);
			}
		}
		
		GoDriveItemVO current = null;
		boolean nameExists = true;
		int counter = 0;
		String renamedStr = itemName;
		do {
			// The loop keeps going until a free name is found, for example "a.txt", then "a
			// (1).txt", then "a (2).txt". Returns itemName unchanged when there is no conflict.
			if(renamableChildMap.containsKey(renamedStr.toLowerCase())) {
				//rename...
				current = renamableChildMap.get(renamedStr.toLowerCase());
				counter++;
				
				//is file and not folder?
				String suffix = "";
				// The extension is always taken from the original itemName, so the counters never
				// pile up, as in "a (1) (2)".
				int lastDot = itemName.lastIndexOf(".");				
				// The counter goes before the extension only when the colliding child is a file. A
				// name clashing with a folder gets " (n)" appended after the whole name.
				if(lastDot > -1 && current.getItemType() == GoDriveItemType.FILE) {
					suffix = itemName.substring(lastDot);
					renamedStr = itemName.substring(0, lastDot);					
					renamedStr += " (" + counter + ")" + suffix;
				} else {
					//a folder or a name without extension...
					renamedStr = itemName + " (" + counter + ")";
				}							
			} else {
				//not found, break out...
				nameExists = false;
			}
		} while(nameExists);

		return renamedStr;

	}
	
	/**
	 * Helper method to fetch a file based on the given volume id and relative path.
	 * @param volumeId The volume id.
	 * @param relativePath The relative path.
	 * @return A BaseFile object representing the file resolution as requested.
	 */
	public static BaseFile getFile(int volumeId, String relativePath) throws FileSystemException {				
		return GoDriveVolumeCache.getInstance().resolve(volumeId, relativePath);
	}
}
