package com.evtenia.ga.ui.wc.godrive.share;

/**
 * Read-only view of a shared item for display; getRole and getPermissions are optional and default
 * to null and zero.
 */
public interface ISharedItem {
	
	public String getName();
	
	/**
	 * @return the username of this item (owner has custom label for this)
	 */
	public String getUsername();
	
	/**
	 * @return the date this item was shared
	 */
	public String getSharedOn();
	
	/**
	 * @return the name of the user who shared this item
	 */
	public String getSharedBy();
	
	/**
	 * @return the username of the user who shared this item
	 */
	public String getSharedByUsername();
	
	/**
	 * @return the status of this item (if there is one like Pending)
	 */
	public String getStatus();
	
	/**
	 * @return the key identifying this item
	 */
	public String getKey();
	
	/**
	 * Implementations without a role return null.
	 */
	public default String getRole() {
		return null;
	}
	
	public default int getPermissions() {
		return 0;
	}
}
