package com.evtenia.commons.file;

/**
 * Settings for writing a {@link BaseFile}: whether to append, and whether the owner's disk quota
 * applies.
 */
public class OutputStreamOptions extends StreamOptions {

	private boolean append = false;
	private boolean applyDiskQuota = false;

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public boolean isApplyDiskQuota() {
		return applyDiskQuota;
	}

	public void setApplyDiskQuota(boolean applyDiskQuota) {
		this.applyDiskQuota = applyDiskQuota;
	}
}
