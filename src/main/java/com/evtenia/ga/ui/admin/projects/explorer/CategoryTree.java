/*
 * Builds and drives the category ("folder") tree of the project browser as a PrimeFaces TreeNode
 * model, and handles its click, right-click, context-menu and resize events. The model is built
 * lazily on first access: all categories the user may see are fetched once into a map keyed by id,
 * then rendered depth-first from each domain root, hiding leaf folders the user cannot use.
 * Selection goes through updateSelectedCategory, which keeps the user preference, the session's
 * current category and path, and the node's selected state in step. The context-menu actions act
 * on the node stored by rightClickNode, so that event must come before them.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.prefs.CategoryTreePreferences;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.primefaces.event.NodeSelectEvent;
import org.primefaces.extensions.event.ResizeEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryTree implements Serializable {

	private static final long serialVersionUID = 8240467901649854726L;
	// --------------------------- Static Variables ----------------------

	private static final Logger LOGGER = LoggerFactory.getLogger(CategoryTree.class);
	// --------------------------- Member Variables ----------------------
	private TreeNode model = null;
	/**
	 * Node currently marked selected; it is cleared before another node is marked, so at most one
	 * node carries the selection.
	 */
	private CategoryTreeNode selectedNode = null;
	/**
	 * Category of the last right-clicked node; every is*Allowed check returns false while it is
	 * null.
	 */
	private CategoryVO rightClickedCategory = null;
	/**
	 * Node from the last rightClickNode event; the folder actions pass it to
	 * updateSelectedCategory.
	 */
	private CategoryTreeNode rightClickedNode = null;
	private CategoryTreePreferences preferences = null;			
	/**
	 * All categories visible to the user, by id; filled at the start of initializeModel and set
	 * back to null at its end, so loadChildren only works during the build.
	 */
	private Map<Integer, CategoryVO> cachedCategories = null;
	/**
	 * In agent mode a single-element list holding the console's domain, otherwise the domains
	 * selected by the user.
	 */
	private List<DomainVO> domains = null;
	/**
	 * Non-null only in agent mode; several methods use a null check on it to tell the two modes
	 * apart.
	 */
	private AgentConsoleSession console = null;
	
	// --------------------------- Constructor ----------------------
	public CategoryTree() {
		// The stored category id and pane width are read from and written back to these per-user
		// preferences.
		this.preferences = AdminClientUIUtilities.getUserPreferences().getCategoryTreePreferences();
		
		if(AdminClientUIUtilities.isAgentMode()) {
			console = AdminClientUIUtilities.getAgentConsole();
			domains = new ArrayList(1);
			domains.add(console.getDomain());
		}
		else
			domains = AdminClientUIUtilities.getSelectedDomains();		
	}

	// --------------------------- Property Getter and Setter -----------------
	public TreeNode getModel() {
		// The tree is built on the first request and reused afterwards.
		if (this.model == null)
			initializeModel();
		return model;
	}

	private void initializeModel() {		
		this.model = new DefaultTreeNode();
		this.model.setExpanded(true);
		
		try {	
			
			// Outside agent mode these stay 0 and are passed as such to getAllPermissions.
			int agentId = 0, agentGroupId = 0, rootCategoryId = 0;			
			if(console != null) {
				rootCategoryId = console.getRootCategory().getId();
				agentId = console.getAgentId();
				agentGroupId = console.getAgentGroupId();
			}	
			
			this.cachedCategories = CategoryAPI.getAllPermissions(AdminClientUIUtilities.getAdminUserSession(),domains,agentId,agentGroupId);
		
			int categoryIdElement = preferences.getCategoryIdElement();
			CategoryVO category = this.cachedCategories.get(categoryIdElement);

			boolean setCurrentCategory = false;
			// The stored category is replaced by a root when no id is stored (0), the id is not in
			// the visible map, or access to it is denied.
			if (categoryIdElement == 0 || category == null || !hasPermissions(category) )
				setCurrentCategory = true;
			else {
				// Outside agent mode the stored category must also belong to one of the loaded
				// domains.
				if( console == null ) {
					boolean found = false;
					for(DomainVO domain : domains) {
						if(domain.getId() == category.getDomainId()) {
							found = true;
							break;
						}							
					}		
					if(!found)
						setCurrentCategory = true;
				}
			}			
			
			//it is possible that several domains will be loaded (the user has permission for
			//each of them)
			//if a new category has to be selected, the root of the first domain is used
			if( console == null ) {			
				// Each domain root is rendered, but only the first call can select, because a
				// non-null result resets the flag; e.g. with no stored id and domains A and B, A's
				// root is selected and becomes the current category, and B is rendered unselected.
				for(DomainVO domain : domains) {
					CategoryVO loaded = loadCategory(setCurrentCategory,domain.getRootCategory(), categoryIdElement);
					if(loaded != null) {
						setCurrentCategory = false; 
						category = loaded;
					}
				}
			}
			else {
				// In agent mode only the console's root category is rendered.
				CategoryVO rootCat = loadCategory(setCurrentCategory,rootCategoryId, categoryIdElement);
				if(rootCat!=null)
					category = rootCat;					
			}
			
			// The chosen category and its path are written to the session even when the stored one
			// was kept.
			updateSession(category);
			this.cachedCategories = null;
		} catch (DAOException e) {
			// On failure the error is logged and shown, and the model keeps whatever nodes were
			// added before it.
			CategoryTree.LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);		
		}		
	}
	
	/**
	 * Updates preference, session and selection, refreshes the project list for this request, and
	 * returns the outcome that navigates to the project browser.
	 */
	public String nodeClicked(CategoryTreeNode node) {
		updateSelectedCategory(node);		
		//refresh the form backing bean
		this.refreshProjectListForm();
		return "browseProjects";		
	}

	/**
	 * Category lookups elsewhere read these two session attributes; if the path lookup fails it is
	 * only logged, and the category attribute is already set.
	 */
	private void updateSession(CategoryVO category) {
		try {
			//keep the current category and category path in the session as they are frequently used
			UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey(), category);
			UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey(), 
					CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), category));
		} catch (DAOException e) {
			CategoryTree.LOGGER.error(e.getMessage(), e);
		}		
	}

	/**
	 * Fetches the category by id and renders its subtree; when selectCategory is true, selectedId
	 * is replaced with this category's id so that it is the node marked selected, and it is
	 * returned, otherwise null.
	 */
	private CategoryVO loadCategory(boolean selectCategory, int categoryId,
				int selectedId) throws DAOException {
		CategoryVO result = null;
		CategoryVO details = CategoryAPI.getDetails(categoryId);
		if (selectCategory) {
			result = details;
			selectedId = details.getId();
		}
		this.renderOnlyPermissibleNodes(this.model, details,selectedId);
		return result;
	}
	
	/**
	 * Recursive depth-first render: a node is attached under parentNode only if addNode accepts
	 * it, and only then are its children visited.
	 */
	public void renderOnlyPermissibleNodes(TreeNode parentNode,
			CategoryVO category, int selectedId) {
		List<CategoryVO> list = loadChildren(category);
		boolean isLeaf = list.size() == 0;
		String name = category.getName();
		if(category.isRootCategory()) {
			// Root labels show the domain name in a multi-domain environment outside agent mode,
			// otherwise the localized root text.
			if(DomainAPI.isMultiDomainEnvironment() && console == null)
				name = "/ ("+category.getDomain().getName() +")";
			else
				name = getBundleString("text.rootNode");			
		}

		CategoryTreeNode node = new CategoryTreeNode(category,name);		
		if(addNode(node,isLeaf)){			
			TreeNode treeNode = new DefaultTreeNode(node,parentNode);
			
			node.setNode(treeNode);
			// Marking the node also expands all its ancestors, so the selected folder is visible.
			if(category.getId() == selectedId){
				node.setSelected(true);
				selectedNode = node;
			}
			
			for(CategoryVO child : list)
				renderOnlyPermissibleNodes(treeNode, child,selectedId);			
		}		
	}
	
	/**
	 * Decides visibility and records on the node whether the user has access to its category.
	 */
	private boolean addNode(CategoryTreeNode node,boolean isLeaf) {
		boolean hasPermissions = this.hasPermissions(node.getCategory());		
		if(!isLeaf){
			//folders with children are always displayed, since they
			//may contain other folders that are accessible
			node.setHasPermissions(hasPermissions);
			return true;
		}		
		
		// Leaf folders without access are still listed for users holding the manage-permissions
		// action.
		if (AdminClientUIUtilities.doesUserHaveAction(
				IAMAction.PROJECTCATEGORIES_MANAGE_PERMISSIONS)) {
			//leaf nodes are displayed to users who are allowed to manage permissions
			node.setHasPermissions(hasPermissions);						
			return true;
		}
		
		if(hasPermissions) {
			node.setHasPermissions(true);
			return true;				
		}	
		
		// A leaf without access, shown to a user without that action, is left out of the tree.
		return false;	
	}
	
	public boolean hasPermissions(CategoryVO category) {
		return AdminClientUIUtilities.isCategoryAccessAllowed(category);
	}

	/**
	 * Scans the whole cached map for categories whose parent is this category, skipping roots, so
	 * a root is never listed as a child.
	 */
	public List<CategoryVO> loadChildren(CategoryVO category) {
		List<CategoryVO> list = new ArrayList(1);
		
		for(CategoryVO candidate : this.cachedCategories.values()) {
			if(candidate.getParent() == category.getId() && !candidate.isRootCategory()) {
				list.add(candidate);
			}
		}		
		return list;
	}
	
	//--------------------------- Folder Functions ---------------------------------------
	
	private ProjectListForm getProjectListForm() {
		// Returns the request attribute as is, which is null when no form is in the request.
		return (ProjectListForm) UIUtilities.getRequest().getAttribute(
				"projectListForm");
	}
	
	private String refreshProjectListForm() {
		ProjectListForm projectListForm = this.getProjectListForm();
		if(projectListForm != null) {
			return projectListForm.refresh();
		}
		
		return null;
	}
	
	/**
	 * Removes the "categoryTree" session attribute; if the selected folder is no longer
	 * accessible, the first top-level node becomes the stored and current category before the
	 * project list is refreshed.
	 */
	public String refreshFolders() {
		UIUtilities.getSession().removeAttribute("categoryTree");
		if(selectedNode != null && !this.hasPermissions(selectedNode.getCategory())){
			//the selected node is no longer accessible, fall back to the first top-level node
			CategoryTreeNode data = (CategoryTreeNode) model.getChildren().get(0).getData();
			preferences.setCategoryIdElement(data.getId());
			updateSession(data.getCategory());
		}		
		return this.refreshProjectListForm();
	}
	

	/**
	 * Remembers the clicked node and tells the client through the renderMenu callback parameter
	 * whether any context-menu action is allowed, so an empty menu is not shown.
	 */
	public void rightClickNode(NodeSelectEvent event) {
		rightClickedNode = (CategoryTreeNode) event.getTreeNode().getData();
		if (rightClickedNode != null) {
			rightClickedCategory = rightClickedNode.getCategory();
			boolean renderMenu = 
				isCreateFolderAllowed() || 
				isDeleteFolderAllowed() || 
				isEditFolderAllowed() ||
				isExportFolderAllowed() || 
				isCategoryChangeHistoryAllowed() ||
				isManagePermissionsAllowed();
			UIUtilities.addCallbackParam("renderMenu", renderMenu);			
		}
	}
	
	public String editFolderPermissions() {
		updateSelectedCategory(rightClickedNode);
		
		CategoryPermissionsForm form = new CategoryPermissionsForm(rightClickedCategory);
		UIUtilities.getRequest().setAttribute("categoryPermissionsForm", form);
		return "categoryPermissions";
	}
	
	public boolean isCreateFolderAllowed() {
		// Creating a subfolder also requires the category's domain to be enabled.
		if (rightClickedCategory != null && this.isDomainEnabled()) {
			return AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_CREATE,
					rightClickedCategory) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
							rightClickedCategory.getDomain());					
		}
		
		return false;
	}

	private boolean isDomainEnabled() {		 
		return DomainAPI.getDomain(rightClickedCategory.getDomainId()).isEnabled();
	}
	
	public boolean isEditFolderAllowed() {
		if (rightClickedCategory != null) {
			return AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_EDIT,
					rightClickedCategory) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
							rightClickedCategory.getDomain());			
		}
		return false;
	}
	
	public boolean isDeleteFolderAllowed() {
		if (rightClickedCategory != null) {
			// A root category can never be deleted.
			return !rightClickedCategory.isRootCategory() &&
					AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_DELETE,
							rightClickedCategory)  && 
							AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
									rightClickedCategory.getDomain());
		}
		return false;
	}
	
	public boolean isExportFolderAllowed() {
		if (rightClickedCategory != null) {
			return AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_EXPORT,
					rightClickedCategory)  && 
					AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
							rightClickedCategory.getDomain());			
		}
		return false;
	}
	
	public boolean isCategoryChangeHistoryAllowed() {
		if (rightClickedCategory != null) {
			return AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_MANAGE,
					rightClickedCategory)  && 
					AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
							rightClickedCategory.getDomain());			
		}
		return false;
	}

	public boolean isManagePermissionsAllowed() {
		// In agent mode permissions cannot be managed; because && binds tighter than ||, the check
		// passes with the category permission action plus domain manage action, or with the domain
		// manage-permissions action alone.
		if (rightClickedCategory != null && console == null) {
			
			return (AdminClientUIUtilities.doesUserHaveCategoryAction( IAMAction.PROJECTCATEGORIES_PERMISSIONS,
					rightClickedCategory)) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE,
							rightClickedCategory.getDomain()) 
							|| AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE_PERMISSIONS,									
									rightClickedCategory.getDomainId());
		}
		return false;
	}



	public String deleteCategory() {
		
		// The id is read before the delete so it can be compared with the current category
		// afterwards; the preference is updated only when the delete succeeds.
		int id = rightClickedCategory.getId();
		if (AdminClientProjectActions.deleteCategory(rightClickedCategory).isSuccessful())
			updateCategoryPrefs(id);

		return "browseProjects";
	}

	/**
	 * If the deleted category was the current one in the session, the stored preference moves to
	 * its parent.
	 */
	private void updateCategoryPrefs(int deletedId) {
		CategoryVO attribute = (CategoryVO) UIUtilities.getSession().getAttribute
						(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		
		if(deletedId == attribute.getId())
			preferences.setCategoryIdElement(attribute.getParent()); 
	
	}
	
	/**
	 * The previous node is deselected before the new one is marked; the parameter shadows the
	 * field of the same name.
	 */
	private void updateSelectedCategory(CategoryTreeNode selectedNode) {
		CategoryVO category = selectedNode.getCategory();
		preferences.setCategoryIdElement(category.getId());

		if(this.selectedNode != null)
			this.selectedNode.setSelected(false);
		
		updateSession(category);
		selectedNode.setSelected(true);
		this.selectedNode = selectedNode;		
	}
	
	public String exportFolder() {
		updateSelectedCategory(rightClickedNode);
		
		ExportProjectsForm form = new ExportProjectsForm(rightClickedCategory);
		UIUtilities.getRequest().setAttribute("exportProjectsForm", form);
		
		return "exportProjects";
	}
	
	public String createFolder() {
		updateSelectedCategory(rightClickedNode);
		AddCategoryForm form = new AddCategoryForm(rightClickedCategory);
		UIUtilities.getRequest().setAttribute("addCategoryForm", form);

		return "addCategory";
	}

	public String editFolder() {
		updateSelectedCategory(rightClickedNode);
		EditCategoryForm form = new EditCategoryForm(rightClickedCategory);
		UIUtilities.getRequest().setAttribute("editCategoryForm", form);

		return "editCategory";
	}
	
	public void treeResized(ResizeEvent event) {
		// Only resizes of the "WestPane" component change the stored width.
		if ("WestPane".equals(event.getComponent().getId()))
			preferences.setWidth(event.getWidth());
	}

	public double getWidth() {
		return preferences.getWidth();
	}
	
	/**
	 * The bundle is looked up on each call in the user's current language.
	 */
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.CategoryTree",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
	
	public String showCategoryChanges() {
		updateSelectedCategory(rightClickedNode);
		// Reads back the session category that updateSelectedCategory has just set to the
		// right-clicked category.
		CategoryVO attribute = (CategoryVO) UIUtilities.getSession().
		getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		
		CategoryChangeHistoryForm form = new CategoryChangeHistoryForm(attribute);
		UIUtilities.getRequest().setAttribute("categoryChangeHistoryForm", form);
		
		return form.getNavigationRule();
	}	
}
