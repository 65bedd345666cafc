package com.evtenia.ga.ui.admin.projects.designer;

import java.io.Serializable;
import java.util.Comparator;

import org.primefaces.model.TreeNode;

/**
 * Orders the children of a component library node: sortable nodes come first, by name ignoring
 * case; nodes that are not sortable (e.g. the custom and outdated task categories) follow in the
 * order they were added (the sort is stable).
 */
public class CompLibraryComparator implements Comparator<TreeNode>, Serializable
{
	private static final long serialVersionUID = 5526374618810364027L;

	@Override
	public int compare(TreeNode node1, TreeNode node2)
	{
		// Data that is not a ComponentLibNode counts as not sortable.
		ComponentLibNode n1 = node1.getData() instanceof ComponentLibNode ? (ComponentLibNode) node1.getData() : null;
		ComponentLibNode n2 = node2.getData() instanceof ComponentLibNode ? (ComponentLibNode) node2.getData() : null;
		boolean sortable1 = n1 != null && n1.isSortable();
		boolean sortable2 = n2 != null && n2.isSortable();
		// Two unsortable nodes compare as equal, so a stable sort keeps their insertion order.
		if (!sortable1 || !sortable2)
		{
			// Sortable first: sortable1 true and sortable2 false gives Boolean.compare(false,
			// true) = -1, so node1 goes first.
			return Boolean.compare(sortable2, sortable1);
		}
		// A null name sorts like an empty one, ahead of every other name.
		String name1 = n1.getName() == null ? "" : n1.getName();
		String name2 = n2.getName() == null ? "" : n2.getName();
		return name1.compareToIgnoreCase(name2);
	}
}
