package com.evtenia.ga.projects;

import java.util.EventListener;

/**
 * Receives the start and end of each executed project component.
 */
public interface ExecutionListener extends EventListener
{
	/**
	 * Each callback gets an ExecutionEvent whose source is the component concerned.
	 */
	public void executionStarted(ExecutionEvent event);

	public void executionFinished(ExecutionEvent event);

	public void executionCancelled(ExecutionEvent event);

	public void executionPaused(ExecutionEvent event);

	public void executionResumed(ExecutionEvent event);
}
