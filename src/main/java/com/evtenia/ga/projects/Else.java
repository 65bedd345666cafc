package com.evtenia.ga.projects;

/**
 * The tasks an If runs when its condition is false. It belongs to its If and runs only through
 * it.
 */
public class Else extends TaskContainer
{
	private static final long serialVersionUID = 8741870693116011587L;

	public static final String TAG_NAME = "else";

	public Else(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Else";
	}

	@Override
	public boolean isAllowAddSame()
	{
		// Else opts out. An If keeps a single Else in its elseElement field.
		return false;
	}
}
