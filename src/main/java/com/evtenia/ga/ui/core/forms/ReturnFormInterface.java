/*
 * Declares a form refresh callback and a getter for a navigation return outcome string.
 */
package com.evtenia.ga.ui.core.forms;

public interface ReturnFormInterface {
	public void refreshForm();
	public String getNavigationReturnOutcome();
}
