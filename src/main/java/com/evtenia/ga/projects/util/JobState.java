package com.evtenia.ga.projects.util;

/**
 * Where a running job stands for the debugger and the operator: stepping, stopped at a break
 * point, held, resumed, cancelled, skipping the next step, or finished.
 */
public enum JobState
{
	/**
	 * name() and valueOf() use these names, so renaming a constant changes its text form.
	 */
	STEP, BREAK, HOLD, RESUME, CANCEL, SKIP, FINISHED
}
