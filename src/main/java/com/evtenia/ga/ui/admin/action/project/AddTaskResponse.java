package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.ga.projects.Task;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

/**
 * Carries the task that AddTaskAction created; it is null until setTask is called.
 */
public class AddTaskResponse extends AdminClientResponse {
	/**
	 * Setting a task does not mark the response successful; that flag is set on its own.
	 */
	private Task task = null;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}
}
