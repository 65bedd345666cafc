package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm  {

	/** Serial version UID */
	private static final long serialVersionUID = 746086948584561642L;
	
	/** Current Category */
	private CategoryVO categoryVO = null;

	public CategoryChangeHistoryForm(CategoryVO categoryVO) {
		// The history is filtered by the category id and covers both category changes and category
		// permission changes.
		super(categoryVO.getId(), new ArrayList<ComponentType>(Arrays.asList(ComponentType.PROJECT_CATEGORIES, ComponentType.PROJECTCATEGORY_PERMISSIONS)));
		this.categoryVO = categoryVO;
	}

	/**
	 * Returns true to show the full log header in the log generator settings
	 * @return true to show the full log header
	 */
	@Override
	public boolean isShowFullLogHeader() {
		return true;
	}
	
	/**
	 * Returns the current category
	 * @return the current category
	 */
	public CategoryVO getCategory() {
		return this.categoryVO;
	}
	
	/**
	 * Sets the category
	 * @param categoryVO the category
	 */
	public void setCategory(CategoryVO categoryVO) {
		this.categoryVO = categoryVO;
	}
	
	/**
	 * Returns the navigation rule for this form
	 * @return the navigation rule for this form
	*/
	@Override
	public String getNavigationRule() {
		return "categoryChangeHistory";
	}

}
