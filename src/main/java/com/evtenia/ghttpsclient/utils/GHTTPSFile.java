package com.evtenia.ghttpsclient.utils;

import com.evtenia.commons.file.BaseGHTTPSFile;

import java.io.Serializable;

/**
 * A file or folder of the HTTPS file service, by its absolute path ("/" separated).
 */
public class GHTTPSFile implements BaseGHTTPSFile, Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;
	private final boolean directory;
	private final long size;
	private final long lastModified;

	/**
	 * A folder.
	 */
	public GHTTPSFile(String path) {
		this(path, true, 0, 0);
	}

	public GHTTPSFile(String path, boolean directory, long size, long lastModified) {
		this.path = path == null || path.isEmpty() ? "/" : path;
		this.directory = directory;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		if ("/".equals(path)) {
			return "/";
		}
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	public boolean isDirectory() {
		return directory;
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}

	/**
	 * @return the folder that holds this one; the root is its own parent
	 */
	public GHTTPSFile getParent() {
		String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		int slash = trimmed.lastIndexOf('/');
		return new GHTTPSFile(slash <= 0 ? "/" : trimmed.substring(0, slash));
	}
}
