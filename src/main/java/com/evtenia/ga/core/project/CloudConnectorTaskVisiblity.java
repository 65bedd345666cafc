/*
 * Decides what the palette offers for cloud connector projects. A task is shown only when
 * TaskDef.parseById marks its id as a cloud component. A built-in component is shown only when its
 * tag is among the twenty listed, which add file, list and output variables and "action" to the
 * loops, conditions, variables, modules, comments and other input variables. Custom tasks,
 * outdated tasks and cloud connectors stay hidden, and the type reports itself as a service named
 * "cloudConnector".
 */
package com.evtenia.ga.core.project;

/**
 * Defines the visiblity of the tasks in the palette and task visibility in
 * the viewmodel specific to Cloud Connectors only.
 */
public class CloudConnectorTaskVisiblity implements TaskVisibility
{
	@Override
	public boolean isTaskVisible(int id) {

		return TaskDef.parseById(id).isCloudComponent();
	}

	@Override
	public boolean isComponentVisible(String tagName) {

		// A null tag name makes the String switch throw NullPointerException. Unlisted tags such
		// as "import" fall through to false.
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
			case "fInputVar":
			case "bInputVar":
			case "lInputVar":
			case "outputVar":
			case "action":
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

		return "cloudConnector";
	}
}
