/*
 * Holds one user's name and the package size total summed for that user, as filled by the disk
 * usage report.
 */
package com.evtenia.ga.data.db.securemail;

public class SecureMailSizeVO {

	private String userName = null;
	private long size = 0;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
