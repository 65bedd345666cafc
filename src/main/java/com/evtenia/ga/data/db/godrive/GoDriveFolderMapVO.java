package com.evtenia.ga.data.db.godrive;

/**
 * A folder of a user's GoDrive workspace, by id, parent and name.
 */
public class GoDriveFolderMapVO {

	/**
	 * Ids default to 0 and the name to null; nothing here checks that the parent id names a
	 * folder.
	 */
	private int itemId = 0;
	private int parentItemId = 0;
	private String name = null;

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getParentItemId() {
		return this.parentItemId;
	}

	public void setParentItemId(int parentItemId) {
		this.parentItemId = parentItemId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
