/*
 * Wraps a WebClientFolder so it can be shown and sorted as a tree node. toString returns the
 * folder name as the label, and compareTo orders nodes by folder name ignoring case, with null
 * folders and null names sorted first.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import java.io.Serializable;

public class WebClientTreeNode implements Serializable, Comparable<WebClientTreeNode> {

	private static final long serialVersionUID = -2538396702329355739L;
 
	private WebClientFolder folder = null;
	
	public WebClientTreeNode(WebClientFolder folder) {
		this.folder = folder;
	}

	public WebClientFolder getFolder() {
		return folder;
	}
	
	public String toString() {
		return folder.getName();
	}

	@Override
	public int compareTo(WebClientTreeNode oth) {
		// For example, nodes named "beta" and "Alpha" are compared with compareToIgnoreCase, so
		// "Alpha" sorts before "beta".
		if (oth == null || oth.getFolder() == null) return 1;
		if (this.getFolder() == null) return -1;
		if (this.getFolder().getName() == null) {
			return (oth.getFolder().getName() == null) ? 0 : -1;
		}
		return (oth.getFolder().getName() == null) ? 1 : this.getFolder().getName().compareToIgnoreCase(oth.getFolder().getName());
	}
}
