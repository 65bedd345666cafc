package com.evtenia.ga.core.admin;

/**
 * This interface must be implemented by all the components who want to receive notification when the admin server goes down
 */
public interface AdminServerShutdownListener {
	
	/**
	 * Method call when the server is shutting down so that implementer component can process any last minute work if any.
	 */
    public void shuttingDown();
}
