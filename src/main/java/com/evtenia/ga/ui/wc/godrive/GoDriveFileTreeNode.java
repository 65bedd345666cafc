/*
 * Wraps a GoDrive item UI object together with an index position so it can be placed in a file
 * tree; the node's text is the item's name, and nodes sort by name without regard to case.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

import java.io.Serializable;

public class GoDriveFileTreeNode implements Serializable, Comparable<GoDriveFileTreeNode>
{
	private static final long serialVersionUID = -6487153263683826698L;

	private int indexPosition = 0;

	private GoDriveItemUI file = null;

	public GoDriveFileTreeNode(GoDriveItemUI file, int indexPosition)
	{
		this.file = file;
		this.indexPosition = indexPosition;
	}

	public GoDriveItemUI getFile()
	{
		return file;
	}

	public int getIndexPosition()
	{
		return indexPosition;
	}

	public String toString()
	{
		return file.getName();
	}

	@Override
	public int compareTo(GoDriveFileTreeNode o)
	{
		// Missing data sorts first. A null node, a null item or a null name ranks below one that
		// has it, and two null names compare as equal.
		if (o == null || o.getFile() == null)
			return 1;
		if (getFile() == null)
			return -1;
		if (getFile().getName() == null)
		{
			if (o.getFile().getName() == null)
				return 0;
			return -1;
		}
		else if (o.getFile().getName() == null)
			return 1;
		return getFile().getName().compareToIgnoreCase(o.getFile().getName());
	}
}
