package com.evtenia.dpa.j2ee.forms;

/**
 * Interface that provides information for the manipulation and 
 * navigation of a form.
 *
 */
public interface BaseNavigationForm {
	
	/**
	 * Implementations return the navigation outcome for the form.
	 */
	public String getNavigationRule();
}
