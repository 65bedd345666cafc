/*
 * Models a GoDrive folder hierarchy in which each folder wraps an item value object and links to
 * its parent and its children. Real folders come from stored items and start with an empty child
 * list. Placeholder nodes such as a root or a "show more" entry are built from only a parent, a
 * type and a name. Callers attach children with addChild, and removeShowMore strips the
 * placeholder entries again. Folders sort by name without regard to case.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoDriveFolder implements Serializable, Comparable<GoDriveFolder>
{
	private static final long serialVersionUID = 604043703161794899L;

	private GoDriveItemVO vo = null;

	private List<GoDriveFolder> children = null;

	private GoDriveFolder parent = null;

	private boolean implicitlyShared = false;

	private Type folderType = null;

	public enum Type
	{
		/**
		 * Each type carries a node type string: "root", "default" or "showMore".
		 */
		ROOT("root"), FOLDER("default"), SHOWMORE("showMore");

		private String nodeType = null;

		private Type(String nodeType)
		{
			this.nodeType = nodeType;
		}

		public String getNodeType()
		{
			return this.nodeType;
		}
	};

	public GoDriveFolder(GoDriveItemVO vo, GoDriveFolder parent)
	{
		this.parent = parent;
		this.children = new ArrayList<>();
		// A folder counts as implicitly shared when its item has a nonzero share item id. The
		// value can be overridden later through setImplicitlyShared.
		this.implicitlyShared = vo.getShareItemId() != 0;
		this.vo = vo;
	}

	/**
	 * Builds a placeholder node whose new value object borrows the parent's id, so getId returns
	 * the parent's id. The children list stays null here, which is why addChild creates the list
	 * on first use.
	 */
	public GoDriveFolder(GoDriveFolder parent, Type folderType, String name)
	{
		this.parent = parent;
		GoDriveItemVO folderVO = new GoDriveItemVO();
		
		folderVO.setName(name);
		folderVO.setItemId(parent.getId());

		this.vo = folderVO;
		this.folderType = folderType;
	}

	public int getId()
	{
		return vo.getItemId();
	}
	
	public int getUserId()
	{
		return this.vo.getUserId();
	}

	public String getName()
	{
		return vo.getName();
	}

	public boolean isShared()
	{
		return this.vo.isShared();
	}

	public List<GoDriveFolder> getChildren()
	{
		return children;
	}

	public GoDriveFolder getParent()
	{
		return parent;
	}

	public int getRoleId()
	{
		return vo.getRoleId();
	}

	public boolean isImplicitlyShared()
	{
		return implicitlyShared;
	}

	public void setImplicitlyShared(boolean implicitlyShared)
	{
		this.implicitlyShared = implicitlyShared;
	}

	public GoDriveItemVO getVo()
	{
		return vo;
	}

	public Type getFolderType()
	{
		return folderType;
	}

	/**
	 * Add a child GoDriveFolder object to this folder
	 *
	 * @param child
	 *            GoDriveFolder object to be added as a child of this folder
	 */
	public void addChild(GoDriveFolder child)
	{
		if (child == null)
			return;
		// Creates the list lazily for placeholder nodes, which are built without one.
		if (children == null)
			children = new ArrayList<>();
		children.add(child);
	}

	/**
	 * Removes every direct child of type SHOWMORE. Children built from value objects have a null
	 * folder type, so they are kept.
	 */
	public void removeShowMore()
	{
		if (CollectionsUtilities.isNotEmpty(this.getChildren()) == false)
			return;
		// Removing through the iterator lets the list change while it is being walked without
		// raising ConcurrentModificationException.
		Iterator<GoDriveFolder> iterator = this.getChildren().iterator();
		while (iterator.hasNext() == true)
		{
			GoDriveFolder folder = iterator.next();
			if (Type.SHOWMORE.equals(folder.getFolderType()) == true)
				iterator.remove();
		}
	}

	public String toString()
	{
		return vo.getName();
	}

	@Override
	public int compareTo(GoDriveFolder o)
	{
		// Uses the same ordering as the tree node: a null argument or a null name sorts first, and
		// names are compared without regard to case.
		if (o == null)
			return 1;
		if (getName() == null)
		{
			if (o.getName() == null)
				return 0;
			return -1;
		}
		else if (o.getName() == null)
			return 1;
		return getName().compareToIgnoreCase(o.getName());
	}
}
