/*
 * Defines the promoteProject command. It looks up an existing project by folder and name, checks
 * that the caller may promote it, and hands it to an import-project action set up with the target
 * folder and domain. The setters store the raw command elements, and validate resolves them into
 * the category, project and projectLocation fields. getTargetAction and getObjectName read those
 * resolved fields, so validate must succeed before either is called, because project and
 * projectLocation stay null until it does.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Command used to promote a project
 */
public class PromoteProjectAction extends AbstractPromoteAction
{
	/**
	 * Name given to the CommandDefinition built in the constructor.
	 */
	private static String COMMAND_NAME="promoteProject";
	private CommandDefinition commandDefinition=null;
	private String projectName=null;
	private String projectFolder=null;
	private String targetFolder=null;
	private boolean createTargetFolder=false;
	private boolean replaceProject=false;
	private static final String TAG_NAME="command";
	/**
	 * The category, project and projectLocation fields are resolved by validate from the element
	 * fields and are null before it runs.
	 */
	private CategoryVO category=null;
	private ProjectVO project=null;
	private ProjectLocation projectLocation=null;
	/**
	 * Optional domain element, passed as given to CommandCenterUtilities.validateDomain.
	 */
	private String domain=null;
	
	public PromoteProjectAction()
	{
		// The capacity of 5 is only a starting size. The list grows to hold the inherited
		// parameters followed by the six added here, in this order.
		List<CommandParameter> parameters=new ArrayList<CommandParameter>(5);
		parameters.addAll(super.getParameters());
		// The true flags make name, folder and target folder required. The last three parameters
		// are optional, and their fields keep their initial values when never set.
		parameters.add(new CommandParameter("projectName",true,CommandParameterType.STRING,getBundleString("description.parameter.project.name")));
		parameters.add(new CommandParameter("projectFolder",true,CommandParameterType.STRING,getBundleString("description.parameter.project.folder")));
		parameters.add(new CommandParameter("targetFolder",true,CommandParameterType.STRING,getBundleString("description.parameter.project.targetFolder")));
		parameters.add(new CommandParameter("replaceProject",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.project.replace")));
		parameters.add(new CommandParameter("createTargetFolder",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.project.createTargetFolder")));
		parameters.add(new CommandParameter("domain",false,CommandParameterType.STRING,getBundleString("description.parameter.project.domain")));

		commandDefinition=new CommandDefinition(
				COMMAND_NAME,
				getBundleString("description.action.project"),
				parameters);
	}
	
	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,CommandAuthorizationException
	{
		// The inherited checks run before any project lookup, so an exception from them leaves
		// every field below unresolved.
		super.validate(principal,session);
		
		try
		{
			// A name of exactly 50 characters passes and one of 51 fails. A null name throws
			// NullPointerException here, which the final catch wraps as a
			// CommandValidationException.
			if (this.projectName.length()>50)
			{
				String message=MessageFormat.format(getBundleString("error.project.nametoolong"),new Object[]{Integer.valueOf(50)});
				throw new CommandValidationException(message);
			}
			
			// Resolves the optional domain element for this principal. The returned domain's root
			// category is the base under which projectFolder is looked up.
			DomainVO domainVO = CommandCenterUtilities.validateDomain(principal, this.domain, MessageFormat.format(getBundleString("error.projectDomainAccessDenied"),new Object[]{principal.getName()}));
			
			try
			{
				this.category=CategoryAPI.getDetails(this.projectFolder,domainVO.getRootCategory());
			}
			catch(NoDataFoundException e)
			{
				String message=MessageFormat.format(getBundleString("error.project.pathNotFound"),new Object[]{this.projectFolder});
				throw new CommandValidationException(message);
			}
			
			try
			{
				// The project is looked up by name within the category resolved above. A missing
				// project is raised as an authorization failure, while a missing folder is a
				// validation failure.
				this.project=ProjectAPI.getDetails(this.projectName,this.category.getId());
			}
			catch(NoDataFoundException e)
			{
				String message=MessageFormat.format(getBundleString("error.project.notfound"),new Object[]{this.projectName,this.projectFolder});
				throw new CommandAuthorizationException(message,e);
			}
			
			// Built from the source folder and name plus the project's own domain. getTargetAction
			// takes the project file from it.
			this.projectLocation=new ProjectLocation(this.projectFolder,this.projectName,this.project.getDomain());

			AuthorizationContext context=new AuthorizationContext(principal.getId());
			// Both checks must pass: promote permission on this project and category-management
			// permission in the project's domain. The && skips the domain check once the first is
			// false.
			boolean isAllowed = AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_PROMOTE,context,this.project) && 
							    AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,this.project.getDomain(),context);
			if (!isAllowed)
				throw new CommandAuthorizationException();
		}
		catch(CommandValidationException e)
		{
			throw e;
		}
		catch(CommandAuthorizationException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// The two catches above rethrow validation and authorization failures unchanged. Any
			// other exception from the lookups or permission checks is wrapped as a validation
			// failure.
			throw new CommandValidationException(e);
		}
	}
	
	protected SupportedCommand getTargetCommand()
	{
		return SupportedCommand.IMPORT_PROJECT;
	}
	
	protected BaseActionInterface getTargetAction()
	{
		// Reads projectLocation, so a successful validate must come first. Compile errors are
		// ignored for this import. The replace, create-folder and target-folder values come from
		// this command's elements, and the domain comes from the inherited targetDomain.
		ImportProjectAction importProject=new ImportProjectAction();
		importProject.setIgnoreCompileErrors(true);
		importProject.setProjectFile(this.projectLocation.getFile());
		importProject.setReplaceProject(this.replaceProject);
		importProject.setCreateTargetFolder(this.createTargetFolder);
		importProject.setTargetFolder(this.targetFolder);
		importProject.setDomainElement(targetDomain);
		
		return importProject;
	}
	
	protected String getObjectType()
	{
		return getBundleString("objectType.project");
	}
	
	protected String getObjectName()
	{
		// Uses the name stored on the looked-up project, not the projectName element.
		return this.project.getName();
	}
	
	public void setProjectNameElement(String name)
	{
		this.projectName=name;
	}
	public String getProjectNameElement()
	{
		return this.projectName;
	}
	
	public void setProjectFolderElement(String folderId)
	{
		this.projectFolder=folderId;
	}
	public String getProjectFolderElement()
	{
		return this.projectFolder;
	}

	public void setTargetFolderElement(String folderId)
	{
		this.targetFolder=folderId;
	}
	public String getTargetFolderElement()
	{
		return this.targetFolder;
	}
	
	public String getReplaceProjectElement()
	{
		// Returns the flag as text, so it round-trips through the setter: true becomes "true".
		return String.valueOf(this.replaceProject);
	}
	
	public void setReplaceProjectElement(String replace)
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1", an empty
		// string or null all give false.
		this.replaceProject=Boolean.parseBoolean(replace);
	}
	
	public String getCreateTargetFolderElement()
	{
		return String.valueOf(this.createTargetFolder);
	}
	public void setCreateTargetFolderElement(String create)
	{
		this.createTargetFolder=Boolean.parseBoolean(create);
	}
	
	public String getDomainElement()
	{
		return this.domain;
	}
	
	public void setDomainElement(String domain)
	{
		this.domain=domain;
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

}
