/*
 * Lets a caller decide which task ids, components and task groups are shown, and report a type and
 * service flag.
 */
package com.evtenia.ga.core.project;

public interface TaskVisibility {
	public boolean isTaskVisible(int taskId);
	public boolean isCustomTasksVisible();
	public boolean isOutdatedTasksVisible();
	public boolean isComponentVisible(String component);
	public String getType();
	public boolean isCloudConnectorsVisible();
	public boolean isService();
}
