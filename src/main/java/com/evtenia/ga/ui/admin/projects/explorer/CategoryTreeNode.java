/*
 * Wraps a category with its display name and access flag as the data object of a PrimeFaces tree
 * node. The tree node is attached afterwards through setNode and must be set before setSelected is
 * called.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.ga.data.db.category.CategoryVO;

import java.io.Serializable;

import org.primefaces.model.TreeNode;

public class CategoryTreeNode implements Serializable {

	private static final long serialVersionUID = -6708913833781930005L;
	//--------------------------- Member Variables ----------------------
	private CategoryVO category = null;
	private boolean hasPermissions = false;
	private TreeNode node = null;
	private String name = null;
	
	//--------------------------- Constructor ----------------------
	public CategoryTreeNode(CategoryVO category,String name) {		
		this.category = category;
		this.name = name;
	}
	

	public int getId() {
		return category.getId();
	}

	public CategoryVO getCategory() {
		return category;
	}

	/**
	 * Falls back to the category name when the description is null or blank.
	 */
	public String getLongDescription() {
		String description = category.getDescription();
		if (description == null || description.trim().length() == 0)
			return category.getName();
		return description;
	}

	/**
	 * Selecting expands this node and every ancestor up to the root; deselecting changes only this
	 * node and leaves expansion as it is.
	 */
	public void setSelected(boolean selected) {
		node.setSelected(selected);
		if(selected) {
			TreeNode treeNode = node;			
			while(treeNode != null) {
				treeNode.setExpanded(selected);
				treeNode = treeNode.getParent();			
			}	
		}
	}


	public boolean isHasPermissions() {
		return hasPermissions;
	}


	public void setHasPermissions(boolean hasPermissions) {
		this.hasPermissions = hasPermissions;
	}


	public TreeNode getNode() {
		return node;
	}


	public void setNode(TreeNode node) {
		this.node = node;
	}
	
	public String getName() {
		return this.name;
	}

}
