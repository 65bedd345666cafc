/*
 * Decides what the palette offers for add-on projects. A task is shown only when TaskDef.parseById
 * marks its id as an SMS component. A built-in component is shown only when its tag is one of the
 * sixteen listed loops, conditions, variables, modules, comments and input variables. Custom
 * tasks, outdated tasks and cloud connectors stay hidden, and the type reports itself as a service
 * named "addon".
 */
package com.evtenia.ga.core.project;

/**
 * Defines the visiblity of the tasks in the palette and task visibility in
 * the viewmodel specific to Add-on only.
 */
public class AddonTaskVisiblity implements TaskVisibility
{
	@Override
	public boolean isTaskVisible(int id) {

		return TaskDef.parseById(id).isSMSComponent();
	}

	@Override
	public boolean isComponentVisible(String tagName) {

		// A null tag name makes the String switch throw NullPointerException. Any unlisted tag,
		// including "fInputVar", "lInputVar" and "action", falls through to false.
		switch (tagName)
		{
			case "doWhileLoop":
			case "commentTask":
			case "iterateLoop":
			case "exitLoop":
			case "forEachLoop":
			case "forEachFilePartLoop":
			case "forLoop":
			case "whileLoop":
			case "if":
			case "else":
			case "variable":
			case "module":
			case "tfInputVar":
			case "taInputVar":
			case "pInputVar":
			case "bInputVar":
				return true;
		}

		return false;
	}

	@Override
	public boolean isCustomTasksVisible() {

		return false;
	}

	@Override
	public boolean isOutdatedTasksVisible() {

		return false;
	}

	@Override
	public boolean isCloudConnectorsVisible() {

		return false;
	}

	@Override
	public boolean isService() {

		return true;
	}

	@Override
	public String getType() {

		return "addon";
	}
}
