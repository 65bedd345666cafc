package com.evtenia.commons;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * A file of a folder listing sent to a client: name, size, type, modification time, permissions
 * and whether it is a virtual folder.
 */
public class FileInfoCodec extends AbstractXMLBean {

	/**
	 * Until set, a file has a null name, zero size and time, permissions 0, and is neither a
	 * folder nor virtual.
	 */
	private String name = null;
	private long length = 0;
	private boolean directory = false;
	private long lastModified = 0;
	private int filePermissions = 0;
	private int folderPermissions = 0;
	private boolean virtual = false;

	@Override
	public String getTagName() {
		return "file";
	}

	public String getNameElement() {
		return name;
	}

	public void setNameElement(String name) {
		this.name = name;
	}

	public long getLengthElement() {
		return length;
	}

	public void setLengthElement(long length) {
		this.length = length;
	}

	public boolean isDirectoryElement() {
		return directory;
	}

	public void setDirectoryElement(boolean directory) {
		this.directory = directory;
	}

	public long getLastModifiedElement() {
		return lastModified;
	}

	public void setLastModifiedElement(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getFilePermissionsElement() {
		return filePermissions;
	}

	public void setFilePermissionsElement(int filePermissions) {
		this.filePermissions = filePermissions;
	}

	public int getFolderPermissionsElement() {
		return folderPermissions;
	}

	public void setFolderPermissionsElement(int folderPermissions) {
		this.folderPermissions = folderPermissions;
	}

	public boolean isVirtualElement() {
		return virtual;
	}

	public void setVirtualElement(boolean virtual) {
		this.virtual = virtual;
	}
}
