package com.evtenia.ga.data.db.category;

import java.io.Serializable;

/**
 * A variable defined on a folder, which the projects in the folder and its subfolders see.
 */
public class CategoryVariableVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 292075218578715778L;

	/**
	 * Id of the folder the variable is defined on, the same value as CategoryVO.getId.
	 */
	private int categoryId = 0;
	private String name = null;
	private String description = null;
	private String value = null;

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
