/*
 * Static entry points for group administration: each builds a fresh single-use action around the
 * given group or groups and returns the response from its execute.
 */
package com.evtenia.ga.ui.admin.action.user.group;

import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class AdminClientGroupActions {

	public static AdminClientResponse addGroup(GroupVO group) {
		return (new AddGroupAction(group)).execute();
	}

	public static AdminClientResponse updateGroup(GroupVO group) {
		return (new UpdateGroupAction(group)).execute();
	}

	public static AdminClientResponse deleteGroups(GroupVO[] groups) {
		return (new DeleteGroupsAction(groups)).execute();
	}
}
