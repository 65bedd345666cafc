package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

import java.util.List;

/**
 * The ids of the users who can access an item; null until set.
 */
public class GetListOfUserIdsWithAccessResponse extends GoDriveAPIResponse {

	/**
	 * Null means no list was set, which is different from an empty list of users.
	 */
	private List<Integer> userIds = null;

	public List<Integer> getUserIds() { return userIds; }

	public void setUserIds(List<Integer> userIds) { this.userIds = userIds; }
}
