/*
 * Holds audit log counts of uploads, downloads, login errors and other errors, along with their
 * sum, which is fixed once at construction.
 */
package com.evtenia.dpa.j2ee.forms;

import java.io.Serializable;

public class AuditLogStatistics implements Serializable {

	private static final long serialVersionUID = -1552855929733929407L;

	private int uploads = 0;
	private int downloads = 0;
	private int loginErrors = 0;
	private int otherErrors = 0;
	private int total = 0;
	
	public AuditLogStatistics(final int uploads, final int downloads, final int loginErrors, final int otherErrors) {
		this.uploads = uploads;
		this.downloads = downloads;
		this.loginErrors = loginErrors;
		this.otherErrors = otherErrors;
		// The total is summed once here, so it always matches the four counts; for example 3, 5, 1
		// and 2 give 11.
		this.total = this.uploads + this.downloads + this.loginErrors + this.otherErrors;
	}
	
	public int getUploads() {
		return uploads;
	}
	
	public int getDownloads() {
		return downloads;
	}
	
	public int getLoginErrors() {
		return loginErrors;
	}
	
	public int getOtherErrors() {
		return otherErrors;
	}
	
	public int getTotal() {
		return total;
	}
}
