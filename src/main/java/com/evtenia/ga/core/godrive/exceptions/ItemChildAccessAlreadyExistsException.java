package com.evtenia.ga.core.godrive.exceptions;

/**
 * Thrown when a user being given access to a folder already has access to one of its children;
 * carries the user id and the child's name.
 */
public class ItemChildAccessAlreadyExistsException extends Exception {

	private static final long serialVersionUID = -6312590147731284906L;

	/**
	 * Set only by the constructor.
	 */
	private int userId = 0;
	private String name = null;

	/**
	 * name is the child that already grants access, not the folder being shared.
	 */
	public ItemChildAccessAlreadyExistsException(int userId, String name, String message) {
		super(message);
		this.userId = userId;
		this.name = name;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
