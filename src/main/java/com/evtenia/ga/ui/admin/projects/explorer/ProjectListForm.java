/*
 * Backs the project browser page for the category stored in the session. It loads that category's
 * projects into a table model and answers the page's many render and permission questions. It also
 * turns the user's row or checkbox selection into actions such as view, edit, run, submit, delete,
 * export, copy, move and promote. Most actions check permissions again, then hand the work to a
 * project API or to a follow-up form placed in the request, and then call resetSelectionAndModel
 * so the next render reloads the list. Per-row permission answers are kept in a map that
 * loadProjects recreates, and the sort choice is read from and written back to the user's list
 * preferences.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.CategoryTreePreferences;
import com.evtenia.dpa.prefs.ProjectListPreferences;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectAlreadyLockedException;
import com.evtenia.ga.projects.ProjectExporter;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.admin.projects.designer.AgentProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.designer.DefaultProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.designer.ProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.search.SearchProjectsForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A managed bean that acts as a form and controller for the Browse Projects JSF View
 * </p>
 */
public class ProjectListForm implements Serializable{
	private static final long serialVersionUID = -373513297215529792L;

	/**
	 * The logger instance
	 */
	private static Logger LOGGER=LoggerFactory.getLogger(ProjectListForm.class);
	
	/**
	 * Keys into cachedPermissions; each names one cached answer rather than an IAM action, and
	 * isCheckboxDisabled and isMoreActionsRendered store their combined answers under their own
	 * keys so the combination is not worked out again.
	 */
	private static final String EXECUTE_PERM="EXECUTE";
	private static final String EDIT_PERM="EDIT";
	private static final String COPY_PERM="COPY";
	private static final String MOVE_PERM="MOVE";
	private static final String DELETE_PERM="DELETE";
	private static final String VIEW_PERM="VIEW";
	private static final String CHANGE_HISTORY_PERM="CHANGE_HISTORY";
	private static final String MORE_INFO_PERM="MORE_INFO";
	private static final String WHERE_USED_PERM="WHERE_USED";
	private static final String EXPORT_PERM="EXPORT";
	private static final String PROMOTE_PERM="PROMOTE";
	private static final String PROJECT_HISTORY_PERM="PROJECT_HISTORY_PERM";
	private static final String CHECKBOX_DISABLED_PERM="CHECKBOX_DISABLED";
	private static final String MORE_ACTIONS_PERM="MORE_ACTIONS";
	
	/**
	 * The data model for the data table on the view
	 */
	private ProjectDataModel projectDataModel=null;
	
	/**
	 * The selected projects from the table in the view
	 */
	private ProjectVO[] selectedProjects=null;
	
	/**
	 * The jobNumber to use in viewing the data.
	 */
	private long jobNumber=0L;
	
	/**
	 * The currently selected ProjectVO from the data table
	 */
	private ProjectVO selectedProject=null;
	
	/**
	 * Indicates whether or not the selectedProject is locked
	 */
	private boolean locked=false;
	
	/**
	 * The currently selected sort column
	 */
	private SortColumn sortColumn=null;
	
	/**
	 * The currently selected sort order
	 */
	private SortOrder sortOrder=null;	
	
	/**
	 * the categoryTreePreferences instance	
	 */
	private CategoryTreePreferences categoryTreePreferences=null;
	
	/**
	 * the projectListPreferences instance
	 */
	private ProjectListPreferences projectListPreferences=null;	
	
	/**
	 * Optional name filter passed to ProjectAPI.getProjects by loadProjects; refresh sets it back
	 * to null while filter keeps it, so the two differ only in whether the filter survives the
	 * reload.
	 */
	private String projectNameFilter=null;
	
	/**
	 * cache of the action permissions, keyed by permission name
	 */
	private Map<String, Boolean> cachedPermissions=null;

	/**
	 * Constructor
	 */
	public ProjectListForm(){
		
		/**
		 * Initialize preferences
		 */
		UserPreferences userPreferences=AdminClientUIUtilities.getUserPreferences();
		// Both preference objects are kept so that onSort and deleteCategory can write the user's
		// choices back to them later.
		categoryTreePreferences=userPreferences.getCategoryTreePreferences();
		projectListPreferences=userPreferences.getProjectListPreferences();
		// The stored sort column is matched against each SortColumn label ignoring case, e.g.
		// "MODIFIED_ON" gives MOD_DATE; an unknown value makes SortColumn.parse throw
		// IllegalArgumentException, so the bean cannot be built with an unrecognised preference.
		sortColumn=SortColumn.parse(projectListPreferences.getSortColumnElement());
		sortOrder=SortOrder.parse(projectListPreferences.getSortOrderElement());		
	}
	
	/**
	 * Lazy loads the data model
	 * 
	 * @return The data model
	 */
	public ProjectDataModel getProjectDataModel(){
		// The model stays null until the first render and after any action that calls
		// resetSelectionAndModel, so the list is fetched again the next time the page asks for it.
		// If loadProjects finds no session or no current category it leaves the model null and
		// this returns null.
		if (projectDataModel==null)
			loadProjects();
		return projectDataModel;
	}
	
	/**
	 * Running needs the execute action on the project itself plus the execute action on project
	 * categories in the project's domain. The answer is cached under EXECUTE_PERM, a key that
	 * holds no project id, so once computed it is returned for every row until loadProjects
	 * creates a new map. A null project gives false and is not cached.
	 */
	public boolean isExecuteAllowed(ProjectVO project)
	{
		if (project!=null){
			Boolean cacheValue=checkPermission(EXECUTE_PERM);
			// A stored false is a non-null Boolean, so denied answers are cached too; only a key
			// never computed since the last reload yields null here.
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_EXECUTE,project.getDomain());
				putPermission(EXECUTE_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Shows the unauthorized message exactly when isListRendered and isFilterProjectsRendered are
	 * false, since all three ask the same category-access question.
	 */
	public boolean isUnauthorizedErrorRendered()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		return !AdminClientUIUtilities.isCategoryAccessAllowed(category);
	}
	
	/**
	 * Creating a project needs three things at once: the current domain enabled, the create action
	 * in the current category, and the manage action on project categories in that domain. The
	 * category is read from the session on every call, so the answer follows the tree selection.
	 */
	public boolean getRenderCreateProjectLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		if (isDomainEnabled() && AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_CREATE) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain))
			return true;
		else
			return false;
	}
	
	/**
	 * Import shares the create rule, so importProject and its link agree; changing the create rule
	 * changes import too.
	 */
	public boolean getRenderImportProjectLink()
	{
		return getRenderCreateProjectLink();
	}
	
	/**
	 * Unlike folder creation, folder export does not require the domain to be enabled.
	 */
	public boolean getRenderExportFolderLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		
		if(AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTCATEGORIES_EXPORT) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain))
			return true;
		else
			return false;
	}	
	
	/**
	 * True in either of two cases. The first is outside agent mode, with the category-permissions
	 * action plus manage rights in the domain. The second is the manage-permissions action in the
	 * current category's domain, looked up by domain id, and this case holds in agent mode as
	 * well.
	 */
	public boolean getRenderManagePermissionsLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		return ((!AdminClientUIUtilities.isAgentMode() && 
					AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTCATEGORIES_PERMISSIONS) &&
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain)) || 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_MANAGE_PERMISSIONS,
							((CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey())).getDomainId()));
	}

	/**
	 * The folder menu appears when at least one of its six links would; evaluation stops at the
	 * first true one, so later lookups run only when earlier ones are false.
	 */
	public boolean isRenderFolderMenu(){
		return getRenderCreateFolderLink()||getRenderEditFolderLink()||getRenderDeleteFolderLink()||getRenderExportFolderLink()||getRenderCategoryChangeHistoryLink() || getRenderManagePermissionsLink();
	}

	/**
	 * Same three conditions as creating a project, but with the category-create action in place of
	 * the project-create action.
	 */
	public boolean getRenderCreateFolderLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		if (isDomainEnabled() && AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTCATEGORIES_CREATE) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain))
			return true;
		else
			return false;
	}
	

	/**
	 * No domain-enabled check here, so a folder in a disabled domain can still be edited by a user
	 * holding both actions.
	 */
	public boolean getRenderEditFolderLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		if (AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTCATEGORIES_EDIT) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain))
			return true;
		else
			return false;
	}

	/**
	 * The root category can never be deleted whatever the user's rights; deleteCategory uses this
	 * same method as its guard.
	 */
	public boolean getRenderDeleteFolderLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		if (!category.isRootCategory() && 
				AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTCATEGORIES_DELETE) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domain))
			return true;
		else
			return false;
	}
	
	/**
	 * Requires only an enabled domain and manage rights in it; showCategoryChanges uses it as its
	 * guard.
	 */
	public boolean getRenderCategoryChangeHistoryLink()
	{
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		if (isDomainEnabled() && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(
						IAMAction.PROJECTCATEGORIES_MANAGE,
						domain))
			return true;
		else
			return false;
	}
	

	
	/**
	 * Edit needs the edit action on the project and manage rights in its domain, the same rule
	 * editProject enforces when the action runs.
	 */
	public boolean isEditAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(EDIT_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(EDIT_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Copying needs view rights on the source project and the general create action, plus manage
	 * rights in the project's domain; moveOrCopyOneProject applies the same rule when a copy is
	 * started.
	 */
	public boolean isCopyAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(COPY_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_CREATE)  && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(COPY_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Move needs the move action on the project and manage rights in its domain.
	 */
	public boolean isMoveAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(MOVE_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_MOVE,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(MOVE_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Same rule that deleteProject(ProjectVO) checks again before each individual deletion.
	 */
	public boolean isDeleteAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(DELETE_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_DELETE,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(DELETE_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * The view-only action grants viewing on its own, without any domain rights; otherwise both
	 * view on the project and manage in its domain are needed. viewProject enforces the same rule.
	 */
	public boolean isViewAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(VIEW_PERM);
			if (cacheValue==null){
				cacheValue=(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain())) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY);
				putPermission(VIEW_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Same rule as isViewAllowed but cached separately under CHANGE_HISTORY_PERM; showChanges
	 * repeats the check when invoked.
	 */
	public boolean isChangeHistoryAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(CHANGE_HISTORY_PERM);
			if (cacheValue==null){
				cacheValue=(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain())) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY);
				putPermission(CHANGE_HISTORY_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Needs no domain rights: view on the project or the view-only action is enough.
	 */
	public boolean isMoreInfoAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(MORE_INFO_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY);
				putPermission(MORE_INFO_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}

	/**
	 * Never allowed in agent mode; otherwise the same rule as isMoreInfoAllowed. whereUsed repeats
	 * this check.
	 */
	public boolean isWhereUsedAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(WHERE_USED_PERM);
			if (cacheValue==null){
				cacheValue=!AdminClientUIUtilities.isAgentMode() &&
					(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY));
				putPermission(WHERE_USED_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Export needs the export action on the project and manage rights in its domain, matching the
	 * checks in exportProject and exportProjects.
	 */
	public boolean isExportAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(EXPORT_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXPORT,new ProjectVO[]{project}) && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(EXPORT_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * In agent mode this returns false before the cache is read, so nothing is stored under
	 * PROMOTE_PERM there.
	 */
	public boolean isPromoteAllowed(ProjectVO project){
		if (!AdminClientUIUtilities.isAgentMode() && project!=null){
			Boolean cacheValue=checkPermission(PROMOTE_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_PROMOTE,new ProjectVO[]{project}) && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain());
				putPermission(PROMOTE_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Same condition as isMoreInfoAllowed, kept under its own key.
	 */
	public boolean isProjectHistoryAllowed(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(PROJECT_HISTORY_PERM);
			if (cacheValue==null){
				cacheValue=AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{project}) ||
					AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY);
				putPermission(PROJECT_HISTORY_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * The row checkbox is disabled only when none of the six bulk actions (copy, move, promote,
	 * export, execute, delete) is allowed; e.g. a user who may only view gets true. Each call
	 * below also fills its own cache entry as a side effect.
	 */
	public boolean isCheckboxDisabled(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(CHECKBOX_DISABLED_PERM);
			if (cacheValue==null){
				cacheValue=!isCopyAllowed(project) && !isMoveAllowed(project) && !isPromoteAllowed(project) &&!isExportAllowed(project) &&!isExecuteAllowed(project) && !isDeleteAllowed(project);
				putPermission(CHECKBOX_DISABLED_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * Shows the row's action menu if any of the twelve row checks passes; the chain stops at the
	 * first true answer, so later checks may stay uncached.
	 */
	public boolean isMoreActionsRendered(ProjectVO project){
		if (project!=null){
			Boolean cacheValue=checkPermission(MORE_ACTIONS_PERM);
			if (cacheValue==null){
				cacheValue=isEditAllowed(project) ||
					isCopyAllowed(project) || isMoveAllowed(project) || isDeleteAllowed(project) ||
					isViewAllowed(project) || isChangeHistoryAllowed(project) || isMoreInfoAllowed(project) || isWhereUsedAllowed(project)
					|| isExportAllowed(project) || isPromoteAllowed(project) || isExecuteAllowed(project) || isProjectHistoryAllowed(project);
				putPermission(MORE_ACTIONS_PERM, cacheValue);
			}
			return cacheValue;
		}
		return false;
	}
	
	/**
	 * The bulk buttons decide from the first selected project only; the bulk actions themselves
	 * check the selection more widely when run.
	 */
	public boolean isCopyProjectsAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isCopyAllowed(selectedProjects[0]);
		return false;
	}
	
	public boolean isMoveProjectsAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isMoveAllowed(selectedProjects[0]);
		return false;
	}
	
	public boolean isPromoteProjectsAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isPromoteAllowed(selectedProjects[0]);
		return false;
	}
	
	public boolean isExportProjectsAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isExportAllowed(selectedProjects[0]);
		return false;
	}
	
	/**
	 * This no-argument overload serves the bulk run button and is separate from the per-row
	 * isExecuteAllowed(ProjectVO).
	 */
	public boolean isExecuteAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isExecuteAllowed(selectedProjects[0]);
		return false;
	}
	
	public boolean isDeleteProjectsAllowed(){
		if (selectedProjects!=null && selectedProjects.length>0)
			return isDeleteAllowed(selectedProjects[0]);
		return false;
	}

	/**
	 * Search needs non-agent mode, access to the current category and the manage action held in
	 * general rather than in a domain; searchProjects checks it again.
	 */
	public boolean getRenderSearchProjects()
	{
		CategoryVO cat=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		if (!AdminClientUIUtilities.isAgentMode() && AdminClientUIUtilities.isCategoryAccessAllowed(cat) &&
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTCATEGORIES_MANAGE)) 
			return true;
		else
			return false;
	}
	
	public boolean isFilterProjectsRendered(){
		return AdminClientUIUtilities.isCategoryAccessAllowed((CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey()));
	}
	
	public boolean isListRendered(){
		return AdminClientUIUtilities.isCategoryAccessAllowed((CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey()));
	}

	/**
	 * @return true if the selected project is locked
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * The action processor for the search project action link
	 * 
	 * @return A navigation result
	 */
	public String searchProjects(){
		// The render check is repeated here so the action is refused even when it is invoked
		// without the link being shown.
		if (!getRenderSearchProjects()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		SearchProjectsForm spf=new SearchProjectsForm();
		// Follow-up forms are handed over as request attributes under the name the next view looks
		// up, and the returned outcome selects that view.
		UIUtilities.getRequest().setAttribute("searchProjectsForm", spf);
		// Clears the selection and drops the model so that returning to the list reloads it.
		resetSelectionAndModel();
		return "searchProjects";
	}
	
	/**
	 * The action processor for the refresh (navigate back) action link
	 * 
	 * @return A navigation result
	 */
	public String refresh(){
		// Unlike filter, refresh drops the name filter before reloading, so the full list of the
		// category comes back.
		projectNameFilter=null;
		loadProjects();
		selectedProject=null;
		selectedProjects=null;
		locked=false;
		return "browseProjects";
	}
	
	/**
	 * The event handler for a click on a row in the data table.
	 * 
	 * @param event The action event
	 */
	public void rowClicked(ActionEvent event){
		// Stores the clicked row's object as the single-project selection that the per-project
		// actions work on.
		selectedProject=(ProjectVO)TableUtilities.getSelectedRowObject(event);
	}
	
	/**
	 * The action processor for the show project info command
	 * 
	 * @return A navigation result
	 */
	public String showProjectInfo(){	
		if (!checkSelectedProject())
			return null;
		
		// Info needs view on the project or the view-only action; no domain rights are required,
		// matching isMoreInfoAllowed.
		if (!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW, new ProjectVO[]{selectedProject}) && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY))
		{
			
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		//Get the selected project and set in form
		try{
			ViewProjectInfoForm vpif=new ViewProjectInfoForm();
			// The form gets full details fetched from the API rather than the row object; a
			// DAOException from the fetch leaves the user on this page with the error shown.
			vpif.setProjectVO(ProjectAPI.getDetails(selectedProject));
			vpif.setCategory(ProjectUIUtilities.getCurrentProjectFolder());
			UIUtilities.getRequest().setAttribute("viewProjectInfoForm",vpif);
			resetSelectionAndModel();
			return "viewProjectInfo";
		}
		catch (DAOException de){
			UIUtilities.addError(de);
		}
		return null;
	}
	
	public String showChanges(){
		if(!checkSelectedProject())
			return null;
		
		// Access is refused only when both routes fail: view on the project with manage rights in
		// its domain, or the view-only action.
		if(!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{selectedProject}) || 
				!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,selectedProject.getDomain()))
			if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY)){
				UIUtilities.addError(CommonAdminMessages.getUIString(
						"error.unauthorized",
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}		
		try{
			ProjectChangeHistoryForm pchf=new ProjectChangeHistoryForm(selectedProject);
			UIUtilities.getRequest().setAttribute("projectChangeHistoryForm",pchf);
			// Restoring earlier versions is offered only to users who could also edit the project.
			if(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT,new ProjectVO[]{selectedProject}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,selectedProject.getDomain()))
				pchf.setRestorePermission(true);
			resetSelectionAndModel();
			// The outcome comes from the form itself; any failure, unchecked ones included, is
			// logged and shown, and null keeps the current view.
			return pchf.getNavigationReturnOutcome();
			
		}
	    catch(Throwable ex){
	    	LOGGER.error(ex.getMessage(), ex);
	    	UIUtilities.addError(ex);
	    }
		return null;
	}
	
	public String showCategoryChanges(){
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		if (!getRenderCategoryChangeHistoryLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		// The history form is built for the current category from the session, not for a selected
		// project.
		CategoryChangeHistoryForm pchf=new CategoryChangeHistoryForm(category);
		UIUtilities.getRequest().setAttribute("categoryChangeHistoryForm", pchf);
		resetSelectionAndModel();
		return pchf.getNavigationRule();
	}
	
	/**
	 * The action processor for the view project command
	 * 
	 * @return A navigation result
	 */
	public String viewProject(){	
		if (!checkSelectedProject())
			return null;
		
		// Same rule as isViewAllowed: view on the project with manage rights in its domain, or the
		// view-only action alone.
		if (!(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW, new ProjectVO[]{selectedProject}) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, selectedProject.getDomain())) 
				&& !AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		try{
			Project project=null;
			// The file location is computed in both modes because its absolute path is passed to
			// the compiler even when the XML comes from the API by id.
			File file=ProjectUIUtilities.computeProjectAbsoluteLocation(
					selectedProject.getName());
			String xml=null;
			// Outside agent mode the XML is read from the project file on disk, after
			// validateProjectFile has confirmed it exists, is a plain file and is readable; in
			// agent mode it is fetched by project id.
			if (!AdminClientUIUtilities.isAgentMode()){
				if (!validateProjectFile(file)){
					return null;
				}
				xml=ProjectAPI.getProjectXML(file);
			}
			else{
				xml=ProjectAPI.getProjectXML(selectedProject.getId());
			}
					
			// A design-time compiler for the project's agent, agent group and domain, the current
			// user and the current language turns the XML into a Project. Compile errors do not
			// stop the view; they are shown as messages after viewing starts.
			com.evtenia.ga.projects.compiler.Compiler compiler =CompilerFactory.getCompiler(
					CompilerType.DESIGN,
					selectedProject.getAgentId(),
					selectedProject.getAgentGroupId(),
					AdminClientUIUtilities.getCurrentPrincipal().getId(), 
					selectedProject.getDomain(),
					AdminClientUIUtilities.getCurrentLanguage());
			project=compiler.compile(xml, file.getAbsolutePath());
			
			ProjectUIUtilities.startProjectViewing(project, selectedProject.getId(), null, null);
			for(Message me:compiler.getErrors())
				UIUtilities.addError(me.getSummary());
			resetSelectionAndModel();
			return "viewProjectComponent";
		}
		catch (Throwable e){			
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		return null;
	}
	
	/**
	 * The action processor for the export project command
	 * 
	 * @return A navigation result
	 */

	public String exportProject() {
		if (!checkSelectedProject()) {
			return null;
		}
		// Export is refused unless the user has both the export action on the project and manage
		// rights in its domain.
		if (!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXPORT,
						new ProjectVO[] { selectedProject })
				|| !AdminClientUIUtilities.doesUserHaveActionInDomain(
						IAMAction.PROJECTCATEGORIES_MANAGE, selectedProject
								.getDomain())) {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		ProjectExporter pe = new ProjectExporter();
		CategoryVO currentCategory = (CategoryVO) UIUtilities.getSession().getAttribute(
				SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		// In agent mode the exporter also receives the agent console session.
		if (AdminClientUIUtilities.isAgentMode()) {
			pe.setAgentConsole(AdminClientUIUtilities.getAgentConsole());
		}
		pe.setCurrentCategory(currentCategory);
		pe.setProject(selectedProject);
		
		pe.setSession(UIUtilities.getSession());
		pe.setCurrentUser(AdminClientUIUtilities.getCurrentUserVO());
		// The outcome is null in every case, so the user stays on this page; exporter errors are
		// added as messages.
		pe.export();
		if (pe.hasError())
			UIUtilities.addMessages(pe.getErrors());
		return null;
	}

	public String exportProjects() {
		if (!checkSelectedProjects(this.selectedProjects)) {
			return null;
		}
		// The first selected project becomes the single selection so that a one-item selection can
		// go through exportProject unchanged.
		selectedProject=selectedProjects[0];
		if (selectedProjects.length==1)
			return exportProject();
		// Every selected project is checked; a single refusal rejects the whole export, so nothing
		// is exported.
		for(ProjectVO checked:selectedProjects)
		if (!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXPORT,
						new ProjectVO[] { checked })
				|| !AdminClientUIUtilities.doesUserHaveActionInDomain(
						IAMAction.PROJECTCATEGORIES_MANAGE, checked
								.getDomain())) {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		List<ProjectVO> projects=new ArrayList<ProjectVO>(selectedProjects.length);
		for(ProjectVO vo:selectedProjects)
			projects.add(vo);

		ProjectExporter pe = new ProjectExporter();
		CategoryVO currentCategory = (CategoryVO) UIUtilities.getSession().getAttribute(
				SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		if (AdminClientUIUtilities.isAgentMode()) {
			pe.setAgentConsole(AdminClientUIUtilities.getAgentConsole());
		}
		pe.setCurrentCategory(currentCategory);
		pe.setProjects(projects);
		pe.setSession(UIUtilities.getSession());
		pe.setCurrentUser(AdminClientUIUtilities.getCurrentUserVO());
		pe.export();
		if (pe.hasError())
			UIUtilities.addMessages(pe.getErrors());
		return null;
	}
	
	/**
	 * The action processor for the export folder command
	 * 
	 * @return A navigation result
	 */

	public String exportFolder() {
		// Folder export goes through its own form for the current category rather than exporting
		// here.
		if (!getRenderExportFolderLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		ExportProjectsForm epf=new ExportProjectsForm(category);
		UIUtilities.getRequest().setAttribute("exportProjectsForm", epf);
		return "exportProjects";
	}	
	
	/**
	 * The action processor for the edit project command
	 * 
	 * @return A navigation result
	 */	
	public String editProject(){
		if (!checkSelectedProject())
			return null;
		
		//check permissions
		if (!(AdminClientUIUtilities.doesUserHaveProjectAction(
				IAMAction.PROJECTS_EDIT,new ProjectVO[]{selectedProject}) && 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,selectedProject.getDomain()))){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}		
		// The project is locked for this HTTP session before its XML is read, so another user
		// opening it meets ProjectAlreadyLockedException.
		int projectId=selectedProject.getId();
		//Lock the project
		try{
			ProjectLocker pl=ProjectLocker.getInstance();
			pl.lockProject(projectId,UIUtilities.getSession());
		}
		catch (ProjectAlreadyLockedException palex){
			// Setting locked lets the page offer unlockProject; the message names the user
			// returned by the exception.
			locked=true;
			UIUtilities.addError(
					MessageFormat.format(
							getBundle().getString("error.projectLocked"),
							palex.getUser()));
			return null;
		}		
		try {
			Project project=null;
			File file=ProjectUIUtilities.computeProjectAbsoluteLocation(
					selectedProject.getName());
			String xml=null;
			if (!AdminClientUIUtilities.isAgentMode()){
				if (!validateProjectFile(file)){
					return null;
				}
				xml=ProjectAPI.getProjectXML(file);
			}
			else{
				xml=ProjectAPI.getProjectXML(projectId);
			}
					
			com.evtenia.ga.projects.compiler.Compiler compiler =CompilerFactory.getCompiler(CompilerType.DESIGN,
					selectedProject.getAgentId(),selectedProject.getAgentGroupId(),
					AdminClientUIUtilities.getCurrentPrincipal().getId(), 
					selectedProject.getDomain(),
					AdminClientUIUtilities.getCurrentLanguage());
			project=compiler.compile(xml, file.getAbsolutePath());
			// The compiled project gets the row's category id, and the project id is stored in the
			// session for the designer that follows.
			project.setCategoryId(selectedProject.getCategoryId());
			UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey(), projectId);			
			
			ProjectDesignerContext context=null;
			// The designer context depends on whether the compiled project reports agent mode, not
			// on the console's mode.
			if (project.isAgentMode())
				context=new AgentProjectDesignerContext();
			else
				context=new DefaultProjectDesignerContext();
			
			ProjectUIUtilities.startProjectEditing(project, false, 0, context);
			for(Message me:compiler.getErrors())
				UIUtilities.addError(me.getSummary());
			resetSelectionAndModel();
			return "configureProject";
		} catch (Throwable e) {			
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		return null;		
	}
	
	/**
	 * Sets the selected project.
	 * 
	 * @param project
	 */
	public void setProject(ProjectVO project){
		// Sets the single selection directly, for callers that choose a project without a row
		// click.
		selectedProject=project;
	}	
	
	/**
	 * The action processor for the delete project command
	 * 
	 * @return A navigation result
	 */
	public String deleteProject(){
		if (!checkSelectedProject())
			return null;

		int deleteCount = 0;
		// The count comes from ProjectAPI.delete, or is 0 when the user lacks rights or the delete
		// failed; the message receives it and the total 1, e.g. a refused delete gives the
		// arguments 0 and 1.
		deleteCount+=deleteProject(selectedProject);
		UIUtilities.addInfo(
				MessageFormat.format(
						getBundle().getString("info.projectsDeleted"),
						deleteCount,1));
		// The list is reloaded at once, which also creates a new permission cache; selectedProject
		// is left as it was.
		loadProjects();
		return null;
	}
	
	/**
	 * The action processor for the delete projects command
	 * 
	 * @return A navigation result
	 */
	public String deleteProjects(){
		if (!checkSelectedProjects(selectedProjects))
			return null;

		int deleteCount = 0;
		// Each project is deleted on its own, so failures are reported per project and do not stop
		// the rest; e.g. three selected with one refused, where each delete returns 1, gives the
		// arguments 2 and 3.
		List<ProjectVO> selected=Arrays.asList(selectedProjects);
		for(ProjectVO project:selected){
			deleteCount+=deleteProject(project);
		}
		UIUtilities.addInfo(
				MessageFormat.format(
						getBundle().getString("info.projectsDeleted"),
						deleteCount,selectedProjects.length));
		loadProjects();
		selectedProjects=null;
		return "browseProjects";
	}
	
	/**
	 * Deletes an individual project.
	 * 
	 * @param project
	 * @return the count returned by the delete, or 0 on failure
	 */
	private int deleteProject(ProjectVO project){
		// Rights are checked again for each project: the delete action on it and manage rights in
		// its domain; a refusal adds the unauthorized error and yields 0.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_DELETE,
					new ProjectVO[]{project}) &&
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_MANAGE,project.getDomain()))
		{
		try{
			File file=ProjectUIUtilities.computeProjectAbsoluteLocation(project.getName());
			// Removes the project together with its file at the computed location, using the admin
			// user session; validation, I/O and DAO failures are each shown and yield 0.
			return ProjectAPI.delete(
					AdminClientUIUtilities.getAdminUserSession(),
					project, 
					file);
		}
		catch (BasicValidationException be){
			UIUtilities.addError(be.getMessage());
		}
		catch (IOException ioex){
			UIUtilities.addError(ioex.getMessage());
		}
		catch (DAOException de){
			LOGGER.error(de.getMessage(), de);
			UIUtilities.addError(de);
		}
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));			
		return 0;
	}
	
	/**
	 * The action processor for the submit project command
	 * 
	 * @return A navigation result
	 */
	public String submitProject(){
		if (!checkSelectedProject())
			return null;

		// Submitting needs the execute action on the project and the execute action on project
		// categories in its domain; only success clears the selection and model.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,
					new ProjectVO[]{selectedProject}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_EXECUTE,
							selectedProject.getDomain())){
			submitProject(selectedProject);
			resetSelectionAndModel();
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
		return null;
	}
	
	/**
	 * The action processor for the submit projects command
	 * 
	 * @return A navigation result
	 */
	public String submitProjects(){
		if (!checkSelectedProjects(selectedProjects))
			return null;

		// The first project acts as a gate: if it is refused, nothing is submitted. Otherwise each
		// project is checked again, refused ones add an error, and the others are still submitted.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,
					new ProjectVO[]{selectedProjects[0]}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_EXECUTE,
							selectedProjects[0].getDomain())){
			for(ProjectVO project:selectedProjects)
				if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,
						new ProjectVO[]{project}) && 
						AdminClientUIUtilities.doesUserHaveActionInDomain(
								IAMAction.PROJECTCATEGORIES_EXECUTE,
								project.getDomain()))
					submitProject(project);
				else
					UIUtilities.addError(CommonAdminMessages.getUIString(
						"error.unauthorized",
						AdminClientUIUtilities.getCurrentLanguage()));
			resetSelectionAndModel();
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
		return null;
	}
	
	/**
	 * helper method for submit
	 * @param project
	 */
	private void submitProject(ProjectVO project){
		// The field is cleared here, while the job number obtained below stays in the local of the
		// same name and is used only for the messages.
		this.jobNumber=0L;
		
		String folderPath=ProjectUIUtilities.getCurrentProjectFolder();
		ProjectLocation projectLocation=new ProjectLocation(
				folderPath,
				project.getName(),
				project.getDomain());
		
		DefaultUserPrincipal principal = AdminClientUIUtilities.getCurrentPrincipal();
		com.evtenia.ga.projects.runtime.Runtime runtime=com.evtenia.ga.projects.runtime.Runtime.getInstance();
		long jobNumber=0L;
		boolean ba=false;
		// The run credentials are taken from the current principal's name, password and encrypted
		// secret key.
		RunUserInfo ri=new RunUserInfo( 
				principal.getName(), 
				principal.getPassword(), 
				principal.getEncryptedSecretKey(), 
				true);
		// Outside agent mode the runtime submits directly and returns the job number.
		if (!AdminClientUIUtilities.isAgentMode()) {
			jobNumber = runtime.submitProject(projectLocation, ri,
					0,
					5,
					5,
					null, 
					null,
					SubmitSourceType.ADMINISTRATOR, 
					principal.getId(), 
					-1, 
					principal.getName());
		} else {			
			AgentConsoleSession ac = AdminClientUIUtilities.getAgentConsole();
			// ba is set when the console session is not a single agent; the result is then
			// reported as successful and total job counts instead of one job number.
			if (!ac.isAgent()){
				ba=true;
			}
			try {
				CallAgentProjectResponse ca = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(
						projectLocation, 
						ri,
						5, 
						5, 
						null, 
						null, 
						SubmitSourceType.ADMINISTRATOR, 
						principal.getId(), 
						-1,
						principal.getName(),
						ac.getRootCategory().getId(),
						ac.getAgentId(),
						ac.getAgentGroupId(),
						JobRunMode.BATCH);

				// An exception carried in the response is rethrown so the catch below treats it
				// like any other failure and marks the job number as -1.
				if (ca.getException()!=null)
					throw ca.getException();
				if (ba)
					UIUtilities.addInfo(
							MessageFormat.format(
									getBundle().getString("info.projectSubmittedGroup"),
									ca.getSuccessfulJobs(),
									ca.getTotalJobs(),
									projectLocation));
				else
					jobNumber=ca.getExecutionId();
			} catch (Exception e) {
				jobNumber=-1;
			}
		}
		// For group submissions the counts message has already been shown. Otherwise -1 means
		// failure, and any other value is reported as the job number; String.valueOf turns 1234
		// into "1234", so MessageFormat does not print "1,234".
		if (!ba){
			if (jobNumber!=-1)
				UIUtilities.addInfo(
						MessageFormat.format(
								getBundle().getString("info.projectSubmitted"),
								projectLocation,
								String.valueOf(jobNumber)));
			else
				UIUtilities.addError(
						MessageFormat.format(
								getBundle().getString("error.projectSubmitted"),
								projectLocation));			
		}
	}
	
	/**
	 * Executes the selected project rather than submitting it; in agent mode the request uses the
	 * interactive run mode instead of batch. The resulting number is kept in the field so
	 * showJobLog can open its log.
	 */
	public String runProject(){
		if (!checkSelectedProject())
			return null;
		if (!(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,
					new ProjectVO[]{selectedProject}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_EXECUTE,
							selectedProject.getDomain()))){
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		String folderPath=ProjectUIUtilities.getCurrentProjectFolder();
		ProjectLocation projectLocation=new ProjectLocation(
				folderPath,
				selectedProject.getName(),
				selectedProject.getDomain());
		DefaultUserPrincipal principal = AdminClientUIUtilities.getCurrentPrincipal();
		long jobNumber=0L;
		RunUserInfo ri=new RunUserInfo( 
				principal.getName(), 
				principal.getPassword(), 
				principal.getEncryptedSecretKey(), 
				true);
		try{
			String executed=null;
			
			// ba marks an agent-group console, which reports counts rather than a job number.
			boolean ba=false;
			if (AdminClientUIUtilities.isAgentMode()){
				AgentConsoleSession ac = AdminClientUIUtilities.getAgentConsole();
				// For a single agent the message key is chosen before the call, so the success
				// message after the branch uses it with the execution id.
				if (ac.isAgent()){
					executed=getBundleString("info.projectExecuted");
				}
				else{
					ba=true;
				}
				CallAgentProjectResponse ca = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(
						projectLocation, 
						ri,
						5, 
						5, 
						null, 
						null, 
						SubmitSourceType.ADMINISTRATOR, 
						principal.getId(), 
						-1,
						principal.getName(),
						ac.getRootCategory().getId(),
						ac.getAgentId(),
						ac.getAgentGroupId(),
						JobRunMode.INTERACTIVE);

				if (ca.getException()!=null)
					throw ca.getException();
				if (ba){
					executed=getBundleString("info.projectExecutedGroup");					
					UIUtilities.addInfo(
							MessageFormat.format(
								executed,
								ca.getSuccessfulJobs(),
								ca.getTotalJobs(),
								projectLocation));
				}
				else
					jobNumber=ca.getExecutionId();
			}
			else{
				// Outside agent mode executeProject returns the job number directly.
				executed=getBundle().getString("info.projectExecuted");
				jobNumber=com.evtenia.ga.projects.runtime.Runtime.getInstance().executeProject(projectLocation, ri,
					5,
					5,
					null, 
					null,
					SubmitSourceType.ADMINISTRATOR, 
					principal.getId(), 
					-1, 
					principal.getName());
			}
			// For a group run the counts message has been shown already; otherwise the message
			// gets the location and the job number as plain text.
			if (!ba)
				UIUtilities.addInfo(MessageFormat.format(
					executed,
					projectLocation,
					String.valueOf(jobNumber)));
		}
		catch (JobFailedException jfe){
			// A failed job still has a number, which is shown and kept so that its job log can be
			// opened.
			UIUtilities.addError(
					MessageFormat.format(
						getBundle().getString("info.projectFailed"),
						projectLocation,
						String.valueOf(jfe.getJobNumber())));
			UIUtilities.addError(jfe);
			jobNumber=jfe.getJobNumber();
		}
		catch (DAOException de){
			// On a DAO failure the message shows whatever job number was reached, which is 0 if
			// the failure came before any number was returned.
			UIUtilities.addError(
					MessageFormat.format(
							getBundle().getString("info.projectFailed"),
							projectLocation,
							Long.valueOf(jobNumber)));
			UIUtilities.addError(de);
		}
		// Reloading resets the field jobNumber to 0, so the value is stored again right after.
		loadProjects();		
		this.jobNumber=jobNumber;
		return null;		
	}
	
	/**
	 * The action processor for the Show Job Log command
	 * 
	 * @return A navigation result
	 */
	public String showJobLog(){
		// Looks up the job by the stored number, which is 0 after any action that reset it. The
		// log view gets browseProjects as its caller so it can navigate back here.
		JobVO job=new JobVO();
		job.setId(jobNumber);
		try{
			job=JobAPI.getDetails(
					AdminClientUIUtilities.getAdminUserSession(), 
					job);
			JobLogForm jlf=new JobLogForm(job);	
			jlf.setCallerViewId("browseProjects");
			UIUtilities.getRequest().setAttribute("jobLogForm", jlf);
			return "jobLog";		
		}
		catch (DAOException de){
			UIUtilities.addError(de);
			LOGGER.error(de.getMessage(), de);
		}
		return null;
	}
	
	public String showProjectHistory(){
		// Allowed with view on the project and manage rights in its domain, or with the view-only
		// action alone, the same rule as showChanges.
		if(!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,new ProjectVO[]{selectedProject}) || 
				!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,selectedProject.getDomain()))
			if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY)){
				UIUtilities.addError(CommonAdminMessages.getUIString(
						"error.unauthorized",
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
		int projectID=selectedProject.getId();
		//go to execution history page
		try {
			ProjectExecutionHistoryForm pehf=new ProjectExecutionHistoryForm(projectID);
			UIUtilities.getRequest().setAttribute("projectExecutionHistoryForm", pehf);
			resetSelectionAndModel();
			return pehf.getNavigationRule();
		} catch (Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * A null or empty array fails with the no-selection message, and callers then return null and
	 * stay on the page.
	 */
	private boolean checkSelectedProjects(ProjectVO[] projects){
		if(projects == null || projects.length < 1){
			UIUtilities.addError(getBundleString("error.noProjectsSelected"));
			return false;
		}
		return true;
	}
	
	/**
	 * Per-project actions call this first; a null selection adds the same message as an empty bulk
	 * selection.
	 */
	private boolean checkSelectedProject(){
		if (selectedProject==null){
			UIUtilities.addError(getBundleString("error.noProjectsSelected"));
			return false;
		}
		return true;
	}
	
	/**
	 * The action processor for the Run with Parameters command
	 * 
	 * @return A navigation result
	 */
	public String runProjectWithParameters(){
		if (!checkSelectedProject())
			return null;

		// Rather than running now, this prepares a form so the user can enter parameters on the
		// executeProject view.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EXECUTE,
					new ProjectVO[]{selectedProject}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_EXECUTE,
							selectedProject.getDomain())){
			ExecuteProjectForm epf=new ExecuteProjectForm();
			epf.setProjectVO(selectedProject);
			UIUtilities.getRequest().setAttribute("executeProjectForm", epf);
			resetSelectionAndModel();
			return "executeProject";  //navigate to the executeProject view
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
		return null;
	}
	
	/**
	 * Action processor for Copy Project
	 * 
	 * @return A navigation rule
	 */
	public String copyProject(){
		return moveOrCopyOneProject(false);
	}
	
	/**
	 * Action processor for Copy Projects
	 * 
	 * @return A navigation rule
	 */
	public String copyProjects(){
		return moveOrCopyProjects(false);
	}
	
	/**
	 * Action processor for Move Project
	 * 
	 * @return A navigation rule
	 */
	public String moveProject(){
		return moveOrCopyOneProject(true);
	}
	
	public String moveProjects(){
		return moveOrCopyProjects(true);
	}
	
	private String moveOrCopyOneProject(boolean move){
		this.jobNumber=0L;
		if (!checkSelectedProject())
			return null;

		// A move needs the move action on the project, and a copy needs view on it plus the
		// general create action; both also need manage rights in the project's domain. E.g. with
		// move false, a user holding only the move action is refused.
		if (!((AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_MOVE,
					new ProjectVO[]{selectedProject}) && move) ||
				(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,
					new ProjectVO[]{selectedProject}) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_CREATE) && !move)) ||
				!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,
							selectedProject.getDomain()))
		{				
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		List<ProjectVO> projects=new ArrayList<ProjectVO>(1);
		projects.add(selectedProject);
		try{
			CopyProjectForm cpf=new CopyProjectForm(projects,move);	
			cpf.setSourceCategory(ProjectUIUtilities.getCurrentProjectFolder());
			// A copy starts with its destination set to the project's own category, while a move
			// leaves the destination for the user to choose.
			if (!move)
				cpf.setDestCategoryId(selectedProject.getCategoryId());
			UIUtilities.getRequest().setAttribute("copyProjectForm", cpf);
			resetSelectionAndModel();
			return "copyProject";
		}
		catch (CloneNotSupportedException cnse){
			UIUtilities.addError(cnse);
			cnse.printStackTrace();
		}			
		return null;
	}
	
	private String moveOrCopyProjects(boolean move){
		if (!checkSelectedProjects(selectedProjects))
			return null;
		// The bulk rule is the single-project rule applied to the whole array at once, with domain
		// rights taken from the first project's domain only.
		if (!((AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_MOVE,
					selectedProjects) && move) ||
				(AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,
					selectedProjects) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_CREATE) && !move)) ||
				!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,
							selectedProjects[0].getDomain()))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		List<ProjectVO> projects=new ArrayList<ProjectVO>(selectedProjects.length);
		for(ProjectVO vo:selectedProjects)
			projects.add(vo);
		try{
			CopyProjectForm cpf=new CopyProjectForm(projects,move);	
			cpf.setSourceCategory(ProjectUIUtilities.getCurrentProjectFolder());
			// a copy defaults to the category of the first selected project
			if (!move)
				for(ProjectVO vo:selectedProjects){
					cpf.setDestCategoryId(vo.getCategoryId());
					break;
				}
			UIUtilities.getRequest().setAttribute("copyProjectForm", cpf);
			resetSelectionAndModel();
			return "copyProject";
		}
		catch (CloneNotSupportedException cnse){
			UIUtilities.addError(cnse);
			cnse.printStackTrace();
		}			
		return null;		
	}
	
	/**
	 * The action processor for the Where Used command
	 * 
	 * @return A navigation result
	 */
	public String whereUsed(){
		// Needs non-agent mode and either view on the project or the view-only action, the same
		// rule as isWhereUsedAllowed.
		if (!(!AdminClientUIUtilities.isAgentMode() && (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,
				new ProjectVO[]{selectedProject}) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY))))		
		{		
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		else{
			// The location combines the current folder with the project's name and domain, as the
			// submit and run actions also build it.
			ProjectLocation location=new ProjectLocation(
					ProjectUIUtilities.getCurrentProjectFolder(),
					selectedProject.getName(),
					selectedProject.getDomain());
			ProjectReferenceForm prf=new ProjectReferenceForm(selectedProject,location);
			UIUtilities.getRequest().setAttribute("projectReferenceForm", prf);
			return "projectReference";
		}
	}
	
	/**
	 * The action processor for the Promote Project command
	 * 
	 * @return A navigation result
	 */
	public String promoteProject(){
		if (!checkSelectedProject())
			return null;

		// Promoting needs the promote action on the project and manage rights in its domain,
		// matching isPromoteAllowed apart from its agent-mode check.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_PROMOTE,
					new ProjectVO[]{selectedProject}) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_MANAGE,
							selectedProject.getDomain()))
		{
			List<ProjectVO> projects=new ArrayList<ProjectVO>(1);
			projects.add(selectedProject);
			PromoteProjectsForm ppf=new PromoteProjectsForm(projects);
			UIUtilities.getRequest().setAttribute("promoteProjectsForm", ppf);
			resetSelectionAndModel();
			return "promoteProjects";
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));	
		return null;
	}
	
	/**
	 * The action processor for the Promote Projects command
	 * 
	 * @return A navigation result
	 */
	public String promoteProjects(){
		if (!checkSelectedProjects(selectedProjects))
			return null;

		// The promote action is checked over the whole selection, but manage rights only in the
		// first project's domain.
		if (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_PROMOTE,
					selectedProjects) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(
							IAMAction.PROJECTCATEGORIES_MANAGE,
							selectedProjects[0].getDomain()))
		{
			List<ProjectVO> projects=new ArrayList<ProjectVO>(selectedProjects.length);
			for(ProjectVO vo:selectedProjects)
				projects.add(vo);
			PromoteProjectsForm ppf=new PromoteProjectsForm(projects);
			UIUtilities.getRequest().setAttribute("promoteProjectsForm", ppf);
			resetSelectionAndModel();
			return "promoteProjects";
		}
		else
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized",
				AdminClientUIUtilities.getCurrentLanguage()));
		return null;
	}	

	public String deleteCategory(){
		if (!getRenderDeleteFolderLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;			
		}
		this.jobNumber=0L;
		
		// The category removed is the current one from the session; getRenderDeleteFolderLink has
		// already ruled out the root.
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());

		//Delete the category through AdminClientProjectActions;
		//on success the parent category becomes the selected tree node
		if(AdminClientProjectActions.deleteCategory(category).isSuccessful())
			categoryTreePreferences.setCategoryIdElement(category.getParent());	
	
		//navigate to the browse projects view
		return "browseProjects";	
	}
	
	/**
	 * Releases the lock by project id and calls editProject at once, which takes the lock again
	 * for this session; without a selection nothing is unlocked.
	 */
	public String unlockProject(){
		if (selectedProject!=null){
			ProjectLocker pl=ProjectLocker.getInstance();
			pl.unlockProject(Integer.valueOf(selectedProject.getId()));
			locked=false;
			return editProject();
		}
		return null;
	}
	
	/*
	 * Validates the specified project file
	 * 
	 * @param projectFile
	 * 				project file to be validated
	 * @return true if file is validated successfully
	 * 			false if file is not validated
	 */	
	private boolean validateProjectFile(File projectFile){
		// The checks run in order, so only one message is shown: a missing path reports not found
		// before the file-type or read checks.
		if (!projectFile.exists()){
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.projectFileNotFound"), projectFile));
			return false;	
		}
		else if (!projectFile.isFile()){
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.projectFileNotAFile"), projectFile));
			return false;	
		}
		else if (!projectFile.canRead()){
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.projectFileNotReadable"), projectFile));
			return false;	
		}
		return true;
	}
	
	/**
	 * Loads the project list based on the current category
	 */
	private void loadProjects(){
		// A fresh permission map here is what makes cached per-row answers expire; each reload
		// also resets jobNumber to 0, so callers that need it must set it again afterwards.
		cachedPermissions=new HashMap<String, Boolean>();
		jobNumber=0;
		//Create a reference to the session
		HttpSession session=UIUtilities.getSession();
		// Without a session or a current category the method reports an expired session and
		// returns, leaving the previous model in place.
		if(session != null){
			//Get the current category from the session object
			CategoryVO category = (CategoryVO)session.getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
			// the session is expired so the category is null. Be sure to check for null
			if (category == null)
			{
				// error session is expired
				UIUtilities.addError("Session is expired");
				return;
			}
			
			List<ProjectVO> projects=null;			
			try{
				// The query receives the sort column's label and the sort order's code, e.g.
				// MOD_DATE sends "modified_on".
				projects=ProjectAPI.getProjects(category, projectNameFilter,
						sortColumn.label,sortOrder.getCode());						
			}
			catch (Throwable th){
				th.printStackTrace();
				projects= new ArrayList<ProjectVO>(0);
				UIUtilities.addError(th);				
			}
			projectDataModel = new ProjectDataModel(projects);
		}
		else{
			UIUtilities.addError("Session is expired");
		}
	}
	
	/**
	 * @return sortOrder
	 */
	public String getSortOrder()
	{
		return sortOrder.toString();
	}

	/**
	 * @return sortColumn
	 */
	public String getSortBy()
	{
		// Returns the enum constant name, e.g. MOD_DATE, not its label.
		return sortColumn.toString();
	}
	
	/**
	 * The event handler for the sort action on the jsf table
	 * 
	 * @param event The sort event
	 */
	public void onSort(SortEvent event)
	{
		// The table's sort column arrives as the enum constant name and is resolved with valueOf,
		// so an unknown name throws IllegalArgumentException. The choice is saved to preferences
		// by label, which the constructor later reads back with SortColumn.parse. The list is not
		// reloaded here.
		sortColumn=SortColumn.valueOf(JSFUtilities.getSortColumn(event));
		sortOrder=SortOrder.parse(JSFUtilities.getSortOrder(event));
		projectListPreferences.setSortColumnElement(sortColumn.getLabel());
		projectListPreferences.setSortOrderElement(sortOrder.getCode());
	}
	
	/**
	 * Retrieves a String from the BrowseProjects resources using the specified key
	 * 
	 * @param key The String key
	 * 
	 * @return A String from the BrowseProjects resources
	 */
	private static String getBundleString(String key){
		return getBundle().getString(key);
	}
	
	/**
	 * Retrieves the BrowseProjects resources
	 * 
	 * @return the BrowseProjects resources
	 */
	private static ResourceBundle getBundle(){
		// The bundle is looked up on each call in the current user's language.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.BrowseProjects", AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * @return the jobNumber
	 */
	public long getJobNumber() {
		return jobNumber;
	}

	/**
	 * @param jobNumber the jobNumber to set
	 */
	public void setJobNumber(long jobNumber) {
		this.jobNumber = jobNumber;
	}
	
	/**
	 * Returns the import action
	 * 
	 * @return the import action
	 */
	public String importZip(){
		return importProject("zip");
	}
	
	public String importXml(){
		return importProject("xml");
	}
	
	/**
	 * The type, "zip" or "xml", is passed on to ImportProjectForm; the guard is the same rule as
	 * the create-project link.
	 */
	private String importProject(String type){
		if (!getRenderImportProjectLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;			
		}
		ImportProjectForm ipf=new ImportProjectForm(type);
		UIUtilities.getRequest().setAttribute("importProjectForm",ipf);
		return "importProject";
	}
	
	/**
	 * Sets the selected projects
	 * 
	 * @param projects the selectedProjects to set
	 */
	public void setSelectedProjects(ProjectVO[] projects) {
		this.selectedProjects = projects;
	}	

	/**
	 * @return the selectedProjects
	 */
	public ProjectVO[] getSelectedProjects() {
		return selectedProjects;
	}

	/**
	 * @return the selectedProject
	 */
	public ProjectVO getSelectedProject() {
		return selectedProject;
	}	
	
	/**
	 * The action processor for the Add Folder link
	 * 
	 * @return A navigation result
	 */
	public String createFolder(){
		// The guard matches the create-folder link, and the form is built for the current category
		// from the session.
		if (!getRenderCreateFolderLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		CategoryVO category=(CategoryVO)UIUtilities.getSession()
				.getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		AddCategoryForm acf=new AddCategoryForm(category);
		UIUtilities.getRequest().setAttribute("addCategoryForm", acf);
		return "addCategory";
	}
	
	/**
	 * The action processor for the Edit Folder link
	 * 
	 * @return A navigation result
	 */
	public String editFolder()
	{
		if (!getRenderEditFolderLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		EditCategoryForm ecf=new EditCategoryForm(category);
		UIUtilities.getRequest().setAttribute("editCategoryForm", ecf);
		return "editCategory";
		
	}
	
	public String editFolderPermissions(){
		// The guard matches getRenderManagePermissionsLink, so agent mode is refused unless the
		// manage-permissions action is held in the domain.
		if (!getRenderManagePermissionsLink()){
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		CategoryPermissionsForm cpf=new CategoryPermissionsForm(category);
		UIUtilities.getRequest().setAttribute("categoryPermissionsForm", cpf);
		return "categoryPermissions";
	}
	
	/**
	 * Resets the selection and data model state of this managed bean
	 */
	private void resetSelectionAndModel()
	{
		// Clearing the model here rather than reloading defers the query to the next
		// getProjectDataModel call.
		projectDataModel=null;
		selectedProject=null;
		selectedProjects=null;
		locked=false;
		this.jobNumber=0L;
	}
	
	/**
	 * @return true if the current domain is enabled, false otherwise
	 */
	private boolean isDomainEnabled(){
		// Looks up the current category's domain on each call; several render checks depend on it.
		CategoryVO category=(CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		DomainVO domain=DomainAPI.getDomain(category.getDomainId());
		return domain.isEnabled();
	}

	/**
	 * @return the projectNameFilter
	 */
	public String getProjectNameFilter() {
		return projectNameFilter;
	}

	/**
	 * @param projectNameFilter the projectNameFilter to set
	 */
	public void setProjectNameFilter(String projectNameFilter) {
		this.projectNameFilter = projectNameFilter;
	}
	
	/**
	 * Reloads with the current name filter kept, then clears the lock flag and both selections.
	 */
	public void filter(){
		this.locked=false;
		loadProjects();
		selectedProject=null;
		selectedProjects=null;		
	}	
	
	/**
	 * Shown in every case except agent mode with a single agent that is not connected; a group
	 * console always shows it.
	 */
	public boolean isJobLogLinkRendered(){
		boolean rendered=true;
		if (AdminClientUIUtilities.isAgentMode()){
			AgentConsoleSession agentConsole=AdminClientUIUtilities.getAgentConsole();
			if (agentConsole.isAgent()){
				rendered=AgentConnectionManager.getInstance().isAgentConnected(agentConsole.getAgentId());
			}
		}
		return rendered;
	}
	
	/**
	 * Reads the map that loadProjects creates and returns null for a key not yet computed.
	 */
	private Boolean checkPermission(String permission){
		return cachedPermissions.get(permission);
	}
	
	/**
	 * Stores the boxed value, so later reads see a non-null result even for false.
	 */
	private void putPermission(String permission, boolean value){
		cachedPermissions.put(permission, Boolean.valueOf(value));
	}

	/**
	 * An enum for Projects data model sorting
	 */
	public static enum SortColumn
	{
		/**
		 * Each constant carries the column name used for ordering the query; NAME sorts on
		 * "proj_name_lc".
		 */
		NAME("proj_name_lc"),
		DESCRIPTION("proj_desc"),
		MOD_DATE("modified_on"),
		RUN_TIME("last_run_time");
		
		String label=null;
		
		SortColumn(String label){
			this.label=label;
		}
		
		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * Parses a string into the SortColumn enum
		 * 
		 * @param text the column label
		 * 
		 * @return An SortColumn
		 */
		public static SortColumn parse(String text)
		{
			// Matches labels ignoring case, e.g. "LAST_RUN_TIME" gives RUN_TIME. Null or unmatched
			// text throws IllegalArgumentException, since equalsIgnoreCase(null) is false.
			SortColumn[] values=values();
			for(SortColumn value:values)
			{
				if (value.getLabel().equalsIgnoreCase(text))
					return value;
			}
			throw new IllegalArgumentException("Invalid sort column type: "+text);
		}
	}	

}
