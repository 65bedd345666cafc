/*
 * Holds one user id with the summed current file size the disk usage report reads for that user.
 */
package com.evtenia.ga.data.db.godrive;

public class GoDriveDiskUsageVO implements Cloneable {
	
	private int userId = 0;
	private long diskUsage = 0; 
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public long getDiskUsage() {
		return diskUsage;
	}
	public void setDiskUsage(long diskUsage) {
		this.diskUsage = diskUsage;
	}

}
