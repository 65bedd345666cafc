/*
 * Imports every project in an uploaded archive into one target folder as the importProjectsFromZip
 * command. validate extracts the archive to a temporary directory and checks the folder's form,
 * the requesting user and the agent options. It also confines the folder to the domain's projects
 * directory, then finds or creates the matching category while checking create and manage rights.
 * execute hands the extracted directory, the category and the option flags to ProjectImporter,
 * then reports its errors and count. The extracted directory is shared between the two calls:
 * validate must succeed first, and every failing path in validate, like the end of execute,
 * deletes it.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.services.ProjectImporter;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.gofast.common.StringUtilities;

import ipworkszip.IPWorksZipException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImportProjectsFromZipAction extends ImportProjectFileAction
{
	private static final String COMMAND_NAME = "importProjectsFromZip";
	/**
	 * Temporary extraction directory, set in validate, then consumed and deleted by execute.
	 */
	private File unzipped = null;
	/**
	 * Set from parameter strings with Boolean.parseBoolean, so anything but a case-insensitive
	 * "true", including null, leaves them false.
	 */
	private boolean keepStructure, overWriteDescription, overWriteVariables;
    
    public ImportProjectsFromZipAction()
    {
    	super();
    	List list2 = new ArrayList(4);
    	list2.add(new CommandParameter("file", true, CommandParameterType.FILE64, getBundleString("description.parameter.zipFile")));
    	list2.add(new CommandParameter("targetFolder", true, CommandParameterType.STRING, getBundleString("description.parameter.folder")));
    	list2.add(new CommandParameter("replaceProjects", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.replace")));
    	list2.add(new CommandParameter("createTargetFolder", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.create")));
    	list2.add(new CommandParameter("ignoreCompileErrors", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.ignore")));
    	list2.add(new CommandParameter("maintainDirectoryStructure", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.maintain")));
    	list2.add(new CommandParameter("overwriteFolderDescription", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.description")));
    	list2.add(new CommandParameter("overwriteDuplicateFolderVariables", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.folderVariables")));
    	list2.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.parameter.domain")));
    	list2.add(new CommandParameter("agent", false, CommandParameterType.STRING, getBundleString("description.parameter.agent")));
    	list2.add(new CommandParameter("agentGroup", false, CommandParameterType.STRING, getBundleString("description.parameter.agentGroup")));
    	// Replaces the definition built by the parent constructor, so getCommandDefinition returns
    	// this one.
    	setCommandDefinition(new CommandDefinition(COMMAND_NAME, getBundleString("description.action.zip"), list2));
    }
    
    /**
     * Maps the plural replaceProjects parameter onto the parent's single replace flag, so both
     * names drive the same setting.
     */
    public String getReplaceProjectsElement()
    {
    	return String.valueOf(getReplaceProjectElement());
    }
    
    public void setReplaceProjectsElement(String replaceProjects)
    {
    	setReplaceProject(Boolean.parseBoolean(replaceProjects));
    }
    
    public void setOverwriteFolderDescriptionElement(String overwriteFolderDescription)
    {
    	this.overWriteDescription = Boolean.parseBoolean(overwriteFolderDescription);
    }
    
    public String getOverwriteFolderDescriptionElement()
    {
    	return String.valueOf(overWriteDescription);
    }
    
    public void setOverwriteDuplicateFolderVariablesElement(String overwriteDuplicateFolderVariables)
    {
    	this.overWriteVariables = Boolean.parseBoolean(overwriteDuplicateFolderVariables);
    }
    
    public String getOverwriteDuplicateFolderVariablesElement()
    {
    	return String.valueOf(overWriteVariables);
    }
    
    public void setMaintainDirectoryStructureElement(String maintain)
    {
    	this.keepStructure = Boolean.parseBoolean(maintain);
    }
    
    public String getMaintainDirectoryStructure()
    {
    	return String.valueOf(keepStructure);
    }
    
    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException
    {
    	try
    	{
    		// If extraction fails, unzipped may still be null, which deleteQuietly accepts.
    		unzipped =	ZipUtilities.extract(getFileElement());
    	}
    	catch (IPWorksZipException e)
    	{
    		String msg = getBundleString("error.zip.failed");
    		FileUtils.deleteQuietly(unzipped);
    		throw new CommandValidationException(msg);
    	}
    	catch (IOException ioex)
    	{
    		String msg = getBundleString("error.io");
    		FileUtils.deleteQuietly(unzipped);
    		throw new CommandValidationException(msg);
    	}
    	
    	// A target folder check that fails here deletes the extracted directory before exiting.
    	if (StringUtilities.isEmpty(getTargetFolder()))
		{
			String msg = getBundleString("error.targetFolder.required");
			FileUtils.deleteQuietly(unzipped);
			throw new CommandValidationException(msg);
		}

		// The folder must start with a slash, for example /Reports; Reports is rejected. The empty
		// case is ruled out above, so charAt(0) cannot fail.
		if (getTargetFolder().charAt(0) != '/')
		{
			String msg = MessageFormat.format(getBundleString("error.invalidTargetFolder"), getTargetFolder());
			FileUtils.deleteQuietly(unzipped);
			throw new CommandValidationException(msg);
		}
		
		UserVO requestingUser = null;
		try
		{
			// Any lookup failure, not only a missing user, becomes a validation error with its
			// message; the user is needed later to create the folder.
			requestingUser = UserAPI.findUser(session, principal.getName(), false);
		}
		catch (Exception e)
		{
			FileUtils.deleteQuietly(unzipped);
			throw new CommandValidationException(e.getMessage());
		}
		
		// The flag lets exceptions from validateAgentParameters propagate unchanged while still
		// removing the extracted directory.
		boolean agentsValid = false;
		try
		{
			validateAgentParameters(principal, session);
			agentsValid = true;
		}
		finally
		{
			if (!agentsValid)
				FileUtils.deleteQuietly(unzipped);
		}
		AuthorizationContext context;
		// With a console bound, rights are checked in the context of that agent or group;
		// otherwise only the principal counts.
		if(console != null)
			context = new AuthorizationContext(principal.getId(),console.isAgent(),console.getId());
		else
			context = new AuthorizationContext(principal.getId());
		
		// failures while creating the target folder are handled by the outer catch as well
		try
		{
			// Appending . yields the projects directory itself once canonicalised, as the base for
			// the containment check.
			File projectsDirectory = new File(domainVO.getProjectsDirectory(), ".");
			File targetDirectory = new File(domainVO.getProjectsDirectory(), getTargetFolder());
			// Rejects folders that leave the projects directory once resolved; /../other, for
			// example, canonicalises to a sibling of it.
			if (!isInsideDirectory(projectsDirectory, targetDirectory))
			{
				String msg = MessageFormat.format(getBundleString("error.invalidTargetFolder"), getTargetFolder());
				throw new CommandValidationException(msg);
			}
			
			try
			{
				int categoryId = -1;
				// Folder paths resolve from the console's root category when an agent or group is
				// bound, else from the domain's.
				if(getConsole() == null)
					categoryId = domainVO.getRootCategory();
				else
					categoryId = getConsole().getRootCategory().getId();
				
				setCategoryVO(CategoryAPI.getDetails(getTargetFolder(), categoryId));
				// Importing needs both project creation in the folder and category management in
				// the domain.
				boolean isAllowed = AuthorizationAPI.isCategoryActionAllowed(IAMAction.PROJECTS_CREATE, context, getCategoryVO())
						&& AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domainVO, context);
				if (!isAllowed)
				{
					String msg = MessageFormat.format(getBundleString("error.noWriteAccess"), getTargetFolder());
					throw new CommandAuthorizationException(msg);
				}
			}
			catch (NoDataFoundException nfe)
			{
				if (!isCreateTargetFolder())
				{
					String msg = MessageFormat.format(getBundleString("error.folderDoesNotExist"), getTargetFolder());
					throw new CommandValidationException(msg);
				}
				
				int catId = CategoryAPI.insert(session, getTargetFolder(), requestingUser, domainVO, context, getConsole());
				// An id of zero is treated as a refused insert and reported as a permission
				// problem.
				if (catId == 0)
				{
					String msg = MessageFormat.format(getBundleString("error.folderCreatePermission"), getTargetFolder());
					throw new CommandValidationException(msg);
				}
				// Only the id and domain are filled, which is all the rights check below and
				// execute read.
				setCategoryVO(new CategoryVO());
				getCategoryVO().setId(catId);
				getCategoryVO().setDomain(domainVO);
				
				boolean isAllowed = AuthorizationAPI.isCategoryActionAllowed(IAMAction.PROJECTS_CREATE, context, getCategoryVO())
						&& AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, domainVO, context);
				if (!isAllowed)
				{
					String msg = MessageFormat.format(getBundleString("error.noWriteAccess"), getTargetFolder());
					throw new CommandAuthorizationException(msg);
				}
				
				// The category exists now; its directory is created on disk if absent, and a
				// failed mkdirs stops the import.
				File newFolder = new File(domainVO.getProjectsDirectory(), getTargetFolder());
				if (!newFolder.exists() && !newFolder.mkdirs())
				{
					String msg = MessageFormat.format(getBundleString("error.couldNotCreateFolder"), newFolder);
					throw new CommandValidationException(msg);
				}
			}
		}
		catch(Exception e)
		{
			// Every exception from the block lands here, including the validation and
			// authorization errors thrown inside it. The directory is deleted, the error is
			// logged, and a fresh exception is built from the message alone. Authorization errors
			// stay authorization errors; everything else becomes a validation error.
			FileUtils.deleteQuietly(unzipped);
			LOGGER.error("Error validating Import of a project", e);
			if(e instanceof CommandAuthorizationException)
				throw new CommandAuthorizationException(e.getMessage());
			else
				throw new CommandValidationException(e.getMessage());
		}
		
    }
    
    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws ExecutionException
    {
    	int rowsAffected =0;
    	ProjectImporter projectimporter = new ProjectImporter();
    	projectimporter.setTargetFolder(getTargetFolder());
    	projectimporter.setTempProjectFile(unzipped);
    	projectimporter.setCategoryId(this.getCategoryVO().getId());
    	projectimporter.setMultipleFiles(true);
    	projectimporter.setKeepStructure(keepStructure);
    	projectimporter.setReplaceProject(isReplaceProject());
    	projectimporter.setOverWriteDescription(overWriteDescription);
    	projectimporter.setOverWriteVariables(overWriteVariables);
    	projectimporter.setIgnoreCompileErrors(isIgnoreCompileErrors());
    	projectimporter.setUser(principal.getName());
    	projectimporter.setTargetDomain(getCategoryVO().getDomain().getName());
    	projectimporter.setAgentConsole(getConsole());
    	projectimporter.setDefaultPrincipal(principal);
    	projectimporter.setUserSession(session);
    	try
    	{
    		rowsAffected =  projectimporter.importProjectFromGACMD();
    	}
    	finally
    	{
    		// Removes the temporary directory whether the import returns or throws.
    		FileUtils.deleteQuietly(unzipped);
    	}
    	
    	StringBuilder msg = new StringBuilder();
    	// Each error summary gets its own line ahead of the result. For example, errors A and B
    	// with 3 rows into /Reports give A, newline, B, newline, then info.importZip formatted
    	// with /Reports and 3.
    	if(projectimporter.hasError())
    	{
    		for(Message error: projectimporter.getErrors())
    		{
    			msg.append(error.getSummary());
    			msg.append("\n");
    		}
    	}
		String resultMsg = getBundleString("info.importZip");
		resultMsg = MessageFormat.format(resultMsg, getTargetFolder(),rowsAffected);
		return msg.toString()+resultMsg;
	}
    
	/**
	 * Compares canonical paths, which resolves .. segments and symbolic links. The trailing
	 * separator keeps a sibling that shares a prefix, such as /data/projects2 against
	 * /data/projects, from counting as inside, while the base itself still matches through equals.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
    
	public boolean isKeepStructure()
	{
		return keepStructure;
	}

	public void setKeepStructure(boolean keepStructure)
	{
		this.keepStructure = keepStructure;
	}

	public boolean isOverWriteDescription()
	{
		return overWriteDescription;
	}

	public void setOverWriteDescription(boolean overWriteDescription)
	{
		this.overWriteDescription = overWriteDescription;
	}

	public boolean isOverWriteVariables()
	{
		return overWriteVariables;
	}

	public void setOverWriteVariables(boolean overWriteVariables)
	{
		this.overWriteVariables = overWriteVariables;
	}
}
