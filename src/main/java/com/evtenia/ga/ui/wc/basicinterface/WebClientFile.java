/*
 * Holds a serializable snapshot of one entry in a web client file listing, copied from a
 * ServiceFile when it is built, so later calls do not go back to the file system. The main
 * constructor reads path, type, permission masks and share state, and the other constructors
 * either delegate to it or build a bare row with only a key and a name. The is...Allowed methods
 * turn the file and folder permission bitmasks into yes/no flags, and virtual and shared entries
 * are barred from delete and rename. Identity in equals and hashCode is the row key, while
 * ordering uses the name.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceSharedFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.securefolder.SecureFolderFileInfoType;
import com.evtenia.ga.core.securefolder.SecureFolderFileType;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.Date;

public class WebClientFile implements Serializable,Comparable<WebClientFile> {

	private static final long serialVersionUID = -3694961163628320754L;
	private String virtualPath = null;
	private boolean selected = false;
	private boolean dir = false;
	private String name = null;
	private long lastModified = 0;
	private long length = 0;
	private int filePermissions = 0;
	private int folderPermissions = 0;
	private boolean virtual = false;
	private boolean shared = false;
	private int sharedId = 0;
	private boolean shareOwner = false;
	private boolean groupLevel = false;
	private SecureFolderFileType fileType = null;
	/**
	 * Static, so it is read once when the class loads and is not part of the serialized state;
	 * getDisplaySize formats with its locale.
	 */
	private static DPASettings settings = DPASettings.getCurrentSettings();
	private String parentDirectory = null;
	private String rowKey = null;
	private boolean shareChild = false;
	/**
	 * Starts true, and only virtual and shared entries overwrite it from the file info; when it is
	 * false, size and date stay at zero.
	 */
	private boolean resourceConnected = true;
	
	public WebClientFile(ServiceFile file) throws FileSystemException {
		this(file,false);
	}
	
	public WebClientFile(ServiceFile file,int sharedId) throws FileSystemException {
		this(file,false,sharedId);
	}
	
	public WebClientFile(ServiceFile file,boolean useVirtualPath)  throws FileSystemException {
		this(file,useVirtualPath,-1);
	}
	
	/**
	 * A sharedId of -1 means none; any other value marks the entry as shared and owned, and stores
	 * that id.
	 */
	public WebClientFile(ServiceFile file,boolean useVirtualPath,int sharedId)  throws FileSystemException {
		virtualPath = file.getServiceFileInfo().getVirtualPath();
		dir = file.isDirectory();
		name = file.getName();
		filePermissions = file.getServiceFileInfo().getFilePermissions();
		folderPermissions = file.getServiceFileInfo().getFolderPermissions();
		shareChild = file.getServiceFileInfo().isShareChild();
		if(file.getParentFile() != null)
			parentDirectory = file.getParentFile().getServiceFileInfo().getVirtualPath();

		if(file instanceof ServiceVirtualFile) {
			virtual = true;
			resourceConnected = file.getServiceFileInfo().isResourceConnected();
		} else if(file instanceof ServiceSharedFile){
			SharedFileVO sharedFile = ((ServiceSharedFile)file).getVO();
			shared = true;
			this.sharedId = sharedFile.getId();
			resourceConnected = file.getServiceFileInfo().isResourceConnected();
		}
		// Size and date are read only from connected resources, so a disconnected virtual or
		// shared entry keeps 0 for both.
		if(resourceConnected) {
			lastModified = file.getLastModifiedMillis();
			length = file.length();
		}

		if(file.isFile())
			fileType = SecureFolderFileInfoType.getInstance().getInfo(file.getName());
		else
			if(shared)
				fileType = SecureFolderFileType.SHARED_FOLDER;
			else
				fileType = SecureFolderFileType.FOLDER;

		//se ho shareId allora siamo all'interno di un file share
		if(sharedId != -1) {
			// Runs after the type is chosen, so a directory inside the owner's share is relabelled
			// SHARED_FOLDER, and the given id replaces any id taken from the shared file record.
			shared = true;
			this.sharedId = sharedId;
			shareOwner  = true;
			if(file.isDirectory())
				fileType = SecureFolderFileType.SHARED_FOLDER;
		}
		// Commas are encoded so the key never holds a literal comma, e.g. name a,b.txt gives key
		// a%2Cb.txt; with useVirtualPath false, same-named entries in different folders get the
		// same key and so are equal.
		if (useVirtualPath)
			this.rowKey = virtualPath.replace(",","%2C");
		else
			this.rowKey = name.replace(",","%2C");
	}

	public WebClientFile(ServiceFile file, boolean useVirtualPath, String name) throws FileSystemException {
		this(file, useVirtualPath, name, -1);
	}

	/**
	 * The name is replaced only after delegation, so the row key is still built from the file's
	 * own name or path, not from this name.
	 */
	public WebClientFile(ServiceFile file, boolean useVirtualPath, String name, int sharedId) throws FileSystemException {
		this(file, useVirtualPath, sharedId);
		this.name = name;
	}

	/**
	 * Bare row with no path, permissions or share data: getPath returns null and every permission
	 * check returns false.
	 */
	public WebClientFile(String rowKey, String name) {
		this.rowKey = rowKey;
		this.name = name;
	}

	public long getLastModified() {
		return lastModified;
	}
	
	public Date getLastModifiedDate() {
		return new Date(lastModified);
	}
	
	public String getName() {
		return name;
	}
	
	public long getLength() {
		return length;
	}
	
	public String getDisplaySize() {
		return FileSizeFormatter.format(settings.getLocale(), length, false, true);
	}
	
	/**
	 * Blank for virtual or shared entries whose resource is disconnected, since their length was
	 * never read; others use the browser's locale rather than the server setting used by
	 * getDisplaySize.
	 */
	public String getBrowserLocaleDisplaySize() {
		if((!virtual && !shared) || resourceConnected)
			return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(), length, false, true);
		else
			return "";
	}
	
	public String getPath() {
		return virtualPath;
	}
	
	public boolean isDirectory() {
		return dir;
	}
	
	public boolean isFile() {
		return !dir;
	}

	public boolean isGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(boolean groupLevel) {
		this.groupLevel = groupLevel;
	}

	public boolean isVirtual() {
		return virtual;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Virtual and shared entries can never be deleted here, whatever the mask; otherwise the
	 * DELETE bit of the file mask decides.
	 */
	public boolean isDeleteFileAllowed() {
		if(virtual || shared)
			return false;
		return (filePermissions & WebUserFilePermission.DELETE) >= 1;
	}
	
	public boolean isDeleteDirectoryAllowed() {
		if(virtual || shared)
			return false;
		return (folderPermissions & WebUserFolderPermission.DELETE_DIRS) >= 1;
	}
	
	/**
	 * True only for shared entries not marked as owned, the counterpart of isManageAccessAllowed.
	 */
	public boolean isRemoveAllowed() {
		return shared && !shareOwner;
	}
	
	/**
	 * Directories of virtual or shared entries check the SHARE_FOLDER bit, other directories the
	 * folder SHARE bit, and files the file SHARE bit; share children are never shareable.
	 */
	public boolean isShareAllowed() {
		if(dir) {
			if(virtual || shared)
				return ((folderPermissions & WebUserFolderPermission.SHARE_FOLDER) >=1) && !shareChild;
			else
				return ((folderPermissions & WebUserFolderPermission.SHARE) >=1) && !shareChild;
		} else 
			return ((filePermissions & WebUserFilePermission.SHARE) >=1) && !shareChild;
	}
	
	public boolean isDeleteAllowed() {
		return isDeleteDirectoryAllowed() || isDeleteFileAllowed();
	}

	public boolean isListFolderAllowed() {
		return (folderPermissions & WebUserFolderPermission.LIST) >= 1;
	}
	
	public boolean isMkDirAllowed() {
		return (folderPermissions & WebUserFolderPermission.MKDIR) >= 1;
	}
	
	public boolean isRenameAllowed() {
		return isRenameDirAllowed() || isRenameFileAllowed();
	}
	
	public boolean isRenameFileAllowed() {
		if(virtual || shared)
			return false;
		return (filePermissions & WebUserFilePermission.RENAME) >= 1;
	}

	public boolean isRenameDirAllowed() {
		if(virtual || shared)
			return false;
		return (folderPermissions & WebUserFolderPermission.RENAME_DIRS) >= 1;
	}

	public boolean isWriteAllowed() {
		return (filePermissions & WebUserFilePermission.WRITE) >= 1;
	}
	
	public boolean isOverwriteAllowed() {
		return (filePermissions & WebUserFilePermission.OVERWRITE) >= 1;
	}
	
	public boolean isUploadAllowed() {
		return isWriteAllowed() || isOverwriteAllowed();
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
	
	/**
	 * Unlike isRenameAllowed, applies only the check matching the entry's type, e.g. a directory
	 * with only the file RENAME bit gets false here but true from isRenameAllowed.
	 */
	public boolean isActionRenameAllowed() {
		return (isDirectory() && isRenameDirAllowed()) || (!isDirectory() && isRenameFileAllowed());
	}
	
	public boolean isActionDeleteAllowed() {
		return (isDirectory() && isDeleteDirectoryAllowed()) || (!isDirectory() && isDeleteFileAllowed());
	}

	/**
	 * @return the parentDirectory
	 */
	public String getParentDirectory() {
		return parentDirectory;
	}

	/**
	 * @return the fileType
	 */
	public SecureFolderFileType getFileType() {
		return fileType;
	}
	
	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(SecureFolderFileType fileType) {
		this.fileType = fileType;
	}
	
	/**
	 * @return the rowKey
	 */
	public String getRowKey() {
		return rowKey;
	}
	/**
	 * @return the shared
	 */
	public boolean isShared() {
		return shared;
	}

	/**
	 * @param shared the shared to set
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
	}
	
	/**
	 * @return the sharedId
	 */
	public int getSharedId() {
		return sharedId;
	}
	
	public boolean isShareOwner() {
		return shareOwner;
	}
	
	public boolean isManageAccessAllowed() {
		return shared && shareOwner; 
	}

	/**
	 * @return the shareChild
	 */
	public boolean isShareChild() {
		return shareChild;
	}

	@Override
	public String toString() {
		return virtualPath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rowKey == null) ? 0 : rowKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WebClientFile other = (WebClientFile) obj;
		if (rowKey == null) {
			if (other.rowKey != null)
				return false;
		} else if (!rowKey.equals(other.rowKey))
			return false;
		return true;
	}

	/**
	 * Orders by name ignoring case, with null names first, e.g. "apple" before "Banana"; the row
	 * key that equals uses plays no part.
	 */
	@Override
	public int compareTo(WebClientFile other) {
		if(other == null)
			return 1;

		if(getName() == null) {
			if(other.getName() == null)
				return 0;
			return -1;
		} else if(other.getName() == null)
			return 1;

		return getName().compareToIgnoreCase(other.getName());
	}
	
	
}
