package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectAlreadyLockedException;
import com.evtenia.ga.projects.ProjectFactory;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectTemplate;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.SimpleElement;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.JobRuntimeContext;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.projects.designer.AgentProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.designer.DefaultProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.designer.ProjectDesignerContext;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * An Action class for Creating a new Project from a given template.
 *
 */
public class CreateProjectAction extends AbstractAdminClientProjectAction {

	// The name of the Project to add.
	private String name = null;
	
	// The description of the Project to add.
	private String description = null;
	
	// The ProjectTemplate object based on the one selected in the UI.
	private ProjectTemplate template = null;
	
	// The selected category ID.
	private int categoryId = 0;
	
	// The Project object to commit.
	private Project project = null;
	
	// The Domain object of the selected Domain.
	private DomainVO domain = null;
	
	/**
	 * Constructs an Action class for create a new project from a given template.
	 * 
	 * @param template
	 * 			the ProjectTemplate object based on the one selected in the UI.
	 * @param description
	 * 			the description entered for the new Project to add.
	 * @param name
	 * 			the name of the new Project to add.
	 * @param categoryId
	 * 			the id of the category in which the new Project is to be added.
	 */
	public CreateProjectAction(ProjectTemplate template, 
							   String description, 
							   String name, 
							   int categoryId) {
		this.name = name;
		this.description = description;
		this.template = template;
		this.categoryId = categoryId;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			// The domain is read from the category before the project is built, because both the
			// database row and the compiler need it.
			domain = CategoryAPI.getDetails(categoryId).getDomain();
			createProjectObject();
			// The row is inserted first so its generated id can key the session attributes, the
			// saved XML and the lock.
			int projectId = insertProject();
			boolean blankProject = template==null || StringUtilities.isEmpty(template.getName());
			if (!blankProject) {
				createProjectFromTemplate(projectId);
			} else {
				createProjectFromScratch(projectId);
			}
			
			// The new project is locked for the current session only after it is saved, so a lock
			// failure leaves the project already persisted.
			ProjectLocker.getInstance().lockProject(projectId, UIUtilities.getSession());
			
			response.setSuccessful(true);
		} catch (ProjectAlreadyLockedException e) {
			UIUtilities.addError(MessageFormat.format(
							getBundleString("createProject.error.projectLocked"), //$NON-NLS-1$
				 			e.getUser()));
		} catch (DataIntegrityException e) {
			UIUtilities.addError(getBundleString("createProject.error.dataIntegrity")); //$NON-NLS-1$
		} catch (BasicValidationException e) {
			UIUtilities.addError(e.getMessage());
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		
		return response;
	}
	
	/**
	 * Inserts the created Project into the 'PROJECT' table.
	 * 
	 * @throws DAOException
	 * 			if a Data Access exception occurs during execution.
	 * @throws BasicValidationException 
	 * 				 on BasicValidation error
	 */
	private int insertProject() throws DAOException, BasicValidationException {
		
		ProjectVO vo = new ProjectVO();
		vo.setName(name);
		// This throws if description is null; an empty description leaves the column unset.
		if (description.length()>0) {
			vo.setDescription(description);
		}
		vo.setCategoryId(categoryId);
		
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
			vo.setAgentId(agentConsole.getAgentId());
			vo.setAgentGroupId(agentConsole.getAgentGroupId());
		}
		
		String currentUser = AdminClientUIUtilities.getCurrentUser();
		vo.setCreatedBy(currentUser);
		vo.setModifiedBy(currentUser);
		vo.setDomain(domain);
		((ProjectV1)project).setDomain(domain);
		
		// The agent-mode flag decides whether the insert is tied to the agent id and group set
		// above.
		return ProjectAPI.insert(userSession, vo, project, AdminClientUIUtilities.isAgentMode());
						
	}
	
	/**
	 * Creates the Project object.
	 *
	 */
	private void createProjectObject() {
		
		project = ProjectFactory.createProject();
		// Every new project starts at version attribute "2.0" with verbose logging and the current
		// UI language.
		project.setVersionAttribute("2.0");
		project.setLogLevelAttribute(LogLevel.VERBOSE.toString().toLowerCase());
		project.setLocale(AdminClientUIUtilities.getCurrentLanguage());
		
		applyProjectDetails(project);
		
		((ProjectV1)project).setAgentMode(AdminClientUIUtilities.isAgentMode());

		Module mainModule = project.createModuleElement();
		// The module name must match the main-module attribute and the later
		// getModuleByName("Main") lookup.
		mainModule.setNameAttribute("Main");
		project.addChild(mainModule);
		project.setMainModuleAttribute("Main");
	}
	
	/**
	 * Creates the project without a template.
	 * 
	 * @param projectId
	 * 			the id of the inserted project.
	 * @throws IOException
	 * 			if an I/O exception occurs during execution.
	 * @throws DAOException
	 * 			if an exception occurs during execution.
	 */
	private void createProjectFromScratch(int projectId) throws IOException, DAOException {
		((ProjectV1)project).setDomain(domain);
		setSessionAttributes(project, projectId);
		saveProject(project, projectId);
		ProjectUIUtilities.prepareForEditing(project.getModuleByName("Main"), true);
	}
	
	/**
	 * Create the project using a template.
	 * 
	 * @param projectId
	 * 			the id of the project to make the XML persistent.
	 * @throws IOException
	 * 			if an I/O exception occurs during execution.
	 * @throws DAOException
	 * 			if an exception occurs during execution.
	 */
	private void createProjectFromTemplate(int projectId) throws IOException, DAOException {
		com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.DESIGN, 
				AdminClientUIUtilities.getCurrentPrincipal().getId(), domain, AdminClientUIUtilities.getCurrentLanguage());
		
		File templateFile = new File(SystemInfo.GOANYWHERE_HOME,
				   "proddata" + File.separator + 
				   "project_templates" + File.separator + 
				   template.getLocation());
		// A missing, non-file or unreadable template falls back to a blank project and reports an
		// error instead of failing the whole creation.
		if (!templateFile.exists() || !templateFile.isFile() || !templateFile.canRead()) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("createProject.error.templateNotFound"), //$NON-NLS-1$
		 			templateFile,
		 			template.getName()));
			createProjectFromScratch(projectId);
			return;
		}

		// Compile errors are reported but do not stop the save, so a template with errors is still
		// stored.
		Project project = compiler.compile(ProjectAPI.getProjectXML(templateFile), null);
		if (compiler.hasErrors()) {
			UIUtilities.addMessages(compiler.getErrors());
		}

		// The template's own name, category and description are overwritten with the values
		// entered by the user.
		applyProjectDetails(project);

		setSessionAttributes(project, projectId);
		
		saveProject(project, projectId);
		
		ProjectUIUtilities.prepareForEditing(project, true);
	}
	
	/**
	 * Applies the project details to the Project object.
	 * 
	 * @param project
	 * 			the Project object to apply the project details to.
	 */
	private void applyProjectDetails(Project project) {
		project.setCategoryId(categoryId);
		project.setNameAttribute(name);
		// An existing description element is updated in place so the template does not end up with
		// two of them.
		SimpleElement element = project.findSimpleElement("description");
		if (element==null) {
			element = new SimpleElement(project, "description", description);
			project.addChild(element);
		} else {
			element.setValue(description);
		}
		project.setDescriptionElement(description);
	}
	
	/**
	 * Saves the given Project to the database, or to the file system depending on 
	 * whether the current mode is 'agent mode' or not.
	 * 
	 * @param project
	 * 			the Project object to make it persistent.
	 * @param projectId
	 * 			the id of the saved project. Ignored for none 'agent mode'.
	 * @throws IOException
	 * 			if an I/O exception occurs during execution.
	 * @throws DAOException
	 * 			if an exception occurs during execution.
	 */
	private void saveProject(Project project, int projectId) throws IOException, DAOException {
		// Outside agent mode the project goes to a file under the computed location, and projectId
		// is not used; in agent mode the XML is stored against the id.
		if (!AdminClientUIUtilities.isAgentMode()) {
			project.setLocation(ProjectUIUtilities.computeProjectAbsoluteLocation(name).getPath());
			ProjectUIUtilities.saveProjectToFile(project);
		} else {
			ProjectAPI.saveProjectXML(userSession, projectId, project);
		}
	}
	
	/**
	 * Places objects related to the project as session attributes.
	 * 
	 * @param project
	 * 			the new Project object to make persistent.
	 * @param projectId
	 * 			the id of the persisted new Project.
	 */
	private void setSessionAttributes(Project project, int projectId) {
		UIUtilities.getSession().setAttribute(
			SessionAttributes.CURRENT_PROJECT.getAttributeKey(), project);
		UIUtilities.getSession().setAttribute(
			SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey(), projectId);
		ProjectDesignerContext context = null;
		if (project.isAgentMode()) {
			context = new AgentProjectDesignerContext();
		} else {
			context = new DefaultProjectDesignerContext();
		}
		// The runtime context is set on the project whichever designer context is chosen.
		project.setContext(new JobRuntimeContext(null, domain, project));
		UIUtilities.getSession().setAttribute(
			SessionAttributes.DESIGNER_CONTEXT.getAttributeKey(), context);
	}
	
}
