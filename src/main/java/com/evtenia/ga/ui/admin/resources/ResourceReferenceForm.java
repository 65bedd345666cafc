/*
 * Backing bean for a page that lists where one resource is referenced: in project definitions
 * found by a recursive project scan, and in monitors whose decoded definitions point at the
 * resource. The constructor that takes a ResourceVO supplies the resource and the user's resource
 * preferences, and initialize then runs the search once. Each search rebuilds the found, skipped
 * and monitor data models and resets the bound DataTables to their first row, so the tables must
 * be bound before any search runs. Row-click listeners record the selected result that the edit,
 * view and info handlers act on. An edit blocked by another session's lock is parked until the
 * user confirms or cancels the unlock. The delete option appears only for permitted users once a
 * search has found no projects and no monitors.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ResourcePreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.scanner.ProjectScanner;
import com.evtenia.ga.projects.scanner.ProjectSearchResult;
import com.evtenia.ga.projects.scanner.ResourceReferenceTask;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.projects.explorer.ViewProjectInfoForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.MonitorDataModel;
import com.evtenia.ga.ui.core.datamodel.list.ProjectSearchResultDataModel;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean for supporting the resource reference page
 */
public class ResourceReferenceForm implements Serializable, BaseNavigationForm {

	private static final long serialVersionUID = -8304720176606779656L;

	//
	//Instance Fields
	//
	private static Logger LOGGER =  LoggerFactory.getLogger(ResourceReferenceForm.class);
	/**
	 * Resource whose type, name and domain drive every search; only the one-argument constructor
	 * sets it, so the default constructor leaves it null.
	 */
	private ResourceVO resource=null;
	/**
	 * Holds the scan's error results, that is projects that could not be checked, shown apart from
	 * the found projects.
	 */
	private ProjectSearchResultDataModel projectsSkippedDataModel = null;
	private ProjectSearchResultDataModel projectsFoundDataModel = null;
	private MonitorDataModel monitorsFoundDataModel = null;
	/**
	 * Component bindings for the three tables; each search resets one of them to row 0, so they
	 * must be bound first.
	 */
	private DataTable projectsFoundDataTable = null;
	private DataTable projectsSkippedDataTable = null;
	private DataTable monitorsFoundDataTable = null;
	private ProjectSearchResult selectedFoundProjectSearchResult = null;
	private ProjectSearchResult selectedSkippedProjectSearchResult = null;
	/**
	 * Project whose edit was blocked by another session's lock, kept until the user confirms or
	 * cancels the unlock.
	 */
	private ProjectSearchResult lockedProjectSearchResult = null;
	/**
	 * Copied from preferences at construction only; compileErrorsToggled changes the preference
	 * but not this field.
	 */
	private boolean showErrorResults = false;
	/**
	 * User preference object read at construction; compileErrorsToggled writes to it directly.
	 */
	private ResourcePreferences preferences = null;
	private boolean unlockConfirmationDisplayed = false;
	/**
	 * Guards initialize so the automatic search runs once per bean instance.
	 */
	private boolean initialSearchPerformed = false;

	/**
	 * Default Constructor
	 */
	public ResourceReferenceForm() {
		//Do Nothing
	}

	/**
	 * Only this constructor sets resource and preferences, which the search, delete and
	 * compile-error methods all read.
	 */
	public ResourceReferenceForm(ResourceVO resource) {
		this.resource = resource;
		this.preferences = AdminClientUIUtilities.getUserPreferences().getResourcePreferences();
		this.showErrorResults = this.preferences.getShowCompileErrors();
	}

	/**
	 * The flag is set even when the search fails, because findReferences turns every error into a
	 * page message rather than throwing.
	 */
	public void initialize() {
		if(!this.initialSearchPerformed){
			this.findReferences();
			this.initialSearchPerformed = true;
		}
	}

	/**
	 * Catches any Throwable and reports it as a page error, so callers never see an exception from
	 * the search.
	 */
	public void findReferences() {
		try {
			this.searchReferences();
		} catch (Throwable e) {
			UIUtilities.addError(e);
		}
	}

	/**
	 * Projects are searched before monitors; if the project scan throws, the monitor model keeps
	 * its previous value.
	 */
	public void searchReferences() throws DAOException, ExecutionException {
		this.searchProjects();
		this.searchMonitors();
	}

	private void searchProjects() throws DAOException,ExecutionException {
		final String type = this.resource.getType();
		final String name = resource.getName();		
		// The task carries the resource type and name to match, plus the current language,
		// presumably for its messages.
		final ResourceReferenceTask task = new ResourceReferenceTask(type, name, AdminClientUIUtilities.getCurrentLanguage());
		final ProjectScanner scanner = new ProjectScanner(task, AdminClientUIUtilities.getAdminUserSession(), this.resource.getDomain());
		// Scans recursively so that projects in nested locations are also checked.
		scanner.setResursive(true);
		// No need to perform permission check for resource references
		scanner.setCheckPermissions(false);
		// After process returns, the task holds two lists: projects that reference the resource,
		// and error results for projects that could not be checked.
		scanner.process();
		this.projectsSkippedDataModel = new ProjectSearchResultDataModel(task.getErrorResults());
		// Resets paging so a repeated search does not open on a page past the end of the new
		// results.
		this.projectsSkippedDataTable.setFirst(0);
		this.projectsFoundDataModel = new ProjectSearchResultDataModel(task.getResults());
		this.projectsFoundDataTable.setFirst(0);
	}

	/**
	 * Chooses a monitor search by resource type, ignoring case. "smb", "s3" and "azureblob" match
	 * FILE monitors by folder URL. "ftp", "ftps" and "ssh" match FTP, FTPS and SFTP monitors by
	 * resource name, so "SSH" selects SFTP. Any other type yields an empty list, so the monitor
	 * table still gets a model.
	 */
	private void searchMonitors() throws DAOException {
		final String type = resource.getType();
		List<MonitorVO> monitors = null;
		if(isUrlResourceType(type)){
			monitors = this.searchURLMonitors(type);
		}else if("ftp".equalsIgnoreCase(type)){
			monitors = this.searchAbstractFTPMonitors(MonitorType.FTP);
		}else if("ftps".equalsIgnoreCase(type)){
			monitors = this.searchAbstractFTPMonitors(MonitorType.FTPS);
		}else if("ssh".equalsIgnoreCase(type)){
			monitors = this.searchAbstractFTPMonitors(MonitorType.SFTP);
		}else{
			//No Monitors
			monitors = new ArrayList<MonitorVO>(0);
		}
		this.monitorsFoundDataModel = new MonitorDataModel(monitors);
		this.monitorsFoundDataTable.setFirst(0);
	}
	
	/**
	 * Loads the FILE monitors in the resource's domain, decodes each definition's XML and keeps
	 * those whose folder begins with resource:<type>://<name>. A definition that fails to decode
	 * is logged and skipped, so one bad monitor does not stop the search.
	 */
	private List<MonitorVO> searchURLMonitors(final String type) throws DAOException {
		final List<MonitorVO> monitors = new ArrayList<MonitorVO>();
		final XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		// The alias map lets the decoder resolve the element names used in stored monitor
		// definition XML.
		decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
		// MonitorAPI takes a list of domains; here it holds only the resource's own domain.
		final List<com.evtenia.ga.data.db.domain.DomainVO> domains = new ArrayList<com.evtenia.ga.data.db.domain.DomainVO>(1);
		domains.add(this.resource.getDomain());
		final List<MonitorVO> allMonitors = MonitorAPI.getMonitorsByType(AdminClientUIUtilities.getAdminUserSession(), MonitorType.FILE, domains);
		for(MonitorVO monitor : allMonitors){
			try {
				final MonitorDefinition monitorDefinition = (MonitorDefinition)decoder.decode(monitor.getMonitorDefinitionXml());
				final String folder = monitorDefinition.getFolder();
				// For smb the folder may use either the smb or the share scheme prefix, so both
				// are tested.
				if("smb".equalsIgnoreCase(type)){
					//An smb resource may also be referenced as a share type
					if(isValidUrlResourceType(type,folder) || isValidUrlResourceType("share",folder)){
						monitors.add(monitor);
					}
				}else if(isValidUrlResourceType(type,folder)){
					monitors.add(monitor);
				}				
			} catch (DecodingException e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		return monitors;
	}
	
	/**
	 * Case-insensitive check for the types whose monitors refer to the resource through a folder
	 * URL; type must not be null.
	 */
	private boolean isUrlResourceType(final String type){
		return (type.equalsIgnoreCase("smb") ||
				type.equalsIgnoreCase("s3") ||
				type.equalsIgnoreCase("azureblob"));
	}
	
	private boolean isValidUrlResourceType(final String type,final String folder){
		return (folder.toLowerCase().startsWith("resource:" + type.toLowerCase() + "://" + this.resource.getName().toLowerCase()));
	}

	/**
	 * Loads monitors of the given type in the resource's domain and keeps those whose decoded FTP
	 * definition names this resource, ignoring case. Definitions that are not FTPMonitorDefinition
	 * instances are ignored, and decoding failures are logged and skipped.
	 */
	private List<MonitorVO> searchAbstractFTPMonitors(final MonitorType type) throws DAOException {
		final List<MonitorVO> monitors = new ArrayList<MonitorVO>();
		final XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
		final List<com.evtenia.ga.data.db.domain.DomainVO> domains = new ArrayList<com.evtenia.ga.data.db.domain.DomainVO>(1);
		domains.add(this.resource.getDomain());
		final List<MonitorVO> allMonitors = MonitorAPI.getMonitorsByType(AdminClientUIUtilities.getAdminUserSession(), type, domains);
		for(MonitorVO monitor : allMonitors){
			try {
				final MonitorDefinition next = (MonitorDefinition)decoder.decode(monitor.getMonitorDefinitionXml());
				if(next instanceof FTPMonitorDefinition){
					FTPMonitorDefinition monitorDefinition =(FTPMonitorDefinition)next;
					final String resourceName = this.resource.getName();
					if(resourceName.equalsIgnoreCase(monitorDefinition.getResourceName())){
						monitors.add(monitor);
					}
				}
			} catch (DecodingException e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		return monitors;
	}
	
	/**
	 * Handles action for deleting the resource
	 */
	public String deleteResource()  {
        try {
        	//Perform a resource permission check again
            if(AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_DELETE, this.resource)
                    && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, this.resource.getDomain())){
                // The returned row count decides the message; a count of zero still navigates to
                // the resource list, but with an error message.
                int rows = ResourceAPI.delete(AdminClientUIUtilities.getAdminUserSession(), this.resource);
                if (rows >= 1) {
                    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.resourceDeleted"), this.resource.getName()));
                } else {
                    UIUtilities.addError(MessageFormat.format(getBundleString("error.resourceDeleted"),
                                                              this.resource.getName()));
                }
            }else {
    		    UIUtilities.addError (CommonAdminMessages.getUIString("error.unauthorized",
                        AdminClientUIUtilities.getCurrentLanguage()));
    			// A null outcome keeps the user on this page with the unauthorized message.
    			return null;
            }
            return "listResources";
        } catch (DAOException e) {
            e.printStackTrace();
            UIUtilities.addError(e);
            return null;
        }
	}
	
	/**
	 * Return true if compile errors are to be shown.
	 */
	public boolean isShowCompileErrors() {
		// Reads the live preference, so it reflects compileErrorsToggled at once, unlike
		// isShowErrorResults.
		return this.preferences.getShowCompileErrors();
	}
	
	/**
	 * Action handler for toggling the compile errors flag which is
	 * set at a user preference level
	 */
	public void compileErrorsToggled() {
		// Flips the stored preference on each call.
		if(this.preferences.getShowCompileErrors()) {
			this.preferences.setShowCompileErrors(false);
		}else{
			this.preferences.setShowCompileErrors(true);
		}
	}
	
	/**
	 * Action handler for unlocking a project when the user has selected
	 * the edit button on a locked project
	 */
	public String unlockProject() {
		// Hides the confirmation first, then removes the lock regardless of its owner and
		// re-enters editProject; with the lock gone, that call navigates to the editor.
		this.unlockConfirmationDisplayed = false;
		//Blast the lock
		ProjectLocker.getInstance().unlockProject(Integer.valueOf(this.lockedProjectSearchResult.getProject().getId()));
		return this.editProject(this.lockedProjectSearchResult);
	}
	
	/**
	 * Action handler for aborting an unlock attempt
	 */
	public String unlockCancelled() {
		this.unlockConfirmationDisplayed = false;
		return null;
	}
	
	/**
	 * Action handler for editing a project file from the list of found projects
	 */
	public String editFoundProject() {
		// Depends on foundRowClicked having recorded the selected row first; the skipped-list
		// handlers below work the same way with skippedRowClicked.
		return this.editProject(this.selectedFoundProjectSearchResult);
	}
	
	/**
	 * Action handler for editing a project file from the list of skipped projects
	 */
	public String editSkippedProject() {
		return this.editProject(this.selectedSkippedProjectSearchResult);
	}
	
	/*
	 * Helper method for handling the editing of a project.
	 */
	private String editProject(ProjectSearchResult projectSearchResult) {
    	// When another session holds the lock, this remembers the project, shows the unlock
    	// confirmation and returns null to stay on the page; otherwise it links to the project
    	// location with the edit flag set to true.
    	if(this.isProjectLocked(
						 projectSearchResult)) {
    		this.lockedProjectSearchResult = projectSearchResult;
    		this.unlockConfirmationDisplayed = true;
    		return null;
    	}
        return ProjectUIUtilities.linkToProjects(true, projectSearchResult.getLocation(),this);
	}
	
	/**
	 * Action handler for viewing a project file folder from the list of found projects
	 */
	public String viewFoundProjectFolder() {
		return this.viewProjectFolder(this.selectedFoundProjectSearchResult);
	}
	
	/**
	 * Action handler for viewing a project file folder from the list of skipped projects
	 */
	public String viewSkippedProjectFolder() {
		return this.viewProjectFolder(this.selectedSkippedProjectSearchResult);
	}

	/*
	 * Helper method for viewing a project folder.
	 */
	private String viewProjectFolder(ProjectSearchResult projectSearchResult) {
        // The same link helper as editProject, but with the edit flag false, so the folder opens
        // without editing.
        return ProjectUIUtilities.linkToProjects(false, projectSearchResult.getLocation(), this);
	}
	
	/**
	 * Editing needs project edit rights on the project and category-manage rights in the project's
	 * domain; a null selection is never allowed.
	 */
	public boolean isEditProjectAllowed(ProjectSearchResult projectSearchResult) {
		if(projectSearchResult != null){
			return (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, projectSearchResult.getProject())
					&& AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, projectSearchResult.getProject().getDomain()));
		}
		return false;
	}
	
	public boolean isViewProjectAllowed(ProjectSearchResult projectSearchResult) {
		if(projectSearchResult != null){
			// Because && binds tighter than ||, this is (view right and domain category-manage
			// right) or the global view-only right.
			return (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW, projectSearchResult.getProject())
					&& AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, projectSearchResult.getProject().getDomain())
					|| AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY));
		}
		return false;
	}

	public boolean isViewInfoAllowed(ProjectSearchResult projectSearchResult) {
		if(projectSearchResult != null){
			// Unlike the other checks, info viewing has no domain condition: the project view
			// right or the global view-only right is enough.
			return (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW, projectSearchResult.getProject())
					|| AdminClientUIUtilities.doesUserHaveAction(IAMAction.PROJECTS_VIEWONLY));
		}
		return false;
	}
	
	/**
	 * The more-actions control is shown when any one of view, edit or info is allowed.
	 */
	public boolean isMoreActionsRendered(ProjectSearchResult projectSearchResult) {
		if(projectSearchResult != null){
			return (isViewProjectAllowed(projectSearchResult) || isEditProjectAllowed(projectSearchResult) || 
					(isViewInfoAllowed(projectSearchResult)));
		}
		return false;
	}
	
	/**
	 * Action handler for viewing a project definition from the list of found projects
	 */
	public String viewFoundProject() {
		return this.viewProject(this.selectedFoundProjectSearchResult);
	}
	
	/**
	 * Action handler for viewing a project definition from the list of skipped projects
	 */
	public String viewSkippedProject() {
		return this.viewProject(this.selectedSkippedProjectSearchResult);
	}
	
	/*
	 * Helper method for viewing a project.
	 */
	public String viewProject(ProjectSearchResult projectSearchResult) {
		try {
			final ProjectLocation location = projectSearchResult.getLocation();
			File definitionFile = null;
            String projectXML = null;
            if(!AdminClientUIUtilities.isAgentMode()){
            	definitionFile = location.getFile();
    			if(!this.validateProjectFile(definitionFile)){
    				return null;
    			}           
                projectXML = ProjectAPI.getProjectXML(definitionFile);
            }else{
                projectXML = ProjectAPI.getProjectXML(projectSearchResult.getProject().getId());
            }
            final com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory
                    .getCompiler(CompilerType.DESIGN, projectSearchResult.getProject().getAgentId(), projectSearchResult.getProject().getAgentGroupId(),
                                 AdminClientUIUtilities.getCurrentPrincipal().getId(),location.getDomain(), AdminClientUIUtilities.getCurrentLanguage());
    		// The location's file path is used in both modes, though in agent mode the file itself
    		// is not read.
    		final Project project = compiler.compile(projectXML,location.getFile().getAbsolutePath());
    		UIUtilities.getRequest().setAttribute("navigationForm", this);
            ProjectUIUtilities.startProjectViewing(project, projectSearchResult.getProject().getId(), null, location.getFolder());
    		final List<Message> messages = compiler.getErrors();
    		for(Message next : messages){
    			UIUtilities.addError(next.getSummary());
    		}
	        return "viewProjectComponent";
		} catch (Throwable e) {
			LOGGER.error("Error setting up view project",e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * Action handler for viewing project info from the list of found projects
	 */
	public String viewFoundProjectInfo() {
		return this.viewProjectInfo(this.selectedFoundProjectSearchResult);
	}
	
	/**
	 * Action handler for viewing project info from the list of skipped projects
	 */
	public String viewSkippedProjectInfo() {
		return this.viewProjectInfo(this.selectedSkippedProjectSearchResult);
	}
	
	/*
	 * Helper method for viewing a project's info.
	 */
	public String viewProjectInfo(ProjectSearchResult projectSearchResult) {
		ProjectVO projectVO = projectSearchResult.getProject();
		try {
			projectVO = ProjectAPI.getDetails(projectVO);
			ViewProjectInfoForm form = new ViewProjectInfoForm();
			form.setProjectVO(projectVO);
			form.setCategory(projectSearchResult.getLocation().getFolder());
			UIUtilities.getRequest().setAttribute("navigationForm", this);
			form.setRenderOutline(false);
			UIUtilities.getRequest().setAttribute("viewProjectInfoForm", form);
			return "viewProjectInfo";
		} catch (Exception e) {
			LOGGER.error("Error setting up view project info",e);
			UIUtilities.addError(e);
			return null;
		}
	}
	
	/*
	 * Helper method for validating a project file.
	 */
	private boolean validateProjectFile(final File definitionFile) {
		if(!definitionFile.exists()){
			UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotFound"), definitionFile));
			return false;
		}
		if(!definitionFile.isFile()){
			UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotAFile"), definitionFile));
			return false;
		}
		if(!definitionFile.canRead()){
			UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotReadable"), definitionFile));
			return false;
		}
		return true;
	}

	/**
	 * Records the row behind the clicked action so the following action handler knows which found
	 * project to use.
	 */
	public void foundRowClicked(ActionEvent evt) {
		this.selectedFoundProjectSearchResult = (ProjectSearchResult)TableUtilities.getSelectedRowObject(evt);
	}
	
	public void skippedRowClicked(ActionEvent evt) {
		this.selectedSkippedProjectSearchResult = (ProjectSearchResult)TableUtilities.getSelectedRowObject(evt);
	}
	
	/**
	 * Asks the locker with the current session id, then clears the result when the lock owner
	 * equals the current user, ignoring case. A found row must already be selected.
	 */
	public boolean isFoundProjectLocked() {
		boolean isLocked = ProjectLocker.getInstance().isLocked(this.selectedFoundProjectSearchResult.getProject().getId(),
				 												UIUtilities.getSession().getId());
		//Not locked if the current user owns the lock
		if(isLocked && ProjectLocker.getInstance().getLockOwner(this.selectedFoundProjectSearchResult.getProject().getId()).equalsIgnoreCase(AdminClientUIUtilities.getCurrentUser())) {
			isLocked=false;
		}
		return isLocked;
	}
	
	public boolean isSkippedProjectLocked() {
		boolean isLocked = ProjectLocker.getInstance().isLocked(this.selectedSkippedProjectSearchResult.getProject().getId(),
			 												UIUtilities.getSession().getId());
		//Not locked if the current user owns the lock
		if(isLocked && ProjectLocker.getInstance().getLockOwner(this.selectedSkippedProjectSearchResult.getProject().getId()).equalsIgnoreCase(AdminClientUIUtilities.getCurrentUser())) {
			isLocked=false;
		}
		return isLocked;
	}
	
	/*
	 * Helper method for checking if the specified project is locked
	 * for editing
	 */
	private boolean isProjectLocked(ProjectSearchResult projectSearchResult) {
		// First asks whether the project has any lock, then clears the result when the
		// session-scoped query also reports a lock for the current session.
		boolean isLocked = ProjectLocker.getInstance().isLocked(projectSearchResult.getProject().getId());
		//Not locked if the lock belongs to the current session
		if(isLocked && ProjectLocker.getInstance().isLocked(projectSearchResult.getProject().getId(),UIUtilities.getSession().getId())) {
			isLocked=false;
		}
		return isLocked;		
	}
	
	/**
	 * Return the locked by message when confirming project unlocks
	 */
	public String getLockedByMessage() {
		String message = "";
		if(this.lockedProjectSearchResult != null) {
			final String lockOwner = ProjectLocker.getInstance().getLockOwner(this.lockedProjectSearchResult.getProject().getId());
			if(!StringUtilities.isEmpty(lockOwner)) {
				message = MessageFormat.format(getBundleString("confirm.message.locked.by"), lockOwner);
			}
		}
		return message;		
	}
	
	//
	// The following support the showing of the delete button.  The delete
	// support is only shown if the user has delete permissions and the
	// resource isn't being used
	//
	
	public boolean isShowDeleteOption() {
		// Stays false until a search has built both found models; skipped projects are not counted
		// as usage.
		boolean show = false;
		if (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_DELETE, this.resource)
                && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, this.resource.getDomain())) {
           //Not being used
		   if((this.monitorsFoundDataModel != null) && (this.projectsFoundDataModel != null)) {
			   show = ((this.monitorsFoundDataModel.getRowCount() == 0) && (this.projectsFoundDataModel.getRowCount() == 0));
		   }
        }
		return show;
	}

    //
    //Properties
    //

	public ResourceVO getResource() {
		return resource;
	}
	
	public String getMonitorsFoundFileName() {
		// Builds names such as "ResourceMonitors" followed by eight digits of year, month and day,
		// from the server's current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "ResourceMonitors" + sdf.format(System.currentTimeMillis());
	}
	
	public String getProjectsFoundFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "ResourceProjects" + sdf.format(System.currentTimeMillis());
	}
	
	/**
	 * Counts the skipped (error) projects; this is 0 before any search has run.
	 */
	public int getErrorCount() {
		int ret = 0;
		if(this.projectsSkippedDataModel != null) {
			ret = this.projectsSkippedDataModel.getRowCount();
		}
		return ret;
	}
	
	public String getSkippedReason() {
		String ret = "";
		int count = this.getErrorCount();
		if(count > 0) {
			// The count is the single argument to the compile-errors text pattern; when there are
			// no errors the reason is an empty string.
			ret = MessageFormat.format(getBundleString("text.compileErrors"), Integer.valueOf(count));
		}
		return ret;
	}
	
	public boolean isSkippedProjectsFound() {
		if(this.projectsSkippedDataModel==null){
			return false;
		}
		return (this.projectsSkippedDataModel.getRowCount() > 0);
	}
	
	public boolean isMonitorsFound() {
    	if(this.monitorsFoundDataModel==null){
    		return false;
    	}		
		return (this.monitorsFoundDataModel.getRowCount() > 0);
	}	
	
	public boolean isProjectsFound() {
    	if(this.projectsFoundDataModel==null){
    		return false;
    	}		
		return (this.projectsFoundDataModel.getRowCount() > 0);
	}

	/**
	 * Return true if the resource is being used
	 */
	public boolean isResourceBeingUsed() {
		// Counts only found monitors and projects; skipped projects do not mark the resource as
		// used.
		return (isMonitorsFound() || isProjectsFound());
	}
	
	public ProjectSearchResultDataModel getProjectsSkippedDataModel() {
		return projectsSkippedDataModel;
	}

	public void setProjectsSkippedDataModel(
			ProjectSearchResultDataModel projectsSkippedDataModel) {
		this.projectsSkippedDataModel = projectsSkippedDataModel;
	}

	public ProjectSearchResultDataModel getProjectsFoundDataModel() {
		return projectsFoundDataModel;
	}

	public void setProjectsFoundDataModel(
			ProjectSearchResultDataModel projectsFoundDataModel) {
		this.projectsFoundDataModel = projectsFoundDataModel;
	}

	public MonitorDataModel getMonitorsFoundDataModel() {
		return monitorsFoundDataModel;
	}

	public void setMonitorsFoundDataModel(MonitorDataModel monitorsFoundDataModel) {
		this.monitorsFoundDataModel = monitorsFoundDataModel;
	}

	public DataTable getProjectsFoundDataTable() {
		return projectsFoundDataTable;
	}

	public void setProjectsFoundDataTable(DataTable projectsFoundDataTable) {
		this.projectsFoundDataTable = projectsFoundDataTable;
	}

	public DataTable getProjectsSkippedDataTable() {
		return projectsSkippedDataTable;
	}

	public void setProjectsSkippedDataTable(DataTable projectsSkippedDataTable) {
		this.projectsSkippedDataTable = projectsSkippedDataTable;
	}

	public DataTable getMonitorsFoundDataTable() {
		return monitorsFoundDataTable;
	}

	public void setMonitorsFoundDataTable(DataTable monitorsFoundDataTable) {
		this.monitorsFoundDataTable = monitorsFoundDataTable;
	}

	public boolean isShowErrorResults() {
		return showErrorResults;
	}

	public boolean isUnlockConfirmationDisplayed() {
		return unlockConfirmationDisplayed;
	}

	public void setUnlockConfirmationDisplayed(boolean unlockConfirmationDisplayed) {
		this.unlockConfirmationDisplayed = unlockConfirmationDisplayed;
	}

	public ProjectSearchResult getSelectedFoundProjectSearchResult() {
		return selectedFoundProjectSearchResult;
	}

	public void setSelectedFoundProjectSearchResult(
			ProjectSearchResult selectedFoundProjectSearchResult) {
		this.selectedFoundProjectSearchResult = selectedFoundProjectSearchResult;
	}

	public ProjectSearchResult getSelectedSkippedProjectSearchResult() {
		return selectedSkippedProjectSearchResult;
	}

	public void setSelectedSkippedProjectSearchResult(
			ProjectSearchResult selectedSkippedProjectSearchResult) {
		this.selectedSkippedProjectSearchResult = selectedSkippedProjectSearchResult;
	}

	public boolean isInitialSearchPerformed() {
		return initialSearchPerformed;
	}

	public void setInitialSearchPerformed(boolean initialSearchPerformed) {
		this.initialSearchPerformed = initialSearchPerformed;
	}

	@Override
	public String getNavigationRule(){
		return "resourceReference";
	}

	public boolean isMultipleMonitorPages() {
		// Needs the tables to be bound; true when results span more than one page.
		return (this.monitorsFoundDataTable.getPageCount()>1);
	}
	
	public boolean isMultipleProjectPages() {
		return (this.projectsFoundDataTable.getPageCount()>1);
	}

	//
	// Helper methods for retrieving locale based strings from the ResourceBundle associated
	// with this page
	//
	protected static String getBundleString(final String suffix) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ResourceReference", SystemInfo.getAdminInterfaceLocale()).getString(suffix);
	}	
}
