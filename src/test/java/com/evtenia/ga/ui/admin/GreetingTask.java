package com.evtenia.ga.ui.admin;

import com.evtenia.ga.projects.CustomTask;
import com.evtenia.ga.projects.TaskContainer;

/**
 * A custom task for CustomTasksIT to install: it does nothing when it runs.
 */
public class GreetingTask extends CustomTask {

	private static final long serialVersionUID = 1L;

	public GreetingTask(TaskContainer parent) {
		super(parent);
	}

	@Override
	public String getTagName() {
		return "evtenia:greeting";
	}

	@Override
	public String getFriendlyName() {
		return "Greeting";
	}

	@Override
	public String getVendor() {
		return "Evtenia";
	}

	/**
	 * Running it leaves no trace, so installing it needs no cleanup beyond uninstalling.
	 */
	@Override
	public void execute() {
	}
}
