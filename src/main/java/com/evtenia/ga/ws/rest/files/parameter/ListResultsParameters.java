/*
 * Holds a file entry's fields plus a list of child entries and a boolean about further children,
 * all as plain get/set properties with no checks.
 */
package com.evtenia.ga.ws.rest.files.parameter;

import java.util.List;

public class ListResultsParameters extends FileInfoParameters
{
	/**
	 * Starts as null rather than an empty list, so callers must check for null before iterating.
	 */
	private List<FileInfoParameters> children = null;
	private boolean hasMoreChildren = false;

	public boolean isHasMoreChildren() {
		return hasMoreChildren;
	}

	public void setHasMoreChildren(boolean hasMoreChildren) {
		this.hasMoreChildren = hasMoreChildren;
	}

	public List<FileInfoParameters> getChildren() {
		return children;
	}

	public void setChildren(List<FileInfoParameters> children) {
		this.children = children;
	}
}
