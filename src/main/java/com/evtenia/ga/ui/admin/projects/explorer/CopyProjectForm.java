/*
 * Drives a dialog that copies or moves a batch of projects into another project folder, possibly
 * in another domain. The constructor takes the session's current folder and domain as the source
 * and the default destination, and prepares an editable clone of each source project. The page
 * then binds the destination folder, domain, conflict policy and names. apply resolves the
 * destination folder, then copy or move run each project through handleProject, which checks,
 * compiles and renames it and writes its file before its record is inserted or updated. Shared
 * fields such as projectName, project and destCategoryId carry each project's state between these
 * steps, so the steps must run in that order.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.prefs.CategoryTreePreferences;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.validation.ValidationAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ValueChangeEvent;
import javax.xml.parsers.ParserConfigurationException;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CopyProjectForm implements Serializable {
	private static final long		serialVersionUID		= 7837053060190176293L;
	private static Logger					LOGGER						= LoggerFactory.getLogger(CopyProjectForm.class);
	private String								heading						= null;
	private String								helpTopicId				= null;
	private String 								actionButtonLabel 		= null;
	private String								destFolderQuickHelp		= null;
	private String								sourceCategory			= null;
	private String								destCategory			= null;
	/**
	 * Default conflict policy is RENAME, so a name that already exists in the destination gets a
	 * numbered suffix unless the user picks another option.
	 */
	private WhenProjectExists			whenProjectExists		= WhenProjectExists.RENAME;
	private List<ProjectVO>				sourceProjects		= null;
	/**
	 * Index-aligned with sourceProjects: handleProject reads the destination name for source i
	 * from destProjects.get(i).
	 */
	private List<DestProjectHolder>		destProjects		= null;
	private int										sourceCategoryId	= 0;
	private int										destCategoryId		= 0;
	/**
	 * Folder whose tree node is selected after a successful apply; copy and move switch it between
	 * the source and the destination folder as results come in.
	 */
	private int										navigateToID			= 0;
	private boolean								move							= false;
	/**
	 * Destination name of the project being processed; handleProject sets it and a rename may
	 * change it. Later steps read this field rather than taking a parameter.
	 */
	private String								projectName				= null;
	private CategoryTreePreferences categoryTreePreferences = null;
	/**
	 * Compiled form of the project being processed; handleProject produces it and the insert or
	 * update that follows uses it.
	 */
	private Project 				project 					= null;
	/**
	 * Starts as the domain of the session's current folder and can be changed through the domain
	 * picker.
	 */
	private int						destDomain 					= 0;
	private List<DomainVO>			domains						= null;

	public CopyProjectForm(List<ProjectVO> projects, boolean move) throws CloneNotSupportedException {
		super();
		this.sourceProjects = projects;
		this.move = move;
		// The session's current folder is the source, and its domain becomes the default
		// destination domain.
		destDomain = ((CategoryVO) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey())).getDomainId();
		domains = AdminClientUIUtilities.getSelectedDomains();
		// Drops disabled domains from the picker list; Iterator.remove lets entries be removed
		// during the loop without a ConcurrentModificationException.
		for (Iterator<DomainVO> iter = domains.iterator();iter.hasNext();) {
			DomainVO domain = iter.next();
			if (domain.isEnabled()) continue;
			iter.remove();
		}
		
		if (move) {
			heading = getBundleString("heading.move");
			helpTopicId = "'prjManagement_Move'";
			actionButtonLabel = getBundleString("butMove");
			destFolderQuickHelp = getBundleString("helpFolderMove");

		} else {
			heading = getBundleString("heading.copy");
			helpTopicId = "'prjManagement_Copy'";
			actionButtonLabel = getBundleString("butCopy");
			destFolderQuickHelp = getBundleString("helpFolderCopy");
		}

		// Each clone gets the default destination domain and is paired with the source name, so
		// the page can show the original name beside an editable destination name.
		destProjects = new ArrayList<DestProjectHolder>(this.sourceProjects.size());
		for (ProjectVO project : this.sourceProjects) {
			ProjectVO copy = project.clone();
			copy.setDomain(DomainAPI.getDomain(destDomain));
			destProjects.add(new DestProjectHolder(project.getName(), copy));
		}

		sourceCategoryId = ((CategoryVO) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey())).getId();
	}

	public String getHeading() {
		return heading;
	}

	public String getHelpTopicId() {
		return helpTopicId;
	}
	
	public String getActionButtonLabel() {
		return actionButtonLabel;
	}

	public String getDestFolderQuickHelp() {
		return destFolderQuickHelp;
	}

	public void setSourceCategory(String sourceCategory) {
		this.sourceCategory = sourceCategory;
	}

	public String getSourceCategory() {
		return sourceCategory;
	}

	/**
	 * For a copy with no folder picked yet, the destination defaults to the source folder. A move
	 * gets no default, because move rejects the source folder as a destination.
	 */
	public String getDestCategory() {
		if (destCategory == null && !move) {
			destCategory = sourceCategory;
		}
		return destCategory;
	}

	public void setDestCategory(String destCategory) {
		this.destCategory = destCategory;
	}

	public String getWhenProjectExists() {
		return whenProjectExists.getLabel();
	}

	/**
	 * parse matches labels case-insensitively and yields null for an unknown label.
	 */
	public void setWhenProjectExists(String label) {
		this.whenProjectExists = WhenProjectExists.parse(label);
	}

	public List<ProjectVO> getSourceProjects() {
		return sourceProjects;
	}

	public List<DestProjectHolder> getDestProjects() {
		return destProjects;
	}
	
	public int getDestCategoryId() {
		return destCategoryId;
	}
	
	public void setDestCategoryId(int id) {
		destCategoryId = id;
	}

	public boolean isMove() {
		return move;
	}

	/**
	 * The new value's text must be an integer, or Integer.parseInt throws NumberFormatException.
	 */
	public void resetDestCategoryId(ValueChangeEvent event) {
		destCategoryId = Integer.parseInt(event.getNewValue().toString());
	}

	/**
	 * Returns browseProjects when the run completes. It returns null to keep the dialog open after
	 * a validation failure, a cancel or any thrown error.
	 */
	public String apply() {
		boolean cancel = false;
		// Reset here so that a previous run's target does not carry into this one.
		navigateToID = sourceCategoryId;
		if (!isValid())
			return null;

		try {
			// copy and move return true to mean cancel, that is, stay on the dialog.
			cancel = move ? move() : copy();
		} catch (Throwable e) {
			UIUtilities.addError(e);
			e.printStackTrace();
			return null;
		}

		if (!cancel) {
			// Selects navigateToID in the folder tree, then drops the cached tree and project list
			// so the next page rebuilds them with the changes.
			categoryTreePreferences = AdminClientUIUtilities.getUserPreferences().getCategoryTreePreferences();
			categoryTreePreferences.setCategoryIdElement(navigateToID);
			UIUtilities.getSession().removeAttribute("categoryTree");
			UIUtilities.getRequest().removeAttribute("projectListForm");
		}

		return !cancel ? "browseProjects" : null;
	}

	/**
	 * Resolves the destination folder path to its id and stores it in destCategoryId, overwriting
	 * any id set earlier from the page. The path is looked up under the destination domain's root,
	 * or under the agent console's root in agent mode.
	 */
	private boolean isValid() {
		boolean isValid = false;

		try {
			int rootCategoryId = DomainAPI.getDomain(destDomain).getRootCategory();
			if(AdminClientUIUtilities.isAgentMode())
				rootCategoryId = AdminClientUIUtilities.getAgentConsole().getRootCategory().getId();
			destCategoryId = CategoryAPI.getDetails(destCategory, rootCategoryId).getId();
			isValid = true;
		} catch (NoDataFoundException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.projectfolder.invalid"), destCategory));
		} catch (Exception e) {
			LOGGER.error("Error validating category", e);
			AdminClientActions.handleUnexpectedError();
		}

		return isValid;
	}

	/**
	 * Copies each project in order and returns true only when the run must stop and stay on the
	 * dialog. Projects handled before a stop remain copied.
	 */
	private boolean copy() throws DAOException, IOException, CloneNotSupportedException, BasicValidationException,
			ParserConfigurationException, SAXException {
		int handlingIfExistsResult = 0;
		if (!hasWritePermission()) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.NotAuthorized"), destCategory));
			return true;
		}

		for (int i = 0; i < sourceProjects.size(); i++) {
			ProjectVO source = sourceProjects.get(i);
			handlingIfExistsResult = handleProject(i, source);

			// Result codes from handleProject: 0 stops the batch but still navigates to the source
			// folder; 1 means the file step succeeded and the record must be stored; 2 means this
			// project was skipped; 3 stops the batch and stays on the dialog.
			switch (handlingIfExistsResult) {
			case 0:
				navigateToID = sourceCategoryId;
				return false;

			// No break here: case 1 falls through to default, which stores the record.
			case 1:
				navigateToID = destCategoryId;

			default:
				final boolean agentMode = AdminClientUIUtilities.isAgentMode();
				// In agent mode an overwritten project was not deleted, so it still exists and its
				// record is updated with the new XML. Otherwise the name is free, because it was
				// renamed or deleted by overwrite, and a new record is inserted.
				if (agentMode && doesProjectExist())
					updateProjectXML(source);
				else
					insertProject(source);

				ProjectLocation sourceLoc = new ProjectLocation(sourceCategory, source.getName(), source.getDomain());
				ProjectLocation destLoc;
				
				// The destination domain comes from the clone made in the constructor.
				destLoc=new ProjectLocation(destCategory, this.projectName, this.destProjects.get(i).getDestProject().getDomain());

				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copy"), sourceLoc, destLoc));
				break;

			case 2:
				navigateToID = destCategoryId;
				break;

			case 3:
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same loop and result codes as copy, but reassigns the source record to the
	 * destination and removes its old file.
	 */
	private boolean move() throws DAOException, IOException, CloneNotSupportedException, ParserConfigurationException, SAXException {
		int handlingIfExistsResult = 0;

		// isValid has already set destCategoryId; a move into the same folder is refused before
		// any work starts.
		if (destCategoryId == sourceCategoryId) {
			UIUtilities.addError(getBundleString("labCategory") + ": " + getBundleString("error.newDestination"));
			return true;
		}

		if (!hasWritePermission()) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.NotAuthorized"), destCategory));
			return true;
		}

		for (int i = 0; i < sourceProjects.size(); i++) {
			ProjectVO source = sourceProjects.get(i);
			handlingIfExistsResult = handleProject(i, source);

			switch (handlingIfExistsResult) {
			case 0:
				navigateToID = sourceCategoryId;
				return false;

			case 1:
				navigateToID = destCategoryId;

			default:
				// Updates the existing record in place, so the project keeps its id and moves to
				// the new folder, name and domain.
				updateProject(source);
				final boolean agentMode = AdminClientUIUtilities.isAgentMode();
				// Outside agent mode, handleProject has already written the file to the
				// destination, so the source file is deleted here. If the deletion fails, the
				// batch stops and the record change made above stays.
				if (!agentMode) {
					File sourceFile = ProjectUIUtilities.computeProjectAbsoluteLocation(source.getName());
					if (sourceFile.exists()) {
						if (!sourceFile.delete()) {
							UIUtilities.addError(MessageFormat.format(getBundleString("error.noDelete"), source.getName(), sourceCategory));
							return true;
						}
					}
				}

				ProjectLocation sourceLoc = new ProjectLocation(sourceCategory, source.getName(), source.getDomain());
				ProjectLocation destLoc;
				
				// The destination domain is read from the compiled project.
				destLoc=new ProjectLocation(destCategory, this.projectName, ((ProjectV1)this.project).getDomain());
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.move"), sourceLoc, destLoc));
				break;

			case 2:
				navigateToID = destCategoryId;
				break;

			case 3:
				return true;
			}
		}

		return false;
	}

	/**
	 * Prepares one project: it checks the source file and the destination name, loads and compiles
	 * the XML, and applies the conflict policy. Outside agent mode it also writes the file to the
	 * destination folder. It sets projectName and project for the caller and returns one of the
	 * codes described in copy.
	 */
	private int handleProject(int index, ProjectVO source) throws DAOException, IOException,
			CloneNotSupportedException, ParserConfigurationException, SAXException {
		final boolean agentMode = AdminClientUIUtilities.isAgentMode();
		// Outside agent mode the XML is read from this file in the current project folder. In
		// agent mode it comes from the database by id, so a missing file is not an error there.
		File file = new ProjectLocation(ProjectUIUtilities.getCurrentProjectFolder(), source.getName(), source.getDomain()).getFile();
		if (!agentMode && !file.exists()) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotFound"), file));
			return 3;
		}

		// The name comes from the editable clone at the same index, trimmed, so a user edit in the
		// dialog renames the project.
		projectName = destProjects.get(index).getDestProject().getName().trim();

		if (!ProjectUtilities.isValidName(projectName)) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidProjectName"), projectName));
			return 3;
		}

		DomainVO projDomain = DomainAPI.getDomain(destDomain);
		com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.DESIGN, source.getAgentId(), source.getAgentGroupId(),
				AdminClientUIUtilities.getCurrentUserId(), projDomain, AdminClientUIUtilities.getCurrentLanguage());
		String xml = null;
		if (!agentMode)
			xml = ProjectAPI.getProjectXML(file);
		else
			xml = ProjectAPI.getProjectXML(source.getId());

		// A domain that forbids file-based keys rejects a project whose XML uses them, returning
		// code 0.
		if (!projDomain.isFileBasedKeysAllowed() && ValidationAPI.isFileBasedKeysUsed(xml)){ 
			UIUtilities.addError(MessageFormat.format(getBundleString("error.fileBasedKeysNotAllowed"), projDomain.getName()));
			return 0;
		}
		
		project = compiler.compile(xml, file.getAbsolutePath());

		// Checks projectName within destCategoryId, which isValid set.
		if (doesProjectExist()) {
			switch (whenProjectExists) {
			case ERROR:
				UIUtilities.addError(MessageFormat.format(getBundleString("error.projectAlreadyExists"), projectName));
				return 0;

			case SKIP:
				UIUtilities.addWarning(MessageFormat.format(getBundleString("info.skip"), projectName));
				return 2;

			case OVERWRITE:
				// Outside agent mode, the existing destination project is deleted first, and a
				// failed delete (0) turns this project into a skip. In agent mode nothing is
				// deleted here, and copy updates the existing record instead.
				if (!agentMode && deleteProject(source) < 1)
					return 2;

				UIUtilities.addWarning(MessageFormat.format(getBundleString("info.overwrite"), projectName));
				break;

			case RENAME:
				String oldName = projectName;
				// Example: if Sales and Sales 2 both exist, the new name is Sales 3.
				projectName = this.getNewProjectName();
				// The suffixed name must fit within 50 characters; a longer name stops the batch.
				if(projectName.length() > 50){
					UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidRenameProjectNameTooLong"), projectName));
					return 3;
				}
				UIUtilities.addWarning(MessageFormat.format(getBundleString("info.rename"), oldName, projectName));
				break;
			}
		}

		// The compiled project carries the final name, which copyProjectFile and the later insert
		// or update rely on.
		project.setNameAttribute(projectName);

		if (!agentMode)
			copyProjectFile(project);

		return 1;
	}

	/**
	 * Both rights are needed: create in the destination folder and manage folders in the
	 * destination domain.
	 */
	private boolean hasWritePermission() throws DAOException {
		CategoryVO category = CategoryAPI.getDetails(destCategoryId);
		// Check if the user has the create permission for the selected category.
		boolean canCreateProject = AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_CREATE, category);
		// Check if the user has the manage category permission for the currently selected domain.
		return canCreateProject && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, destDomain);
	}

	private boolean doesProjectExist() throws DAOException {
		return ProjectAPI.doesProjectExist(AdminClientUIUtilities.getAdminUserSession(), projectName, destCategoryId);
	}

	/**
	 * Deletes the destination project named projectName. Its record is built from a clone of the
	 * source, given the destination's id, folder and name, plus its file path. Returns the count
	 * from ProjectAPI.delete, or 0 after reporting an IOException message or logging any other
	 * error.
	 */
	private int deleteProject(ProjectVO source) throws CloneNotSupportedException {
		try {
			ProjectVO project = source.clone();
			CategoryVO destinationCategory = new CategoryVO();
			destinationCategory.setId(destCategoryId);
			String categoryAbsolutePath = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), destinationCategory);
			project.setId(ProjectAPI.getDetails(projectName, destinationCategory.getId()).getId());
			project.setCategoryId(destCategoryId);

			File projectFile = ProjectUIUtilities.computeProjectAbsoluteLocation(categoryAbsolutePath, projectName,
					DomainAPI.getDomain(destDomain));
			project.setName(projectName);

			return ProjectAPI.delete(AdminClientUIUtilities.getAdminUserSession(), project, projectFile, true);
		} catch (IOException e) {
			UIUtilities.addError(e.getMessage());
		} catch (Exception e) {
			LOGGER.error("Error deleting project during copy project action", e);
			AdminClientActions.handleUnexpectedError();
		}

		return 0;
	}

	/**
	 * Tries the suffixes " 2", " 3" and upward until a name is free in destCategoryId; each
	 * attempt is a separate lookup.
	 */
	private String getNewProjectName() throws DAOException {
		int index = 2;
		String nameSufix = " " + index;
		while (ProjectAPI.doesProjectExist(AdminClientUIUtilities.getAdminUserSession(), projectName + nameSufix, destCategoryId)) {
			index++;
			nameSufix = " " + index;
		}

		return projectName + nameSufix;
	}

	/**
	 * Sets the compiled project's location to a file named after projectName under the destination
	 * folder's absolute path, then saves the project there.
	 */
	private void copyProjectFile(Project newProject) throws DAOException, IOException {
		CategoryVO destinationCategory = new CategoryVO();
		destinationCategory.setId(destCategoryId);
		String categoryAbsolutePath = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), destinationCategory);

		File file = ProjectUIUtilities.computeProjectAbsoluteLocation(categoryAbsolutePath, projectName,
				((ProjectV1)newProject).getDomain());
		newProject.setLocation(file.getPath());
		ProjectUIUtilities.saveProjectToFile(newProject);
	}

	/**
	 * Creates a new record with the destination name, folder and domain, the source's description
	 * and agent settings, and the current user as creator and modifier.
	 */
	private void insertProject(ProjectVO source) throws DAOException, CloneNotSupportedException, BasicValidationException {
		ProjectVO project = new ProjectVO();
		project.setName(projectName);
		project.setDescription(source.getDescription());
		project.setCategoryId(destCategoryId);
		String userId = AdminClientUIUtilities.getCurrentUser();
		project.setCreatedBy(userId);
		project.setModifiedBy(userId);
		project.setDomain(DomainAPI.getDomain(destDomain));
		project.setAgentGroupId(source.getAgentGroupId());
		project.setAgentId(source.getAgentId());
		ProjectAPI.insert(AdminClientUIUtilities.getAdminUserSession(), project, this.project, AdminClientUIUtilities.isAgentMode());
	}

	/**
	 * Used in agent mode when the destination already has a project with this name; that existing
	 * record is updated with the freshly compiled project.
	 */
	private void updateProjectXML(ProjectVO source) throws DAOException {
		ProjectVO prjvo = ProjectAPI.getDetails(projectName, destCategoryId);
		prjvo.setName(projectName);
		ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(), prjvo, this.project, true);
	}

	private void updateProject(ProjectVO source) throws DAOException, CloneNotSupportedException {
		ProjectVO project = source.clone();
		project.setDomain(DomainAPI.getDomain(destDomain));
		project.setName(projectName);
		project.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		project.setCategoryId(destCategoryId);
		project.setAgentGroupId(source.getAgentGroupId());
		project.setAgentId(source.getAgentId());
		ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(), project, this.project, AdminClientUIUtilities.isAgentMode());
	}

	/**
	 * Stores the browser settings in the session before opening the folder browser for the
	 * destination domain. folderChoosen takes the selected path from the SelectEvent.
	 */
	public void prepareProjectBrowser() {
		final ProjectBrowserSettings settings = new ProjectBrowserSettings(true, destDomain);
		UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
		DialogUtils.showProjectBrowseDialog(settings);
	}

	public void folderChoosen(SelectEvent se) {
		destCategory = (String) se.getObject();
	}	
	
	public int getDestDomain() {
		return destDomain;
	}
	
	public void setDestDomain(int destDomain) {
		this.destDomain = destDomain;
	}
	
	public List<DomainVO> getDomains() {
		return domains;
	}
	
	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}
	
	/**
	 * The domain picker shows only outside agent mode, and only when more than one enabled domain
	 * remains.
	 */
	public boolean isDomainsRendered() {
		return !AdminClientUIUtilities.isAgentMode() && domains.size() > 1;
	}

	/**
	 * Policy applied when the destination already holds a project with the target name; the page
	 * binds to the label.
	 */
	public enum WhenProjectExists {
		RENAME("Rename"), OVERWRITE("Overwrite"), SKIP("Skip"), ERROR("Error");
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
		 * Matches the label case-insensitively and returns null when no value matches.
		 */
		public static WhenProjectExists parse(String label) {
			WhenProjectExists[] values = values();
			for (WhenProjectExists value : values) {
				if (value.toString().equalsIgnoreCase(label)) {
					return value;
				}
			}

			return null;
		}
	}

	/**
	 * Pairs a source project's name with the clone whose name the user edits as the destination
	 * name.
	 */
	public class DestProjectHolder {
		private String		originalName	= null;
		private ProjectVO	destProject		= null;

		public DestProjectHolder(String originalName, ProjectVO destProject) {
			this.originalName = originalName;
			this.destProject = destProject;
		}

		public String getOriginalName() {
			return originalName;
		}

		public ProjectVO getDestProject() {
			return destProject;
		}
	}

	private static String getBundleString(String resource) {
		return getBundle().getString(resource);
	}

	/**
	 * Looked up on each call with the current user's language.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.CopyProject", AdminClientUIUtilities.getCurrentLanguage());
	}
}
