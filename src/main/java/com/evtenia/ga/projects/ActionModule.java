package com.evtenia.ga.projects;

import java.util.ArrayList;
import java.util.List;

/**
 * An action of an add-on: a module with declared inputs and outputs. A cloud connector task
 * runs one action with its inputs set as variables and reads the outputs back.
 */
public class ActionModule extends ModuleV2
{
	private static final long serialVersionUID = -3307569770683779734L;

	public static final String TAG_NAME = "action";

	private String descriptionAttribute = null;

	public ActionModule(ProjectComponentInterface parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return "Action";
	}

	public String getDescriptionAttribute()
	{
		return this.descriptionAttribute;
	}

	public void setDescriptionAttribute(String descriptionAttribute)
	{
		this.descriptionAttribute = descriptionAttribute;
	}

	/**
	 * Only constructs the input with this action as its parent. This method does not add it to the
	 * children.
	 */
	public TextFieldInputVariable createTfInputVarElement()
	{
		return new TextFieldInputVariable(this);
	}

	public PasswordInputVariable createPInputVarElement()
	{
		return new PasswordInputVariable(this);
	}

	public OutputVariable createOutputVarElement()
	{
		return new OutputVariable(this);
	}

	/**
	 * A fresh list in child order. Outputs and other children are skipped, and changing the list
	 * leaves the action unchanged.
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

	/**
	 * A fresh list in child order, holding only the OutputVariable children.
	 */
	public List<OutputVariable> getOutputVariables()
	{
		List<OutputVariable> list = new ArrayList<OutputVariable>();
		for (ProjectComponentInterface child : getChildren())
		{
			if (child instanceof OutputVariable)
				list.add((OutputVariable) child);
		}
		return list;
	}
}
