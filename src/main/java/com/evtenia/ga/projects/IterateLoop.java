package com.evtenia.ga.projects;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;

/**
 * Ends the current iteration of the innermost enclosing loop and goes on with the next one.
 */
public class IterateLoop extends Task
{
	private static final long serialVersionUID = 3566961447094226125L;

	public static final String TAG_NAME = "iterateLoop";

	public IterateLoop(TaskContainer parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Iterate Loop";
	}


	public String getVersion()
	{
		return "1.0";
	}

	public ProductFeature getProductFeature()
	{
		return ProductFeature.BASE_TASK;
	}

	public boolean isAgentComponent()
	{
		return true;
	}

	/**
	 * There is nothing to release.
	 */
	public void cleanUp()
	{
	}

	protected boolean isExit()
	{
		return false;
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		boolean inLoop = false;
		// The search goes up through every ancestor, so the task also works inside an If within a
		// loop. It stops at the first Loop.
		for (ProjectComponentInterface p = getParent(); p != null && !inLoop; p = p.getParent())
			inLoop = p instanceof Loop;
		if (!inLoop)
			throw new ExecutionException(ProjectMessages.getNotInLoopErrorString(getLabel()));
		if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		// Finished is fired before the throw, so listeners still see this step end.
		fireExecutionFinished(new ExecutionEvent(this));
		// The LoopControl carries isExit(): false moves on to the next iteration, and true
		// (ExitLoop) leaves the loop.
		throw new LoopControl(isExit());
	}
}
