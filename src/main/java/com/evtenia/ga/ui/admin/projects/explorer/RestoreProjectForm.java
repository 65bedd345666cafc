/*
 * Backs an admin screen that restores a project from a stored admin-log revision, either replacing
 * the original project or creating a new project in a chosen category folder. restore() validates
 * input through isValid(), which also resolves the target category into the shared category field,
 * then dispatches to restoreProject() or createProject(). Both paths rebuild a Project from the
 * revision's compressed definition in constructProject() and lock any existing project while it is
 * updated. On success they navigate through the return form; on failure they return null so the
 * page stays open with messages. Getters lazily compute display values such as category paths and
 * revision text.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectAlreadyLockedException;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the form state between requests; Serializable so it can be stored with the session.
 */
public class RestoreProjectForm implements Serializable {

	private static Logger LOGGER = LoggerFactory.getLogger(RestoreProjectForm.class);
	
	public static final String OUTCOME_ID = "restoreProject";
	
	public static final String FORM_ID = "restoreProjectForm";

	private static final long serialVersionUID = -5032064485389170873L;

	/**
	 * Names must start with an ASCII letter, followed by letters, digits, underscores, spaces,
	 * dots or hyphens; matches() checks the whole string, so "Sales v2.1" passes and "2020 plan"
	 * fails.
	 */
	public static final Pattern PROJECT_NAME_PATTERN = Pattern.compile("[a-zA-Z][\\w \\.-]*",Pattern.CASE_INSENSITIVE);

	private ReturnFormInterface returnForm = null;
	
	private ProjectVO projectVO = null;
	
	private AdminLogUI projectAdminLog = null;
	
	/**
	 * True restores over the original project; false creates a new project from the revision. With
	 * the default, isValid() checks nothing.
	 */
	private boolean replace = true;
	
	/**
	 * Starts as "Copy of " plus the original name. It is trimmed during validation and may be
	 * replaced by a suffixed name in createProject().
	 */
	private String projectName = null;

	private String replaceProjectLocation = null;
	
	private String createProjectLocation = null;
	
	private String revisionInfo = null;
	
	/**
	 * Decides what createProject() does when the target name is already taken in the category.
	 */
	private WhenProjectExists whenProjectExists = WhenProjectExists.RENAME;
	
	private DomainVO selectedDomain = null;
	
	private List<DomainVO> domains = null;
	
	/**
	 * Must be set before constructProject(), insertProject() or doesProjectExist() run, because
	 * they read its id. isValid() sets it in create mode and restoreProject() sets it in replace
	 * mode.
	 */
	private CategoryVO category = null;
	
	private Formatter formatter = new Formatter();
	
	public RestoreProjectForm(ProjectVO projectVO,
			                  AdminLogUI projectAdminLog,
			                  ReturnFormInterface returnForm) {
		// The initial domain is the project's own, and the name field is prefilled so the create
		// path has a default.
		this.projectVO = projectVO;
		this.projectAdminLog = projectAdminLog;
		this.returnForm = returnForm;
		this.projectName = "Copy of " + projectVO.getName();
		this.replace = true;
		this.selectedDomain = projectVO.getDomain();

		domains = AdminClientUIUtilities.getSelectedDomains();		
		// Removes disabled domains in place through the iterator, so the list returned by
		// getSelectedDomains() must support removal.
		for(Iterator<DomainVO> iterator = domains.iterator();iterator.hasNext(); ) {
			DomainVO domain = iterator.next();
			if (!domain.isEnabled()) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * A null outcome keeps the user on this form so the queued error messages are shown.
	 */
	public String restore() {
		if (!isValid()) return null;
		
		if (replace) 
			return restoreProject();
		else
			return createProject();
	}
	
	public String cancel() {
		return returnForm.getNavigationReturnOutcome();
	}
  
	/**
	 * Only create mode is checked; replace mode is always valid. Every failing check adds its own
	 * message instead of stopping early, so the user sees all problems at once.
	 */
	private boolean isValid() {
		boolean valid = true;
		if (!replace) {
			if (StringUtilities.isEmpty(projectName)) {
				UIUtilities.addError(getBundleString("error.projectname.require"));
				valid = false;
			}
			else {
				projectName = projectName.trim();
				if(!PROJECT_NAME_PATTERN.matcher(projectName).matches()) {
					UIUtilities.addError(getBundleString("error.projectname.invalid"));
					valid = false;
				} 
				else {
				   // Runs only after the pattern matched, so a name is limited to 50 characters
				   // after trimming.
				   if (projectName.length() > 50) {
					   UIUtilities.addError(getBundleString("error.projectname.length"));
					   valid = false;				
				   }
				}
			}
			
			if (StringUtilities.isEmpty(createProjectLocation)) {
				UIUtilities.addError(getBundleString("error.projectloc.require"));
				valid = false;			
			}
			else {
				try {
				   // The location path is resolved relative to the domain's root category, or the
				   // agent console's root category in agent mode.
				   int rootCategory = selectedDomain.getRootCategory();
				   if (AdminClientUIUtilities.isAgentMode()) {
					   rootCategory = AdminClientUIUtilities.getAgentConsole().getRootCategory().getId();				   
				   }
				   // Sets the shared category field as a side effect; createProject() relies on
				   // it.
				   category = CategoryAPI.getDetails(createProjectLocation, rootCategory);
				   // Both rights are required: creating projects in the target category and
				   // managing project categories in the selected domain.
				   if (!AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_CREATE, category)||
					   !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, selectedDomain) ) {
					   UIUtilities.addError(getBundleString("error.projectloc.permission"));
					   valid = false;
				   }
				}
				catch(NoDataFoundException ndfex) {
					UIUtilities.addError(getBundleString("error.projectloc.invalid"));
					valid = false;
				}
				catch(Exception exc) {					
					AdminClientActions.handleUnexpectedError();
					valid = false;
					LOGGER.error("Error validating category " + createProjectLocation, exc);
				}
			}		   
		}
		
		return valid;
	}
	
	/**
	 * Locks the original project for this session, reloads its category, rebuilds the revision
	 * under the original name and updates the stored project.
	 */
	public String restoreProject() {
		try {
		   ProjectLocker.getInstance().lockProject(projectVO.getId(), UIUtilities.getSession());
		   category = CategoryAPI.getDetails(projectVO.getCategoryId());
		   Project project = constructProject(projectVO.getName(), replaceProjectLocation);
		   ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(), projectVO, project, 
				             AdminClientUIUtilities.isAgentMode());
		   UIUtilities.addInfo(MessageFormat.format(getBundleString("info.restore.replace"), projectName, 
				                                    "" + projectAdminLog.getVo().getId()));
		   returnForm.refreshForm();
		   return returnForm.getNavigationReturnOutcome();
		}
		catch(ProjectAlreadyLockedException palex) {
			UIUtilities.addError(palex.getMessage());
			return null;
		}
		catch(Exception exc) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error creating new project", exc);
			return null;
		}
		finally {
			// Runs on every exit path, including a failed update, so the lock taken above is
			// released.
			ProjectLocker.getInstance().unlockProject(projectVO.getId(), UIUtilities.getSession().getId());
		}
	}
	
	/**
	 * vo stays null unless an existing project is being overwritten; that decides both the lock
	 * and update-versus-insert.
	 */
	public String createProject() {
		ProjectVO vo = null;
		try {
			if (doesProjectExist()) {
				switch(whenProjectExists) {
				   case OVERWRITE:
					  UIUtilities.addWarning(getBundleString("warn.overwrite"));
					  vo = ProjectAPI.getDetails(projectName, category.getId());
				      break;
				   case RENAME:
					  projectName = getNewProjectName();
					  UIUtilities.addWarning(getBundleString("warn.rename"));
					  // The added suffix can push a valid name over the limit: a 49-character name
					  // plus " 2" gives 51 and is refused.
					  if (projectName.length() > 50) {
						 UIUtilities.addError(MessageFormat.format(getBundleString("error.projectname.toolong"), projectName));
						 return null;
					  }
					  break;
				}
			}

			// Only an existing project being overwritten is locked; a new project has no id yet.
			if (vo != null) {
			   ProjectLocker.getInstance().lockProject(vo.getId(), UIUtilities.getSession());
			}
			Project project = constructProject(projectName, createProjectLocation);
			if (vo != null) {
			   // The overwritten record keeps its identity but takes the description from the
			   // restored revision.
			   vo.setDescription(project.getDescription());
			   ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(), vo, project, 
					   AdminClientUIUtilities.isAgentMode());
			}
			else
			   insertProject(project);
			
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.restore.create"), projectName,
					            "" + projectAdminLog.getVo().getId()));
			returnForm.refreshForm();
			return returnForm.getNavigationReturnOutcome();
		}
		catch(ProjectAlreadyLockedException palex) {
			UIUtilities.addError(palex.getMessage());
			return null;
		}
		catch(BasicValidationException bvex) {
			UIUtilities.addError(bvex.getMessage());
			return null;			
		}
		catch(Exception exc) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error creating new project", exc);
			return null;
		}
		finally {
			if (vo != null)
			   ProjectLocker.getInstance().unlockProject(vo.getId(), UIUtilities.getSession().getId());
		}
	}

	private Project constructProject(String name, String location) throws DAOException, IOException {
        // Inflates the stored definition and adds an XML declaration when it is missing, so the
        // compiler always receives a complete document.
        String xml = AdminLogUtilities.uncompressObject(projectAdminLog.getComponentDefinition());
        if (!xml.startsWith("<?xml")) 
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;

        // Outside agent mode both ids stay 0.
        int agentId = 0;
        int agentGroupId = 0;
        if (AdminClientUIUtilities.isAgentMode()) {
        	AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();        	
        	agentId = agentConsole.getAgentId();
        	agentGroupId = agentConsole.getAgentGroupId();
        }
        // Compiles the definition with the design compiler for the current principal, domain and
        // language.
        Project project = CompilerFactory.getCompiler(CompilerType.DESIGN, 
        		                                        agentId, agentGroupId,
        		                                        AdminClientUIUtilities.getCurrentPrincipal().getId(),
        		                                        selectedDomain, 
        		                                        AdminClientUIUtilities.getCurrentLanguage())
        		                         .compile(xml, null);
        project.setNameAttribute(name);
        project.setCategoryId(category.getId());
        
        // Outside agent mode the project also gets a file path built from location, name and
        // domain, and is written to that file.
        if (!AdminClientUIUtilities.isAgentMode()) {
           ProjectLocation pl = new ProjectLocation(location, name, selectedDomain);
           project.setLocation(pl.getFile().getAbsolutePath());
           ProjectUIUtilities.saveProjectToFile(project);
        }
        
        return project;
	}
	
	/**
	 * Builds a new record named after the projectName field, in the resolved category and selected
	 * domain, with the current user as both creator and modifier.
	 */
	private void insertProject(Project project) throws DAOException, CloneNotSupportedException, BasicValidationException {
        ProjectVO vo = new ProjectVO();
        vo.setName(projectName);
        vo.setDescription(project.getDescription());
        vo.setCategoryId(category.getId());
        String currentUser = AdminClientUIUtilities.getCurrentUser();
        vo.setCreatedBy(currentUser);
        vo.setModifiedBy(currentUser);
        vo.setDomain(selectedDomain);
        
        ProjectAPI.insert(AdminClientUIUtilities.getAdminUserSession(), vo, project,
               AdminClientUIUtilities.isAgentMode());
        
	}
	
	/**
	 * Checks by name within the resolved category only, so the same name in another category does
	 * not count.
	 */
	private boolean doesProjectExist() throws DAOException {
		   return ProjectAPI.doesProjectExist(AdminClientUIUtilities.getAdminUserSession(), 
				                              projectName, category.getId());
	}
	
	/**
	 * Tries " 2", " 3" and so on until a name is free. For example, if "Report 2" exists and
	 * "Report 3" does not, it returns "Report 3". Each attempt is a separate lookup, and the loop
	 * ends only when a free name is found.
	 */
	private String getNewProjectName() throws DAOException {
		int suffixNumber = 2;
		String suffix = " " + suffixNumber;
		while(true) {
			if (!ProjectAPI.doesProjectExist(AdminClientUIUtilities.getAdminUserSession(), 
	                                         projectName + suffix, category.getId()))
			   return projectName + suffix;
			
		   suffix = " " + (++suffixNumber);
		}
	}		
	
	public void prepareProjectBrowser() {
		// The settings go into the session before the dialog opens so the browser dialog can read
		// them; the chosen folder comes back through folderChoosen().
		ProjectBrowserSettings settings = new ProjectBrowserSettings(true, selectedDomain.getId());
		UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
		DialogUtils.showProjectBrowseDialog(settings);
	}
	
	public void folderChoosen(SelectEvent event) {	
		// The selection event's object is expected to be the folder path as a String.
		createProjectLocation = (String) event.getObject();
	}
	
	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}
	
	/**
	 * The domain chooser appears only when more than one enabled domain remains and the console is
	 * not in agent mode.
	 */
	public boolean isDomainSelectionRendered() {
		boolean rendered = false;
		if ((domains.size() > 1)&&
			(!AdminClientUIUtilities.isAgentMode()))
		   rendered = true;
		return rendered;
	}

	public DomainVO getSelectedDomain() {
		return selectedDomain;
	}

	public void setSelectedDomain(DomainVO selectedDomain) {
		this.selectedDomain = selectedDomain;
	}
	
	public String getWhenProjectExists() {
		// The page works with labels; setWhenProjectExists() maps them back through parse(), which
		// yields null for an unknown label.
		return whenProjectExists.getLabel();
	}

	public void setWhenProjectExists(String whenProjectExists) {
		this.whenProjectExists = WhenProjectExists.parse(whenProjectExists);
	}
	
	public boolean isReplace() {
		return replace;
	}

	public void setReplace(boolean replace) {
		this.replace = replace;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public ProjectVO getProjectVO() {
		return projectVO;
	}

	public String getReplaceProjectLocation() {
		// Filled lazily from the original project's category path and cached once non-empty. A
		// lookup failure is only logged, and the empty value is returned.
		if (StringUtilities.isEmpty(replaceProjectLocation)) {
			try {
				CategoryVO vo = new CategoryVO();
				vo.setId(projectVO.getCategoryId());
				replaceProjectLocation = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), vo);
			}
			catch(Exception exc) {
				LOGGER.error("Error retrieving absolute path for category: " + projectVO.getCategoryId(), exc);
			}
		}
		return replaceProjectLocation;
	}

	public String getCreateProjectLocation() {
		// Unlike the replace location, this is loaded only while null, so a user-entered empty
		// string is kept and later rejected by isValid().
		if (createProjectLocation == null) {
			try {
				CategoryVO vo = new CategoryVO();
				vo.setId(projectVO.getCategoryId());
				createProjectLocation = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), vo);
			}
			catch(Exception exc) {
				LOGGER.error("Error retrieving absolute path for category: " + projectVO.getCategoryId(), exc);
			}
		}
		return createProjectLocation;
	}

	public void setCreateProjectLocation(String location) {
		this.createProjectLocation = location;
	}

	public String getRevisionInfo() {
		// Built once from the revision id, the admin user and the formatted creation time, then
		// cached.
		if (StringUtilities.isEmpty(revisionInfo)) {
			revisionInfo = MessageFormat.format(getBundleString("label.revisioninfo.message"), 
					                            "" + projectAdminLog.getVo().getId(), 
					                            projectAdminLog.getAdminUser(), 
					                            formatter.formatTimestamp(projectAdminLog.getVo().getCreatedOn()));
		}
		return revisionInfo;
	}

	/**
	 * Looks the key up in the bundle for the current language on every call; a missing key makes
	 * getString throw MissingResourceException.
	 */
	private static String getBundleString(String str) { return getBundle().getString(str); }
	
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.RestoreProject", 
				                        AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Each constant carries the label shown in the UI; toString() returns that label, which
	 * parse() relies on.
	 */
	public enum WhenProjectExists {
		 RENAME("Rename"),
		 OVERWRITE("Overwrite");
		 
		 String label = null;
		 
		 WhenProjectExists(String label) {
			 this.label = label;
		 }
		 
		 public String getLabel() {
			 return label;
		 }
		 
		 public String toString() {
			 return label;
		 }
		 
		 /**
		  * Matches labels case-insensitively, so "overwrite" gives OVERWRITE; null or an unknown
		  * text returns null.
		  */
		 public static WhenProjectExists parse(String valueName) {
			 WhenProjectExists[] values = WhenProjectExists.values();
			 for(WhenProjectExists value : values) {
				 if (value.toString().equalsIgnoreCase(valueName))
					 return value;
			 }
			 return null;
		 }
	 }
}
