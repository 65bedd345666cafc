package com.evtenia.ga.ui.core.datamodel.list;

/**
 * Carries which picklist changed and whether the change was an add (true) or a remove (false).
 */
public class PicklistSelectionEvent {
	private String picklistId = null;
	private boolean addSelection = false;
	
	public PicklistSelectionEvent(boolean addSelection, String picklistId) {
		this.picklistId = picklistId;
		this.addSelection = addSelection;
	}
  
    public String getPicklistId()
    {
		return picklistId;
	}
  
  // getter for addSelection
  //
  /**
   * Getter for property addSelection.
   * @return Value of property addSelection.
   */
  public boolean isAddSelection()
  {
    return addSelection;
  }

}
