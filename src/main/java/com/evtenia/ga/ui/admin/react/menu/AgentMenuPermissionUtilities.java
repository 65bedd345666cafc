/*
 * Static checks of whether the current user may see agent menu entries. Each check delegates to
 * AdminClientUIUtilities.doesUserHaveAccess with one or more IAM objects.
 */
package com.evtenia.ga.ui.admin.react.menu;

import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

public class AgentMenuPermissionUtilities {

	public static boolean isMonitorsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.MONITORS);
	}

	public static boolean isSchedulesAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SCHEDULES);
	}

	public static boolean isJobsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JOBS);
	}

	public static boolean isProjectsAllowed() {
		// Passes two objects; doesUserHaveAccess decides how they combine.
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.PROJECTCATEGORIES,
			IAMObject.PROJECTS);
	}

	public static boolean isResourcesAllowed() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.RESOURCES);
	}
}
