/*
 * Checked exception that signals a failed trigger priority reorder.
 */
package com.evtenia.ga.core.triggers;

public class ReorderExecutionException extends Exception {
	private static final long serialVersionUID = -5863398160770548794L;

}
