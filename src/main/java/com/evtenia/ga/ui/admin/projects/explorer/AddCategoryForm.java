package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.CategoryTreePreferences;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.action.project.SaveCategoryActionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing form class for the Add Category form.
 */
public class AddCategoryForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddCategoryForm.class);
	
	private String categoryName = null;
	private String description = null;
	private int parentCategoryId = 0;
	private String parentCategoryName = null;
	private CategoryTreePreferences preferences = null;
	
	private List<CategoryVariableVO> variables = null;
	private CategoryVariableVO selectedVariable = null;
	private List<CategoryVariableVO> parentVariables = null;
	private DomainVO domain = null;
	
	/**
	 * C'tor
	 * @param parentCategory Parent category
	 */
	public AddCategoryForm(CategoryVO parentCategory) {
		super();
		// The parent id is read before the try block below, so a null parent fails here with a
		// NullPointerException rather than being caught as a DAOException.
		this.parentCategoryId = parentCategory.getId();
		
		try {
			this.parentCategoryName = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), parentCategory);
		} catch (DAOException e) {
			// A failed path lookup does not abort the form; the parent's plain name is shown
			// instead of its full path.
			LOGGER.error(e.getMessage(), e);
			this.parentCategoryName = parentCategory.getName();
		}
	
		this.preferences = AdminClientUIUtilities.getUserPreferences().getCategoryTreePreferences();
		
		this.variables = new ArrayList<CategoryVariableVO>();
		// Parent variables are fetched once here from the shared cache, so changes made to the
		// parent after the form opens are not reflected.
		this.parentVariables = CategoryVariablesCache.getInstance().getVariables(parentCategoryId, parentCategory.isRootCategory());
		
		this.domain = parentCategory.getDomain();
	}
	
	/**
	 * Returns the category name.
	 * @return the category name.
	 */
	public String getCategoryName() {
		return this.categoryName;
	}
	
	/**
	 * Sets the category name.
	 * @param name the category name.
	 */	
	public void setCategoryName(String name) {
		// Names are stored trimmed, so leading and trailing spaces never reach the save call; a
		// null name throws a NullPointerException here.
		this.categoryName = name.trim();
	}
	
	/**
	 * Returns the category description.
	 * @return the category description.
	 */	
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Sets the category description.
	 * @param description the category description.
	 */	
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the id of the parent category.
	 * @return the id of the parent category.
	 */	
	public int getParentCategoryId() {
		return this.parentCategoryId;
	}
	
	/**
	 * Sets the id of the parent category.
	 * @param parentCategoryId the id of the parent category.
	 */	
	public void setParentCategoryId(int parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}
	
	/**
	 * Returns the name of the parent category.
	 * @return the name of the parent category.
	 */	
	public String getParentCategoryName() {
		return this.parentCategoryName;
	}
	
	/**
	 * Sets the name of the parent category.
	 * @param parentCategoryName the name of the parent category.
	 */		
	public void setParentCategoryName(String parentCategoryName) {
		this.parentCategoryName = parentCategoryName;
	}
	
	/**
	 * Returns the list of variables.
	 * @return the list of variables.
	 */
	public List<CategoryVariableVO> getVariables() {
		return this.variables;
	}
	
	/**
	 * Sets the list of variables.
	 * @param variables the list of variables.
	 */
	public void setVariables(List<CategoryVariableVO> variables) {
		this.variables = variables;
	}
	
	/**
	 * Returns the seleted variable.
	 * @return the seleted variable.
	 */
	public CategoryVariableVO getSelectedVariable() {
		return this.selectedVariable;
	}
	
	/**
	 * Sets the selected variable.
	 * @param selectedVariable the selected variable.
	 */
	public void setSelectedVariable(CategoryVariableVO selectedVariable) {
		this.selectedVariable = selectedVariable;
	}
	
	/**
	 * Returns the list of parent variables.
	 * @return the list of parent variables.
	 */
	public List<CategoryVariableVO> getParentVariables() {
		return this.parentVariables;
	}
	
	/**
	 * Sets the list of parent variables.
	 * @param parentVariables the list of parent variables.
	 */
	public void setParentVariables(List<CategoryVariableVO> parentVariables) {
		this.parentVariables = parentVariables;
	}
	
	/**
	 * Adds a variable to the list of variables.
	 */
	public void addVariable() {
		if (this.variables == null) {
			// The list can be null only after setVariables(null), since the constructor always
			// creates one.
			this.variables = new ArrayList<CategoryVariableVO>(1);
		}
		this.variables.add(new CategoryVariableVO());
	}
	
	/**
	 * Variable has been clicked.
	 * @param event represents an event that occurred on a UI component.
	 */
	public void variableClicked(ActionEvent event) {
		this.selectedVariable = (CategoryVariableVO)TableUtilities.getSelectedRowObject(event);
	}
	
	/**
	 * Delete the selected variable.
	 */
	public void deleteVariable() {
		if (this.variables != null) {
			// This removes by equality and does nothing when no row has been selected or the
			// selection is no longer in the list.
			this.variables.remove(this.selectedVariable);
		}
	}
	
	/**
	 * Adds a category.
	 * @return outcome that is used to determine the next page.
	 */
	public String addCategory() {
		// An id of 0 marks the category as new, and the parent id and domain come from the parent
		// captured in the constructor.
		SaveCategoryActionResponse resp = AdminClientProjectActions.saveCategory(0, this.categoryName, 
				null, this.description, 
				this.parentCategoryId, this.variables, 
				this.domain);
		if (resp.isSuccessful()) {
			// add to the category tree and navigate to the browse category page
			this.preferences.setCategoryIdElement(resp.getCategoryId());			
			return "browseProjects";
		}
		// A null outcome keeps the user on the same page so the response's messages stay visible.
		return null;
	}
	
	/**
	 * Returns the selected Domain
	 * @return the selected Domain
	 */
	public DomainVO getDomain() {
		return this.domain;
	}
	
	/**
	 * Returns true if the Domain row should be rendered
	 * @return true if the Domain row should be rendered
	 */
	public boolean isRenderDomain() {
		// The domain row is hidden in agent mode even when several domains exist.
		return !AdminClientUIUtilities.isAgentMode() && DomainAPI.isMultiDomainEnvironment();
	}
		
	/**
	 * Utility method for getting strings from the resource bundle.
	 * @param key Key to use for looking up the resource.
	 * @return the resource string.
	 */
	public static String getBundleString(String key) {
		// The bundle is looked up on every call, using the current user's language rather than the
		// server locale.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.AddCategory", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
}
