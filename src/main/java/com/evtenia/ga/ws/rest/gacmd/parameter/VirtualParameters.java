package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Adds or removes a virtual file or folder of a web group.
 */
public class VirtualParameters {

	/**
	 * Text as sent; the caller checks it.
	 */
	private String action = null;
	private String virtualPath = null;
	private String physicalPath = null;
	private String[] permissions = null;
	/**
	 * Text, not a number; the caller parses it.
	 */
	private String diskQuota = null;

	public String getAction() {
		return this.action;
	}

	public String getVirtualPath() {
		return this.virtualPath;
	}

	public String getPhysicalPath() {
		return this.physicalPath;
	}

	public String[] getPermissions() {
		return this.permissions;
	}

	public String getDiskQuota() {
		return this.diskQuota;
	}
}
