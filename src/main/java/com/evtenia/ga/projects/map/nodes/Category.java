package com.evtenia.ga.projects.map.nodes;

/**
 * What a map element is drawn as: zones split the canvas, trees and tables are containers, tree
 * nodes and rows are the nodes inside them.
 */
public enum Category
{
	ZONE,
	TREE,
	TABLE,
	TREENODE,
	ROW;

	/**
	 * Returns the category whose name matches the value, ignoring case, or null for null or
	 * unknown values.
	 */
	public static Category parse(String value)
	{
		// Null returns null. Other values are trimmed before matching, so " tree " gives TREE.
		if (value == null)
		{
			return null;
		}
		for (Category category : values())
		{
			if (category.name().equalsIgnoreCase(value.trim()))
			{
				return category;
			}
		}
		return null;
	}
}
