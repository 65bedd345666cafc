package com.evtenia.gaclient;

/**
 * How a project that a task submits runs: in a batch queue, or interactively right away.
 */
public enum RunMode {
	/**
	 * There are no other modes, so a switch over these two is complete.
	 */
	BATCH,
	INTERACTIVE
}
