package com.evtenia.gofast.client;

import java.io.Serializable;

/**
 * A file or folder on a GoFast server, by its absolute path ("/" separated).
 */
public class GoFastClientFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;
	private final String type;
	private final long size;
	private final long lastModified;

	/**
	 * @param type "D" for a folder, "F" for a file
	 */
	public GoFastClientFile(String path, String type, long size, long lastModified) {
		this.path = path;
		this.type = type;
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
		return "D".equals(type);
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
	public GoFastClientFile getParent() {
		String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		int slash = trimmed.lastIndexOf('/');
		String parent = slash <= 0 ? "/" : trimmed.substring(0, slash);
		return new GoFastClientFile(parent, "D", 0, 0);
	}
}
