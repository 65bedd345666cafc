/*
 * Declares a changes-made flag, a navigate-to target and a save-redirect string method.
 */
package com.evtenia.ga.ui.core.forms;

public interface SaveHandler {

	public boolean isChangesMade();
	public void changesMade();
	public void setNavigateTo(String s);
	public String getNavigateTo();
	public String saveRedirect();
	
}
