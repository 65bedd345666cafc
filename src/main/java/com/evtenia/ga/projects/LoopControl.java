package com.evtenia.ga.projects;

/**
 * Carries an Iterate Loop or Exit Loop step up to the innermost enclosing loop.
 */
class LoopControl extends RuntimeException
{
	private static final long serialVersionUID = 8150622360011316402L;

	private final boolean exit;

	LoopControl(boolean exit)
	{
		// No cause, suppression or stack trace: this exception is only control flow and is raised
		// once per Iterate or Exit step.
		super(exit ? "exitLoop" : "iterateLoop", null, false, false);
		this.exit = exit;
	}

	boolean isExit()
	{
		return this.exit;
	}
}
