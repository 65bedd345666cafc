package com.evtenia.ga.projects;

/**
 * Ends the innermost enclosing loop; the job goes on after the loop.
 */
public class ExitLoop extends IterateLoop
{
	private static final long serialVersionUID = 1437071244271385452L;

	public static final String TAG_NAME = "exitLoop";

	/**
	 * The parent must be a TaskContainer, the same as for IterateLoop.
	 */
	public ExitLoop(TaskContainer parent)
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
		return "Exit Loop";
	}

	@Override
	protected boolean isExit()
	{
		// The LoopControl thrown by IterateLoop.execute then carries true, so the loop ends
		// instead of going on.
		return true;
	}
}
