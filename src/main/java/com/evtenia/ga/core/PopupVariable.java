/*
 * Contract for an item that exposes a name and a description as strings.
 */
package com.evtenia.ga.core;

public interface PopupVariable {

	public String getName();
	public String getDescription();
}
