package com.evtenia.ga.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Result class for the move operation of godrive items.
 *
 */
public class MoveResults {
	/**
	 * List of items having their access removed.
	 */
	private List<GoDriveItemVO> removedAccessItems = null;
	
	/**
	 *  List of items having their access added.
	 */
	private List<GoDriveItemVO> addedAccessItems = null;
	
	/**
	 * List of items affected by the move operation.
	 */
	private List<GoDriveItemVO> moveAffectedItems = null;
	
	/**
	 * Constructor.
	 */
	public MoveResults() {
		// The lists start empty, never null, so callers can iterate them without checks. The
		// setters, though, may put null back.
		removedAccessItems = new ArrayList<GoDriveItemVO>(5);
		addedAccessItems = new ArrayList<GoDriveItemVO>(5);
		moveAffectedItems = new ArrayList<GoDriveItemVO>(5);
	}
	
	/**
	 * Adds the item to the removed items list.
	 * @param item GoDriveItemVO object.
	 */
	public void addRemovedAccessToItem(GoDriveItemVO item) {
		removedAccessItems.add(item);
	}
	
	/**
	 * Adds the item to the added items list.
	 * @param item GoDriveItemVO object.
	 */
	public void addAddedAccessToItem(GoDriveItemVO item) {
		addedAccessItems.add(item);
	}
	
	/**
	 * Adds the item to the move items list.
	 * @param item GoDriveItemVO object.
	 */
	public void addMoveAffectedItem(GoDriveItemVO item) {
		moveAffectedItems.add(item);
	}

	/**
	 * Gets a list of added access items.
	 * @return added access GoDriveItemVO items.
	 */
	public List<GoDriveItemVO> getAddedAccessItems() {
		// Returns the live list, so callers' changes show in these results.
		return addedAccessItems;
	}
	
	/**
	 * Gets a list of removed access items.
	 * @return removed access GoDriveItemVO items.
	 */
	public List<GoDriveItemVO> getRemovedAccessItems() {
		return removedAccessItems;
	}
	
	/**
	 * Gets a list of move affected items.
	 * @return move affected GoDriveItemVO items.
	 */
	public List<GoDriveItemVO> getMoveAffectedItems() {
		return moveAffectedItems;
	}
	
	/**
	 * Sets a list of added access items.
	 * @param addedAccessItems list of GoDriveItemVO items.
	 */
	public void setAddedAccessItems(List<GoDriveItemVO> addedAccessItems) {
		this.addedAccessItems = addedAccessItems;
	}
	
	/**
	 * Sets the list of removed access items.
	 * @param removedAccessItems list of GoDriveItemVO items.
	 */
	public void setRemovedAccessItems(List<GoDriveItemVO> removedAccessItems) {
		this.removedAccessItems = removedAccessItems;
	}
	
	/**
	 * Sets the list of move affected items.
	 * @param moveAffectedItems list of GoDriveItemVO items.
	 */
	public void setMoveAffectedItems(List<GoDriveItemVO> moveAffectedItems) {
		this.moveAffectedItems = moveAffectedItems;
	}
}
