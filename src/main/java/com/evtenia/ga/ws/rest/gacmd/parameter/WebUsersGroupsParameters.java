package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Adds web users to or removes them from a web group; createVirtualFolders is sent as text.
 */
public class WebUsersGroupsParameters {

	private String action = null;
	private String groupName = null;
	/**
	 * Kept as text, so null (not sent) stays distinct from "false".
	 */
	private String createVirtualFolders = null;

	public String getAction() {
		return this.action;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getCreateVirtualFolders() {
		return this.createVirtualFolders;
	}
}
