/*
 * Carries an update for one project or category cache entry as a system message. Each typed
 * constructor copies id, name and parent id out of the value object and records the kind in
 * component. For a project the parent id is its category id, and for a category it is getParent().
 * Both clear flags pass through from the caller unchanged.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ProjectVO;

import java.io.Serializable;

public class UpdateProjectCacheMessage extends AbstractSystemMessage implements Serializable {

	public enum UpdateComponent { PROJECT, CATEGORY };
	private static final long serialVersionUID = -8076364712698052400L;
	private int id = 0;
	private String name = null;
	private int parentId = 0;
	private UpdateComponent component = null;
	private boolean clearInvalidValue = false;
	private boolean clearValue = false;

	/**
	 * Leaves id and parentId at 0 and name and component null.
	 */
	public UpdateProjectCacheMessage() {
	}
	/**
	 * clearInvalidValue comes before clearValue in the arguments, so swapping the two arguments
	 * swaps the flags without any error.
	 */
	public UpdateProjectCacheMessage(ProjectVO vo,boolean clearInvalidValue, boolean clearValue) {
		// Copies values instead of holding vo, so later changes to vo do not reach the message; a
		// null vo throws NullPointerException.
		this.id = vo.getId();
		this.name = vo.getName();
		this.parentId = vo.getCategoryId();
		this.component = UpdateComponent.PROJECT;
		this.clearValue = clearValue;
		this.clearInvalidValue = clearInvalidValue;
	}
	public UpdateProjectCacheMessage(CategoryVO vo,boolean clearInvalidValue,boolean clearValue) {
		this.id = vo.getId();
		this.name = vo.getName();
		this.parentId = vo.getParent();
		this.component = UpdateComponent.CATEGORY;
		this.clearValue = clearValue;
		this.clearInvalidValue = clearInvalidValue;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public boolean isClearInvalidValue() {
		return clearInvalidValue;
	}
	public void setClearInvalidValue(boolean clearInvalidValue) {
		this.clearInvalidValue = clearInvalidValue;
	}
	public boolean isClearValue() {
		return clearValue;
	}
	public void setClearValue(boolean clearValue) {
		this.clearValue = clearValue;
	}
	public UpdateComponent getComponent() {
		return component;
	}
	public void setComponent(UpdateComponent component) {
		this.component = component;
	}
}
