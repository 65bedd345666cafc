package com.evtenia.ga.data.db.securemail;

import java.io.Serializable;

/**
 * A file that was left out of a Secure Mail package (by its name, size and hash).
 */
public class IgnoredPackageFileVO implements Serializable {

	private static final long serialVersionUID = 1019593965308970639L;

	private String name = null;
	/**
	 * The size and hash are stored as given; nothing here checks them against a file of this name.
	 */
	private long size = 0;
	private String hash = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getHash() {
		return this.hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
