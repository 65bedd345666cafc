package com.evtenia.ga.projects;

/**
 * The values of the onError attribute of tasks and containers: "abort" (the default) fails the
 * job, "continue" logs the error and goes on with the next step, and "call:&lt;module&gt;" runs
 * the named module and then fails the job.
 */
public class OnErrorConditions
{
	public static final String ABORT = "abort";
	public static final String CONTINUE = "continue";
	public static final String CALL_PREFIX = "call:";

	private OnErrorConditions()
	{
	}

	public static boolean isValidCondition(String value)
	{
		if (value == null)
			return false;
		String v = value.trim();
		if (ABORT.equalsIgnoreCase(v) || CONTINUE.equalsIgnoreCase(v))
			return true;
		// After trimming, abort and continue match in any case, but "call:" matches only in lower
		// case and a name must follow it. "call:" alone fails; "call:cleanup" passes.
		return v.startsWith(CALL_PREFIX) && v.length() > CALL_PREFIX.length();
	}
}
