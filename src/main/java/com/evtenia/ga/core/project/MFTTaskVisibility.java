package com.evtenia.ga.core.project;

/**
 * Defines the visiblity of the tasks in the palette and task visibility in
 * the viewmodel specific to MFT only.
 */
public class MFTTaskVisibility implements TaskVisibility
{
	@Override
	public String getType() {

		return "mft";
	}

	/**
	 * Because every id is visible, the palette's category contents are limited only by the
	 * component checks and custom and outdated flags.
	 */
	@Override
	public boolean isTaskVisible(int id) {

		//all tasks are visible, including outdated and custom ones
		return true;
	}

	@Override
	public boolean isCustomTasksVisible() {

		//To show custom tasks in the palette
		return true;
	}

	@Override
	public boolean isOutdatedTasksVisible() {

		return true;
	}

	@Override
	public boolean isComponentVisible(String tagName) {

		// This is a blacklist, the inverse of the service visibilities: input and output
		// variables, action and the file-part loop are hidden, and any other tag, including new
		// ones, is shown.
		switch (tagName)
		{
			case "tfInputVar":
			case "taInputVar":
			case "pInputVar":
			case "fInputVar":
			case "bInputVar":
			case "lInputVar": 
			case "outputVar":
			case "action":
			case "forEachFilePartLoop":
				return false;
		}

		return true;
	}

	@Override
	public boolean isCloudConnectorsVisible() {

		return true;
	}

	@Override
	public boolean isService() {

		// False marks this as the non-service designer, unlike the add-on and cloud connector
		// visibilities.
		return false;
	}
}
