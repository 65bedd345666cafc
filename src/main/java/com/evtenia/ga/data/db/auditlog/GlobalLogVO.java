package com.evtenia.ga.data.db.auditlog;

/**
 * A row of the global log table: a log and its index status.
 */
public class GlobalLogVO {

	private int id = 0;
	/**
	 * Zero until set; nothing here changes it when the row changes.
	 */
	private int version = 0;
	private GlobalLogStatus status = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public GlobalLogStatus getStatus() {
		return this.status;
	}

	public void setStatus(GlobalLogStatus status) {
		this.status = status;
	}
}
