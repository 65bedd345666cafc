package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing form class for category permissions.
 */

public class CategoryPermissionsForm {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CategoryPermissionsForm.class);
	
	private CategoryVO category = null;							// category associated with the permissions
	private String categoryPath = null;							// path of the category
	private List<ProjectPermission> userPermissions = null;		// user permissions associated with the category
	private List<ProjectPermission> groupPermissions = null;	// group permissions associated with the category
	
	/**
	 * C'tor
	 * @param category Category associated with the permissions
	 */
	public CategoryPermissionsForm(CategoryVO category) {
		super();
		this.category = category;
		
		try {
			this.categoryPath = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), category);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the category
	 * @return the category
	 */
	public CategoryVO getCategory() {
		return this.category;
	}
	
	/**
	 * Returns the category path
	 * @return the category path
	 */
	public String getCategoryPath() {
		return this.categoryPath;
	}
	
	/**
	 * Returns the user permissions
	 * @return the user permissions
	 */
	public List<ProjectPermission> getUserPermissions() {
		if (this.userPermissions == null) {
			// After a load failure the list stays null, so each later access retries the load and
			// may add the error message again.
			loadUserPermissions();
		}
		return this.userPermissions;
	}
	
	/**
	 * Returns the group permissions
	 * @return the group permissions
	 */
	public List<ProjectPermission> getGroupPermissions() {
		if (this.groupPermissions == null) {
			loadGroupPermissions();
		}
		return this.groupPermissions;
	}
	
	/**
	 * Loads the user permissions
	 */
	private void loadUserPermissions() {
		try {
			this.userPermissions = CategoryAPI.getUserPermissions(this.category);
		}
		catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Loads the group permissions
	 */
	private void loadGroupPermissions() {
		try {
			this.groupPermissions = CategoryAPI.getGroupPermissions(this.category);
		}
		catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Saves the permissions.
	 * @return outcome for determining the next page.
	 */
	public String save() {
		return save(false);
	}
	
	/**
	 * Saves the permissions and applies them to the sub-categories.
	 * @return outcome for determining the next page.
	 */
	public String saveAndApplyToSubCategories() {
		return save(true);
	}
	
	/**
	 * Saves the permissions
	 * @param applyToSubCategories whether or not the permissions should be applied to sub-categories. 
	 * @return outcome for determining the next page.
	 */
	private String save(boolean applyToSubCategories) {
		String outcome = "categoryPermissions";
		
		try {
			// The lists edited on the page are saved as they are; if they were never loaded they
			// are still null here.
			CategoryAPI.savePermissions(AdminClientUIUtilities.getAdminUserSession(), this.category, this.userPermissions, this.groupPermissions, applyToSubCategories, false);
			String key = null;
			if (applyToSubCategories) {
				key = "permissions.info.permissionsUpdatedRecursively";
			}
			else {
				key = "permissions.info.permissionsUpdated";
			}
			UIUtilities.addInfo(getBundleString(key));
			
			// reload the permissions
			loadUserPermissions();
			loadGroupPermissions();
			// The cached tree is removed only on success, so it is rebuilt on the next view.
			UIUtilities.getSession().removeAttribute("categoryTree");
		}
		catch (DAOException e) {
			// Errors keep the same outcome, so the user stays on the permissions page and sees the
			// message.
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		
		return outcome;
	}
	
	/**
	 * Clears the permissions
	 * @return outcome for determining the next page.
	 */
	public String clearPermissions() {
		String outcome = "categoryPermissions";
		
		try {
			// Only the entries currently loaded on this form are passed in for removal.
			CategoryAPI.clearPermissions(AdminClientUIUtilities.getAdminUserSession(), this.category, this.userPermissions, this.groupPermissions);
			UIUtilities.addInfo(getBundleString("permissions.info.allRemoved"));
			
			// reload the permissions
			loadUserPermissions();
			loadGroupPermissions();
			UIUtilities.getSession().removeAttribute("categoryTree");
		}
		catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}

		return outcome;
	}
	
	/**
	 * Adds the permissions for specific users/groups.
	 * @return outcome for determining the next page.
	 */
	public String addPermissions() {
		// render the add permissions page
		AddCategoryPermissionsForm form = new AddCategoryPermissionsForm(this.category);
		// The new form is passed through the request, so it exists only for the page that renders
		// next.
		UIUtilities.getRequest().setAttribute("addCategoryPermissionsForm", form);
		return "addCategoryPermissions";
	}
	
	
	/**
	 * Utility method for getting strings from the resource bundle.
	 * @param key Key to use for looking up the resource.
	 * @return String containing the resource.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.CategoryPermissions", SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
}
