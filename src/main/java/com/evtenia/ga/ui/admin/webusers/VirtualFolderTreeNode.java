/*
 * Wraps one VirtualFileVO as a node of a virtual folder tree shown in the admin UI. Children are
 * loaded lazily on first access, through the VirtualFolderTree stored in the HTTP session. The
 * three permission lists are decoded lazily from the VO's stored permission strings and cached
 * until replaced. Description and identifier come from the VO, so their setters and the type
 * setter discard what they are given. compareTo sorts folders ahead of other entries, then by
 * alias ignoring case.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;

public class VirtualFolderTreeNode implements Comparable<VirtualFolderTreeNode> {

	/**
	 * Source of the alias, description, id, type and permission strings, so it must be set before
	 * any of those getters or compareTo is called.
	 */
	private VirtualFileVO vo = null;
	/**
	 * A null list here and in the next two fields means "not decoded yet"; the matching getter
	 * decodes on first call, and a setter can replace the cached list.
	 */
	private List<String> filePermissions = null;
	private List<String> folderPermissions = null;
	private List<String> subfolderPermissions = null;
	private VirtualFolderTreeNode parentNode = null;
	/**
	 * Null means the children have not been loaded; getChildren and getChildCount both trigger
	 * loadChildren, so either may reach the session.
	 */
	private List<VirtualFolderTreeNode> children = null;
	private boolean selected = false;

	public VirtualFolderTreeNode(VirtualFolderTreeNode parentNode, VirtualFileVO vo) {
		this.parentNode = parentNode;
		this.vo = vo;
	}

	public VirtualFolderTreeNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(VirtualFolderTreeNode parentNode) {
		this.parentNode = parentNode;
	}
	
	public void setChildren(List<VirtualFolderTreeNode> children) {
		this.children = children;
	}

	public List<VirtualFolderTreeNode> getChildren() {
		if (children == null)
			loadChildren();
		return children;
	}

	public String getType() {
		return "folder";
	}

	/**
	 * Accepts and discards the value, since getType returns the constant "folder".
	 */
	public void setType(String type) {
		;
	}

	public String getDescription() {
		return vo.getAlias();
	}

	public void setDescription(String description) {
		;
	}

	/**
	 * Ignored; the identifier is always derived from the VO id.
	 */
	public void setIdentifier(String identifer) {
		;
	}

	public String getIdentifier() {
		return String.valueOf(vo.getId());
	}

	public int getChildCount() {
		if (children == null)
			loadChildren();

		return children.size();
	}

	public VirtualFileVO getVo() {
		return vo;
	}

	public void setVo(VirtualFileVO vo) {
		this.vo = vo;
	}

	public String getLongDescription() {
		String ret = vo.getDescription();
		// Falls back to the alias when StringUtilities.isEmpty reports the description as empty.
		if (StringUtilities.isEmpty(ret))
			ret = vo.getAlias();
		return ret;
	}

	private void loadChildren() {
		// The tree last built in this session is kept there as "folderTree"; without one the node
		// gets an empty list, which is then cached and not retried.
		VirtualFolderTree tree = (VirtualFolderTree) UIUtilities.getSession().getAttribute("folderTree");
		if (tree == null) {
			this.children = new ArrayList<VirtualFolderTreeNode>();
		} else
			this.children = tree.loadChildren(this);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public List<String> getFilePermissions() {
		if (this.filePermissions == null)
			loadFilePermissions();
		return filePermissions;
	}

	protected synchronized void loadFilePermissions() {
		this.filePermissions = WebUserFilePermission.decode(vo.getFilePermissions(), true);
	}

	public void setFilePermissions(List<String> filePermissions) {
		this.filePermissions = filePermissions;
	}

	public List<String> getFolderPermissions() {
		if (this.folderPermissions == null)
			loadFolderPermissions();
		return folderPermissions;
	}

	protected synchronized void loadFolderPermissions() {
		// The folder and subfolder lists both decode the VO's folder permission string, differing
		// only in the boolean passed to decode (false here, true for subfolders).
		this.folderPermissions = WebUserFolderPermission.decode(vo.getFolderPermissions(), false);
	}

	public void setFolderPermissions(List<String> folderPermissions) {
		this.folderPermissions = folderPermissions;
	}

	public List<String> getSubfolderPermissions() {
		if (subfolderPermissions == null)
			loadSubfolderPermissions();
		return subfolderPermissions;
	}

	protected synchronized void loadSubfolderPermissions() {
		this.subfolderPermissions = WebUserFolderPermission.decode(vo.getFolderPermissions(), true);
	}

	public void setSubfolderPermissions(List<String> subfolderPermissions) {
		this.subfolderPermissions = subfolderPermissions;
	}

	@Override
	public int compareTo(VirtualFolderTreeNode node) {
		// Only the VO type decides the folder-first order; the alias breaks ties between entries
		// of the same kind.
		boolean thisType = this.getVo().getType().equals(VirtualFileVO.VirtualFileType.FOLDER);
		boolean comparedToType = node.getVo().getType().equals(VirtualFileVO.VirtualFileType.FOLDER);

		if (thisType && !comparedToType) {
			return -1;
		} else if (!thisType && comparedToType) {
			return 1;
		} else {
			// A null alias counts as "", so it sorts before any named entry of the same kind.
			// Example: two folders aliased "Beta" and "alpha" compare as "beta" to "alpha", a
			// positive result, so "alpha" comes first.
			String thisAlias = this.getVo().getAlias() == null ? "" : this.getVo().getAlias().toLowerCase();
			String comparedToAlias = node.getVo().getAlias() == null ? "" : node.getVo().getAlias().toLowerCase();
			return thisAlias.compareTo(comparedToAlias);
		}
	}
}
