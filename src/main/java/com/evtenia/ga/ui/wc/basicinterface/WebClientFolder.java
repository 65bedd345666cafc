/*
 * Builds the folder tree shown by the web client, where each node wraps a WebClientFile and links
 * to its parent and children. Nodes are real folders, the root, or DUMMY and SHOWMORE placeholders
 * made with the name-only constructor. Callers add and prune children, flag when subfolders have
 * been loaded, and keep a show-more count, while identity and hashing go by the wrapped file's
 * path.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebClientFolder implements Serializable, Comparable<WebClientFolder> {

	private static final long serialVersionUID = 3743540072126319590L;
	private List<WebClientFolder> children = null;
	private WebClientFolder parent = null;
	private WebClientFile folder = null;
	private boolean subFoldersLoaded = false;
	private int showMoreCount = 0;

	/**
	 * Each constant carries the node type string returned by getNodeType.
	 */
	public enum Type {
		ROOT("root"),
		FOLDER("default"),
		DUMMY("dummy"),
		SHOWMORE("showMore");

		private String nodeType = null;
		Type(String nodeType) {
			this.nodeType = nodeType;
		}

		public String getNodeType() {
			return nodeType;
		}
	}
	private Type folderType = null;

	public WebClientFolder(WebClientFile folder, WebClientFolder parent, Type folderType) {
		this.parent = parent;
		this.children = new ArrayList<>();
		this.folder = folder;
		this.folderType = folderType;
	}

	/**
	 * Placeholder node: the wrapped file takes the parent's id as its row key and has no path, so
	 * getId returns null, and children stays null until addChild creates it.
	 */
	public WebClientFolder(WebClientFolder parent, Type folderType, String name) {
		this.parent = parent;
		this.folder = new WebClientFile(parent.getId(), name);
		this.folderType = folderType;
	}

	public String getId() {
		return folder.getPath();
	}

	public String getName() {
		return folder.getName();
	}

	public List<WebClientFolder> getChildren() {
		return children;
	}

	public WebClientFolder getParent() {
		return parent;
	}

	public void setParent(WebClientFolder parent) {
		this.parent = parent;
	}

	public boolean isSubFoldersLoaded() {
		return subFoldersLoaded;
	}

	public void setSubFoldersLoaded(boolean subFoldersLoaded) {
		this.subFoldersLoaded = subFoldersLoaded;
	}

	public int getShowMoreCount() {
		return showMoreCount;
	}

	public void setShowMoreCount(int showMoreCount) {
		this.showMoreCount = showMoreCount;
	}

	public WebClientFile getFolder() {
		return folder;
	}

	public Type getFolderType() {
		return folderType;
	}

	public int getChildFolderCnt() {
		if (!hasSubFolders())
			return 0;

		return children.size();
	}

	/**
	 * Only the node whose path is "/" counts as root, whatever its folderType.
	 */
	public boolean isRoot() {
		return "/".equals(getId());
	}

	public boolean isShared() {
		return folder.isShared();
	}

	/**
	 * Ignores null, recreates the list after removeChildren or for placeholder nodes, and skips a
	 * child equal by id; placeholders from the name-only constructor all have a null id, so only
	 * the first one added is kept.
	 */
	public void addChild(WebClientFolder child) {
		if(child == null)
			return;

		if(children == null)
			children = new ArrayList<>();
		else if (children.contains(child))
			return;

		children.add(child);
	}

	public void removeChildren() {
		this.children = null;
	}

	/**
	 * Removes every child with that id, not just the first; an empty id does nothing.
	 */
	public void removeChild(String id) {
		if(StringUtilities.isEmpty(id))
			return;

		if(hasSubFolders()) {
			Iterator<WebClientFolder> iterator = getChildren().iterator();
			while (iterator.hasNext()) {
				WebClientFolder child = iterator.next();
				if(child.getId() != null && child.getId().equals(id))
					iterator.remove();
			}
		}
	}
	
	public void removeShowMore() {
		if(hasSubFolders()) {
			Iterator<WebClientFolder> iterator = getChildren().iterator();
			while (iterator.hasNext()) {
				WebClientFolder next = iterator.next();
				if(Type.SHOWMORE.equals(next.getFolderType()))
					iterator.remove();
			}
		}
	}

	/**
	 * Other methods call this before iterating children, because removeChildren and the
	 * placeholder constructor leave the list null.
	 */
	public boolean hasSubFolders() {
		return CollectionsUtilities.isNotEmpty(children);
	}

	public boolean hasDummyFolder() {
		if(!hasSubFolders())
			return false;

		for(WebClientFolder child: children) {
			if (Type.DUMMY.equals(child.getFolderType()))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return folder.getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WebClientFolder other = (WebClientFolder) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	/**
	 * Same name ordering as WebClientFile: case is ignored and null names come first.
	 */
	@Override
	public int compareTo(WebClientFolder other) {
		if(other == null)
			return 1;

		if(getName() == null) {
			if(other.getName() == null)
				return 0;
			return -1;
		} else if(other.getName() == null)
			return 1;

		return getName().compareToIgnoreCase(other.getName());
	}
}
