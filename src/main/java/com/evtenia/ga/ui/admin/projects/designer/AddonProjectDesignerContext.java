package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.ga.core.project.AddonTaskVisiblity;
import com.evtenia.ga.core.project.CloudConnectorTaskVisiblity;
import com.evtenia.ga.core.project.TaskVisibility;
import com.evtenia.ga.projects.addons.AddonType;

/**
 * Designer context for an add-on project. The add-on's type picks the tasks offered: SMS
 * add-ons get the SMS set, every other type the cloud connector set.
 */
public class AddonProjectDesignerContext extends DefaultProjectDesignerContext
{
	private AddonType type = null;

	public AddonProjectDesignerContext(AddonType type)
	{
		this.type = type;
	}

	public AddonType getType()
	{
		return type;
	}

	@Override
	public TaskVisibility getTaskVisibility()
	{
		// A null type fails this test too, so it gets the cloud connector set like every type
		// other than SMS.
		if (type == AddonType.SMS)
			return new AddonTaskVisiblity();
		// A new visibility object on each call; nothing is cached.
		return new CloudConnectorTaskVisiblity();
	}
}
