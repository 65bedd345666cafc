/*
 * Pairs the shared items with the unshared linked items so one method can return both lists; the
 * given lists are stored as they are, not copied, and either may be null.
 */
package com.evtenia.ga.data.db.godrive;

import java.util.List;

public class GoDriveItemListWrapper {
	
	List<GoDriveItemVO> sharedItems = null;
	List<GoDriveItemVO> unsharedLinkedItems = null;
	
	public GoDriveItemListWrapper(List<GoDriveItemVO> sharedItems, List<GoDriveItemVO> unsharedLinkedItems){
		this.sharedItems = sharedItems;
		this.unsharedLinkedItems = unsharedLinkedItems;
	}

	public List<GoDriveItemVO> getSharedItems() {
		return sharedItems;
	}
	public void setSharedItems(List<GoDriveItemVO> sharedItems) {
		this.sharedItems = sharedItems;
	}
	public List<GoDriveItemVO> getUnsharedLinkedItems() {
		return unsharedLinkedItems;
	}
	public void setUnsharedLinkedItems(List<GoDriveItemVO> unsharedLinkedItems) {
		this.unsharedLinkedItems = unsharedLinkedItems;
	}

	
	

}
