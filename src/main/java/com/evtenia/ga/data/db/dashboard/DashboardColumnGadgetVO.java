package com.evtenia.ga.data.db.dashboard;

/**
 * 
 * Class representing a specific gadget within a dashboard column.
 * 
 * This class is used to map a gadget to a specific dashboard and dashboard column
 * at a specific position within the column.
 *
 */
public class DashboardColumnGadgetVO 
{
	/**
	 * The id specific to the gadget
	 */
	private int gadgetId = 0;
	
	/**
	 * The index of where the gadget is sorted within the column
	 */
	private int gadgetIndex = 0;
	
	/**
	 * Get Gadget Id
	 * @return gadgetId
	 */
	public int getGadgetId() {
		return gadgetId;
	}
	
	/**
	 * Set Gadget Id
	 * @param id
	 */
	public void setGadgetId(int id) {
		this.gadgetId = id;
	}
	
	/**
	 * Get Gadget Index
	 * @return gadgetIndex
	 */
	public int getGadgetIndex() {
		return gadgetIndex;
	}
	
	/**
	 * Set Gadget Index
	 * @param index
	 */
	public void setGadgetIndex(int index) {
		this.gadgetIndex = index;
	}
}
