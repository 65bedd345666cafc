/*
 * Backs a category edit screen. The constructor copies a CategoryVO's fields, loads the category's
 * own variables through CategoryAPI and its inherited ones from CategoryVariablesCache. The page
 * then edits those fields and the variable list in place. Variables are appended as blank entries,
 * or chosen by a table-row click and then removed. updateCategory sends the current values,
 * together with the name captured at construction, to AdminClientProjectActions.saveCategory and
 * returns the navigation outcome.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditCategoryForm {
	private static Logger LOGGER=LoggerFactory.getLogger(EditCategoryForm.class);
	/**
	 * Accepts one or more word characters, spaces, dots or hyphens, so "Sales Q1-v2.0" matches and
	 * a name containing "/" does not.
	 */
	public static final Pattern CATEGORY_NAME_PATTERN=Pattern.compile("[\\w \\.-]+",Pattern.CASE_INSENSITIVE);
	private int categoryId=0;
	private String categoryName=null,description=null;
	private int parentCategoryId=0;
	private String parentCategoryName=null;
	/**
	 * Name as loaded from the CategoryVO; setCategoryName never touches it, so saveCategory
	 * receives both the original and the edited name.
	 */
	private String oldName=null;
	private List<CategoryVariableVO> variables=null;
	private CategoryVariableVO selectedVariable=null;
	private List<CategoryVariableVO> parentVariables=null;
	private boolean rootCategory=false;
	private DomainVO domain=null;
	
	public EditCategoryForm(CategoryVO vo)
	{
		this.categoryId=vo.getId();
		this.parentCategoryId=vo.getParent();
		this.description=vo.getDescription();
		this.categoryName=vo.getName();
		this.oldName=this.categoryName;
		this.rootCategory=vo.isRootCategory();
		try
		{
			// If this lookup throws DAOException, the error is only logged and variables stays
			// null, a case that addVariable and deleteVariable both tolerate.
			variables=CategoryAPI.getVariables(AdminClientUIUtilities.getAdminUserSession(),categoryId);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
		}
		// Inherited variables come from the shared cache rather than a fresh API call, and this
		// form never edits them itself.
		this.parentVariables=CategoryVariablesCache.getInstance().getParentVariables(vo);
		this.domain=vo.getDomain();
	}
	
	public int getCategoryId() 
	{
		return categoryId;
	}
	
	public void setCategoryId(int categoryId) 
	{
		this.categoryId=categoryId;
	}
	
	public String getCategoryName() 
	{
		return categoryName;
	}
	
	public void setCategoryName(String name) 
	{
		// Trims surrounding whitespace, so "  Sales " is stored as "Sales"; the argument must not
		// be null.
		this.categoryName=name.trim();
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description=description;
	}
	
	public int getParentCategoryId() 
	{
		return parentCategoryId;
	}
	
	public void setParentCategoryId(int parentCategoryId)
	{
		this.parentCategoryId=parentCategoryId;
	}
	
	public String getParentCategoryName() 
	{
		return parentCategoryName;
	}
	
	public void setParentCategoryName(String parentCategoryName) 
	{
		this.parentCategoryName=parentCategoryName;
	}
	
	public boolean isRootCategory()
	{
		return rootCategory;
	}
	
	public List<CategoryVariableVO> getVariables()
	{
		return variables;
	}
	
	public void setVariables(List<CategoryVariableVO> variables)
	{
		this.variables=variables;
	}
	
	public CategoryVariableVO getSelectedVariable()
	{
		return selectedVariable;
	}
	
	public void setSelectedVariable(CategoryVariableVO selectedVariable)
	{
		this.selectedVariable=selectedVariable;
	}

	public List<CategoryVariableVO> getParentVariables()
	{
		return parentVariables;
	}
	
	public void setParentVariables(List<CategoryVariableVO> parentVariables)
	{
		this.parentVariables=parentVariables;
	}
	
	public DomainVO getDomain() 
	{
		return domain;
	}

	public void addVariable()
	{
		// Creates the list lazily when the constructor's lookup left it null, then appends an
		// empty variable for the user to fill in.
		if (variables==null) variables=new ArrayList<CategoryVariableVO>(1);
		variables.add(new CategoryVariableVO());
	}
	
	public void variableClicked(ActionEvent actionEvent)
	{
		// Remembers the object behind the clicked table row; deleteVariable relies on this having
		// run first.
		selectedVariable=(CategoryVariableVO)TableUtilities.getSelectedRowObject(actionEvent);
	}
	
	public void deleteVariable()
	{
		// Removes the first element equal to the selection; with nothing selected,
		// selectedVariable is null and nothing changes unless the list holds a null.
		if (variables!=null) variables.remove(selectedVariable);
	}
	
	public String updateCategory()
	{
		// Returns the "browseProjects" outcome only when the save reports success; a null outcome
		// keeps JSF on the current view.
		if (AdminClientProjectActions.saveCategory(categoryId,categoryName,oldName,description,parentCategoryId,variables,domain).isSuccessful()) return "browseProjects";
		return null;
	}
	
	public boolean isRenderDomain()
	{
		// Domain selection is shown only outside agent mode and only when DomainAPI reports a
		// multi-domain environment.
		return !AdminClientUIUtilities.isAgentMode() && DomainAPI.isMultiDomainEnvironment();
	}
	
	public static String getBundleString(String s)
	{
		// The bundle is looked up on every call in the current UI language; a missing key makes
		// getString throw MissingResourceException.
		ResourceBundle rb=ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.EditCategory",AdminClientUIUtilities.getCurrentLanguage());
		return rb.getString(s);
	}

}
