/*
 * Holds per-file service metadata attached to a ServiceFile: its recorded parent, virtual path,
 * owning user, permission bitmasks and disk-quota settings, plus flags for shared children and
 * connected resources. The is...Allowed queries test bits of folderPermissions or filePermissions
 * against the WebUserFolderPermission and WebUserFilePermission masks. The delete and rename
 * queries also refuse virtual and shared files and any path that SharedFileAPI reports as shared
 * for userId. For that reason, virtualPath and userId must be set before those queries are asked.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.io.Serializable;

public class ServiceFileInfo implements Serializable {

	private static final long serialVersionUID = 7141200761188531289L;
	
	/**
	 * The file this metadata describes; the permission queries use it only for instanceof checks
	 * and isDirectory.
	 */
	private ServiceFile file=null;
	/**
	 * Parent as seen by the service layer; the ServiceFile implementations return it from
	 * getParentFile, so null here means they report no parent.
	 */
	private ServiceFile parentServiceFile=null;	
	private String virtualPath="";
	/**
	 * Bitmasks of rights; a right counts as granted when ANDing with its mask gives a positive
	 * result.
	 */
	private int folderPermissions=0;
	private int filePermissions=0;
	private String userName=null;
	private int userId=0;
	private int  diskQuotaId=0;
	private DiskQuotaOption diskQuotaOption=null;
	/**
	 * Raw quota amount; getDiskQuotaDisplaySize formats this number as a size without reading
	 * diskQuotaUnit.
	 */
	private long diskQuotaSize=0;
	private DiskQuotaUnit diskQuotaUnit=null;
	private boolean shareChild=false;
	private boolean resourceConnected=false;
	
	private ServiceFileInfo() {}
	
	public ServiceFileInfo(ServiceFile file) {
		this.file=file;
	}
	
	/**
	 * The parent file of this instance without considering the concept of root.
	 * 
	 * @return
	 */
	public ServiceFile getParentServiceFile() {
		return parentServiceFile;
	}
	
	/**
	 * Sets  the parent file of this instance without considering the concept of root.
	 * 
	 * @param parentServiceFile
	 */
	public void setParentServiceFile(ServiceFile parentServiceFile) {
		this.parentServiceFile = parentServiceFile;
	}
	
	/**
	 * Returns the virtual path related with context root of this file
	 * @return
	 */
	public String getVirtualPath() {
		return virtualPath;
	}
	
	/**
	 * Sets the virtual path related this file and its context root
	 * @param virtualPath
	 */
	public void setVirtualPath(String virtualPath) {
		this.virtualPath = virtualPath;
	}
	
	/**
	 * Returns folder permissions associated with this file
	 * 
	 * @return
	 */
	public int getFolderPermissions() {
		return folderPermissions;
	}
	
	/**
	 * Sets folder permissions associated with this file
	 * 
	 * @param folderPermissions
	 */
	public void setFolderPermissions(int folderPermissions) {
		this.folderPermissions = folderPermissions;
	}
	
	/**
	 * Returns file permissions associated with this file
	 * 
	 * @return
	 */
	public int getFilePermissions() {
		return filePermissions;
	}	
	
	/**
	 * Sets File permissions associated with this file
	 * 
	 * @param filePermissions
	 */
	public void setFilePermissions(int filePermissions) {
		this.filePermissions = filePermissions;
	}
	
	/**
	 * Returns the user information associated with this file
	 * 
	 * @return
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Sets the user information associated with this file
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Returns the userId  associated with this file
	 * 
	 * @return
	 */
	public int getUserId() {
		return userId;
	}
	
	/**
	 * Sets the userId associated with this file
	 * 
	 * @param userId
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getDiskQuotaId() {
		return diskQuotaId;
	}
	public void setDiskQuotaId(int diskQuotaId) {
		this.diskQuotaId = diskQuotaId;
	}
	public DiskQuotaOption getDiskQuotaOption() {
		return diskQuotaOption;
	}
	public void setDiskQuotaOption(DiskQuotaOption diskQuotaOption) {
		this.diskQuotaOption = diskQuotaOption;
	}
	public long getDiskQuotaSize() {
		return diskQuotaSize;
	}
	public void setDiskQuotaSize(long diskQuotaSize) {
		this.diskQuotaSize = diskQuotaSize;
	}
	public DiskQuotaUnit getDiskQuotaUnit() {
		return diskQuotaUnit;
	}
	public void setDiskQuotaUnit(DiskQuotaUnit diskQuotaUnit) {
		this.diskQuotaUnit = diskQuotaUnit;
	}
	
	public String getDiskQuotaDisplaySize() {
		// Uses the locale from the current DPASettings and passes the two boolean flags unchanged
		// to FileSizeFormatter.
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), diskQuotaSize, false, true);
	}
	
	public boolean isDeleteFileAllowed() {
		// Virtual and shared files can never be deleted, whatever the bits say. Neither can a path
		// that SharedFileAPI reports as shared for this user. The permission bit is checked only
		// after both tests pass.
		if(file instanceof ServiceVirtualFile ||
		   file instanceof ServiceSharedFile)
			return false;
		if(SharedFileAPI.isShared(userId, virtualPath))
			return false;
		return (filePermissions & WebUserFilePermission.DELETE) >= 1;
	}
	
	public boolean isDeleteDirectoryAllowed() {
		// Uses the same refusals as isDeleteFileAllowed, but checks the folder DELETE_DIRS bit
		// instead of the file bit.
		if(file instanceof ServiceVirtualFile ||
				file instanceof ServiceSharedFile)
			return false;
		if(SharedFileAPI.isShared(userId, virtualPath))
			return false;
		return (folderPermissions & WebUserFolderPermission.DELETE_DIRS) >= 1;
	}
	
	public boolean isListFolderAllowed() {
		return (folderPermissions & WebUserFolderPermission.LIST) >= 1;
	}
	
	public boolean isMkDirAllowed() {
		return (folderPermissions & WebUserFolderPermission.MKDIR) >= 1;
	}
	
	public boolean isRenameFileAllowed() {
		// Renaming is refused for virtual and shared files and for shared paths, exactly as
		// deletion is, before the RENAME bit is tested.
		if(file instanceof ServiceVirtualFile ||
				file instanceof ServiceSharedFile)
			return false;
		if(SharedFileAPI.isShared(userId, virtualPath))
			return false;
		return (filePermissions & WebUserFilePermission.RENAME) >= 1;
	}
	
	public boolean isRenameDirAllowed() {
		if(file instanceof ServiceVirtualFile ||
				file instanceof ServiceSharedFile)
			return false;
		if(SharedFileAPI.isShared(userId, virtualPath))
			return false;
		return (folderPermissions & WebUserFolderPermission.RENAME_DIRS) >= 1;
	}
	
	public boolean isWriteAllowed() {
		return (filePermissions & WebUserFilePermission.WRITE) >= 1;
	}
	
	public boolean isOverwriteAllowed() {
		return (filePermissions & WebUserFilePermission.OVERWRITE) >= 1;
	}
	
	public boolean isBasicClientUploadToDirAllowed() {
		// Only UPLOAD or OVERWRITE count here, while isUploadToDirAllowed also accepts APPEND.
		// With only the APPEND bit set, this returns false and that one returns true.
		return (folderPermissions & WebUserFolderPermission.UPLOAD) >= 1 ||
					(folderPermissions & WebUserFolderPermission.OVERWRITE) >= 1;
	}
	
	public boolean isUploadToDirAllowed() {
		return (folderPermissions & WebUserFolderPermission.UPLOAD) >= 1 ||
				(folderPermissions & WebUserFolderPermission.OVERWRITE) >= 1  ||
					(folderPermissions & WebUserFolderPermission.APPEND) >= 1;
	}
	
	public boolean isShareAllowed() {
		try {
			// Directories are judged by folder bits and files by the file SHARE bit; a virtual or
			// shared directory needs SHARE_FOLDER instead of SHARE.
			if(file.isDirectory()) {
				if(file instanceof ServiceVirtualFile ||
					file instanceof ServiceSharedFile)
					return (folderPermissions & WebUserFolderPermission.SHARE_FOLDER) >= 1;
				else
					return (folderPermissions & WebUserFolderPermission.SHARE) >= 1;
			}
		}catch(FileSystemException err) {
			// If isDirectory fails, sharing is refused rather than falling through to the file
			// bit.
			return false;
		}
		return (filePermissions & WebUserFilePermission.SHARE) >= 1;
	}
	
	public boolean isDownloadAllowed() {
		return (filePermissions & WebUserFilePermission.DOWNLOAD) >= 1;
	}
	
	public boolean isAppendAllowed() {
		return (filePermissions & WebUserFilePermission.APPEND) >= 1;
	}
	
	public boolean isChecksumAllowed() {
		return (filePermissions & WebUserFilePermission.CHECKSUM) >= 1;
	}
	
	public boolean isShareChild() {
		return shareChild;
	}
	
	public void setShareChild(boolean shareChild) {
		this.shareChild = shareChild;
	}

	public boolean isResourceConnected() {
		return resourceConnected;
	}

	public void setResourceConnected(boolean resourceConnected) {
		this.resourceConnected = resourceConnected;
	}
	
}
