package com.evtenia.ga.ui.admin.projects.designer;

/**
 * What a node of the component library tree shows: a name, and whether it is sorted by that name
 * among its siblings.
 */
public interface ComponentLibNode
{
	public String getName();

	/**
	 * False keeps the node after the sorted ones, in insertion order.
	 */
	public boolean isSortable();
}
