package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;

/**
 * Carries the id of the category whose folder SaveCategoryAction worked on.
 */
public class SaveCategoryActionResponse extends AdminClientResponse {
	/**
	 * The id stays 0 until setCategoryId is called.
	 */
	private int categoryId = 0;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
