package com.evtenia.ga.data.db.auditlog;

import java.io.Serializable;

/**
 * Number of file transfers for one key of a chart (an hour, a day of the week...).
 */
public class FileTransferItem implements Serializable {

	/**
	 * Keep this fixed while the fields stay compatible, so that serialized copies can still be
	 * read.
	 */
	private static final long serialVersionUID = 553877934972026717L;

	private String key = null;
	private int count = 0;

	/**
	 * Key and count are fixed at construction; there are no setters.
	 */
	public FileTransferItem(String key, int count) {
		this.key = key;
		this.count = count;
	}

	public String getKey() {
		return this.key;
	}

	public int getCount() {
		return this.count;
	}
}
