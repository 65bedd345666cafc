/*
 * Imports a project definition into a folder (category) in two steps. validate checks the inputs
 * and resolves the domain and target folder, creating the folder and its directory when allowed.
 * It then checks permissions, compiles the project XML, and decides whether to insert a new
 * project or replace an existing one. The results are stored in categoryVO, projectVO, project and
 * projectLocation, which execute reads, so validate must run first. execute saves the project
 * record and, when no console is set, writes the project file to its location. A console makes the
 * import agent-scoped: it changes the root folder, the authorization context and the agent ids.
 * Every failure path deletes the project file through cleanupFile.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.validation.ValidationAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to import a project
 */
public class ImportProjectAction extends AbstractXMLBean implements BaseActionInterface
{
	private static final String TAG_NAME = "command";
	
	/* Project file contents */
	private File projectFile;
	
	/* Override existing project */
	private boolean replaceProject;
	
	/* Ignore compile errors in the project */
	private boolean ignoreCompileErrors;
	
	/* Create the target folder if it doesn't exist */
    private boolean createTargetFolder;
    
    /* Target folder where project will be imported */
    private String targetFolder;
    
    private String domain = null;
	
	/**
	 * Target folder, either looked up or created by validate.
	 */
	private CategoryVO categoryVO = null;
	/**
	 * Project record to save. A non-zero id makes execute update it instead of inserting it.
	 */
	private ProjectVO projectVO = null;
	
	// Used in data validation
	private Project project = null;
	
	/**
	 * Built at the end of validate; execute uses it for the file path and the log message.
	 */
	private ProjectLocation projectLocation = null;
	
	protected static Logger LOGGER = LoggerFactory.getLogger(ImportProjectAction.class);
	
	/**
	 * Optional agent console session. When set, it supplies the root category, agent ids and
	 * authorization context, and it stops the project file from being written to the project
	 * location.
	 */
	protected AgentConsoleSession console = null;

	/**
	 * Resolved once by validateDomain and reused afterwards.
	 */
	protected DomainVO domainVO = null;

	/**
	 * Default constructor
	 */
	public ImportProjectAction()
	{
		this.replaceProject = false;
	}
		
	/**
	 * Validate that the data is a valid project, eg can compile
	 * Validate user has access to add/update the target folder
	 */
	public void validate(DefaultPrincipal user, UserSession session) 
		throws CommandValidationException, CommandAuthorizationException
	{
		if(this.projectFile == null)
		{
			String errorMessage = this.getBundleString("error.file.required");
			throw new CommandValidationException(errorMessage);
		}
		
		if(StringUtilities.isEmpty(this.targetFolder))
		{
			String errorMessage = 
				this.getBundleString("error.targetFolder.required");
			throw new CommandValidationException(errorMessage);
		}
		
		// Must be absolute path
		if(this.targetFolder.charAt(0)!= '/')
		{
			String errorMessage = MessageFormat.format(
				this.getBundleString("error.invalidTargetFolder"), this.targetFolder);
			throw new CommandValidationException(errorMessage);
		}
		
		UserVO userVO = null;
		try
		{
			// A failed user lookup becomes a validation error carrying the exception message.
			// userVO is needed only when a folder must be created.
			userVO = UserAPI.findUser(session, 
				user.getName(), false);
		}
		catch(Exception e)
		{
			throw new CommandValidationException(e.getMessage());
		}
        this.validateDomain(user);
        
        int agentId = 0;
        int agentGroupId = 0;
        boolean hasConsole = false;
        // A console counts for authorization only if it has a non-zero agent or agent group id. A
        // console with both ids zero still changes the root category and the insert calls below.
        if(console != null)
        {
        	agentId = console.getAgentId();
        	agentGroupId = console.getAgentGroupId();
        	if(agentId != 0 || agentGroupId != 0)
        		hasConsole = true;
        }
        
        AuthorizationContext context = null;
        
        if(hasConsole)
        {
        	context = new AuthorizationContext(
				user.getId(), console.isAgent(), console.getId());
        }
        else
        	context = new AuthorizationContext(user.getId());

    	try
    	{
			try
			{
				/* See if the target category exists.
				 * It will be returned if it exists */
				int rootCategoryID;
				// Folder paths are resolved from the domain's root category, or from the console's
				// root category when a console is set.
				if(console == null)
					rootCategoryID = this.domainVO.getRootCategory();
				else
					rootCategoryID = console.getRootCategory().getId();
				
				// Throws NoDataFoundException when the folder does not exist, which sends control
				// to the creation branch below.
				this.categoryVO = CategoryAPI.getDetails(
						this.targetFolder, rootCategoryID);
				
				/* Validate if the user has access to write to the folder */
		        boolean authorized = 
		        	AuthorizationAPI.isCategoryActionAllowed(
		        		IAMAction.PROJECTS_CREATE, context, this.categoryVO) &&
		        		AuthorizationAPI.isActionAllowedInDomain(
		        			IAMAction.PROJECTCATEGORIES_MANAGE, this.domainVO, context);
		        
		        if(!authorized)
		        {
		        	String errorMsg = MessageFormat.format(
						this.getBundleString(
							"error.noWriteAccess"), this.targetFolder);
					throw new CommandAuthorizationException(errorMsg);
		        }
			}
			catch(NoDataFoundException e)
			{
				/* If here, the target folder doesn't exist, check if it should
				 * be created. */
				if(!this.createTargetFolder)
				{
					String errorMsg = MessageFormat.format(
						this.getBundleString(
							"error.folderDoesNotExist"), this.targetFolder);
					throw new CommandValidationException(errorMsg);
				}
				
				/* The directory for the project must stay inside the projects directory */
				File directory = 
					new File(this.domainVO.getProjectsDirectory(), 
						this.targetFolder);
				File projectsDirectory = 
					new File(this.domainVO.getProjectsDirectory(), "");
				if(!isWithinDirectory(projectsDirectory, directory))
				{
					String errorMessage = MessageFormat.format(
						this.getBundleString("error.invalidTargetFolder"), this.targetFolder);
					throw new CommandValidationException(errorMessage);
				}
				
				/* Create the folder */
				int categoryId = CategoryAPI.insert(session, this.targetFolder, userVO, this.domainVO, context, this.console);
				// A returned id of 0 is treated as lacking permission to create the folder.
				if(categoryId == 0)
				{
					String errorMsg = MessageFormat.format(
						this.getBundleString(
							"error.folderCreatePermission"), this.targetFolder);
					throw new CommandValidationException(errorMsg);
				}
				
				// Only the id and domain are filled, which is enough for the permission check here
				// and for the later getId and getDomain calls.
				this.categoryVO = new CategoryVO();
				this.categoryVO.setId(categoryId);
				this.categoryVO.setDomain(this.domainVO);
				
				/* Was successfully created, validate user access */
				boolean authorized = 
		        	AuthorizationAPI.isCategoryActionAllowed(
		        		IAMAction.PROJECTS_CREATE, context, this.categoryVO) &&
		        		AuthorizationAPI.isActionAllowedInDomain(
		        			IAMAction.PROJECTCATEGORIES_MANAGE, this.domainVO, context);
				
				if(!authorized)
		        {
		        	String errorMsg = MessageFormat.format(
						this.getBundleString(
							"error.noWriteAccess"), this.targetFolder);
					throw new CommandAuthorizationException(errorMsg);
		        }	
				
				
				/* Make sure directory for the project exists */
				if(!directory.exists())
				{
					if(!directory.mkdirs())
					{
						String errorMsg = MessageFormat.format(
							this.getBundleString(
								"error.couldNotCreateFolder"), directory);
						throw new CommandValidationException(errorMsg);
					}
				}
			}
			// The XML is read once from the project file and reused for both the key check and the
			// compile.
			String xmlDefinition = ProjectAPI.getProjectXML(this.projectFile);
			
			// Projects that use file-based keys are always rejected under an agent console, and
			// are otherwise allowed only when the domain permits them.
			if(ValidationAPI.isFileBasedKeysUsed(xmlDefinition))
			{
				if(hasConsole)
				{
					throw new CommandValidationException(
						getBundleString("error.agentFileBasedKeysNotAllowed"));
				}
				else if(!this.domainVO.isFileBasedKeysAllowed())
				{
					throw new CommandValidationException(
						getBundleString("error.fileBasedKeysNotAllowed"));
				}
			}
			
			// Validate the compile 
			com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(
				CompilerType.DESIGN, agentId, agentGroupId, user.getId(), 
				this.categoryVO.getDomain(), session.getLocale()); 
			this.project = 
				compiler.compile(xmlDefinition, this.projectFile.getAbsolutePath());
			
			String name = this.project.getName();
			String description = this.project.getDescription();
			
			List<Message> errors = compiler.getErrors();
			// Only the first error's summary is reported. A project whose name could not be
			// compiled always fails; a named project fails only when ignoreCompileErrors is false.
			if (errors.size() > 0)
			{
				if (name == null)
				{
					String errorMsg = MessageFormat.format(
						this.getBundleString("error.compile"), 
						errors.get(0).getSummary());

					throw new CommandValidationException(errorMsg);
				}
				else
				{
					if (!this.ignoreCompileErrors)
					{
						String errorMsg = MessageFormat.format(
							this.getBundleString("error.compileNamed"), 
							name, 
							errors.get(0).getSummary());

						throw new CommandValidationException(errorMsg);
					}
				}
			}

			try
			{
				// Throws NoDataFoundException when no project of this name exists in the folder,
				// which sends control to the new-project branch.
				this.projectVO = ProjectAPI.getDetails(name, this.categoryVO.getId());
				
				// An existing project is replaced only if replaceProject is set, is not locked,
				// and the user may edit it. Each check that fails raises its own error.
				if(!this.replaceProject)
	        	{
	        		String errorMsg = MessageFormat.format(
	    				this.getBundleString("error.projectAlreadyExists"), 
	    				new ProjectLocation(this.targetFolder, 
	    					name, this.projectVO.getDomain()));
	    			throw new CommandValidationException(errorMsg);
	        	}
	        	
	        	/* See if it is locked, will be null if not */
	        	String lockedBy = 
	        		ProjectLocker.getInstance().getLockOwner(this.projectVO.getId());
	        	if(lockedBy != null)
	        	{
	        		String errorMsg = MessageFormat.format(
	    				this.getBundleString("error.projectLocked"), 
	    				new ProjectLocation(this.targetFolder, 
	        					name, this.projectVO.getDomain()), lockedBy);
	    			throw new CommandValidationException(errorMsg);
	        	}
				
	        	/* Validate if the user has access to edit it */
	        	boolean authorized = 
		        	AuthorizationAPI.isProjectActionAllowed(
						IAMAction.PROJECTS_EDIT, context, this.projectVO) && 
						AuthorizationAPI.isActionAllowedInDomain(
		        			IAMAction.PROJECTCATEGORIES_MANAGE,
		        			this.projectVO.getDomain(), context);
	        	
	        	if(!authorized)
	        	{
	        		String errorMsg = MessageFormat.format(
	    				this.getBundleString("error.unauthorizedToEdit"), 
	    				new ProjectLocation(this.targetFolder, 
	        					name, this.projectVO.getDomain()));
	    			throw new CommandAuthorizationException(errorMsg);
	        	}
	        	
	        	
				// Only the name and description are taken from the compiled project; the rest of
				// the stored record is kept for the update.
				this.projectVO.setName(name);
				this.projectVO.setDescription(description);
			}
			catch(NoDataFoundException e)
			{
				// The new record keeps an id that execute treats as zero and therefore inserts.
				this.projectVO = new ProjectVO();
				this.projectVO.setName(name);
				this.projectVO.setDescription(description);
				this.projectVO.setCategoryId(this.categoryVO.getId());
				this.projectVO.setDomain(this.categoryVO.getDomain());
				
				// Agent ids are set whenever a console is present, even if both are 0.
				if(console != null)
				{
					this.projectVO.setAgentId(agentId);
					this.projectVO.setAgentGroupId(agentGroupId);
				}
			}
			
			this.projectLocation = 
				new ProjectLocation(this.targetFolder, name, 
					this.projectVO.getDomain());
    	}
    	catch(CommandValidationException cve)
    	{
    		// Validation and authorization errors are rethrown unchanged after the project file is
    		// deleted.
    		cleanupFile();
    		
    		throw cve;
    	}
    	catch(CommandAuthorizationException cae)
    	{
    		cleanupFile();
    		
    		throw cae;
    	}
    	catch(Exception e)
    	{
    		// Any other failure is logged and reported as a validation error with its message.
    		cleanupFile();

			LOGGER.error("Error validating Import of a project", e);
    		throw new CommandValidationException(e.getMessage());
    	}
	}
	
	protected void validateDomain(DefaultPrincipal user)
		throws CommandValidationException
	{
		// Skipped when domainVO is already set, so the domain is resolved at most once per action.
		if(this.domainVO == null)
			this.domainVO = CommandCenterUtilities.validateDomain(
					user, this.domain, MessageFormat.format(
							this.getBundleString(
								"error.domainAccessDenied"), this.domain));
	}

	/**
	 * Execute the command, eg import the project
	 */
	public String execute(DefaultPrincipal user, UserSession session) 
		throws ExecutionException
	{
		String summary = "";
		
		try
		{
			// The last argument tells ProjectAPI whether a console is involved.
			if(this.projectVO.getId() != 0)
			{
				this.projectVO.setModifiedBy(user.getName());
				ProjectAPI.update(session, this.projectVO, this.project, this.console != null);
			}
			else
			{
				this.projectVO.setCreatedBy(user.getName());
				this.projectVO.setModifiedBy(user.getName());
				ProjectAPI.insert(session, this.projectVO, this.project, this.console != null);
			}
		}
		catch(Exception e)
    	{
    		// The project file is deleted if saving the record fails; the record step runs before
    		// any file is written.
    		cleanupFile();
    		
    		LOGGER.error("Error saving project to database", e);
    		throw new ExecutionException(e.getMessage(), e);
    	}
    	
    	try
    	{   		
    		// Store project file at the project location
			if(this.console == null)
			{
				// The project file is written only when there is no console; the contents are
				// copied beside the old file first and then moved over it, so a failed copy
				// leaves the old file in place.
				File xmlFile = this.projectLocation.getFile();
				File tempXmlFile = new File(xmlFile.getPath() + ".tmp");
				try
				{
					FileUtilities.copy(this.projectFile, tempXmlFile);
					Files.move(tempXmlFile.toPath(), xmlFile.toPath(), 
						StandardCopyOption.REPLACE_EXISTING);
				}
				finally
				{
					// After a successful move the temp file is already gone. After a failed copy
					// or move, this removes the partial temp file.
					tempXmlFile.delete();
				}
				// The source file is deleted only after it has been moved into place.
				this.projectFile.delete();
			}
	
			// The log message and summary are produced whether or not a file was written.
			String infoMsg = MessageFormat.format(
				this.getBundleString("info.logImport"), 
				this.projectLocation, 
				user.getName());
			LOGGER.info(infoMsg);
			summary = MessageFormat.format(
				this.getBundleString("info.import"), this.targetFolder);
    	}
    	catch(Exception e)
    	{
    		cleanupFile();

			LOGGER.error("Error saving project file contents during import", e);
    		throw new ExecutionException(e.getMessage(), e);
    	}
		
		return summary;
	}

	/**
	 * @return Returns the tagName.
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * @return Returns the projectXML.
	 */
	public String getProjectXMLElement()
	{
		// Returns an empty string when there is no file or the file cannot be read.
		String projectXML = "";
		try
		{
			if(this.projectFile != null)
				projectXML = FileUtilities.readAll(this.projectFile, "UTF-8");
		}
		catch(Exception e)
		{
			LOGGER.error("Error reading project file for output of action", e);
		}
		
		return projectXML;
	}
	
	/**
	 * @param projectXML The project XML to store in a temporary project file.
	 */
	public void setProjectXMLElement(String projectXML)
	{
		try
		{
			// The XML goes to a new temp file in the configured character encoding. Failures are
			// only logged, so validate sees whatever projectFile then holds.
			this.projectFile = File.createTempFile("project", ".xml");
			FileUtilities.saveFileContents(this.projectFile, projectXML, 
				DPASettings.getCurrentSettings().getCharacterEncoding());
		}
		catch(Exception e)
		{
			LOGGER.error("Error creating temp file from XML String", e);
		}
	}
	
	/**
	 * @return Returns the replaceProject.
	 */
	public String getReplaceProjectElement()
	{
		return String.valueOf(this.replaceProject);
	}

	/**
	 * @param replaceValue The replaceProject to set.
	 */
	public void setReplaceProjectElement(String replaceValue)
	{
		// parseBoolean gives true only for "true", ignoring case. Null or any other text gives
		// false.
		this.replaceProject = Boolean.parseBoolean(replaceValue);
	}
	
	/**
	 * @return Returns the ignoreCompileErrors.
	 */
	public String getIgnoreCompileErrorsElement()
	{
		return String.valueOf(this.ignoreCompileErrors);
	}

	/**
	 * @param ignoreCompileValue The ignoreCompileErrors to set.
	 */
	public void setIgnoreCompileErrorsElement(String ignoreCompileValue)
	{
		this.ignoreCompileErrors = Boolean.parseBoolean(ignoreCompileValue);
	}
	
	/**
	 * @return Returns the createTargetFolder.
	 */
	public String getCreateTargetFolderElement()
	{
		return String.valueOf(this.createTargetFolder);
	}

	/**
	 * @param createValue The createTargetFolder to set.
	 */
	public void setCreateTargetFolderElement(String createValue)
	{
		this.createTargetFolder = Boolean.parseBoolean(createValue);
	}
	
	/**
	 * @return Returns the targetFolder.
	 */
	public String getTargetFolderElement()
	{
		return targetFolder;
	}

	/**
	 * @param targetFolder The targetFolder to set.
	 */
	public void setTargetFolderElement(String targetFolder)
	{
		this.targetFolder = targetFolder;
	}
	
	/**
	 * @return Returns the domain.
	 */
	public String getDomainElement()
	{
		return domain;
	}

	/**
	 * @param domain The domain to set.
	 */
	public void setDomainElement(String domain)
	{
		this.domain = domain;
	}
	
	/**
	 * @param projectFile The projectFile to set.
	 */
	public void setProjectFile(File projectFile)
	{
		this.projectFile = projectFile;
	}

	/**
	 * @return Returns the replaceProject.
	 */
	public boolean isReplaceProject()
	{
		return this.replaceProject;
	}

	/**
	 * @param replaceProject The replaceProject to set.
	 */
	public void setReplaceProject(boolean replaceProject)
	{
		this.replaceProject = replaceProject;
	}

	/**
	 * @return Returns the ignoreCompileErrors.
	 */
	public boolean isIgnoreCompileErrors()
	{
		return this.ignoreCompileErrors;
	}

	/**
	 * @param ignoreCompileErrors The ignoreCompileErrors to set.
	 */
	public void setIgnoreCompileErrors(boolean ignoreCompileErrors)
	{
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	/**
	 * @return Returns the createTargetFolder.
	 */
	public boolean isCreateTargetFolder()
	{
		return this.createTargetFolder;
	}

	/**
	 * @param createTargetFolder The createTargetFolder to set.
	 */
	public void setCreateTargetFolder(boolean createTargetFolder)
	{
		this.createTargetFolder = createTargetFolder;
	}
	
	/**
	 * @return Returns the targetFolder.
	 */
	public String getTargetFolder()
	{
		return targetFolder;
	}

	/**
	 * @param targetFolder The targetFolder to set.
	 */
	public void setTargetFolder(String targetFolder)
	{
		this.targetFolder = targetFolder;
	}
	
	/**
	 * @return Returns the projectLocation.
	 */
	public ProjectLocation getProjectLocation()
	{
		return this.projectLocation;
	}
	
	protected static String getBundleString(String key)
	{
		// The bundle is looked up on every call, using the system log locale.
		ResourceBundle rb = ResourceBundle.getBundle(
			"com.evtenia.dpa.commandcenter.action.ImportProjectActionMessages", 
			DPASettings.getCurrentSettings().getSystemLogLocale());
		return rb.getString(key);
	}

	/**
	 * Determine whether a file lies inside (or is) the given base directory
	 */
	private static boolean isWithinDirectory(File base, File target) throws IOException
	{
		// Canonical paths resolve ".." and links before comparing. For example, with base
		// /data/projects, the target /data/projects/../etc becomes /data/etc and fails. The
		// separator added to the prefix also stops /data/projectsX from matching.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if(targetPath.equals(basePath))
			return true;
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Cleanup the project file if needed
	 */
	private void cleanupFile()
	{
		// Deletes the project file, whether it came from a temp file or from setProjectFile.
		if(this.projectFile != null &&
			this.projectFile.exists())
		{
			this.projectFile.delete();
		}
	}
	
	public Map<String, String> getResponseProperties()
	{
		// This command adds no response properties.
		return new HashMap<>();
	}
	
	public AgentConsoleSession getConsole()
	{
		return console;
	}

	public void setConsole(AgentConsoleSession console)
	{
		// Must be set before validate for the import to be agent-scoped.
		this.console = console;
	}

	public CategoryVO getCategoryVO()
	{
		return categoryVO;
	}

	public void setCategoryVO(CategoryVO categoryVO)
	{
		this.categoryVO = categoryVO;
	}
}
