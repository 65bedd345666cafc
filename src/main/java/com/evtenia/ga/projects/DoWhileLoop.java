package com.evtenia.ga.projects;

/**
 * Runs its body once and then as long as its condition is true.
 */
public class DoWhileLoop extends WhileLoop
{
	private static final long serialVersionUID = -2669811961155419437L;

	public static final String TAG_NAME = "doWhileLoop";

	public DoWhileLoop(ProjectComponentInterface parent)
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
		return "Do-While Loop";
	}

	@Override
	protected boolean checkFirst()
	{
		// The condition is not checked before the first run, so the body runs once even when the
		// condition starts out false.
		return false;
	}
}
