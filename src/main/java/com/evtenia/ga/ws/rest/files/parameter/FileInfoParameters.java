package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Details of one file or folder in a listing or upload response.
 */
public class FileInfoParameters {

	private String name = null;
	private String path = null;
	/**
	 * Both stay 0 when never set.
	 */
	private int filePermissions = 0;
	private int folderPermissions = 0;
	private boolean directory = false;
	/**
	 * A long, so sizes above Integer.MAX_VALUE (about 2 GB) fit.
	 */
	private long length = 0;
	/**
	 * Text, already formatted by whoever fills it in. It stays null when never set.
	 */
	private String lastModified = null;
	private boolean virtual = false;
	private String icon = null;

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFilePermissions(int filePermissions) {
		this.filePermissions = filePermissions;
	}

	public void setFolderPermissions(int folderPermissions) {
		this.folderPermissions = folderPermissions;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
