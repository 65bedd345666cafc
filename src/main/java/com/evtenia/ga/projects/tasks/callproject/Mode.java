package com.evtenia.ga.projects.tasks.callproject;

/**
 * How a called project runs when it runs as a job of its own: interactive (the caller waits for
 * it) or batch (it is queued and the caller goes on).
 */
public enum Mode
{
	/**
	 * Only two modes, so any code that branches on Mode needs exactly two cases.
	 */
	INTERACTIVE, BATCH
}
