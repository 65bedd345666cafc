package com.evtenia.ga.projects.addons;

import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.ActionModule;
import com.evtenia.ga.projects.OutputVariable;

import java.util.List;

/**
 * An action an add-on offers to projects, as the component library and the task editor show it.
 */
public class AddonAction
{
	private ActionModule module = null;

	public AddonAction(ActionModule module)
	{
		this.module = module;
	}

	public ActionModule getModule()
	{
		return this.module;
	}

	public String getName()
	{
		// Every accessor reads the module at call time, so changes to the module show through. The
		// module must not be null.
		return this.module.getName();
	}

	public String getDescription()
	{
		return this.module.getDescriptionAttribute();
	}

	public boolean isEnabled()
	{
		return !this.module.isDisabled();
	}

	public List<AbstractInputVar> getInputVariables()
	{
		return this.module.getInputVariables();
	}

	public List<OutputVariable> getOutputVariables()
	{
		return this.module.getOutputVariables();
	}
}
