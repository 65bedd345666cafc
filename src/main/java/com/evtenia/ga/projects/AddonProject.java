package com.evtenia.ga.projects;

import com.evtenia.ga.projects.addons.AddonType;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of an add-on (a cloud connector or SMS provider): connector-level inputs, which
 * its resources fill in, and actions that tasks run.
 */
public class AddonProject extends ProjectV2
{
	private static final long serialVersionUID = 7419009563736911024L;

	public static final String TAG_NAME = "addon";

	private String addonUUIDAttribute = null;
	private AddonType addonType = null;

	public AddonProject()
	{
		// Add-on definitions always start at format version 2.0.
		setVersionAttribute("2.0");
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return "Add-on";
	}

	@Override
	public boolean isAddon()
	{
		return true;
	}

	public String getAddonUUIDAttribute()
	{
		return this.addonUUIDAttribute;
	}

	public void setAddonUUIDAttribute(String addonUUIDAttribute)
	{
		this.addonUUIDAttribute = addonUUIDAttribute;
	}

	public AddonType getAddonType()
	{
		return this.addonType;
	}

	public void setAddonType(AddonType addonType)
	{
		this.addonType = addonType;
	}

	public ActionModule createActionElement()
	{
		// Unlike the input factories below, this one also adds the action to the modules.
		ActionModule action = new ActionModule(this);
		this.modules.add(action);
		return action;
	}

	public void removeActionElement(ActionModule action)
	{
		// Removal goes through the list's remove, so an action not in the modules leaves them
		// unchanged.
		this.modules.remove(action);
	}

	public TextFieldInputVariable createTfInputVarElement()
	{
		// Only constructs the input with this add-on as its parent. This method does not add it to
		// the children.
		return new TextFieldInputVariable(this);
	}

	public PasswordInputVariable createPInputVarElement()
	{
		return new PasswordInputVariable(this);
	}

	public List<ActionModule> getActionElements()
	{
		List<ActionModule> list = new ArrayList<ActionModule>();
		// Modules that are not actions are left out.
		for (Module m : this.modules)
		{
			if (m instanceof ActionModule)
				list.add((ActionModule) m);
		}
		return list;
	}

	/**
	 * The action of that name, ignoring case.
	 */
	public ActionModule getActionByName(String name)
	{
		Module m = getModuleByName(name);
		// A null result and a module that is not an action both end in ModuleNotFoundException.
		// Null is never returned.
		if (m instanceof ActionModule)
			return (ActionModule) m;
		throw new ModuleNotFoundException("Action not found: " + name);
	}

	/**
	 * The connector-level inputs, in order.
	 */
	public List<AbstractInputVar> getInputVariables()
	{
		List<AbstractInputVar> list = new ArrayList<AbstractInputVar>();
		for (ProjectComponentInterface child : getChildren())
		{
			if (child instanceof AbstractInputVar)
				list.add((AbstractInputVar) child);
		}
		return list;
	}
}
