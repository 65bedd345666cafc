package com.evtenia.ga.ui.core.datamap;

/**
 * The states a map menu item has a condition for: the item is shown, or hidden, where its
 * condition holds.
 */
public enum MapMenuState {
	SHOWN,
	HIDDEN;

	/**
	 * Case-insensitive match on the name; anything else throws IllegalArgumentException.
	 */
	public static MapMenuState parse(String state) {
		for (MapMenuState s : values()) {
			// A null state matches nothing and throws like any other unknown name.
			if (s.name().equalsIgnoreCase(state)) {
				return s;
			}
		}
		throw new IllegalArgumentException("Invalid menu state: " + state);
	}
}
