/*
 * Callback that a pick list model notifies after items change sides.
 */
package com.evtenia.ga.ui.core.datamodel.list;

public interface PicklistSelectionListener {
	public void picklistSelectionChanged(PicklistSelectionEvent picklistEvent);
}
