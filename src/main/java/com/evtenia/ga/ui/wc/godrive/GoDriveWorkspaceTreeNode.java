/*
 * Wraps a drive folder as a tree node that displays the folder name and sorts case-insensitively
 * by it.
 */
package com.evtenia.ga.ui.wc.godrive;

import java.io.Serializable;

public class GoDriveWorkspaceTreeNode implements Serializable, Comparable<GoDriveWorkspaceTreeNode> {

	private static final long serialVersionUID = -3809939584806578265L;

	private GoDriveFolder workspace = null;

	public GoDriveWorkspaceTreeNode(GoDriveFolder workspace) {
		super();
		this.workspace = workspace;
	}

	public GoDriveFolder getWorkspace() {
		return workspace;
	}

	public String toString() {
		return workspace.getName();
	}

	public int compareTo(GoDriveWorkspaceTreeNode o) {
		// A null node or workspace on either side, or a null name, sorts first; two null names
		// compare equal.
		if (o == null || o.getWorkspace() == null)
			return 1;
		if (this.getWorkspace() == null)
			return -1;
		else if (this.getWorkspace().getName() == null) {
			if (o.getWorkspace().getName() == null)
				return 0;
			else
				return -1;
		} else if (o.getWorkspace().getName() == null) {
			return 1;
		}
		return this.getWorkspace().getName().compareToIgnoreCase(o.getWorkspace().getName());
	}
}
